/*
 * Holds the logged-in user's id and institution plus two values filled at login: whether the
 * institution is head office, and the set of subsystems where the user is a technical
 * administrator. Instances are Serializable so they can be kept inside a session-held Login.
 */
package jes.pub.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 登录用户（jes_user 的一行），另带登录时填入的总行标志和技术管理员子系统。
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String instId;
    /** 用户机构没有上级机构（总行） */
    private boolean headquarter;
    /** jes_ss_admin 中 TECH_ADMIN='Y' 的子系统 */
    private Set<String> techAdminSsIds = new HashSet<String>();

    /** 超级用户 admin */
    public boolean isRealAdmin() {
        // The literal is on the left so that a null userId gives false instead of throwing.
        return "admin".equals(userId);
    }

    public boolean isHeadquarter() {
        return headquarter;
    }

    public void setHeadquarter(boolean headquarter) {
        this.headquarter = headquarter;
    }

    public boolean isTechAdmin(String ssId) {
        // A plain membership test; the set passed to setTechAdminSsIds replaces the default empty
        // one, so it must not be null.
        return techAdminSsIds.contains(ssId);
    }

    public void setTechAdminSsIds(Set<String> techAdminSsIds) {
        this.techAdminSsIds = techAdminSsIds;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getInstId() {
        return instId;
    }

    public void setInstId(String instId) {
        this.instId = instId;
    }
}
