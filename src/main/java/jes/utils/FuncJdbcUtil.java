package jes.utils;

import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;

/**
 * 按当前数据库方言生成 SQL 函数片段。
 */
public final class FuncJdbcUtil {

    private FuncJdbcUtil() {
    }

    /** searchSql 在 expr 中自 start 起的位置（从 1 开始） */
    public static String indexOf(String expr, String searchSql, int start) {
        DBType t = JdbcSupportDAO.getDbType();
        if (t == DBType.oracle) {
            return "INSTR(" + expr + "," + searchSql + "," + start + ")";
        }
        if (t == DBType.sqlserver) {
            return "CHARINDEX(" + searchSql + "," + expr + "," + start + ")";
        }
        return "LOCATE(" + searchSql + "," + expr + "," + start + ")";
    }

    public static String substr(String expr, String startSql, String lenSql) {
        String fn = JdbcSupportDAO.getDbType() == DBType.sqlserver ? "SUBSTRING" : "SUBSTR";
        return fn + "(" + expr + "," + startSql + "," + lenSql + ")";
    }
}
