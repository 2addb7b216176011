/*
 * Stand-in for an application plug-in implementation a platform user would write (see TextToolPlugin).
 */
package jes.stub;

import jes.pub.annotation.PluginDesc;

import org.springframework.stereotype.Component;

/**
 * 文本工具插件的实现。
 */
@Component("textToolPluginImpl")
@PluginDesc(name = "默认文本工具", desc = "文本工具插件的默认实现")
public class TextToolPluginImpl implements TextToolPlugin {

    @Override
    @PluginDesc(name = "reverse", desc = "按字符反转文本")
    public String reverse(String text) {
        return new StringBuilder(text).reverse().toString();
    }

    @Override
    @PluginDesc(name = "countWords", desc = "按空白分隔统计单词数")
    public int countWords(String text) {
        String trimmed = text.trim();
        // Trimming first stops edge blanks from making empty tokens: "  a  b " gives 2, and "   "
        // gives 0.
        return trimmed.isEmpty() ? 0 : trimmed.split("\\s+").length;
    }
}
