/*
 * Backs a cache monitor: it lists the keys of a named cache, filtered and paged, with each value
 * rendered as JSON, and turns one such JSON value into a tree for a detail view. getQueryCacheKeys
 * and getCacheByKey draw keys from three sources: the login cache through Login, the config map
 * regrouped by key prefix, or any other cache name through CacheUtil. getCacheCountByKey applies
 * the same filter, so its total matches the pages. makeDetailTree parses with Jackson and builds
 * the tree through jsonTree and addJsonNode, which call each other recursively.
 */
package jes.ioc.s.ext;

import httl.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.tools.ConcurrentLRUMap;
import jes.tools.ObjectBuilder;
import jes.utils.CacheUtil;
import jes.utils.StringUtil;

import org.springframework.stereotype.Service;

/**
 * 
 * 缓存监控的服务类
 *
 */
@Service
public class CacheMonitoringService {

    /**
     * Always null here; it is passed as is to Login.getBCacheValue for login cache entries.
     */
    private static final ObjectBuilder<Object> objectBuilder = null;

    /**
     * These two cache names, matched exactly, select a special key source instead of CacheUtil.
     */
    public static final String LOGIN_JES_CACHE = "LOGIN_JES_CACHE";

    public static final String CONFIG_MAP_CACHE = "CONFIG_MAP_CACHE";

    /**
     * 通过选取的缓存名称分页取出缓存值
     */
    public List<Map<String, String>> getCacheByKey(String cacheKey, String cacheSearckKey, int start, int limit) {

        List<Map<String, String>> cacheList = new ArrayList<Map<String, String>>();

        //缓存名为空不能取出缓存值
        if (StringUtils.isEmpty(cacheKey)) {
            return cacheList;
        }

        List<String> cacheKeys = getQueryCacheKeys(cacheKey, cacheSearckKey);

        if (cacheKeys.isEmpty()) {
            return cacheList;
        }

        // Sorting gives a stable order, so the same start and limit return the same slice on every
        // request.
        Collections.sort(cacheKeys);

        // Example with 10 keys: start 8 and limit 5 give end 12, clipped to 9, so rows 8 and 9 are
        // returned. Start 12 resets to 0 and returns rows 0 to 4, while start 10 is not reset and
        // returns an empty page.
        if (start > cacheKeys.size()) {
            start = 0;
        }
        int end = start + limit - 1;

        if (end >= cacheKeys.size() - 1) {
            end = cacheKeys.size() - 1;
        }

        for (int i = start; i <= end; i++) {

            Map<String, String> data = new HashMap<String, String>();
            data.put("key", cacheKeys.get(i));
            data.put("parentKey", cacheKey);

            if (LOGIN_JES_CACHE.equals(cacheKey)) {

                data.put("values",
                        StringUtil.jsonFromObject(Login.getBCacheValue(cacheKeys.get(i), objectBuilder)));

            } else if (CONFIG_MAP_CACHE.equals(cacheKey)) {

                // The grouped config map is rebuilt for every row on the page.
                Map<String, Map<String, String>> groupConfigMap = groupConfigMap();

                data.put("values", StringUtil.jsonFromObject(groupConfigMap.get(cacheKeys.get(i))));

            } else {

                data.put("values", StringUtil.jsonFromObject(CacheUtil.getCacheValue(cacheKey, cacheKeys.get(i))));

            }

            cacheList.add(data);
        }

        return cacheList;
    }

    /**
     * 将json字符串转化成树节点
     */
    private void jsonTree(String key, JsonNode node, TreeModel tree, TreeNodeModel parent) {

        // Stops on an empty object and on any node whose text does not open with a brace or
        // bracket, such as a scalar; an empty array passes and leaves the parent a non-leaf with
        // no children.
        if (("{}".equals(node.toString()))
                || !(node.toString().startsWith("{") || node.toString().startsWith("["))) {
            return;
        }

        parent.setLeaf(false);

        if (node.isObject()) { // 节点node是一个map则将其子节点加入
            Iterator<Map.Entry<String, JsonNode>> i = node.getFields();
            while (i.hasNext()) {
                Map.Entry<String, JsonNode> subEntry = i.next();
                addJsonNode(subEntry.getKey(), subEntry.getValue(), tree, parent);
            }
        }
        if (node.isArray()) {
            int index = 0;
            Iterator<JsonNode> i = node.getElements();
            while (i.hasNext()) {
                // Array elements are labelled by position, e.g. [0], [1].
                addJsonNode("[" + (index++) + "]", i.next(), tree, parent);
            }
        }
    }

