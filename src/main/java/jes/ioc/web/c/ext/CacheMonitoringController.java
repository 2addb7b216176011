/*
 * Backs a cache monitoring screen. The page request renders a script with the subsystem id and
 * this server's cluster identity. Ajax calls list top-level cache keys with entry counts, page
 * through the values under one key, and build a detail tree for a single entry. Top-level keys are
 * CacheUtil's per-subsystem descriptions plus two pseudo keys: LOGIN_JES_CACHE for Login's cache
 * and CONFIG_MAP_CACHE for the grouped system configuration. cacheDetailTree uses parentKey to
 * choose which of these three sources to read, turns the value into JSON, and hands it to
 * CacheMonitoringService to build the tree.
 */
package jes.ioc.web.c.ext;

import httl.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.ioc.s.ext.CacheMonitoringService;
import jes.pub.model.TreeModel;
import jes.pub.runtime.Login;
import jes.subsystem.s.ClusterService;
import jes.tools.Entry;
import jes.tools.ObjectBuilder;
import jes.utils.CacheUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 缓存监视控制器
 */
@Controller
public class CacheMonitoringController {
	private static final Logger logger = Logger.getLogger(CacheMonitoringController.class);
	/**
	 * Builder passed to Login.getBCacheValue when the detail tree reads an entry from the login
	 * cache.
	 */
	private static final ObjectBuilder<Object> objectBuilder = null;
	@Autowired
	private ClusterService clusterService;
	@Autowired
	private CacheMonitoringService cacheMonitoringService;
	
	/**
	 * 显示缓存监视页面
	 * 
	 * @param model
	 * @param ssId 子系统ID
	 * @return
	 */
	@RequestMapping(value="cacheMonitoring.do",params="f=BSYS.0425")
	public String cacheMonitoring(ModelMap model,@RequestParam(value="ssId") String ssId) {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("ssId", ssId);
		// Single quotes in the server identity string become commas before it goes into the script
		// template.
		map.put("appServer", clusterService.whoAmI().toString().replace('\'', ','));
		model.put("content", TextTemplateUtil.mergingByClassPath("vm/ext/cacheMonitoring.js", map));
		return "nojsp";
	}
	
	/*************************************************************************************/
	/***************************以下缓存相关操作一*********************************************/
	/*************************************************************************************/
	
	/**
	 * 根据缓存key获取缓存值
	 * 
	 * @param cacheKey   
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="getCacheByKey.ajax",params="f=BSYS.0425.getCacheByKey")
	public HashMap<String, Object> getCacheByKey(
			@RequestParam("start") int start, 
			@RequestParam("limit") int limit,
			@RequestParam(value="cacheSearckKey",required=false) String cacheSearckKey, // key值搜索条件
			/*******************下面一个key值是树形目录的第二次key值*********************/
			@RequestParam(value="cacheKey",required=true) String cacheKey){ // 缓存key值
		// The count and the page use the same key and search term, so the total matches the size
		// of the unpaged result.
		int count=cacheMonitoringService.getCacheCountByKey(cacheKey,cacheSearckKey);
		List<Map<String,String>> list = cacheMonitoringService.getCacheByKey(cacheKey,cacheSearckKey,start,limit);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cacheValues", list);
		map.put("total", count);
		return  map;
	}
	
	/*************************************************************************************/
	/***************************以下缓存相关操作二*********************************************/
	/*************************************************************************************/
	
	/**
	 * 显示第一层缓存key对应的缓存明细值表
	 * 
	 * @param ssId 子系统ID
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="getFirstCacheKey.ajax",params="f=BSYS.0425.getFirstCacheKey")
	public HashMap<String,List<Entry<String,String>>> getFirstCacheKey(@RequestParam(value="ssId") String ssId) {
		List<Entry<String,String>> list = CacheUtil.getCacheDescBySsId(ssId);
		HashMap<String, List<Entry<String,String>>> map = new HashMap<String, List<Entry<String,String>>>();
		// Each description gets its entry count appended in brackets, changing entries in place in
		// the list CacheUtil returned; e.g. description D with 5 cached values becomes D[5], and a
		// key with no cache object becomes D[0].
		for (Entry<String,String> entry : list) {
			if(null != CacheUtil.getCacheValues(entry.getKey())){
				entry.setValue(entry.getValue()+"["+CacheUtil.getCacheValues(entry.getKey()).getSize()+"]");
			} else {
				entry.setValue(entry.getValue()+"[0]");
			}
		}
		// 添加jes平台缓存key值
		Entry<String,String> jesBCache = new Entry<String, String>("LOGIN_JES_CACHE", "LOGIN_JES_CACHE[0]");
		Set<String> jesBCacheKeys = Login.getBCacheKeys();
		if(jesBCacheKeys.size() > 0){
			jesBCache.setValue("LOGIN_JES_CACHE["+jesBCacheKeys.size()+"]");
		}
	
		list.add(jesBCache);
		
		// 添加系统配置缓存key
		Entry<String,String> configMapCache = new Entry<String, String>("CONFIG_MAP_CACHE", "系统配置["+0+"]");
		Map<String, Map<String,String>> groupConfigMap = cacheMonitoringService.groupConfigMap();
		if(groupConfigMap.size() > 0) {
			configMapCache.setValue("系统配置["+groupConfigMap.size()+"]");
		}
		list.add(configMapCache);
		
		map.put("firstCacheValues", list);
		return map;
	}
	
	/**************************树形目录图************************************/
	/**
	 * 显示详情树形目录
	 * 
	 * @param cacheKey
	 * @param parentKey
	 */
	@RequestMapping(value={"cacheDetailTree.ajax"},params="f=BSYS.0425.cacheDetailTree")
	@ResponseBody
	public TreeModel cacheDetailTree(
			@RequestParam(value="cacheKey",required=false) String cacheKey,
			@RequestParam(value="parentKey",required=false) String parentKey) {
		String datail = "";
		// 判断key值
		if(StringUtils.isBlank(parentKey)){
			return new TreeModel();
		}
		// parentKey picks the source. The two pseudo keys added in getFirstCacheKey map to the
		// login cache and the grouped config map. Any other value is treated as a CacheUtil cache
		// name, with cacheKey as the entry key inside it.
		if("LOGIN_JES_CACHE".equals(parentKey)){
			datail = StringUtil.jsonFromObject(Login.getBCacheValue(cacheKey, objectBuilder));
		} else if("CONFIG_MAP_CACHE".equals(parentKey)){ // 系统配置缓存
			Map<String,Map<String,String>> groupConfigMap = cacheMonitoringService.groupConfigMap();
			datail = StringUtil.jsonFromObject(groupConfigMap.get(cacheKey));
		} else {
			datail = StringUtil.jsonFromObject(CacheUtil.getCacheValue(parentKey, cacheKey));
		}
		// The service builds the tree from the JSON text, using cacheKey alongside it.
		return cacheMonitoringService.makeDetailTree(datail, cacheKey);
	}
	

}
