/*
 * Two plain string key values; equals and hashCode are not overridden, so instances with equal
 * values still compare as different objects.
 */
package jes.ext.entity;

/**
 * 表 jes_ss_admin 的主键（SS_ID, USER_ID）。
 */
public class SsAdminKey {

    private String ssId;

    private String userId;

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
