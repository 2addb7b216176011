package jes.pub.model;

/**
 * 配置的按钮（jes_button 一行），可输出为 Ext 按钮配置。
 */
public class ButtonModel {

    private final String ssId;

    private final String buttonKey;

    private final String text;

    private final String iconCls;

    public ButtonModel(String ssId, String buttonKey, String text, String iconCls) {
        this.ssId = ssId;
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
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("'");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\x3C"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.append('\'').toString();
    }
}
