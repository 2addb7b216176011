/*
 * Mutable bean describing one interface method for the plugin page: its name, its declaring class,
 * its description and its interface. It also holds the list of CustomPlugin entries for the
 * implementations of that method. It carries no logic, and every field starts as null, including
 * the plugin list.
 */
package jes.pub.model;

import java.util.List;

/**
 * 插件页面的一行：一个接口方法及各实现类对它的实现。
 */
public class CustomModel {

    private String name;

    private String className;

    private String desc;

    private String interfaceName;

    private List<CustomPlugin> pluginMethod;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public List<CustomPlugin> getPluginMethod() {
        return pluginMethod;
    }

    public void setPluginMethod(List<CustomPlugin> pluginMethod) {
        this.pluginMethod = pluginMethod;
    }
}
