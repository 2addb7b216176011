/*
 * Checks the thread-monitor endpoints. It loads the "owl" pool through testThreadCount and
 * compares the pool's waiting and active counts before and after. It reads the waiting and running
 * task lists of that pool, then lists and pages JES_ONLINE_LOG rows inserted by the test.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jes.JesTestBase;
import jes.utils.DateUtil;

class ThreadMonitorControllerTest extends JesTestBase {

    private final ObjectMapper om = new ObjectMapper();

    /**
     * Reads the pool list, requires exactly three pools with "owl" first, and returns the owl
     * entry.
     */
    private JsonNode owl() throws Exception {
        JsonNode pools = om.readTree(body(req("viewThreadCount.ajax", "BSYS.0416.viewThreadCount")));
        assertEquals(3, pools.size());
        assertEquals("owl", pools.get(0).get("name").asText());
        return pools.get(0);
    }

    @Test
    void queuesTasksAndReadsOnlineLog() throws Exception {
        JsonNode before = owl();
        assertEquals("ok", body(req("testThreadCount.ajax", "BSYS.0416")));
        JsonNode after = owl();
        // a task handed to a new worker is neither queued nor active until that thread starts it
        for (int i = 0; i < 50 && after.get("activeCount").asInt() < after.get("maximumPoolSize").asInt(); i++) {
            Thread.sleep(100);
            after = owl();
        }
        // Counts waiting plus active tasks as one total: for example, 0+0 before and 80+20 after
        // give 100.
        int queued = after.get("waitCount").asInt() + after.get("activeCount").asInt()
                - before.get("waitCount").asInt() - before.get("activeCount").asInt();
        assertEquals(100, queued);
        assertEquals(after.get("maximumPoolSize").asInt(), after.get("activeCount").asInt());
        JsonNode waiting = om.readTree(body(req("getTaskInfo.ajax", "BSYS.0416.getTaskInfo", "threadName", "owl", "cellIndex", "4")));
        // At least 80 of the 100 tasks are expected to wait, each recorded under the signed-in
        // user admin; cellIndex 5 gives the running ones, named "owl-…".
        assertTrue(waiting.size() >= 80 && "admin".equals(waiting.get(0).get("userId").asText()), waiting.toString());
        assertTrue(body(req("getTaskInfo.ajax", "BSYS.0416.getTaskInfo", "threadName", "owl", "cellIndex", "5")).contains("\"threadName\":\"owl-"));

        String day = DateUtil.getToday();
        try {
            // Two rows for thread i8_t1 fall on today, an INFO row and then the FINISH marker, and
            // one row for i8_t0 falls on a past day.
            jdbc.update("INSERT INTO JES_ONLINE_LOG (THREAD_ID, USER_ID, LOG_TIME, LOG_LEVEL, LOG_MSG) VALUES"
                    + " ('i8_t1','admin',?,'INFO','a'),('i8_t1','admin',?,'FINISH','FINISH'),('i8_t0','admin','2000-01-01 10:00:00.000','INFO','old')",
                    day + " 00:00:01.000", day + " 00:00:02.000");
            // An empty date lists only today's threads, each with the time of its earliest row as
            // startTime, so i8_t0 is absent.
            String ids = body(req("getThreadIds.ajax", "BSYS.0416.getThreadIds", "date", ""));
            assertTrue(ids.contains("{\"threadId\":\"i8_t1\",\"startTime\":\"" + day + " 00:00:01.000\"}") && !ids.contains("i8_t0"), ids);
            // With total 2, start 1 skips the first row of the thread: only the FINISH row comes
            // back and the INFO message "a" does not.
            String log = body(req("getOnlineListLog.ajax", "BSYS.0416.getOnlineListLog", "start", "1", "limit", "5", "date", day, "f.thread_id", "i8_t1"));
            assertTrue(log.contains("\"total\":2") && log.contains("\"logLevel\":\"FINISH\"") && !log.contains("\"logMsg\":\"a\""), log);
        } finally {
            jdbc.update("DELETE FROM JES_ONLINE_LOG WHERE THREAD_ID IN ('i8_t0','i8_t1')");
        }
    }
}
