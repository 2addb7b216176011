/*
 * Plain data holder for one row of the online log: a sequence number, the thread and user that
 * produced it, its time, its level and its message. Every value is a string except the sequence
 * number. It has no logic; each getter returns exactly what the matching setter stored, and every
 * field starts as null.
 */
package jes.pub.entity;

/**
 * JES_ONLINE_LOG 在线日志
 */
public class OnlineLog {
    private Long logSeq;
    private String threadId;
    private String userId;
    private String logTime;
    private String logLevel;
    private String logMsg;

    public Long getLogSeq() {
        return logSeq;
    }

    public void setLogSeq(Long logSeq) {
        this.logSeq = logSeq;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLogTime() {
        return logTime;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public String getLogMsg() {
        return logMsg;
    }

    public void setLogMsg(String logMsg) {
        this.logMsg = logMsg;
    }
}
