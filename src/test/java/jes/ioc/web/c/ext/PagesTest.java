/*
 * Opens each listed page with ssId BSYS and asserts that the page text contains the expected
 * string. That string is either the list URL the page loads or its title. Each CSV row gives the
 * page URL, the second argument of req and the expected string.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import jes.JesTestBase;

/** The pages no other test opens: each merges its template and loads its main list (or shows its title). */
class PagesTest extends JesTestBase {

    @ParameterizedTest
    @CsvSource({
        "cacheMonitoring.do, BSYS.0425, getFirstCacheKey.ajax",
        "cancelableSqlPage.do, BSYS.0419, getCancelableSqlData.ajax",
        "dataSourceManager.do, BSYS.0404, listDataSource.ajax",
        "expendV.do, BSYS.0420, selectExpendVMsg.ajax",
        "instChangeConfirm.do, BSYS.0421, newInstbyBusAdminSS.ajax",
        "jarInfo.do, BSYS.0413, jarInfoList.ajax",
        "encryptPage.do, BSYS.0418, 字符串加密",
        "qrCodePage.do, BSYS.0418, 二维码生成",
        "jesLogFilePage.do, BSYS.0418, getJesLogFileClass.ajax",
        "userOnline.do, BSYS.0408, getOnlineUser.ajax",
        "metaDefineEx.do, BSYS.0407, getMetaDefineEx.ajax",
        "pluginInfo.do, BSYS.0415, pluginList.ajax",
        "minaSocketServer.do, BSYS.0501, getSocketServerList.ajax",
        "threadMonitor.do, BSYS.0416, viewThreadCount.ajax"
    })
    void pageLoadsItsList(String url, String f, String expected) throws Exception {
        Map<String, Object> model = mvc.perform(req(url, f, "ssId", "BSYS")).andReturn().getModelAndView().getModel();
        // Some pages return their text in jsContent and others in content; jsContent is used
        // whenever it is present.
        Object page = model.containsKey("jsContent") ? model.get("jsContent") : model.get("content");
        // String.valueOf turns a missing entry into "null", so the assertion fails with the URL
        // and page in its message instead of throwing.
        assertTrue(String.valueOf(page).contains(expected), url + ": " + page);
    }
}
