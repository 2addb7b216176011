/*
 * Asserts that the plugin list names jes.stub.TextToolPlugin with its label and a reverse method
 * implemented by jes.stub.TextToolPluginImpl.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jes.JesTestBase;

class PluginControllerTest extends JesTestBase {

    @Test
    void pluginList() throws Exception {
        assertTrue(body(req("pluginList.ajax", "BSYS.0415.pluginList")).contains("[jes.stub.TextToolPlugin]示例插件：文本处理\",\"pluginMethod\":[{\"name\":\"reverse\",\"className\":\"jes.stub.TextToolPluginImpl\""));
    }
}
