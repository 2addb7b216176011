/*
 * The supported period lengths, each with the lower-case code matched by fromValue and a Chinese
 * display name.
 */
package jes.tools.frequence;

/**
 * 频度类型。
 */
public enum FrequenceType {
    DAY("day", "日"),
    WEEK("week", "周"),
    TENDAY("tenday", "旬"),
    MONTH("month", "月"),
    QUARTER("quarter", "季"),
    HALFYEAR("halfyear", "半年"),
    YEAR("year", "年");

    private final String valueString;

    private final String cnName;

    FrequenceType(String valueString, String cnName) {
        this.valueString = valueString;
        this.cnName = cnName;
    }

    public String getValueString() {
        return valueString;
    }

    public String getCnName() {
        return cnName;
    }

    /** 按值串查找，空或未知时为 DAY */
    public static FrequenceType fromValue(String value) {
        // Matching ignores case and surrounding spaces, so " Month " gives MONTH. A null, blank or
        // unknown code gives DAY instead of an error.
        if (value != null) {
            for (FrequenceType t : values()) {
                if (t.valueString.equalsIgnoreCase(value.trim())) {
                    return t;
                }
            }
        }
        return DAY;
    }
}
