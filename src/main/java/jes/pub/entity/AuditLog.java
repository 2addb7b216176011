/*
 * One audit log row as eight string fields with plain getters and setters and no validation, so
 * ids, content and timestamps are supplied by whoever fills it.
 */
package jes.pub.entity;

/**
 * JES_AUDIT_LOG 审计日志
 */
public class AuditLog {
    /**
     * Not generated here; it stays null until a caller sets it.
     */
    private String logId;
    private String ssId;
    private String operType;
    private String operObject;
    private String operObjectKey;
    /**
     * Free text with no length check in this class.
     */
    private String operContent;
    private String operUser;
    /**
     * Kept as text, so ordering by this field compares strings rather than times.
     */
    private String operDateTime;

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getOperType() {
        return operType;
    }

    public void setOperType(String operType) {
        this.operType = operType;
    }

    public String getOperObject() {
        return operObject;
    }

    public void setOperObject(String operObject) {
        this.operObject = operObject;
    }

    public String getOperObjectKey() {
        return operObjectKey;
    }

    public void setOperObjectKey(String operObjectKey) {
        this.operObjectKey = operObjectKey;
    }

    public String getOperContent() {
        return operContent;
    }

    public void setOperContent(String operContent) {
        this.operContent = operContent;
    }

    public String getOperUser() {
        return operUser;
    }

    public void setOperUser(String operUser) {
        this.operUser = operUser;
    }

    public String getOperDateTime() {
        return operDateTime;
    }

    public void setOperDateTime(String operDateTime) {
        this.operDateTime = operDateTime;
    }
}
