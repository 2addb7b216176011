/*
 * Mutable bean describing one distributed job to be issued: its id, data date, ssId, planned
 * server, running parameters as a single string, and planned start. It holds no logic, and every
 * field starts as null. The format of each string is set by whoever fills the bean and whoever
 * consumes it.
 */
package jes.pub.runtime;

/**
 * 待下发的一个分布式作业（交给 ClusterService.issuedDjob）。
 */
public class Djob {

    private String djobId;
    private String dataDate;
    private String ssId;
    private String planServer;
    private String runningParams;
    private String planStart;

    public String getDjobId() {
        return djobId;
    }

    public void setDjobId(String djobId) {
        this.djobId = djobId;
    }

    public String getDataDate() {
        return dataDate;
    }

    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getPlanServer() {
        return planServer;
    }

    public void setPlanServer(String planServer) {
        this.planServer = planServer;
    }

    public String getRunningParams() {
        return runningParams;
    }

    public void setRunningParams(String runningParams) {
        this.runningParams = runningParams;
    }

    public String getPlanStart() {
        return planStart;
    }

    public void setPlanStart(String planStart) {
        this.planStart = planStart;
    }
}
