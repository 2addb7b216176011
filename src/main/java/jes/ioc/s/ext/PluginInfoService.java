/*
 * Builds lookup maps that describe plugins from PluginService.getPluginMap(), which maps each
 * plugin interface class to its implementation objects. AnalyticalMap must run before the getters
 * return anything. It describes each interface and its public methods, and each implementing class
 * and its public methods, using PluginDesc where present and falling back to class or method
 * names. The maps are only added to, never cleared, so a repeat call overwrites entries by key but
 * keeps entries for plugins no longer returned. The getters hand out the live maps.
 */
package jes.ioc.s.ext;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.annotation.PluginDesc;
import jes.pub.model.CustomPlugin;
import jes.subsystem.s.PluginService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PluginInfoService {

	/***************************插件接口*****************************/
	@Autowired
	private PluginService pluginService;
	/**
	 * Keyed by interface name; each value holds one entry per public method of that interface, as
	 * built by getMethodAnnotation.
	 */
	private Map<String, List<CustomPlugin>> customPlugin = new HashMap<String, List<CustomPlugin>>();

	/**
	 * Keyed by interface name; each value is the interface's own description, taken from its
	 * PluginDesc or, if it has none, its name.
	 */
	private Map<String, CustomPlugin> customPluginName = new HashMap<String, CustomPlugin>();

	/*****************************用户插件************************/
	private Map<String,List<CustomPlugin>> userPluginName = new HashMap<String,List<CustomPlugin>>();
	
	/**
	 * Keyed "className_methodName" for every public method of every implementation, inherited ones
	 * included. Overloads share a key, so the last method returned by getMethods wins.
	 */
	private Map<String,CustomPlugin> userPlugin = new HashMap<String,CustomPlugin>();
	
	public  void AnalyticalMap(){
		Map<Class, Map<String, Object>> pluginMaps = pluginService.getPluginMap();
		for (Map.Entry<Class, Map<String, Object>> pluginMap : pluginMaps.entrySet()) {
			Class pluginType = pluginMap.getKey();
			// The annotation may be absent; toEntity then falls back to the bare name.
			PluginDesc pluginName = (PluginDesc) pluginType.getAnnotation(PluginDesc.class);
			String pluginInterfaceName = pluginType.getName();
			customPluginName.put(pluginInterfaceName,toEntity(pluginName,pluginInterfaceName));
			
			List<CustomPlugin> customPluginMethods = getMethodAnnotation(pluginInterfaceName,pluginType);
			customPlugin.put(pluginInterfaceName, customPluginMethods);
			
			List<CustomPlugin> custTemps = new ArrayList<CustomPlugin>();
			for (Object o : pluginMap.getValue().values()) {
				String  className = o.getClass().getName();
				custTemps.add(toEntity(o.getClass().getAnnotation(PluginDesc.class),className));
				
				Method[] customMethods = o.getClass().getMethods();
				for (int i = 0; i < customMethods.length; i++) {
					CustomPlugin cust;
					PluginDesc express = customMethods[i].getAnnotation(PluginDesc.class);
					if (express != null) {
						cust = new CustomPlugin(className, express);
					} else {
						cust = new CustomPlugin(customMethods[i].getName());
						cust.setClassName(className);
						cust.setDesc(customMethods[i].getName());
					} 
					// Unannotated methods use the method name as their description.
					userPlugin.put(className+"_"+customMethods[i].getName(),cust);
				}
				
				// This runs once per implementation but stores the same growing list, so the final
				// entry lists every implementation. An interface with no implementations gets no
				// entry in userPluginName.
				userPluginName.put(pluginInterfaceName,custTemps);
			}
		}
	}
	
	/**
	 * Uses the annotation-based constructor when PluginDesc is present. Otherwise it builds from
	 * the name alone and sets className explicitly.
	 */
	public CustomPlugin toEntity(PluginDesc pluginName,String  className){
		CustomPlugin cust  =null;
		if (pluginName != null) {
			cust = new CustomPlugin(className,pluginName);
		} else{
			cust = new CustomPlugin(className);
			cust.setClassName(className);
		} 
		return cust;
	}
	
	/**
	 * 获取功能函数的名称和描述
	 * 
	 * @param name
	 * @param pluginType
	 * @return
	 */
	private List<CustomPlugin> getMethodAnnotation(String name, Class pluginType) {
		List<CustomPlugin> custs = new ArrayList<CustomPlugin>();
		Method[] customMethods = pluginType.getMethods();
		for (int i = 0; i < customMethods.length; i++) {
			// This default instance is kept only for unannotated methods; annotated ones replace
			// it below.
			CustomPlugin cust = new CustomPlugin();
			PluginDesc express = customMethods[i].getAnnotation(PluginDesc.class);
			if (express != null) {
				// Annotated methods take their description from PluginDesc under the interface
				// name. The method name is set afterwards so it is always filled.
				cust = new CustomPlugin(name, express);
				cust.setMethodName(customMethods[i].getName());
			} else{
				cust.setClassName(name);
				cust.setDesc(customMethods[i].getName());
				cust.setMethodName(customMethods[i].getName());
				cust.setName(customMethods[i].getName());
			}
			custs.add(cust);
		}
		return custs;
	}

	/**
	 * 获取接口描述实体
	 * 
	 * @return
	 */
	public Map<String, CustomPlugin> getCustomPluginName() {
		return customPluginName;
	}

	/**
	 * 获取方法描述实体描述实体
	 * 
	 * @return
	 */
	public Map<String, List<CustomPlugin>> getCustomPlugin() {
		return customPlugin;
	}

	public Map<String, List<CustomPlugin>> getUserPluginName() {
		return userPluginName;
	}

	public Map<String, CustomPlugin> getUserPlugin() {
		return userPlugin;

	}
}
