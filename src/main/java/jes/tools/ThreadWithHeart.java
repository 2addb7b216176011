package jes.tools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jes.utils.DateUtil;

/**
 * 带心跳的线程：子类在工作过程中调用 heartbeat() 记录最近活动时间。
 */
public class ThreadWithHeart extends Thread {
    private static final Map<String, String> HEARTBEATS = new ConcurrentHashMap<String, String>();

    public ThreadWithHeart(String name) {
        super(name);
        setDaemon(true);
    }

    /** 记录本线程的心跳时间。 */
    protected void heartbeat() {
        HEARTBEATS.put(getName(), DateUtil.getNowTime());
    }

    /** 线程名 ⇒ 最近一次心跳时间（yyyy-MM-dd HH:mm:ss）的快照。 */
    public static Map<String, String> getHeartbeatMap() {
        return new HashMap<String, String>(HEARTBEATS);
    }
}
