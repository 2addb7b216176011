/*
 * Holds one socket server row: address, cluster, run status, thread settings and change audit
 * fields, each with a plain getter and setter. The only logic is isRunning, which compares the
 * stored status text with RUNNING. Unlike JesSmsTemplate it does not implement Serializable.
 */
package jes.ext.entity;

/**
 * 表 jes_socket_server 的记录，主键 SERVER_NAME。
 */
public class JesSocketServer {

    private String serverName;

    private String serverHost;

    /**
     * The port is kept as text; callers that open a socket must parse it and handle non-numeric
     * values themselves.
     */
    private String serverPort;

    private String clusterName;

    /**
     * Free text status; isRunning treats only the exact uppercase RUNNING as running.
     */
    private String runStatus;

    /**
     * Boxed Integer, so it can be null when no value is set; unboxing it into an int without a
     * check throws NullPointerException.
     */
    private Integer freeTime;

    /**
     * Also nullable, like freeTime.
     */
    private Integer threadCount;

    private String serverInfo;

    private String changeTime;

    private String changeUser;

    /**
     * Stored only as text; nothing in this class loads or checks what it names.
     */
    private String commandAnalysisService;

    private String protocolCodecFactory;

    private String v1;

    private String v2;

    private String v3;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public String getRunStatus() {
        return runStatus;
    }

    public void setRunStatus(String runStatus) {
        this.runStatus = runStatus;
    }

    public Integer getFreeTime() {
        return freeTime;
    }

    public void setFreeTime(Integer freeTime) {
        this.freeTime = freeTime;
    }

    public Integer getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(Integer threadCount) {
        this.threadCount = threadCount;
    }

    public String getServerInfo() {
        return serverInfo;
    }

    public void setServerInfo(String serverInfo) {
        this.serverInfo = serverInfo;
    }

    public String getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(String changeTime) {
        this.changeTime = changeTime;
    }

    public String getChangeUser() {
        return changeUser;
    }

    public void setChangeUser(String changeUser) {
        this.changeUser = changeUser;
    }

    public String getCommandAnalysisService() {
        return commandAnalysisService;
    }

    public void setCommandAnalysisService(String commandAnalysisService) {
        this.commandAnalysisService = commandAnalysisService;
    }

    public String getProtocolCodecFactory() {
        return protocolCodecFactory;
    }

    public void setProtocolCodecFactory(String protocolCodecFactory) {
        this.protocolCodecFactory = protocolCodecFactory;
    }

    public String getV1() {
        return v1;
    }

    public void setV1(String v1) {
        this.v1 = v1;
    }

    public String getV2() {
        return v2;
    }

    public void setV2(String v2) {
        this.v2 = v2;
    }

    public String getV3() {
        return v3;
    }

    public void setV3(String v3) {
        this.v3 = v3;
    }

    /** 运行状态是否为 RUNNING */
    public boolean isRunning() {
        // Calling equals on the literal means a null status gives false instead of throwing, and
        // lowercase running gives false too.
        return "RUNNING".equals(runStatus);
    }

}
