package jes.subsystem.s;

import java.sql.SQLException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.NamingException;
import javax.sql.DataSource;

import jes.utils.EncryptUtil;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.jndi.JndiTemplate;
import org.springframework.stereotype.Service;

/**
 * 多数据源登记：DS_NAME → 按 jes_datasource 行建立的数据源，首次使用时建立，reset 后重建。
 * 系统自身的 'jes' 数据源不在登记中，不会被关闭。
 */
@Service
public class MuliDatasourceService {

    private static final Logger logger = Logger.getLogger(MuliDatasourceService.class);
    private static final String JES = "jes";

    private final Map<String, DataSource> registry = new ConcurrentHashMap<String, DataSource>();

    /** 取名为 dsName 的数据源；不存在或未启用的行抛出 IllegalArgumentException。 */
    public DataSource getDataSource(String dsName) {
        if (JES.equals(dsName)) {
            return JdbcSupportDAO.getJesJdbcTemplate().getDataSource();
        }
        return registry.computeIfAbsent(dsName, this::build);
    }

    /** 关闭并丢弃缓存的数据源，下次使用时按当前行重建；未知的名字不做任何事。 */
    public void reset(String dsName) {
        DataSource ds = registry.remove(dsName);
        if (ds instanceof BasicDataSource) {
            try {
                ((BasicDataSource) ds).close();
            } catch (SQLException e) {
                throw new IllegalStateException("close datasource " + dsName + " failed", e);
            }
        }
        logger.info("datasource reset: " + dsName);
    }

    private DataSource build(String dsName) {
        List<Map<String, Object>> rows = JdbcSupportDAO.getJdbcTemplate().queryForList(
                "SELECT DS_TYPE, NAME_OR_URL, DRIVER_NAME, JDBC_USERNAME, JDBC_PASSWORD, VALID_TABLE,"
                        + " INITIAL_SIZE, MAX_ACTIVE, MAX_WAIT FROM JES_DATASOURCE WHERE DS_NAME=? AND ENABLE='Y'", dsName);
        if (rows.isEmpty()) {
            throw new IllegalArgumentException("no enabled datasource named " + dsName);
        }
        Map<String, Object> row = rows.get(0);
        String nameOrUrl = (String) row.get("NAME_OR_URL");
        if ("JNDI".equals(row.get("DS_TYPE"))) {
            try {
                return new JndiTemplate().lookup(nameOrUrl, DataSource.class);
            } catch (NamingException e) {
                throw new IllegalStateException("JNDI lookup " + nameOrUrl + " failed", e);
            }
        }
        String password = (String) row.get("JDBC_PASSWORD");
        String plain = EncryptUtil.decrypt(password);
        BasicDataSource ds = new BasicDataSource();
        ds.setDriverClassName((String) row.get("DRIVER_NAME"));
        ds.setUrl(nameOrUrl);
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
