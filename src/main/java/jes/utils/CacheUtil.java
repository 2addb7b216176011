/*
 * A static registry of named caches, each holding an owner ssId, a description and a
 * ConcurrentLRUMap of values. Lookups go through methods synchronized on the class. getCacheValue
 * fetches the value map under the class lock, then reads the key under that map's own lock.
 */
package jes.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jes.tools.ConcurrentLRUMap;
import jes.tools.Entry;

/**
 * 命名内存缓存的注册表。注册与写入属于别的模块，本模块只读。
 */
public final class CacheUtil {

    /**
     * A plain LinkedHashMap, so every access must hold the class lock. Iteration follows
     * registration order.
     */
    private static final Map<String, Cache> CACHES = new LinkedHashMap<String, Cache>();

    private CacheUtil() {
    }

    public static Object getCacheValue(String cacheName, String key) {
        ConcurrentLRUMap<String, Object> values = getCacheValues(cacheName);
        // Null both when no cache has this name and when the key is absent or maps to null.
        return values == null ? null : values.get(key);
    }

    public static synchronized ConcurrentLRUMap<String, Object> getCacheValues(String cacheName) {
        Cache c = CACHES.get(cacheName);
        return c == null ? null : c.values;
    }

    /** ssId 注册的缓存（BSYS 为全部）：key 为缓存名，value 为描述；每次返回新列表 */
    public static synchronized List<Entry<String, String>> getCacheDescBySsId(String ssId) {
        List<Entry<String, String>> list = new ArrayList<Entry<String, String>>();
        for (Map.Entry<String, Cache> e : CACHES.entrySet()) {
            // BSYS lists every cache. For any other ssId, a cache with a null ssId is never
            // listed. && binds tighter than ||, so the null check applies only to the second test.
            if ("BSYS".equals(ssId) || e.getValue().ssId != null && e.getValue().ssId.equals(ssId)) {
                list.add(new Entry<String, String>(e.getKey(), e.getValue().desc));
            }
        }
        return list;
    }

    private static class Cache {
        final String ssId;
        final String desc;
        final ConcurrentLRUMap<String, Object> values;

        Cache(String ssId, String desc, ConcurrentLRUMap<String, Object> values) {
            this.ssId = ssId;
            this.desc = desc;
            this.values = values;
        }
    }
}
