/*
 * getHeartbeatMap returns a new empty map on each call, so callers may change it without affecting
 * anything else.
 */
package jes.tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 带心跳的线程。本模块没有这类线程（循环线程用 LoopRunner），心跳表总是空的。
 */
public class ThreadWithHeart {

    /** 线程名 ⇒ 最近一次心跳时间 */
    public static Map<String, String> getHeartbeatMap() {
        return new HashMap<String, String>();
    }
}
