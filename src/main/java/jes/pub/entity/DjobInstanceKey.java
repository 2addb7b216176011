/*
 * Four string fields that together identify a distributed job instance and that DjobInstance
 * inherits. runningParams is part of the key, so the same job and date with different parameters
 * are distinct instances; equality is object identity.
 */
package jes.pub.entity;

/**
 * JES_DJOB_INSTANCE 主键
 */
public class DjobInstanceKey {
    private String djobId;
    private String ssId;
    private String dataDate;
    private String runningParams;

    public String getDjobId() {
        return djobId;
    }

    public void setDjobId(String djobId) {
        this.djobId = djobId;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getDataDate() {
        return dataDate;
    }

    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }

    public String getRunningParams() {
        return runningParams;
    }

    public void setRunningParams(String runningParams) {
        this.runningParams = runningParams;
    }
}
