/*
 * Runs a caller's SQL on its own JDBC statement, keeps a JES_CANCELABLE_SQL row up to date, and
 * lets another thread on the same node stop it. execSql inserts the RUNNING row, starts a
 * heartbeat on a single scheduler thread, stores the Statement in running under a fresh tid, and
 * executes it. cancel finds that Statement by tid, marks the tid in canceled and calls
 * Statement.cancel. Because of that mark, execSql records the resulting failure as CANCELED rather
 * than FAILED. Both collections live in memory, so only the node running the SQL can cancel it.
 */
package jes.subsystem.s;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import jes.pub.entity.CancelableSql;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 可取消SQL：执行过程记在 jes_cancelable_sql（EXEC_STATE: RUNNING, SUCCESS, FAILED, CANCELED），运行中可由 cancel 中止。
 */
@Service
public class CancelableSqlExecutor {
    private static final Logger logger = Logger.getLogger(CancelableSqlExecutor.class);
    private static final long HEART_SECONDS = 5;

    @Autowired
    private ClusterService clusterService;

    /**
     * Maps a tid to the Statement currently executing. An entry exists only from the put until the
     * finally block of execSql.
     */
    private final Map<String, Statement> running = new ConcurrentHashMap<String, Statement>();
    /**
     * Holds the tids whose cancel was requested. execSql reads it to tell a cancellation from an
     * ordinary failure.
     */
    private final Set<String> canceled = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService heart = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "cancelable-sql-heart");
        t.setDaemon(true);
        return t;
    });

    /** 登记并执行 cs 的SQL，结束后记下最终状态；成功返回 true。 */
    public boolean execSql(CancelableSql cs) {
        final JdbcTemplate jt = JdbcSupportDAO.getJdbcTemplate();
        final String tid = StringUtil.getUUID();
        cs.setTid(tid);
        String now = DateUtil.getNowTime();
        jt.update("INSERT INTO JES_CANCELABLE_SQL (TID, SS_KEY, SQL_DESC, EXE_SQL, SS_ID, CREATE_TIME, CREATE_USER, START_TIME,"
                + " HANDLER_HEART, EXEC_STATE, SERVER_NAME) VALUES (?,?,?,?,?,?,?,?,?,'RUNNING',?)",
                tid, cs.getSsKey(), cs.getSqlDesc(), cs.getExeSql(), cs.getSsId(), now, cs.getCreateUser(), now, now,
                clusterService.whoAmI().getServerName());
        // HANDLER_HEART is refreshed every 5 seconds while the SQL runs, the first time after 5
        // seconds. A failed update is only logged, and the statement keeps running.
        ScheduledFuture<?> beat = heart.scheduleAtFixedRate(() -> {
            try {
                jt.update("UPDATE JES_CANCELABLE_SQL SET HANDLER_HEART=? WHERE TID=?", DateUtil.getNowTime(), tid);
            } catch (Exception e) {
                logger.warn("更新可取消SQL心跳失败:" + tid, e);
            }
        }, HEART_SECONDS, HEART_SECONDS, TimeUnit.SECONDS);
        String state;
        String error = null;
        // The connection is taken straight from the DataSource and is closed together with the
        // statement by try-with-resources.
        try (Connection con = jt.getDataSource().getConnection(); Statement st = con.createStatement()) {
            running.put(tid, st);
            st.execute(cs.getExeSql());
            state = "SUCCESS";
        } catch (SQLException e) {
            // cancel adds the tid to canceled before it calls Statement.cancel, so the tid is
            // already marked when the driver reports the interruption here.
            state = canceled.contains(tid) ? "CANCELED" : "FAILED";
            error = StringUtil.safeCut(e.toString(), 4000);
            logger.info("可取消SQL结束:" + tid + " " + state + " " + e.getMessage());
        } finally {
            running.remove(tid);
            canceled.remove(tid);
            // The tid leaves both collections first, so a late cancel finds nothing and returns
            // false. cancel(false) then stops further beats without interrupting one already in
            // progress.
            beat.cancel(false);
        }
        // The final state, the end time and the error text, cut by StringUtil.safeCut at 4000, are
        // written after the connection is closed.
        jt.update("UPDATE JES_CANCELABLE_SQL SET EXEC_STATE=?, END_TIME=?, HANDLER_HEART=?, ERROR_MSG=? WHERE TID=?",
                state, DateUtil.getNowTime(), DateUtil.getNowTime(), error, tid);
        return "SUCCESS".equals(state);
    }

    /** 中止本节点上正在执行的 tid；不在本节点运行时返回 false。 */
    public boolean cancel(String tid) {
        Statement st = running.get(tid);
        if (st == null) {
            return false;
        }
        // The tid is marked before cancelling. If the driver refuses, the mark is removed again,
        // so a later ordinary failure is not reported as CANCELED.
        canceled.add(tid);
        try {
            st.cancel();
            return true;
        } catch (SQLException e) {
            canceled.remove(tid);
            logger.error("取消SQL失败:" + tid, e);
            return false;
        }
    }

    @PreDestroy
    public void shutdown() {
        heart.shutdownNow();
    }
}
