/*
 * Immutable button definition that renders itself as an Ext JS config object literal, writing each
 * value as an escaped single-quoted JS string.
 */
package jes.pub.model;

/**
 * 配置的按钮（jes_button 一行），可输出为 Ext 按钮配置。
 */
public class ButtonModel {

    private final String buttonKey;

    private final String text;

    private final String iconCls;

    public ButtonModel(String buttonKey, String text, String iconCls) {
        this.buttonKey = buttonKey;
        this.text = text;
        this.iconCls = iconCls;
    }

    /** Ext 按钮配置字面量，如 {itemId:'k',text:'删除',iconCls:'icon-del'} */
    public String getExtJsSimpleScript() {
        return "{itemId:" + quote(buttonKey) + ",text:" + quote(text) + ",iconCls:" + quote(iconCls) + "}";
    }

    /** 写成 JS 单引号字符串；null 写成 null */
    private static String quote(String s) {
        // Backslashes are escaped before quotes; in the other order the backslash added for a
        // quote would be doubled. Example: it's becomes 'it\'s'.
        return s == null ? "null" : "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }
}
