/*
 * Wraps a Runnable so that it runs under the Login that was current when the wrapper was built. It
 * also keeps static registries of the tasks running now and the ones finished most recently. The
 * constructor captures the login, user id and creation time on the submitting thread. run records
 * the thread and the start time, binds the login to the worker thread and runs the task, keeping
 * any Throwable as an error message. It then unbinds the login and moves itself from RUNNING to
 * the front of FINISHED.
 */
package jes.pub.runtime;

import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;

/**
 * 异步任务包装：构造时记下当前登录，运行时绑定到工作线程，并登记运行中/已完成的任务。
 */
public class AsynRunnable implements java.lang.Runnable {
    private static final Logger logger = Logger.getLogger(AsynRunnable.class);
    /**
     * After each run FINISHED is trimmed from its oldest end down to this many entries.
     */
    private static final int FINISH_KEEP = 100;
    /**
     * AsynRunnable does not override equals, so each wrapper is its own entry in this set.
     */
    private static final Set<AsynRunnable> RUNNING = ConcurrentHashMap.newKeySet();
    private static final Deque<AsynRunnable> FINISHED = new ConcurrentLinkedDeque<AsynRunnable>();

    private final java.lang.Runnable task;
    private final String desc;
    private final Login login;
    private final String userId;
    private final String createTime;
    private volatile String threadName;
    private volatile String startTime;
    private volatile String endTime;
    private volatile String error;

    public AsynRunnable(java.lang.Runnable task, String desc) {
        this.task = task;
        this.desc = desc;
        // Read here rather than in run, because the worker thread has its own ThreadLocal and not
        // the submitter's request context.
        this.login = LoginManager.getLogin();
        this.userId = login == null ? null : login.getUserId();
        this.createTime = DateUtil.getNowTime();
    }

    public void run() {
        threadName = Thread.currentThread().getName();
        startTime = DateUtil.getNowTime();
        RUNNING.add(this);
        LoginManager.setLogin(login);
        try {
            task.run();
        } catch (Throwable e) {
            error = StringUtil.getExceptionMsg(e);
            logger.error("异步任务[" + desc + "]执行异常", e);
        } finally {
            // Unbinding is needed on pooled threads, where a leftover login would carry over into
            // the next task run on that thread.
            LoginManager.setLogin(null);
            endTime = DateUtil.getNowTime();
            RUNNING.remove(this);
            FINISHED.addFirst(this);
            while (FINISHED.size() > FINISH_KEEP) {
                FINISHED.pollLast();
            }
        }
    }

    /** 正在运行的任务（快照）。 */
    public static Set<AsynRunnable> getRunningSet() {
        return new LinkedHashSet<AsynRunnable>(RUNNING);
    }

    /** 最近完成的任务（快照，新的在前）。 */
    public static Set<AsynRunnable> getFinishSet() {
        return new LinkedHashSet<AsynRunnable>(FINISHED);
    }

    public String getDesc() {
        return desc;
    }

    public String getUserId() {
        return userId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getThreadName() {
        return threadName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getError() {
        return error;
    }
}
