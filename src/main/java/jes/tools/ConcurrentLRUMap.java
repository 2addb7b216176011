package jes.tools;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 线程安全、有容量上限的 Map，超出时淘汰最久未使用的条目。
 */
public class ConcurrentLRUMap<K, V> {

    private final Map<K, V> map;

    public ConcurrentLRUMap(final int maxSize) {
        this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }

    public synchronized int getSize() {
        return map.size();
    }

    /** 键的快照 */
    public synchronized Set<K> getKeySet() {
        return new HashSet<K>(map.keySet());
    }
}
