/*
 * Switches SQL logging on and off at runtime: start attaches one JesJdbcAppender to three Log4j
 * loggers and raises them to DEBUG, and stop detaches it and restores the saved levels. All state
 * is guarded by the instance lock, so start and stop never interleave.
 */
package jes.ioc.s.sys;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import jes.pub.syslog.JesJdbcAppender;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * SQL 记录：开始后把 JdbcTemplate 和 MyBatis 映射器的 DEBUG 日志（即执行的 SQL）写入 jes_sql_log4j。
 */
@Service
public class JesSqlLog4jService {

    /**
     * Log4j loggers are hierarchical, so the two package names also reach their child loggers
     * through level and appender inheritance.
     */
    private static final String[] LOGGER_NAMES = {"org.springframework.jdbc.core.JdbcTemplate", "jes.ioc.dao",
            "jes.subsystem.dao"};

    @Autowired
    private DataSource dataSource;

    private boolean enable;

    private long lastStartTime;

    private JesJdbcAppender appender;

    /** 开始记录前各 logger 的级别 */
    private final Map<String, Level> oldLevels = new HashMap<String, Level>();

    public synchronized boolean isEnable() {
        return enable;
    }

    /** 最近一次开始记录的时间（毫秒） */
    public synchronized long getLastStartTime() {
        return lastStartTime;
    }

    public synchronized void start() {
        // Without this guard a second start would save DEBUG as the old level, and stop would then
        // leave the loggers at DEBUG.
        if (enable) {
            return;
        }
        JesJdbcAppender.getThreadNames().clear();
        appender = new JesJdbcAppender(dataSource);
        appender.setName("jesJdbcAppender");
        for (String name : LOGGER_NAMES) {
            Logger logger = Logger.getLogger(name);
            // The saved level may be null, meaning inherited; passing null back in stop returns
            // the logger to inheriting.
            oldLevels.put(name, logger.getLevel());
            logger.addAppender(appender);
            logger.setLevel(Level.DEBUG);
        }
        enable = true;
        lastStartTime = System.currentTimeMillis();
    }

    /** 停止记录；保留线程集合供页面读取 */
    public synchronized void stop() {
        if (!enable) {
            return;
        }
        for (String name : LOGGER_NAMES) {
            Logger logger = Logger.getLogger(name);
            logger.removeAppender(appender);
            logger.setLevel(oldLevels.get(name));
        }
        oldLevels.clear();
        appender.close();
        appender = null;
        enable = false;
    }
}
