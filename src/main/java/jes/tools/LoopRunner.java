/*
 * Runs a body repeatedly on its own daemon thread: each pass records a heartbeat under the
 * runner's name, runs the body, then sleeps intervalMs. start and stop are synchronized on the
 * instance. stop clears the flag, interrupts the sleep and drops the heartbeat. Calling start
 * after the thread has ended creates a new thread.
 */
package jes.tools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jes.utils.DateUtil;

import org.apache.log4j.Logger;

/**
 * 循环执行器：一个命名的守护线程，每隔 intervalMs 毫秒执行一次 body，并把每次执行的时间记为心跳。
 */
public class LoopRunner {
    private static final Logger logger = Logger.getLogger(LoopRunner.class);
    /**
     * Static and shared by every runner, keyed by name, so two runners with the same name
     * overwrite each other's entry.
     */
    private static final Map<String, String> HEARTBEATS = new ConcurrentHashMap<String, String>();

    private final String name;
    private final long intervalMs;
    private final Runnable body;
    private volatile boolean running;
    private Thread thread;

    public LoopRunner(String name, long intervalMs, Runnable body) {
        this.name = name;
        this.intervalMs = intervalMs;
        this.body = body;
    }

    /** 启动线程；线程仍存活时不做任何事。 */
    public synchronized void start() {
        if (thread != null && thread.isAlive()) {
            return;
        }
        running = true;
        thread = new Thread(new Runnable() {
            public void run() {
                loop();
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }

    /** 停止循环并打断等待。 */
    public synchronized void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
        HEARTBEATS.remove(name);
    }

    private void loop() {
        while (running) {
            // The heartbeat is taken before the body runs, so it shows when the current or latest
            // pass began.
            HEARTBEATS.put(name, DateUtil.getNowTime());
            try {
                body.run();
            } catch (Throwable e) {
                // Catching everything keeps one failed pass from ending the thread, and the next
                // pass still follows the sleep.
                logger.error("循环任务[" + name + "]执行异常", e);
            }
            try {
                Thread.sleep(intervalMs);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** 线程名 ⇒ 最近一次心跳时间（yyyy-MM-dd HH:mm:ss）的快照。 */
    public static Map<String, String> getHeartbeatMap() {
        return new HashMap<String, String>(HEARTBEATS);
    }
}
