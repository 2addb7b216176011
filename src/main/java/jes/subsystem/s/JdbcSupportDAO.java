/*
 * Holds the main DataSource's JdbcTemplate in a static field so that code outside Spring can reach
 * it. Helpers on top of it read MySQL-style INFORMATION_SCHEMA for the current schema, copy
 * tables, add primary keys, and read column labels or a single value. Spring must call
 * setDataSource before any template-based method is used; until then getJdbcTemplate returns null
 * and those helpers throw NullPointerException. The lazily built DatabaseInfo is reset whenever a
 * new DataSource is injected.
 */
package jes.subsystem.s;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import jes.pub.runtime.DBType;
import jes.tools.DatabaseInfo;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Component;

/**
 * 主数据源的静态访问入口。Spring 创建本 bean 时注入 dataSource 并填好静态字段。
 */
@Component("jdbcSupportDAO")
public class JdbcSupportDAO {
    private static final Logger logger = Logger.getLogger(JdbcSupportDAO.class);

    /**
     * volatile, so a template set during Spring startup is visible to every thread that calls the
     * static getters.
     */
    private static volatile JdbcTemplate jdbcTemplate;
    private static volatile DatabaseInfo databaseInfo;

    @Autowired
    public void setDataSource(@Qualifier("dataSource") DataSource dataSource) {
        jdbcTemplate = new JdbcTemplate(dataSource);
        // Clearing databaseInfo makes getDatabaseInfo read the catalog again from the new source.
        databaseInfo = null;
    }

    /** 主数据源（参与 Spring 事务）的 JdbcTemplate。 */
    public static JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    /** 平台自身 jes 数据源的 JdbcTemplate，即主数据源。 */
    public static JdbcTemplate getJesJdbcTemplate() {
        return getJdbcTemplate();
    }

    /** 程序自身的数据库是 MariaDB（归为 mysql）。 */
    public static DBType getDbType() {
        return DBType.mysql;
    }

    public static DatabaseInfo getDatabaseInfo() {
        // The lazy set-up is not synchronized, so concurrent first callers may each read the
        // catalog; the last assignment is the one kept.
        if (databaseInfo == null) {
            String schema = getJdbcTemplate().execute(new ConnectionCallback<String>() {
                public String doInConnection(Connection con) throws SQLException {
                    // With MySQL-family drivers the catalog is the current database, which is used
                    // here as the schema name.
                    return con.getCatalog();
                }
            });
            databaseInfo = new DatabaseInfo(schema);
        }
        return databaseInfo;
    }

    /**
     * 判断 name 在当前 schema 中是视图（status=view，viewSelectSql=视图的 select）、表（table）还是不存在（none）。
     */
    public static Map<String, String> getViewSelectSql(String name) {
        Map<String, String> r = new HashMap<String, String>();
        try {
            JdbcTemplate jt = getJdbcTemplate();
            // The name is matched in lower case against TABLE_NAME in both lookups.
            String n = name.toLowerCase();
            List<String> views = jt.queryForList("SELECT VIEW_DEFINITION FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA=DATABASE() AND TABLE_NAME=?", String.class, n);
            // The table count runs only when no view matched, so a view is never also reported as
            // a table, and tables stays 0 in that case.
            int tables = views.isEmpty() ? jt.queryForObject("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=DATABASE() AND TABLE_NAME=? AND TABLE_TYPE='BASE TABLE'", Integer.class, n) : 0;
            if (!views.isEmpty()) {
                r.put("status", "view");
                r.put("viewSelectSql", views.get(0));
            } else {
                r.put("status", tables > 0 ? "table" : "none");
            }
        } catch (DataAccessException e) {
            logger.error("查询视图定义失败:" + name, e);
            r.put("status", "error");
        }
        return r;
    }

    /** 由表或视图 src 建表 dest，withData 为 false 时只复制结构。 */
    public static boolean copyTableStructure(String src, String dest, boolean withData) {
        // WHERE 1=2 matches no row, so only the columns are copied. For example,
        // copyTableStructure("a","b",false) runs CREATE TABLE b AS SELECT * FROM a WHERE 1=2.
        String sql = "CREATE TABLE " + dest + " AS SELECT * FROM " + src + (withData ? "" : " WHERE 1=2");
        try {
            getJdbcTemplate().execute(sql);
            return true;
        } catch (DataAccessException e) {
            logger.error("复制表结构失败:" + sql, e);
            return false;
        }
    }

    public static void addPrimaryKey(String table, String keyColumns) {
        getJdbcTemplate().execute("ALTER TABLE " + table + " ADD PRIMARY KEY (" + columnList(keyColumns) + ")");
    }

    /** replaceExisting 为 true 时先去掉原主键。 */
    public static void addPrimaryKey(String table, String keyColumns, boolean replaceExisting) {
        if (!replaceExisting) {
            addPrimaryKey(table, keyColumns);
            return;
        }
        JdbcTemplate jt = getJdbcTemplate();
        String add = "ADD PRIMARY KEY (" + columnList(keyColumns) + ")";
        // Checking for an existing key lets one ALTER drop and add together; a table with no key
        // gets only ADD PRIMARY KEY.
        Integer n = jt.queryForObject("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_SCHEMA=DATABASE() AND TABLE_NAME=? AND CONSTRAINT_TYPE='PRIMARY KEY'", Integer.class, table.toLowerCase());
        jt.execute("ALTER TABLE " + table + (n > 0 ? " DROP PRIMARY KEY, " : " ") + add);
    }

    private static String columnList(String keyColumns) {
        List<String> cols = new ArrayList<String>();
        // Blank pieces are dropped and each name is trimmed, so " a, ,b " becomes "a, b".
        for (String c : keyColumns.split(",")) {
            if (!c.trim().isEmpty()) {
                cols.add(c.trim());
            }
        }
        return String.join(", ", cols);
    }

    /** sql 结果集的列标签（不取数据）。 */
    public static List<String> getFieldName(String sql) {
        // Wrapping the query as a derived table with WHERE 1=2 returns no rows, yet the metadata
        // still carries the column labels. The sql must therefore be usable as a subquery.
        return getJdbcTemplate().query("SELECT * FROM (" + sql + ") T WHERE 1=2", new ResultSetExtractor<List<String>>() {
            public List<String> extractData(ResultSet rs) throws SQLException {
                ResultSetMetaData md = rs.getMetaData();
                List<String> names = new ArrayList<String>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    names.add(md.getColumnLabel(i));
                }
                return names;
            }
        });
    }

    /** 当前 schema 的视图名。 */
    public static List<String> queryDbViewNames() {
        return getJdbcTemplate().queryForList("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA=DATABASE() ORDER BY TABLE_NAME", String.class);
    }

    /** 第一行第一列的字符串值；无行时为 null。 */
    public static String queryForString(String sql) {
        return getJdbcTemplate().query(sql, new ResultSetExtractor<String>() {
            public String extractData(ResultSet rs) throws SQLException {
                // Rows after the first are ignored, and a SQL NULL in the first column also gives
                // null.
                if (!rs.next()) {
                    return null;
                }
                Object v = rs.getObject(1);
                return v == null ? null : String.valueOf(v);
            }
        });
    }
}
