package jes.pub.runtime;

/**
 * 数据库类型。MariaDB 归为 mysql。
 */
public enum DBType {
    db2, oracle, sqlserver, mysql
}
