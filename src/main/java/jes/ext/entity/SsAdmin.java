/*
 * Adds an admin level and two admin strings to the fields inherited from SsAdminKey; adminLevel is
 * a boxed Short, so it reads null until set rather than zero.
 */
package jes.ext.entity;

public class SsAdmin extends SsAdminKey {

    private Short adminLevel;

    private String techAdmin;

    private String busAdmin;

    public Short getAdminLevel() {
        return adminLevel;
    }

    public void setAdminLevel(Short adminLevel) {
        this.adminLevel = adminLevel;
    }

    public String getTechAdmin() {
        return techAdmin;
    }

    public void setTechAdmin(String techAdmin) {
        this.techAdmin = techAdmin;
    }

    public String getBusAdmin() {
        return busAdmin;
    }

    public void setBusAdmin(String busAdmin) {
        this.busAdmin = busAdmin;
    }
}
