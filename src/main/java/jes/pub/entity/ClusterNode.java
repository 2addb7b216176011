/*
 * One cluster registration row held as twelve strings with plain accessors and a toString for log
 * output. Nothing here validates addresses, ports or times; the heartbeat and change fields are
 * text whose format callers decide.
 */
package jes.pub.entity;

/**
 * JES_CLUSTER_REG 集群节点
 */
public class ClusterNode {
    private String host;
    private String storePath;
    private String serverName;
    /**
     * Text, not a number; callers parse it before use.
     */
    private String port;
    private String webAppName;
    private String runMode;
    /**
     * Plain text with no fixed set of values enforced here.
     */
    private String status;
    /**
     * Inner and outer addresses are stored separately, and neither appears in toString.
     */
    private String innerIp;
    private String outterIp;
    /**
     * Text; comparing or aging it is left to callers.
     */
    private String haertTime;
    private String changeTime;
    private String changeUser;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getStorePath() {
        return storePath;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getWebAppName() {
        return webAppName;
    }

    public void setWebAppName(String webAppName) {
        this.webAppName = webAppName;
    }

    public String getRunMode() {
        return runMode;
    }

    public void setRunMode(String runMode) {
        this.runMode = runMode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInnerIp() {
        return innerIp;
    }

    public void setInnerIp(String innerIp) {
        this.innerIp = innerIp;
    }

    public String getOutterIp() {
        return outterIp;
    }

    public void setOutterIp(String outterIp) {
        this.outterIp = outterIp;
    }

    public String getHaertTime() {
        return haertTime;
    }

    public void setHaertTime(String haertTime) {
        this.haertTime = haertTime;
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

    /** 一行可读文本 */
    @Override
    public String toString() {
        // Prints six of the twelve fields and leaves out run mode, both IPs, the heartbeat and the
        // change fields; an unset field prints as null, as in ClusterNode[serverName=null, ...].
        return "ClusterNode[serverName=" + serverName + ", host=" + host + ", port=" + port
                + ", webAppName=" + webAppName + ", storePath=" + storePath + ", status=" + status + "]";
    }
}
