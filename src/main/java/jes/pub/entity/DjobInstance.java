/*
 * One distributed job instance row: it inherits the four key fields from DjobInstanceKey and adds
 * scheduling, status, timing and message fields, all strings with plain accessors.
 */
package jes.pub.entity;

/**
 * JES_DJOB_INSTANCE 分布式作业实例
 */
public class DjobInstance extends DjobInstanceKey {
    /**
     * Planned and running server are separate fields, so the server that actually runs an instance
     * can be recorded apart from the planned one.
     */
    private String planServer;
    private String planStart;
    private String runningServer;
    private String runStatus;
    /**
     * Start and end are text; a duration or ordering needs parsing outside this class.
     */
    private String startTime;
    private String endTime;
    private String feebackFlag;
    /**
     * Free text with no length limit enforced here.
     */
    private String runMsg;

    public String getPlanServer() {
        return planServer;
    }

    public void setPlanServer(String planServer) {
        this.planServer = planServer;
    }

    public String getPlanStart() {
        return planStart;
    }

    public void setPlanStart(String planStart) {
        this.planStart = planStart;
    }

    public String getRunningServer() {
        return runningServer;
    }

    public void setRunningServer(String runningServer) {
        this.runningServer = runningServer;
    }

    public String getRunStatus() {
        return runStatus;
    }

    public void setRunStatus(String runStatus) {
        this.runStatus = runStatus;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getFeebackFlag() {
        return feebackFlag;
    }

    public void setFeebackFlag(String feebackFlag) {
        this.feebackFlag = feebackFlag;
    }

    public String getRunMsg() {
        return runMsg;
    }

    public void setRunMsg(String runMsg) {
        this.runMsg = runMsg;
    }
}
