/*
 * Runs the script controller's insert, page, edit and delete calls on JES_SCRIPT rows of ssId I6T
 * and checks the stored values with direct queries. Every I6T row is removed in finally. Edit
 * fails when ssId is missing, and a delete succeeds only once per key.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import jes.JesTestBase;

class JesScriptControllerTest extends JesTestBase {
    private static final String OK = "\"success\":true";

    @Test
    void insertUpdateQueryEditDelete() throws Exception {
        try {
            assertTrue(((String) mvc.perform(req("toJesScriptPage.do", "BSYS.0418")).andReturn().getModelAndView().getModel()
                    .get("content")).contains("getJesScriptBycondition.ajax"));
            // The key of the first script, used for both deletes.
            String[] r1 = {"ssId", "I6T", "forWhat", "test", "resId", "r1"};
            assertTrue(body(postReq("insertJesScriptByPrimaryKey.ajax", "BSYS.0203.edit", "ssId", "I6T", "forWhat", "test",
                    "resId", "r1", "scriptContent", "select 1", "scriptDesc", "one")).contains(OK));
            assertTrue(body(postReq("insertJesScriptByPrimaryKey.ajax", "BSYS.0203.edit", "ssId", "I6T", "forWhat", "test",
                    "resId", "r2", "scriptContent", "select 2")).contains(OK));
            // the same key again updates the row
            assertTrue(body(postReq("insertJesScriptByPrimaryKey.ajax", "BSYS.0203.edit", "ssId", "I6T", "forWhat", "test",
                    "resId", "r1", "scriptContent", "select 11")).contains(OK));
            assertEquals("select 11", jdbc.queryForObject("SELECT SCRIPT_CONTENT FROM JES_SCRIPT WHERE SS_ID='I6T' AND RES_ID='r1'", String.class));

            // Limit 1 with start 1 skips one row, so the page holds r2 alone while total still
            // counts both scripts.
            String page = body(req("getJesScriptBycondition.ajax", "BSYS.0401.query", "start", "1", "limit", "1", "f.ss_id", "I6T"));
            assertTrue(page.contains("\"total\":2") && page.contains("\"RES_ID\":\"r2\"") && !page.contains("\"RES_ID\":\"r1\""), page);

            // Without ssId this edit reports failure and changes nothing.
            assertTrue(body(postReq("editJesScriptByPrimaryKey.ajax", "BSYS.0202.edit", "forWhat", "test", "resId", "r2",
                    "scriptDesc", "two")).contains("\"success\":false"));
            assertTrue(body(postReq("editJesScriptByPrimaryKey.ajax", "BSYS.0202.edit", "ssId", "I6T", "forWhat", "test", "resId", "r2",
                    "scriptDesc", "two")).contains(OK));
            assertEquals("two", jdbc.queryForObject("SELECT SCRIPT_DESC FROM JES_SCRIPT WHERE SS_ID='I6T' AND RES_ID='r2'", String.class));

            assertTrue(body(req("delJesScriptByPrimaryKey.ajax", "BSYS.0202.remove", r1)).contains(OK));
            // The row went with the first delete, so the second delete reports failure.
            assertTrue(body(req("delJesScriptByPrimaryKey.ajax", "BSYS.0202.remove", r1)).contains("\"success\":false"));
        } finally {
            // Deleting by SS_ID removes r1, r2 and anything left behind by a failed assertion.
            jdbc.update("DELETE FROM JES_SCRIPT WHERE SS_ID='I6T'");
        }
    }
}
