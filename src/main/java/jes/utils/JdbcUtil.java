/*
 * Builds SQL text for callers to run: WHERE fragments from f.-prefixed maps, per-database table
 * listings, a one-line query without its order by, and JDBC type tests. Condition values and
 * schemas are written in as quoted literals, so the builders escape them themselves. blobUpdate
 * alone opens a connection and executes a statement.
 */
package jes.utils;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import jes.pub.runtime.DBType;

/**
 * JDBC 相关的 SQL 拼装工具。
 */
public final class JdbcUtil {

    /**
     * One identifier, optionally qualified once, as T.NAME. A column failing this drops its
     * condition, because it goes into the SQL unquoted.
     */
    private static final Pattern COLUMN = Pattern.compile("^[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?$");

    /**
     * Maps each operator suffix to its SQL operator; an unknown suffix drops the condition.
     */
    private static final Map<String, String> OPS = new TreeMap<String, String>();

    static {
        OPS.put("eq", "=");
        OPS.put("ne", "<>");
        OPS.put("gt", ">");
        OPS.put("ge", ">=");
        OPS.put("lt", "<");
        OPS.put("le", "<=");
        OPS.put("like", "like");
    }

    private JdbcUtil() {
    }

    /**
     * Assumes sql already has a WHERE, so the conditions are joined on with and.
     */
    public static String makeSqlCondition(Map<String, String> cond, String sql) {
        return makeSqlCondition(cond, sql, true);
    }

    /**
     * 由 f.&lt;列&gt;[:op] 形式的键生成条件，值以引号字面量写入；sql 含 ${condition} 时替换，否则追加。
     */
    public static String makeSqlCondition(Map<String, String> cond, String sql, boolean hasWhere) {
        // Sorted by the original key: {f.NAME:like=a'b, f.AGE:ge=3} without a WHERE yields where
        // AGE >= '3' and NAME like '%a''b%'.
        TreeMap<String, String> parts = new TreeMap<String, String>();
        if (cond != null) {
            for (Map.Entry<?, ?> e : cond.entrySet()) {
                String key = String.valueOf(e.getKey());
                if (!key.startsWith("f.") || e.getValue() == null) {
                    continue;
                }
                String value = String.valueOf(e.getValue());
                // A value that still holds an unresolved ${ or #{ placeholder adds no condition.
                if (value.trim().isEmpty() || value.contains("${") || value.contains("#{")) {
                    continue;
                }
                String column = key.substring(2);
                String op = "eq";
                // The last colon splits off the operator; a key without a colon uses eq.
                int colon = column.lastIndexOf(':');
                if (colon >= 0) {
                    op = column.substring(colon + 1);
                    column = column.substring(0, colon);
                }
                String sqlOp = OPS.get(op);
                if (sqlOp == null || !COLUMN.matcher(column).matches()) {
                    continue;
                }
                // MariaDB treats backslash as an escape inside literals, so it is doubled, and so
                // are single quotes.
                String literal = value.replace("\\", "\\\\").replace("'", "''");
                if ("like".equals(op)) {
                    // This makes a contains match; a % or _ in the value still acts as a wildcard.
                    literal = "%" + literal + "%";
                }
                parts.put(key, column + " " + sqlOp + " '" + literal + "'");
            }
        }
        String fragment = "";
        if (!parts.isEmpty()) {
            fragment = (hasWhere ? " and " : " where ") + String.join(" and ", parts.values());
        }
        // With no conditions the placeholder is simply removed, and every occurrence of it gets
        // the same fragment.
        if (sql.contains("${condition}")) {
            return sql.replace("${condition}", fragment);
        }
        return sql + fragment;
    }

    /** 列出 schema 下基本表的 SQL，第一列为 TABLE_NAME（调用方的 tableNamePattern 总是空串，不使用） */
    public static String getTablesSql(DBType dbType, String schema, String tableNamePattern) {
        // A null schema makes each branch fall back to the connection's own schema or user.
        String s = schema == null ? null : "'" + schema.replace("\\", "\\\\").replace("'", "''") + "'";
        // Oracle and DB2 keep unquoted names in upper case, hence UPPER on a given schema.
        if (dbType == DBType.oracle) {
            return "select TABLE_NAME from ALL_TABLES where OWNER = " + (s == null ? "USER" : "UPPER(" + s + ")")
                    + " order by TABLE_NAME";
        }
        if (dbType == DBType.db2) {
            return "select TABNAME as TABLE_NAME from SYSCAT.TABLES where TYPE = 'T' and TABSCHEMA = "
                    + (s == null ? "CURRENT SCHEMA" : "UPPER(" + s + ")")
                    + " order by TABNAME";
        }
        if (dbType == DBType.sqlserver) {
            return "select TABLE_NAME from INFORMATION_SCHEMA.TABLES where TABLE_TYPE = 'BASE TABLE' and TABLE_SCHEMA = "
                    + (s == null ? "SCHEMA_NAME()" : s) + " order by TABLE_NAME";
        }
        return "select TABLE_NAME from INFORMATION_SCHEMA.TABLES where TABLE_TYPE = 'BASE TABLE' and TABLE_SCHEMA = "
                + (s == null ? "DATABASE()" : s) + " order by TABLE_NAME";
    }

    public static boolean isStringType(int jdbcType) {
        switch (jdbcType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
                return true;
            default:
                return false;
        }
    }

    /**
     * Also true for DECIMAL and the floating-point types.
     */
    public static boolean isIntType(int jdbcType) {
        switch (jdbcType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                return true;
            default:
                return false;
        }
    }

    /** 合并为一行（空白压缩为一个空格），并去掉末尾的 order by 子句（调用方从 from 之后取表名） */
    public static String makeSqlOneLineAndFormatOrderBy(String sql) {
        // Cuts from the first " order by ", in any case, to the end: a three-line select A / from
        // T / ORDER BY A becomes select A from T.
        return sql.replaceAll("\\s+", " ").trim().replaceAll("(?i) order by .*$", "");
    }

    /** update table set NAME = ? where ...，VALUE 以字符流（CLOB）绑定 */
    public static int blobUpdate(DataSource ds, String table, String where, Map<String, String> col) throws Exception {
        // The table, the where text and NAME go into the SQL as given; only VALUE is bound.
        String sql = "update " + table + " set " + col.get("NAME") + " = ? where " + where;
        try (Connection cn = ds.getConnection(); PreparedStatement ps = cn.prepareStatement(sql)) {
            String value = col.get("VALUE");
            // A null VALUE throws NullPointerException here, before anything runs.
            ps.setCharacterStream(1, new StringReader(value), value.length());
            int n = ps.executeUpdate();
            // JDBC forbids commit() under auto-commit, so commit is called only when auto-commit
            // is off.
            if (!cn.getAutoCommit()) {
                cn.commit();
            }
            return n;
        }
    }
}
