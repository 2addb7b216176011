/*
 * Runs configured tasks from the auto-task table on a loop that starts once the Spring context has
 * refreshed. Each pass rebuilds the task map from the table, reusing the adapter of a task already
 * known so that its status and last run date survive. It then runs each due task. A task runs only
 * after a conditional update flips its RUN_LOCK from N to Y, which lets a single node in a cluster
 * take it. The lock is cleared in finally, and init clears locks left set under this server's
 * name.
 */
package jes.subsystem.s;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import jes.pub.entity.AutoTask;
import jes.pub.runtime.AbstractScheduledTask;
import jes.subsystem.dao.AutoTaskMapper;
import jes.tools.LoopRunner;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 定时任务执行器：约每 20 秒重读 jes_auto_task，运行到期的任务（本节点或未指定节点、ENABLE_FLAG='Y'）。
 * 到期 = 当前时间不早于当天的开始时间，且今天已到下次执行日期
 * （未运行过：本频度周期的数据日期即周期末日；运行过：上次运行所在周期的下一周期的数据日期；均减去 offsetDay 天）。
 */
@Service
public class SchedulerTaskRunner implements ApplicationListener<ContextRefreshedEvent> {
    private static final Logger logger = Logger.getLogger(SchedulerTaskRunner.class);

    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private ClusterService clusterService;
    @Autowired
    private AutoTaskMapper autoTaskMapper;

    /**
     * reload replaces the whole map instead of changing it, so getTasks callers see either the old
     * map or the new one.
     */
    private volatile Map<String, AbstractScheduledTask> tasks = new LinkedHashMap<String, AbstractScheduledTask>();
    private final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * The loop sleeps 20000 ms after each pass, so passes are 20 seconds apart plus the time the
     * pass itself takes.
     */
    private final LoopRunner loop = new LoopRunner("jes-scheduler-task", 20000L, this::runDueTasks);

    /** 释放本节点上次异常退出时留下的运行锁。 */
    @PostConstruct
    public void init() {
        // Only rows whose SERVER_NAME is this server's are unlocked here. Rows with a blank
        // SERVER_NAME are left as they are.
        JdbcSupportDAO.getJdbcTemplate().update("UPDATE JES_AUTO_TASK SET RUN_LOCK='N' WHERE SERVER_NAME=? AND RUN_LOCK='Y'",
                clusterService.whoAmI().getServerName());
    }

    public void onApplicationEvent(ContextRefreshedEvent event) {
        if (started.compareAndSet(false, true)) {
            loop.start();
        }
    }

    @PreDestroy
    public void destroy() {
        loop.stop();
    }

    /** 任务号 ⇒ 任务（按加入顺序）。 */
    public Map<String, AbstractScheduledTask> getTasks() {
        return tasks;
    }

    /** 重读任务配置并运行一遍到期的任务。 */
    public synchronized void runDueTasks() {
        reload();
        String today = DateUtil.getToday();
        // Drops the first 11 characters (the date and a space) of yyyy-MM-dd HH:mm:ss, leaving
        // HH:mm:ss for a text comparison with the start time.
        String nowTime = DateUtil.getNowTime().substring(11);
        for (AbstractScheduledTask t : tasks.values()) {
            if (isDue(t, today, nowTime)) {
                runTask(t, today);
            }
        }
    }

    private void reload() {
        Map<String, AbstractScheduledTask> next = new LinkedHashMap<String, AbstractScheduledTask>();
        String me = clusterService.whoAmI().getServerName();
        for (AutoTask r : autoTaskMapper.getAutoTaskList()) {
            if (!"Y".equals(r.getEnableFlag()) || !(StringUtil.isBlank(r.getServerName()) || me.equals(r.getServerName()))) {
                continue;
            }
            String id = r.getTaskId();
            AbstractScheduledTask old = tasks.get(id);
            // Reusing the adapter keeps its status, last run date and info. Without it, every task
            // would look never-run on each pass and would run again within the same period.
            AutoTaskAdapter a = old instanceof AutoTaskAdapter ? (AutoTaskAdapter) old : new AutoTaskAdapter();
            if (a != old) {
                a.setTaskId(id);
                a.setInfo(StringUtil.isBlank(r.getTaskDesc()) ? r.getTaskName() : r.getTaskDesc());
            }
            a.setFrequenceType(FrequenceType.fromValue(r.getTaskType()));
            String start = r.getTaskInstance();
            // The start time must be zero-padded HH:mm:ss because isDue compares it as text:
            // "9:00:00" sorts after "10:00:00".
            a.setStartTime(StringUtil.isBlank(start) ? "00:00:00" : start.trim());
            a.runner = r.getTaskRunner();
            a.config = r.getTaskConfig();
            next.put(id, a);
        }
        tasks = next;
    }

