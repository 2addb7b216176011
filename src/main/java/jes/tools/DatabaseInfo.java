/*
 * Immutable holder for the main database's schema name, set once in the constructor.
 */
package jes.tools;

/**
 * 主数据库的描述信息。
 */
public class DatabaseInfo {

    private final String schema;

    public DatabaseInfo(String schema) {
        this.schema = schema;
    }

    /** 当前 schema（MariaDB 为当前数据库名） */
    public String getSchema() {
        return schema;
    }
}
