/*
 * Wraps a LinkedHashMap and synchronizes every method on the instance, so reads from several
 * threads see a consistent map.
 */
package jes.tools;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 一个命名缓存的值表（线程安全）。写入属于别的模块，本模块只读。
 */
public class ConcurrentLRUMap<K, V> {

    private final Map<K, V> map = new LinkedHashMap<K, V>();

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized int getSize() {
        return map.size();
    }

    /** 键的快照 */
    public synchronized Set<K> getKeySet() {
        // A copy, so callers can iterate it while the map changes.
        return new HashSet<K>(map.keySet());
    }
}
