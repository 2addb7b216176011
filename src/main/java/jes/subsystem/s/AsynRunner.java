/*
 * Runs submitted tasks on three separate fixed pools, so a full asyn pool does not delay calc or
 * owl work, and the same holds for each pool. Each task is wrapped in an AsynRunnable together
 * with a description before it is queued. The describe helper reports pool size, activity, queue
 * length and a snapshot of the waiting tasks. shutdown stops all three pools when the Spring bean
 * is destroyed.
 */
package jes.subsystem.s;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PreDestroy;

import jes.pub.runtime.AsynRunnable;

import org.springframework.stereotype.Service;

/**
 * 三个固定大小的线程池：asyn（前台异步）、calc（后台计算，分布式作业在此运行）、owl（owl任务）。多余任务排队等待。
 */
@Service("asynRunner")
public class AsynRunner {
    /**
     * Core and maximum size are both this value, so each pool runs at most 10 tasks at once and
     * the rest wait in the queue.
     */
    private static final int POOL_SIZE = 10;

    private final ThreadPoolExecutor asyn = newPool("asyn");
    private final ThreadPoolExecutor calc = newPool("calc");
    private final ThreadPoolExecutor owl = newPool("owl");

    /**
     * The queue is an unbounded LinkedBlockingQueue, so execute rejects a task only once the pool
     * is shut down. Threads are daemon threads named after the pool plus a per-pool counter, e.g.
     * calc-1, calc-2.
     */
    private static ThreadPoolExecutor newPool(final String name) {
        final AtomicInteger seq = new AtomicInteger();
        return new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, name + "-" + seq.incrementAndGet());
                        t.setDaemon(true);
                        return t;
                    }
                });
    }

    /** 在前台异步线程池中运行。 */
    public void run(Runnable task) {
        // The task's class name is used as the description, so an anonymous task shows a name such
        // as Outer$1.
        asyn.execute(new AsynRunnable(task, task.getClass().getName()));
    }

    /** 在 owl 线程池中运行。 */
    public void runOwl(Runnable task, String desc) {
        owl.execute(new AsynRunnable(task, desc));
    }

    /** 在后台计算线程池中运行。 */
    public void runCalc(Runnable task, String desc) {
        calc.execute(new AsynRunnable(task, desc));
    }

    public Map<String, Object> getExecuteService4Asyn() {
        return describe(asyn);
    }

    public Map<String, Object> getExecuteService4Calc() {
        return describe(calc);
    }

    public Map<String, Object> getExecuteService4Owl() {
        return describe(owl);
    }

    private static Map<String, Object> describe(ThreadPoolExecutor e) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("corePoolSize", e.getCorePoolSize());
        m.put("maximumPoolSize", e.getMaximumPoolSize());
        m.put("poolSize", e.getPoolSize());
        m.put("activeCount", e.getActiveCount());
        m.put("waitCount", e.getQueue().size());
        m.put("completedTaskCount", e.getCompletedTaskCount());
        // A copy of the queue is iterated, so the caller does not walk the live queue while
        // workers take tasks from it.
        m.put("waitTaskIterator", new ArrayList<Runnable>(e.getQueue()).iterator());
        return m;
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones, so work still waiting at bean
     * destruction is never run.
     */
    @PreDestroy
    public void shutdown() {
        asyn.shutdownNow();
        calc.shutdownNow();
        owl.shutdownNow();
    }
}
