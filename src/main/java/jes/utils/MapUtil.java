/*
 * Builds an insertion-ordered map from alternating keys and values, with unchecked casts.
 */
package jes.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 由交替的键、值构造 Map。
 */
public final class MapUtil {

    private MapUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> mapAnything(Object... kv) {
        Map<K, V> m = new LinkedHashMap<K, V>();
        // An odd argument count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) {
            m.put((K) kv[i], (V) kv[i + 1]);
        }
        return m;
    }

    public static Map<String, String> mapAnyString(String... kv) {
        return mapAnything((Object[]) kv);
    }
}
