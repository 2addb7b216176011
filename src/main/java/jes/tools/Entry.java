/*
 * A pair with a fixed key and a replaceable value. equals and hashCode are not overridden, so two
 * entries with the same contents are still different keys in a set or map.
 */
package jes.tools;

/**
 * 可修改值的键值对（不实现 Map.Entry，JSON 为 {"key":…,"value":…}）。
 */
public class Entry<K, V> {

    private final K key;

    private V value;

    public Entry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }
}
