/*
 * Serves dictionary item lists per DICT_ID from an in-memory cache that is filled on first request
 * by load. load reads rows through DictionaryMapper and turns every value into a string.
 * getDictMapFromCache builds a fresh keyed view over the same cached list on each call. Entries in
 * the cache are never replaced or removed here, so table changes show only for ids not yet
 * requested.
 */
package jes.subsystem.s;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jes.subsystem.dao.DictionaryMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 数据字典（jes_dictionary），按 DICT_ID 缓存。每项是含 DICT_ID、DICT_KEY、DICT_VALUE、DICT_SORT 的 Map。
 */
@Service
public class DictionaryService {

    @Autowired
    private DictionaryMapper dictionaryMapper;

    /**
     * computeIfAbsent on a ConcurrentHashMap runs load at most once per id, even with concurrent
     * callers. An id with no rows caches an empty list too, and a null dictId throws
     * NullPointerException.
     */
    private final Map<String, List<Map<String, String>>> cache = new ConcurrentHashMap<String, List<Map<String, String>>>();

    /** 字典项列表，按 DICT_SORT 排序；未知的字典为空列表。 */
    public List<Map<String, String>> getDictListFromCache(String dictId) {
        return cache.computeIfAbsent(dictId, this::load);
    }

    /** DICT_KEY → 该字典项；未知的字典为空 Map。 */
    public Map<String, Map<String, String>> getDictMapFromCache(String dictId) {
        Map<String, Map<String, String>> map = new LinkedHashMap<String, Map<String, String>>();
        for (Map<String, String> item : getDictListFromCache(dictId)) {
            // A repeated DICT_KEY keeps its first position in the LinkedHashMap but maps to the
            // later item. The other keys stay in DICT_SORT order.
            map.put(item.get("DICT_KEY"), item);
        }
        return map;
    }

    /** 读出字典项，值统一转成字符串（DICT_SORT 是数值列）。 */
    private List<Map<String, String>> load(String dictId) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, ?> row : dictionaryMapper.selectDictItems(dictId)) {
            Map<String, String> item = new LinkedHashMap<String, String>();
            for (Map.Entry<String, ?> e : row.entrySet()) {
                // Null values stay null rather than becoming the text "null"; a numeric DICT_SORT
                // of 10 becomes "10".
                item.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
            // Items and the list are wrapped unmodifiable because every caller shares the same
            // instances through the cache.
            list.add(Collections.unmodifiableMap(item));
        }
        return Collections.unmodifiableList(list);
    }
}
