/*
 * Makes primary keys by delegating to StringUtil.getUUID.
 */
package jes.utils;

/**
 * 主键工具。
 */
public final class IdUtil {

    private IdUtil() {
    }

    /** 32 位十六进制 UUID */
    public static String getUUID() {
        return StringUtil.getUUID();
    }
}
