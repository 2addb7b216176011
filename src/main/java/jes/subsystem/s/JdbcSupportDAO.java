package jes.subsystem.s;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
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

    private static volatile JdbcTemplate jdbcTemplate;
    private static volatile DBType dbType;
    private static volatile DatabaseInfo databaseInfo;

    @Autowired
    public void setDataSource(@Qualifier("dataSource") DataSource dataSource) {
        jdbcTemplate = new JdbcTemplate(dataSource);
        dbType = null;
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

    public static DBType getDbType() {
        if (dbType == null) {
            String name = getJdbcTemplate().execute(new ConnectionCallback<String>() {
                public String doInConnection(Connection con) throws SQLException {
                    return con.getMetaData().getDatabaseProductName();
                }
            });
            String n = name == null ? "" : name.toLowerCase();
            if (n.contains("oracle")) {
                dbType = DBType.oracle;
            } else if (n.startsWith("db2")) {
                dbType = DBType.db2;
            } else if (n.contains("sql server")) {
                dbType = DBType.sqlserver;
            } else {
                dbType = DBType.mysql;
            }
        }
        return dbType;
    }

    public static DatabaseInfo getDatabaseInfo() {
        if (databaseInfo == null) {
            final boolean mysql = getDbType() == DBType.mysql;
            String schema = getJdbcTemplate().execute(new ConnectionCallback<String>() {
                public String doInConnection(Connection con) throws SQLException {
                    if (mysql) {
                        return con.getCatalog();
                    }
                    String user = con.getMetaData().getUserName();
                    return user == null ? null : user.toUpperCase();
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
            DBType t = getDbType();
            JdbcTemplate jt = getJdbcTemplate();
            List<String> views;
            int tables;
            if (t == DBType.mysql) {
                String n = name.toLowerCase();
                views = jt.queryForList("SELECT VIEW_DEFINITION FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA=DATABASE() AND TABLE_NAME=?", String.class, n);
                tables = views.isEmpty() ? jt.queryForObject("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=DATABASE() AND TABLE_NAME=? AND TABLE_TYPE='BASE TABLE'", Integer.class, n) : 0;
            } else if (t == DBType.oracle) {
                views = jt.queryForList("SELECT TEXT FROM USER_VIEWS WHERE VIEW_NAME=?", String.class, name);
                tables = views.isEmpty() ? jt.queryForObject("SELECT COUNT(*) FROM USER_TABLES WHERE TABLE_NAME=?", Integer.class, name) : 0;
            } else {
                r.put("status", "noneDbtype_" + t);
                return r;
            }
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
        String sql;
        if (getDbType() == DBType.db2) {
            sql = "CREATE TABLE " + dest + " AS (SELECT * FROM " + src + ") WITH " + (withData ? "DATA" : "NO DATA");
        } else {
            sql = "CREATE TABLE " + dest + " AS SELECT * FROM " + src + (withData ? "" : " WHERE 1=2");
        }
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
        if (getDbType() == DBType.mysql) {
            Integer n = jt.queryForObject("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_SCHEMA=DATABASE() AND TABLE_NAME=? AND CONSTRAINT_TYPE='PRIMARY KEY'", Integer.class, table.toLowerCase());
            jt.execute("ALTER TABLE " + table + (n > 0 ? " DROP PRIMARY KEY, " : " ") + add);
            return;
        }
        try {
            jt.execute("ALTER TABLE " + table + " DROP PRIMARY KEY");
        } catch (DataAccessException e) {
            logger.info("表" + table + "无原主键可删除:" + e.getMessage());
        }
        jt.execute("ALTER TABLE " + table + " " + add);
    }

    private static String columnList(String keyColumns) {
        List<String> cols = new ArrayList<String>();
        for (String c : keyColumns.split(",")) {
            if (!c.trim().isEmpty()) {
                cols.add(c.trim());
            }
        }
        return String.join(", ", cols);
    }

    /** sql 结果集的列标签（不取数据）。 */
    public static List<String> getFieldName(String sql) {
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
        DBType t = getDbType();
        if (t == DBType.mysql) {
            return getJdbcTemplate().queryForList("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA=DATABASE() ORDER BY TABLE_NAME", String.class);
        }
        if (t == DBType.oracle) {
            return getJdbcTemplate().queryForList("SELECT VIEW_NAME FROM USER_VIEWS ORDER BY VIEW_NAME", String.class);
        }
        return Collections.emptyList();
    }

    /** 第一行第一列的字符串值；无行时为 null。 */
    public static String queryForString(String sql) {
        return getJdbcTemplate().query(sql, new ResultSetExtractor<String>() {
            public String extractData(ResultSet rs) throws SQLException {
                if (!rs.next()) {
                    return null;
                }
                Object v = rs.getObject(1);
                return v == null ? null : String.valueOf(v);
            }
        });
    }
}
