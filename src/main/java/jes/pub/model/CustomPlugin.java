/*
 * Mutable bean describing a plugin interface, implementation class or method. It can be built
 * empty, from a name only, or from a class name plus a PluginDesc annotation.
 */
package jes.pub.model;

import jes.pub.annotation.PluginDesc;

/**
 * 插件接口、实现类或方法的描述。
 */
public class CustomPlugin {

    private String name;

    private String className;

    private String desc;

    private String methodName;

    public CustomPlugin() {
    }

    public CustomPlugin(String name) {
        this.name = name;
    }

    /**
     * Copies name and desc from the annotation while methodName stays null until set; a null desc
     * makes this throw NullPointerException.
     */
    public CustomPlugin(String className, PluginDesc desc) {
        this.className = className;
        this.name = desc.name();
        this.desc = desc.desc();
    }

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

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }
}
