/*
 * putValue calls put and returns the map itself, so several entries can be added in one chained
 * expression, kept in insertion order.
 */
package jes.tools;

import java.util.LinkedHashMap;

/**
 * 保持插入顺序、可链式赋值的 Map。
 */
public class EasyMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    public EasyMap<K, V> putValue(K k, V v) {
        put(k, v);
        return this;
    }
}
