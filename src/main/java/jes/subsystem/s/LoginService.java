/*
 * Keeps a process-wide, thread-safe set of login ids in a static field. Adding an id twice keeps
 * one entry, removing an unknown id does nothing, and a null id throws NullPointerException.
 */
package jes.subsystem.s;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存中的在线登录 id。
 */
public class LoginService {

    private static final Set<String> LOGIN_IDS = ConcurrentHashMap.newKeySet();

    /** 登录时登记 */
    public static void addLoginId(String loginId) {
        LOGIN_IDS.add(loginId);
    }

    public static void removeLoginId(String loginId) {
        LOGIN_IDS.remove(loginId);
    }

    /** 在线登录 id 的副本 */
    public static HashSet<String> getAllLoginId() {
        // Returns a snapshot copy, so callers can iterate or change it without affecting the live
        // set.
        return new HashSet<String>(LOGIN_IDS);
    }
}
