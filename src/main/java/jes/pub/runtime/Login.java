/*
 * Holds one user's login, kept in the HTTP session, plus a static cache that every login in the
 * process shares. The threadId is a fresh UUID for each instance, which is why
 * getNewInstanceBeforeNewThread makes a copy for work on another thread. Login ids have three
 * parts joined by '|' and are parsed from the right. The cache builds its values lazily through an
 * ObjectBuilder.
 */
package jes.pub.runtime;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jes.pub.entity.User;
import jes.tools.ObjectBuilder;
import jes.utils.StringUtil;

/**
 * 一次登录（保存在 HttpSession 中）；另持有平台的静态 "B 缓存"。
 * 登录 id 形如 userId|ip|loginTimeMillis。
 */
public class Login implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String SEP = "|";

    /**
     * Static, so it is not part of a serialised session and is shared by every login in this JVM.
     */
    private static final Map<String, Object> B_CACHE = new ConcurrentHashMap<String, Object>();

    private final User user;
    private final String loginId;
    /**
     * Final and generated in the constructor, so a deserialised Login keeps the value it was
     * stored with.
     */
    private final String threadId;

    public Login(User user, String loginId) {
        this.user = user;
        this.loginId = loginId;
        this.threadId = StringUtil.getUUID();
    }

    public User getUser() {
        return user;
    }

    public String getUserId() {
        return user.getUserId();
    }

    public String getLoginId() {
        return loginId;
    }

    /** 当前机构 */
    public String getInstId() {
        return user.getInstId();
    }

    /** 在线日志线程 id */
    public String getThreadId() {
        return threadId;
    }

    /** 交给新线程使用的副本：同一用户和登录，新的 threadId */
    public Login getNewInstanceBeforeNewThread() {
        return new Login(user, loginId);
    }

    /** 拆分登录 id：{userId, ip, loginTimeMillis}，从右边拆，userId 可含分隔符 */
    public static String[] parseLoginId(String loginId) {
        // Example: "a|b|h|123" puts last at the final bar and middle at the bar before it, which
        // yields {"a|b", "h", "123"}. With fewer than two bars, middle is -1 and substring throws.
        int last = loginId.lastIndexOf(SEP);
        int middle = loginId.lastIndexOf(SEP, last - 1);
        return new String[] {loginId.substring(0, middle), loginId.substring(middle + 1, last),
                loginId.substring(last + 1)};
    }

    public static String parseUserIdByLoginId(String loginId) {
        return parseLoginId(loginId)[0];
    }

    /** B 缓存的键（快照） */
    public static Set<String> getBCacheKeys() {
        return new HashSet<String>(B_CACHE.keySet());
    }

    /** 取缓存值；不存在且 builder 不为空时构建并缓存 */
    @SuppressWarnings("unchecked")
    public static <T> T getBCacheValue(String key, ObjectBuilder<T> builder) {
        // A null result from the builder is returned but not cached, so the next call builds
        // again.
        T value = (T) B_CACHE.get(key);
        if (value == null && builder != null) {
            value = builder.build();
            if (value != null) {
                B_CACHE.put(key, value);
            }
        }
        return value;
    }

    /**
     * Removing a key makes the next getBCacheValue call that has a builder rebuild the value.
     */
    public static void clearBCache(String key) {
        B_CACHE.remove(key);
    }
}