    private static boolean isDue(AbstractScheduledTask t, String today, String nowTime) {
        if (t.getStatus() == AbstractScheduledTask.Status.RUNNING) {
            return false;
        }
        String start = StringUtil.isBlank(t.getStartTime()) ? "00:00:00" : t.getStartTime();
        if (nowTime.compareTo(start) < 0) {
            return false;
        }
        // 与调度任务页的下次执行日期同一算法：未运行过为本周期数据日期，否则为下一周期的，再减 offsetDay 天
        FrequenceType ft = t.getFrequenceType();
        // For MONTH with offsetDay 0: if the task never ran, next is the current month's last day.
        // If it last ran on a month's last day, next is the following month's last day.
        String next = t.getLastRunDate() == null ? Frequence.getInstance(today, ft).getDataDate()
                : Frequence.getInstance(t.getLastRunDate(), ft).next().getDataDate();
        // The task is due once today is on or after next minus offsetDay days. For DAY with a run
        // today, next is tomorrow, so the task runs again only after midnight. An offsetDay of 2
        // makes a MONTH task due two days before the month's end.
        return today.compareTo(DateUtil.getOffsetDay(-t.getOffsetDay(), next)) >= 0;
    }

    private void runTask(AbstractScheduledTask t, String today) {
        JdbcTemplate jt = JdbcSupportDAO.getJdbcTemplate();
        if (jt.update("UPDATE JES_AUTO_TASK SET RUN_LOCK='Y' WHERE TASK_ID=? AND RUN_LOCK='N'", t.getTaskId()) != 1) {
            // Recording today as the run date makes this node skip the rest of the period instead
            // of retrying every 20 seconds while the other node runs.
            t.setLastRunDate(today);
            t.setInfo("[" + DateUtil.getNowTime() + "]其他节点正在运行，本周期跳过");
            return;
        }
        t.setStatus(AbstractScheduledTask.Status.RUNNING);
        try {
            t.execute();
            t.setStatus(AbstractScheduledTask.Status.SUCCESS);
            t.setInfo("[" + DateUtil.getNowTime() + "]运行成功");
        } catch (Throwable e) {
            // The catch takes Throwable so that an Error still records FAILED. Otherwise the
            // status would stay RUNNING, and isDue would never pick the task again.
            logger.error("定时任务运行失败:" + t.getTaskId(), e);
            t.setStatus(AbstractScheduledTask.Status.FAILED);
            t.setInfo("[" + DateUtil.getNowTime() + "]运行失败:" + StringUtil.getExceptionMsg(e));
        } finally {
            // A success and a failure both count as the period's run, so a failed task waits for
            // its next period.
            t.setLastRunDate(today);
            AutoTask unlock = new AutoTask();
            unlock.setTaskId(t.getTaskId());
            unlock.setRunLock("N");
            autoTaskMapper.updateAutoTask(unlock);
        }
    }

    /** jes_auto_task 一行：执行名为 TASK_RUNNER 的 jes.pub.runtime.Runnable bean。 */
    private class AutoTaskAdapter extends AbstractScheduledTask {
        private volatile String runner;
        private volatile String config;

        /**
         * The runner bean is looked up on every run. A missing bean, or one that is not
         * jes.pub.runtime.Runnable, makes that run fail, and runTask records the failure.
         */
        public void execute() {
            ((jes.pub.runtime.Runnable) applicationContext.getBean(runner)).run(config);
        }
    }
}
