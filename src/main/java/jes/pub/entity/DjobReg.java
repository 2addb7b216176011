/*
 * One distributed job registration row held as nine strings with plain accessors. Service and
 * method are stored only as names and the scheduler configuration only as text; this class
 * resolves, parses and validates none of them.
 */
package jes.pub.entity;

/**
 * JES_DJOB_REG 分布式作业注册
 */
public class DjobReg {
    /**
     * Not generated here; it stays null until set.
     */
    private String djobId;
    private String ssId;
    private String djobName;
    private String djobService;
    private String djobMethod;
    /**
     * Opaque text; no schedule format is parsed here.
     */
    private String schedulerConfig;
    /**
     * Also present on DjobInstance, where the planned server is recorded per instance.
     */
    private String planServer;
    /**
     * Text rather than a boolean, so the accepted values are set by callers.
     */
    private String enableFlag;
    private String djobDesc;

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

    public String getDjobName() {
        return djobName;
    }

    public void setDjobName(String djobName) {
        this.djobName = djobName;
    }

    public String getDjobService() {
        return djobService;
    }

    public void setDjobService(String djobService) {
        this.djobService = djobService;
    }

    public String getDjobMethod() {
        return djobMethod;
    }

    public void setDjobMethod(String djobMethod) {
        this.djobMethod = djobMethod;
    }

    public String getSchedulerConfig() {
        return schedulerConfig;
    }

    public void setSchedulerConfig(String schedulerConfig) {
        this.schedulerConfig = schedulerConfig;
    }

    public String getPlanServer() {
        return planServer;
    }

    public void setPlanServer(String planServer) {
        this.planServer = planServer;
    }

    public String getEnableFlag() {
        return enableFlag;
    }

    public void setEnableFlag(String enableFlag) {
        this.enableFlag = enableFlag;
    }

    public String getDjobDesc() {
        return djobDesc;
    }

    public void setDjobDesc(String djobDesc) {
        this.djobDesc = djobDesc;
    }
}
