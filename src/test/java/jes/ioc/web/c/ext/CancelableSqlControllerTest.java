/*
 * Exercises the cancellable-SQL console. Three statements are started through the endpoint: a
 * valid one, one naming an unknown column, and one sleeping 60 s. The test polls
 * JES_CANCELABLE_SQL until each reaches SUCCESS, FAILED or RUNNING. It then cancels the long
 * statement, checks paging and removal, and finally deletes all rows whose description starts with
 * i8-.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import jes.JesTestBase;

class CancelableSqlControllerTest extends JesTestBase {

    /**
     * Returns the first row with that description, or null while the asynchronous run has not
     * written it yet.
     */
    private Map<String, Object> row(String desc) {
        List<Map<String, Object>> r = jdbc.queryForList("SELECT * FROM JES_CANCELABLE_SQL WHERE SQL_DESC=?", desc);
        return r.isEmpty() ? null : r.get(0);
    }

    /**
     * Polls every 100 ms, up to 100 times (about 10 s), then fails showing the last row seen.
     */
    private Map<String, Object> waitFor(String desc, String state) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Map<String, Object> r = row(desc);
            if (r != null && state.equals(r.get("EXEC_STATE"))) {
                return r;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(desc + " not " + state + ": " + row(desc));
    }

    @Test
    void runsFailsAndCancels() throws Exception {
        try {
            // The endpoint returns at once; the outcome is read from the table afterwards.
            assertTrue(body(req("testCancelSql.ajax", "BSYS.0419", "desc", "i8-ok", "sql", "SELECT 1 FROM DUAL")).contains("\"success\":true"));
            body(req("testCancelSql.ajax", "BSYS.0419", "desc", "i8-bad", "sql", "SELECT NO_COL FROM DUAL"));
            body(req("testCancelSql.ajax", "BSYS.0419", "desc", "i8-long", "sql", "SELECT SLEEP(60) FROM DUAL"));
            assertEquals("admin", waitFor("i8-ok", "SUCCESS").get("CREATE_USER"));
            assertTrue(((String) waitFor("i8-bad", "FAILED").get("ERROR_MSG")).contains("NO_COL"));
            String tid = (String) waitFor("i8-long", "RUNNING").get("TID");
            String canceled = "false";
            // Cancel is retried up to 50 times, 100 ms apart, until it answers true, in case
            // earlier calls answer false.
            for (int i = 0; i < 50 && !"true".equals(canceled); i++) {
                Thread.sleep(100);
                canceled = body(req("cancelOpreation.ajax", "BSYS.0419", "tid", tid));
            }
            assertEquals("true", canceled);
            assertTrue(waitFor("i8-long", "CANCELED").get("END_TIME") != null);
            // Cancelling a statement that has already been cancelled answers false.
            assertEquals("false", body(req("cancelOpreation.ajax", "BSYS.0419", "tid", tid)));

            String list = body(req("getCancelableSqlData.ajax", "BSYS.0419", "start", "1", "limit", "1", "f.sql_desc:like", "i8-"));
            // Three i8- rows exist, but start 1 with limit 1 returns a single record, so splitting
            // on "tid" gives two parts.
            assertTrue(list.startsWith("{\"total\":3,") && list.split("\"tid\"").length == 2, list);
            // Removing two tids answers 1; once the tid is gone, removing it again answers -1.
            assertEquals("1", body(req("removeRecordByTid.ajax", "BSYS.0419", "tids", tid, "tids", (String) row("i8-ok").get("TID"))));
            assertEquals("-1", body(req("removeRecordByTid.ajax", "BSYS.0419", "tids", tid)));
        } finally {
            jdbc.update("DELETE FROM JES_CANCELABLE_SQL WHERE SQL_DESC LIKE 'i8-%'");
        }
    }
}
