package jes.subsystem.s;

import java.sql.SQLException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jes.utils.EncryptUtil;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * 多数据源登记：DS_NAME → 按 jes_datasource 中启用的 JDBC 行建立的连接池（连接在首次使用时才建立）。
 * JNDI 数据源由容器管理，不在登记中；系统自身的主数据源也不在登记中，不会被关闭。
 */
@Service
public class MuliDatasourceService {

    private static final Logger logger = Logger.getLogger(MuliDatasourceService.class);

    private final Map<String, BasicDataSource> registry = new ConcurrentHashMap<String, BasicDataSource>();

    /** 关闭名为 dsName 的连接池，并按当前行重建；没有这个名字的行时抛出 IllegalArgumentException。 */
    public void reset(String dsName) {
        List<Map<String, Object>> rows = JdbcSupportDAO.getJdbcTemplate().queryForList(
                "SELECT DS_TYPE, NAME_OR_URL, DRIVER_NAME, JDBC_USERNAME, JDBC_PASSWORD, ENABLE, VALID_TABLE,"
                        + " INITIAL_SIZE, MAX_ACTIVE, MAX_WAIT FROM JES_DATASOURCE WHERE DS_NAME=?", dsName);
        if (rows.isEmpty()) {
            throw new IllegalArgumentException("no datasource named " + dsName);
        }
        BasicDataSource old = registry.remove(dsName);
        if (old != null) {
            try {
                old.close();
            } catch (SQLException e) {
                throw new IllegalStateException("close datasource " + dsName + " failed", e);
            }
        }
        Map<String, Object> row = rows.get(0);
        if ("JDBC".equals(row.get("DS_TYPE")) && "Y".equals(row.get("ENABLE"))) {
            registry.put(dsName, build(row));
        }
        logger.info("datasource reset: " + dsName);
    }

    private static BasicDataSource build(Map<String, Object> row) {
        String password = (String) row.get("JDBC_PASSWORD");
        String plain = EncryptUtil.decrypt(password);
        BasicDataSource ds = new BasicDataSource();
        ds.setDriverClassName((String) row.get("DRIVER_NAME"));
        ds.setUrl((String) row.get("NAME_OR_URL"));
        ds.setUsername((String) row.get("JDBC_USERNAME"));
        ds.setPassword(plain == null ? password : plain);
        String validTable = (String) row.get("VALID_TABLE");
        if (StringUtils.isNotBlank(validTable)) {
            ds.setValidationQuery("select 1 from " + validTable.trim());
        }
        String initialSize = (String) row.get("INITIAL_SIZE");
        if (StringUtils.isNotBlank(initialSize)) {
            ds.setInitialSize(Integer.parseInt(initialSize.trim()));
        }
        String maxActive = (String) row.get("MAX_ACTIVE");
        if (StringUtils.isNotBlank(maxActive)) {
            ds.setMaxTotal(Integer.parseInt(maxActive.trim()));
        }
        String maxWait = (String) row.get("MAX_WAIT");
        if (StringUtils.isNotBlank(maxWait)) {
            ds.setMaxWait(Duration.ofMillis(Long.parseLong(maxWait.trim())));
        }
        return ds;
    }
}
