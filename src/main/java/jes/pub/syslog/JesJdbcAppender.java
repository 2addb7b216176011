/*
 * Log4j appender that inserts each event as a row of JES_SQL_LOG4J through its own DataSource. It
 * also records every distinct pair of thread name and user in a static set. It needs no layout,
 * because the rendered message is stored as it is.
 */
package jes.pub.syslog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import jes.pub.runtime.LoginManager;
import jes.tools.TwoValues;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 把日志事件（执行的 SQL）写入 jes_sql_log4j，并记下出现过的（线程名, 用户）。
 */
public class JesJdbcAppender extends AppenderSkeleton {

    private static final String INSERT_SQL =
            "INSERT INTO JES_SQL_LOG4J (LOG_TIME, LOG_THREAD_ID, LOG_USER, LOG_MSG) VALUES (?, ?, ?, ?)";

    /**
     * Grows for the life of the JVM, since nothing in this class removes entries. It is returned
     * directly rather than copied, so callers see the live set.
     */
    private static final Set<TwoValues<String, String>> THREAD_NAMES = ConcurrentHashMap.newKeySet();

    private final DataSource dataSource;

    public JesJdbcAppender(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /** 自上次开始记录以来的（线程名, 用户 id） */
    public static Set<TwoValues<String, String>> getThreadNames() {
        return THREAD_NAMES;
    }

    @Override
    protected void append(LoggingEvent event) {
        // Read on the logging thread, so this is the user bound to that thread or to its request,
        // or null.
        String userId = LoginManager.getUserId();
        THREAD_NAMES.add(new TwoValues<String, String>(event.getThreadName(), userId));
        // A new connection is taken and released for each event. A SQL failure goes to the
        // appender's error handler and is not thrown into the caller's logging call.
        try (Connection conn = dataSource.getConnection();
                PreparedStatement ps = conn.prepareStatement(INSERT_SQL)) {
            // Stored as epoch milliseconds, not as formatted text.
            ps.setLong(1, event.getTimeStamp());
            ps.setString(2, event.getThreadName());
            ps.setString(3, userId);
            ps.setString(4, event.getRenderedMessage());
            ps.executeUpdate();
        } catch (SQLException e) {
            errorHandler.error("写入 jes_sql_log4j 失败", e, ErrorCode.GENERIC_FAILURE, event);
        }
    }

    @Override
    public void close() {
        // Only marks the appender closed; the DataSource it was given is left open.
        closed = true;
    }

    @Override
    public boolean requiresLayout() {
        return false;
    }
}
