package jes.utils;

/**
 * 生成 SQL 函数片段（程序自身的数据库 MariaDB 的写法）。
 */
public final class FuncJdbcUtil {

    private FuncJdbcUtil() {
    }

    /** searchSql 在 expr 中自 start 起的位置（从 1 开始） */
    public static String indexOf(String expr, String searchSql, int start) {
        return "LOCATE(" + searchSql + "," + expr + "," + start + ")";
    }

    public static String substr(String expr, String startSql, String lenSql) {
        return "SUBSTR(" + expr + "," + startSql + "," + lenSql + ")";
    }
}
