/*
 * Adds the single non-key column flagName to the five inherited key fields, so one object carries
 * a whole row.
 */
package jes.pub.entity;

/**
 * VINE_DEPEND_INFO 依赖信息
 */
public class DependInfo extends DependInfoKey {
    private String flagName;

    public String getFlagName() {
        return flagName;
    }

    public void setFlagName(String flagName) {
        this.flagName = flagName;
    }
}
