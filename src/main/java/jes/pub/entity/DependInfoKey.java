/*
 * Five string key fields with plain accessors, extended by DependInfo to add its data column.
 * Equality is object identity, since equals and hashCode are not overridden, so two keys with the
 * same values are different map keys.
 */
package jes.pub.entity;

/**
 * VINE_DEPEND_INFO 主键
 */
public class DependInfoKey {
    private String ssId;
    private String busId;
    private String forWhat;
    private String dependType;
    private String flagId;

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }

    public String getForWhat() {
        return forWhat;
    }

    public void setForWhat(String forWhat) {
        this.forWhat = forWhat;
    }

    public String getDependType() {
        return dependType;
    }

    public void setDependType(String dependType) {
        this.dependType = dependType;
    }

    public String getFlagId() {
        return flagId;
    }

    public void setFlagId(String flagId) {
        this.flagId = flagId;
    }
}
