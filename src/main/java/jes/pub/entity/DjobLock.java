/*
 * One distributed job lock row: it repeats the four identifying fields of DjobInstanceKey instead
 * of extending it, then adds serverName and lockTime, all as plain strings.
 */
package jes.pub.entity;

/**
 * JES_DJOB_LOCK 分布式作业锁
 */
public class DjobLock {
    /**
     * Same four fields as DjobInstanceKey but a separate type, so moving values between them means
     * setting each field.
     */
    private String djobId;
    private String ssId;
    private String dataDate;
    private String runningParams;
    private String serverName;
    /**
     * Text; this class does not compare or expire it.
     */
    private String lockTime;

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

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getLockTime() {
        return lockTime;
    }

    public void setLockTime(String lockTime) {
        this.lockTime = lockTime;
    }
}
