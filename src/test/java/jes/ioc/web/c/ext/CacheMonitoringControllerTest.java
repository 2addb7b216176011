/*
 * Checks the cache-monitoring endpoints using scripts loaded into the login cache. Two JES_SCRIPT
 * rows for subsystem I8 are inserted and loaded through JesScriptService. The test then reads the
 * top-level cache names, a searched and a paged listing of single caches, and the detail tree of
 * one entry. The finally block deletes the rows and clears the cache key, so neither leaks into
 * other tests.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jes.JesTestBase;
import jes.pub.runtime.Login;
import jes.subsystem.s.JesScriptService;

class CacheMonitoringControllerTest extends JesTestBase {

    @Autowired
    private JesScriptService jesScriptService;

    @Test
    void pagesSearchesAndBuildsTree() throws Exception {
        // The key under which the test expects the (I8, I8_TEST) scripts to be cached.
        String key = "JESSCRIPT_I8_I8_TEST";
        ObjectMapper om = new ObjectMapper();
        try {
            jdbc.update("INSERT INTO JES_SCRIPT (SS_ID, FOR_WHAT, RES_ID, SCRIPT_CONTENT) VALUES ('I8','I8_TEST','r1','select 1'),('I8','I8_TEST','r2','select 2')");
            jesScriptService.getScriptContent("r2", "I8", "I8_TEST"); // puts the (I8, I8_TEST) scripts in the B cache

            String first = body(req("getFirstCacheKey.ajax", "BSYS.0425.getFirstCacheKey", "ssId", "BSYS"));
            // Each top-level entry is shown with a positive entry count in brackets, and
            // LOGIN_JES_CACHE must come before the system-configuration entry.
            assertTrue(first.matches(".*\"value\":\"LOGIN_JES_CACHE\\[[1-9][0-9]*\\]\".*\"value\":\"系统配置\\[[1-9][0-9]*\\]\".*"), first);

            // The lower-case search text still finds the upper-case key, and exactly one entry
            // matches.
            JsonNode page = om.readTree(body(req("getCacheByKey.ajax", "BSYS.0425.getCacheByKey",
                    "start", "0", "limit", "10", "cacheKey", "LOGIN_JES_CACHE", "cacheSearckKey", "jesscript_i8_")));
            assertEquals(1, page.get("total").asInt());
            assertEquals(key, page.get("cacheValues").get(0).get("key").asText());
            // values is itself a JSON string mapping resource id to script content, so it is
            // parsed a second time.
            assertEquals("select 1", om.readTree(page.get("cacheValues").get(0).get("values").asText()).get("r1").asText());

            // The configuration cache has at least three entries, so a page starting at 1 with
            // limit 2 comes back full.
            page = om.readTree(body(req("getCacheByKey.ajax", "BSYS.0425.getCacheByKey", "start", "1", "limit", "2", "cacheKey", "CONFIG_MAP_CACHE")));
            assertTrue(page.get("total").asInt() >= 3);
            assertEquals(2, page.get("cacheValues").size());

            // With a parentKey, the tree has one node for the key and one child per script,
            // labelled resId:content.
            JsonNode tree = om.readTree(body(req("cacheDetailTree.ajax", "BSYS.0425.cacheDetailTree", "cacheKey", key, "parentKey", "LOGIN_JES_CACHE")));
            assertEquals(key, tree.get(0).get("text").asText());
            assertEquals(2, tree.get(0).get("children").size());
            assertTrue(tree.get(0).get("children").toString().contains("\"text\":\"r2:select 2\""));
            // Without parentKey, the same key yields an empty tree.
            assertEquals("[]", body(req("cacheDetailTree.ajax", "BSYS.0425.cacheDetailTree", "cacheKey", key)));
        } finally {
            jdbc.update("DELETE FROM JES_SCRIPT WHERE SS_ID='I8'");
            Login.clearBCache(key);
        }
    }
}
