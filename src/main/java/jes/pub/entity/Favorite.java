/*
 * One saved favorite row as seven strings with plain accessors; it has no separate key class and
 * no equals or hashCode, so duplicates are not detected in memory.
 */
package jes.pub.entity;

/**
 * JES_FAVORITE 收藏
 */
public class Favorite {
    private String userId;
    private String ssId;
    /**
     * Text with no fixed set of values enforced here.
     */
    private String objectType;
    private String objectId;
    private String objectName;
    /**
     * Stored as given, without parsing.
     */
    private String objectValue;
    /**
     * Plain text folder name; no nesting or path rules are applied here.
     */
    private String folder;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getObjectValue() {
        return objectValue;
    }

    public void setObjectValue(String objectValue) {
        this.objectValue = objectValue;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }
}
