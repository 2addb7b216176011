/*
 * Stand-in for an application plug-in interface a platform user would write, so the plug-in page has
 * something to list. Its implementation is TextToolPluginImpl.
 */
package jes.stub;

import jes.pub.annotation.PluginDesc;

/**
 * 文本工具插件接口。
 */
@PluginDesc(name = "文本工具", desc = "示例插件：文本处理")
public interface TextToolPlugin {

    @PluginDesc(name = "reverse", desc = "反转文本")
    String reverse(String text);

    @PluginDesc(name = "countWords", desc = "统计单词数")
    int countWords(String text);
}