    /**
     * 判断是否是叶节点设置
     */
    private void addJsonNode(String key, JsonNode node, TreeModel tree, TreeNodeModel parent) {
        // 该节点是否是叶节点
        if (node.isValueNode()) {
            // Scalars become leaves labelled key:value; objects and arrays become branches whose
            // children are filled by recursing into jsonTree.
            tree.addNode(new TreeNodeModel(StringUtil.getUUID(), key + ":" + node.asText(),
                    true, "iconValue", null), parent.getId());
        } else {
            TreeNodeModel self = new TreeNodeModel(StringUtil.getUUID(), key, false, "iconObject",
                    null);
            tree.addNode(self, parent.getId());
            jsonTree(key, node, tree, self);
        }
    }

    /**
     * 创建详情树
     */
    public TreeModel makeDetailTree(String json, String cacheKey) {

        // Both the literal text null and an empty string become an empty object, so the tree holds
        // only the root leaf.
        if ("null".equals(json) || StringUtil.isEmpty(json)) {
            json = "{}";
        }

        ObjectMapper jackson = new ObjectMapper();

        TreeModel tree = null;
        try {

            // If parsing fails the tree is never created, the error is printed and null is
            // returned.
            JsonNode node = jackson.readTree(json);

            tree = new TreeModel();

            // The root has the fixed id root and shows the cache name; jsonTree turns it into a
            // non-leaf when the JSON is a non-empty object or an array.
            TreeNodeModel root = new TreeNodeModel("root", cacheKey, true, "root",
                    null);
            tree.addNode(root, null);

            jsonTree("root", node, tree, root);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return tree;
    }

    /**
     * 通过选取的缓存键值获取键值的个数
     */
    public int getCacheCountByKey(String cacheKey, String cacheSearckKey) {

        List<String> cacheKeys = getQueryCacheKeys(cacheKey, cacheSearckKey);

        return cacheKeys.size();

    }

    /**
     * 过滤用户查询的cache_keys
     */
    private List<String> getQueryCacheKeys(String cacheKey, String cacheSearckKey) {

        List<String> cacheKeys = new ArrayList<String>();

        String cache_searck_key = cacheSearckKey;

        // Upper-casing here and on each key makes the substring match case-insensitive; a search
        // text of null, in any case, counts as no filter.
        if (StringUtil.isNotEmpty(cache_searck_key)) {
            //转换成大写
            cache_searck_key = cache_searck_key.toUpperCase();
        }

        Set<String> allKeys;

        if (LOGIN_JES_CACHE.equals(cacheKey)) {

            allKeys = Login.getBCacheKeys();

        } else if (CONFIG_MAP_CACHE.equals(cacheKey)) {

            Map<String, Map<String, String>> groupConfigMap = groupConfigMap();

            allKeys = groupConfigMap.keySet();
        } else {

            ConcurrentLRUMap<String, Object> cacheData = CacheUtil.getCacheValues(cacheKey);

            // A missing or empty cache returns the empty list early.
            if ((null == cacheData) || (cacheData.getSize() == 0)) {

                return cacheKeys;

            }

            allKeys = cacheData.getKeySet();

        }

        if (StringUtil.isNotEmpty(cache_searck_key) && !("NULL".equals(cache_searck_key))) {

            for (String key : allKeys) {

                if (key.toUpperCase().contains(cache_searck_key)) {

                    cacheKeys.add(key);

                }

            }
        } else {

            // A new list is returned in every case, so sorting it in getCacheByKey leaves the
            // source key set untouched.
            cacheKeys.addAll(allKeys);

        }

        return cacheKeys;
    }

    /**
     * 获取配置cache信息（按配置键前缀分组）
     */
    public Map<String, Map<String, String>> groupConfigMap() {
        Map<String, Map<String, String>> groupConfigMap = new HashMap<String, Map<String, String>>();

        Map<String, String> configMap = JesConfig.getInnerMap();
        Set<String> configMapKeys = configMap.keySet();
        for (String configMapKey : configMapKeys) {
            // Keys are grouped by the text before the first dot, else before the first underscore,
            // else under OUTHER. For example, db.url goes to db, JES_HOME to JES, a_b.c to a_b and
            // timeout to OUTHER.
            String groupConfigMapKey = "OUTHER";
            if (configMapKey.contains(".")) {
                groupConfigMapKey = configMapKey.split("\\.")[0];
            } else if (configMapKey.contains("_")) {
                groupConfigMapKey = configMapKey.split("_")[0];
            }
            // The first key seen for a group creates its inner map; later keys are added to that
            // map.
            if (groupConfigMap.containsKey(groupConfigMapKey)) {
                groupConfigMap.get(groupConfigMapKey).put(configMapKey, configMap.get(configMapKey));
            } else {
                Map<String, String> groupConfigMapValue = new HashMap<String, String>();
                groupConfigMapValue.put(configMapKey, configMap.get(configMapKey));
                groupConfigMap.put(groupConfigMapKey, groupConfigMapValue);
            }
        }
        return groupConfigMap;
    }
}
