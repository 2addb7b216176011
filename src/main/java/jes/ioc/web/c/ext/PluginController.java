/*
 * Lists custom plugin interfaces with their methods for an admin page, along with the user classes
 * that implement each method. pluginList first makes PluginInfoService analyse its plugin data,
 * then reads four maps it exposes. It joins them per interface and method into CustomModel rows.
 */
package jes.ioc.web.c.ext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.ext.PluginInfoService;
import jes.pub.model.CustomModel;
import jes.pub.model.CustomPlugin;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class PluginController {

    @Autowired
    private PluginInfoService pluginInfoService;

    @RequestMapping(value = "pluginInfo.do", params = "f=BSYS.0415")
    public String ViewPage(ModelMap modelMap) {
        modelMap.put("", "");
        modelMap.put("content", TextTemplateUtil.mergingByClassPath("vm/ext/plugin.js", modelMap));
        return "nojsp";
    }

    @RequestMapping(value = "pluginList.ajax", params = "f=BSYS.0415.pluginList")
    @ResponseBody
    public Map<String, Object> pluginList() {
        // This runs before the four getters because they read the maps that this call fills.
        pluginInfoService.AnalyticalMap();
        List<CustomModel> custMs = new ArrayList<CustomModel>();
        Map<String, Object> result = new HashMap<String, Object>();
        //user 实现 树父节点类名对应自定义插件用户实现类
        Map<String, List<CustomPlugin>> userPluginNames = pluginInfoService.getUserPluginName();
        //user 存储用户自定义插件实现类的method map<classname+"_"+method,CustomPlugin>
        Map<String, CustomPlugin> userPlugins = pluginInfoService.getUserPlugin();
        //scan 存储自定义插件接口method,在该接口下的用户自定义class name的列表
        Map<String, List<CustomPlugin>> customPlugins = pluginInfoService.getCustomPlugin();
        //scan 存储自定义插件接口名称，用于页面构建table的第一级树
        Map<String, CustomPlugin> customPluginNames = pluginInfoService.getCustomPluginName();
        // Iterates the interface names. The same key selects that interface's methods in
        // customPlugins and its user implementation classes in userPluginNames.
        for (Map.Entry<String, CustomPlugin> customPluginName : customPluginNames.entrySet()) {
            CustomPlugin custPluginName = customPluginName.getValue();
            List<CustomPlugin> custPlugins = customPlugins.get(customPluginName.getKey());
            List<CustomPlugin> uPluginNames = userPluginNames.get(customPluginName.getKey());
            String interfaceName = StringUtil.idNameText(custPluginName.getClassName(), custPluginName.getDesc());
            // One row per interface method. Every row of an interface carries the same "id name"
            // style interface label.
            for (CustomPlugin custPlugin : custPlugins) {
                CustomModel custM = new CustomModel();
                custM.setName(custPlugin.getName());
                custM.setClassName(custPlugin.getClassName());
                custM.setDesc(custPlugin.getDesc());
                custM.setInterfaceName(interfaceName);
                List<CustomPlugin> plugins = new ArrayList<CustomPlugin>();
                //拼装用户自定义实现
                if (null != uPluginNames && uPluginNames.size() > 0) {
                    for (CustomPlugin uPluginName : uPluginNames) {
                        // The user method is found by implementation class name + "_" + method
                        // name, so each row lists one entry per implementing class.
                        plugins.add(userPlugins.get(uPluginName.getClassName() + "_" + custPlugin.getMethodName()));
                    }
                }
                custM.setPluginMethod(plugins);

                custMs.add(custM);
            }
        }
        result.put("customName", custMs);
        return result;
    }
}
