/*
 * Writes progress lines for a background job to the online log table under a thread id, and reads
 * them back for a polling page. Every writer goes through insert, which stamps the time to the
 * millisecond. insertFinishFlag writes a row whose level and message are both FINISH, which
 * readers can take as the end of that thread's output. The list and count queries build their
 * filter with the same condition helper.
 */
package jes.subsystem.s;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.OnlineLog;
import jes.subsystem.dao.OnlineLogMapper;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Service;

/**
 * 在线日志（jes_online_log）：按线程号记录给页面轮询查看的处理过程，'FINISH' 行表示结束。
 */
@Service
public class OnlineLogService {
    private static final Logger logger = Logger.getLogger(OnlineLogService.class);
    /**
     * WHERE (1=1) gives the condition builder an existing WHERE clause to extend.
     */
    private static final String LIST_SQL = "SELECT LOG_SEQ, THREAD_ID, USER_ID, LOG_TIME, LOG_LEVEL, LOG_MSG FROM JES_ONLINE_LOG WHERE (1=1)";

    @Autowired
    private OnlineLogMapper onlineLogMapper;

    /** 记一行日志并同时写 log4j。 */
    public void info(String threadId, String msg, String userId) {
        logger.info("[" + threadId + "]" + msg);
        insert(threadId, userId, "INFO", msg);
    }

    /** 记一行日志。 */
    public void insertOnlineLog(String threadId, String msg, String userId) {
        insert(threadId, userId, "INFO", msg);
    }

    /** 记结束标记。 */
    public void insertFinishFlag(String threadId, String userId) {
        insert(threadId, userId, "FINISH", "FINISH");
    }

    private void insert(String threadId, String userId, String level, String msg) {
        OnlineLog log = new OnlineLog();
        log.setThreadId(threadId);
        log.setUserId(userId);
        // The timestamp is fixed-width text, so string order matches time order. The ORDER BY and
        // the range comparisons depend on that.
        log.setLogTime(DateUtil.getNow("yyyy-MM-dd HH:mm:ss.SSS"));
        log.setLogLevel(level);
        log.setLogMsg(msg);
        onlineLogMapper.insert(log);
    }

    /** 用户在 [startDate, endDate) 内的线程号及其开始时间，新的在前。 */
    public List<HashMap<String, String>> getThreadIds(String userId, String startDate, String endDate) {
        // A thread's start time is its earliest LOG_TIME. Because the upper bound is < endDate, a
        // bare yyyy-MM-dd endDate sorts below every time on that day and leaves that day out. To
        // include a day, pass the following date.
        return JdbcSupportDAO.getJdbcTemplate().query(
                "SELECT THREAD_ID, MIN(LOG_TIME) AS START_TIME FROM JES_ONLINE_LOG WHERE USER_ID=? AND LOG_TIME>=? AND LOG_TIME<?"
                + " GROUP BY THREAD_ID ORDER BY START_TIME DESC",
                (rs, i) -> {
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("threadId", rs.getString("THREAD_ID"));
                    m.put("startTime", rs.getString("START_TIME"));
                    return m;
                }, userId, startDate, endDate);
    }

    /** 按 f.列:op 条件分页查询。 */
    public List<OnlineLog> getOnlineLogList(Map<String, String> cond, int start, int limit) {
        // LOG_SEQ breaks ties between rows with the same LOG_TIME.
        String sql = JdbcUtil.makeSqlCondition(cond, LIST_SQL) + " ORDER BY LOG_TIME, LOG_SEQ LIMIT ? OFFSET ?";
        return JdbcSupportDAO.getJdbcTemplate().query(sql, new BeanPropertyRowMapper<OnlineLog>(OnlineLog.class), limit, start);
    }

    /**
     * Uses the same condition builder as the list query, so the total matches the rows the pages
     * step through.
     */
    public int countOnlineLogList(Map<String, String> cond) {
        return JdbcSupportDAO.getJdbcTemplate().queryForObject(
                JdbcUtil.makeSqlCondition(cond, "SELECT COUNT(*) FROM JES_ONLINE_LOG WHERE (1=1)"), Integer.class);
    }
}
