/*
 * Keeps a name-keyed map of DBCP connection pools built from the data source table. reset first
 * finds the named row through the mapper, then closes and removes any existing pool. It builds a
 * new pool only when the row is of type JDBC and enabled, so a row that was disabled and then
 * reset is left with no pool. build turns a row into a BasicDataSource and decrypts the stored
 * password.
 */
package jes.subsystem.s;

import java.sql.SQLException;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jes.ext.entity.SsDataSource;
import jes.ioc.dao.ext.SsDataSourceMapper;
import jes.utils.EncryptUtil;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 多数据源登记：DS_NAME → 按 jes_datasource 中启用的 JDBC 行建立的连接池（连接在首次使用时才建立）。
 * JNDI 数据源由容器管理，不在登记中；系统自身的主数据源也不在登记中，不会被关闭。
 */
@Service
public class MuliDatasourceService {

    private static final Logger logger = Logger.getLogger(MuliDatasourceService.class);

    @Autowired
    private SsDataSourceMapper ssDataSourceMapper;

    /**
     * Only reset writes to this map, and a concurrent map lets resets and reads on different
     * threads each see a whole entry.
     */
    private final Map<String, BasicDataSource> registry = new ConcurrentHashMap<String, BasicDataSource>();

    /** 关闭名为 dsName 的连接池，并按当前行重建；没有这个名字的行时抛出 IllegalArgumentException。 */
    public void reset(String dsName) {
        SsDataSource row = null;
        // Scans every row. The name match is exact and case-sensitive, and the first match wins.
        for (SsDataSource d : ssDataSourceMapper.getAll()) {
            if (dsName.equals(d.getDsName())) {
                row = d;
                break;
            }
        }
        if (row == null) {
            throw new IllegalArgumentException("数据源不存在:" + dsName);
        }
        // The old pool is removed before it is closed. If close fails, the name is left with no
        // pool and the exception propagates before any new pool is built.
        BasicDataSource old = registry.remove(dsName);
        if (old != null) {
            try {
                old.close();
            } catch (SQLException e) {
                throw new IllegalStateException("关闭数据源失败:" + dsName, e);
            }
        }
        if ("JDBC".equals(row.getDsType()) && "Y".equals(row.getEnable())) {
            registry.put(dsName, build(row));
        }
        logger.info("数据源已重置:" + dsName);
    }

    private static BasicDataSource build(SsDataSource row) {
        String password = row.getJdbcPassword();
        // decrypt returns null for text that is not valid ciphertext. In that case the stored
        // value is used as the password unchanged, so rows holding encrypted or plain passwords
        // both work.
        String plain = EncryptUtil.decrypt(password);
        BasicDataSource ds = new BasicDataSource();
        ds.setDriverClassName(row.getDriverName());
        ds.setUrl(row.getNameOrUrl());
        ds.setUsername(row.getJdbcUsername());
        ds.setPassword(plain == null ? password : plain);
        if (StringUtils.isNotBlank(row.getValidTable())) {
            ds.setValidationQuery("select 1 from " + row.getValidTable().trim());
        }
        // Blank pool settings are skipped and keep the DBCP defaults. A non-numeric value throws
        // NumberFormatException, and no pool is registered.
        if (StringUtils.isNotBlank(row.getInitialSize())) {
            ds.setInitialSize(Integer.parseInt(row.getInitialSize().trim()));
        }
        if (StringUtils.isNotBlank(row.getMaxActive())) {
            ds.setMaxTotal(Integer.parseInt(row.getMaxActive().trim()));
        }
        if (StringUtils.isNotBlank(row.getMaxWait())) {
            // MAX_WAIT is read as milliseconds: "5000" waits up to five seconds for a free
            // connection.
            ds.setMaxWait(Duration.ofMillis(Long.parseLong(row.getMaxWait().trim())));
        }
        return ds;
    }
}
