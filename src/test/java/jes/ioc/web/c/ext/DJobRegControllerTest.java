/*
 * Tests the distributed-job page in two parts: registrations, dependencies and locks in one test,
 * and the dispatch loop running issued instances in the other. All rows use job ids starting T_DJ,
 * dependency type T_DJ and business id T_DJ_B. cleanUp deletes them from every table touched.
 * Online-log rows are deleted first, because they are found through the instances' FEEBACK_FLAG
 * while those rows still exist. The second test runs methods of the bean djobTestBean and reads
 * DjobTestBean.lastRun.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import jes.JesTestBase;

/** The distributed-job page: DJobRegController and DJobInstanceController. */
class DJobRegControllerTest extends JesTestBase {
    /**
     * Makes job T_DJ_B of T_SS depend on T_DJ_A through type T_DJ.
     */
    private static final String[] DEP = { "ssId", "T_SS", "busId", "T_DJ_B", "forWhat", "DJOB", "dependType", "T_DJ", "flagId", "T_DJ_A" };
    /**
     * Asks whether T_DJ_B's dependencies pass for the data date that the instance row inserted
     * later uses.
     */
    private static final String[] VIEW = { "id", "T_DJ_B", "dataDate", "2026-01-03", "ssId", "T_SS", "forWhat", "DJOB" };

    @AfterEach
    void cleanUp() {
        jdbc.update("delete from JES_ONLINE_LOG where THREAD_ID in (select FEEBACK_FLAG from JES_DJOB_INSTANCE where DJOB_ID like 'T_DJ%')");
        for (String t : new String[] { "JES_DJOB_REG", "JES_DJOB_INSTANCE", "JES_DJOB_LOCK" }) {
            jdbc.update("delete from " + t + " where DJOB_ID like 'T_DJ%'");
        }
        jdbc.update("delete from VINE_DEPEND_TYPE where DEPEND_TYPE='T_DJ'");
        jdbc.update("delete from VINE_DEPEND_INFO where BUS_ID='T_DJ_B'");
    }

    /**
     * Calls f.ajax with function code BSYS.0411.f, for example dJobRegList with
     * BSYS.0411.dJobRegList.
     */
    private String call(String f, String... p) throws Exception {
        return body(req(f + ".ajax", "BSYS.0411." + f, p));
    }

    /**
     * col accepts any SQL expression and expects exactly one instance row for the job;
     * queryForObject throws on zero or several rows.
     */
    private String col(String col, String djobId) {
        return jdbc.queryForObject("select " + col + " from JES_DJOB_INSTANCE where DJOB_ID=?", String.class, djobId);
    }

    /**
     * Polls every 500 ms up to 60 times (30 s) and returns the last status either way, so a failed
     * assertion shows it.
     */
    private String await(String djobId, String status) throws InterruptedException {
        for (int i = 0; i < 60 && !status.equals(col("RUN_STATUS", djobId)); i++) {
            Thread.sleep(500);
        }
        return col("RUN_STATUS", djobId);
    }

    @Test
    void registrationsAndDependencies() throws Exception {
        jdbc.update("insert into JES_DJOB_REG (DJOB_ID, SS_ID, DJOB_NAME) values ('T_DJ_A','T_SS','a'), ('T_DJ_B','T_SS','b')");
        String flagSql = "select DJOB_ID FLAG_ID from JES_DJOB_REG where DJOB_ID='T_DJ_A'";
        // The dependency SQL counts SUCCESS instances of :flagId for :dataDate, with the quotes
        // doubled inside the SQL literal. FLAG_ID_SQL is bound as a parameter.
        jdbc.update("insert into VINE_DEPEND_TYPE (DEPEND_TYPE, DEPEND_SQL, FLAG_ID_SQL) values ('T_DJ',"
                + " 'select count(*) from JES_DJOB_INSTANCE where DJOB_ID=:flagId and DATA_DATE=:dataDate and RUN_STATUS=''SUCCESS''', ?)", flagSql);
        // The page model carries the dependency types, including T_DJ.
        assertTrue(mvc.perform(req("djobReg.do", "BSYS.0411")).andReturn().getModelAndView().getModel().toString().contains("\"DEPEND_TYPE\":\"T_DJ\""));
        assertTrue(call("updateDJobReg", "djobId", "T_DJ_A", "djobName", "a2", "schedulerConfig", "{\"type\":\"loop\",\"offset\":2}")
                .contains("\"success\":true"));
        // A schedulerConfig that is not valid JSON is rejected.
        assertTrue(call("updateDJobReg", "djobId", "T_DJ_A", "schedulerConfig", "{loop").contains("调度配置格式输入错误!!!"));
        assertTrue(call("dJobRegList").contains("\"djobName\":\"a2\""));
        // Rows come back as maps keyed by the column alias FLAG_ID.
        assertEquals("[{\"FLAG_ID\":\"T_DJ_A\"}]", call("flagIdList", "sql", flagSql));
        assertEquals("", call("flagIdList", "sql", "select DJOB_ID FLAG_ID from JES_DJOB_REG")); // only a dependency type's FLAG_ID_SQL runs
        assertTrue(call("insertDependInfo", DEP).contains("\"success\":true"));
        // Inserting the same dependency twice is rejected.
        assertTrue(call("insertDependInfo", DEP).contains("依赖关系已经存在!!!"));
        assertTrue(call("selectBy3Key", "ssId", "T_SS", "busId", "T_DJ_B", "forWhat", "DJOB").contains("\"flagId\":\"T_DJ_A\""));
        // No SUCCESS instance of T_DJ_A exists yet, so the count is 0 and passed is false;
        // inserting one flips it to true.
        assertTrue(call("viewDependInfo", VIEW).contains("\"passed\":false"));
        jdbc.update("insert into JES_DJOB_INSTANCE (DJOB_ID, SS_ID, DATA_DATE, RUN_STATUS) values ('T_DJ_A','T_SS','2026-01-03','SUCCESS')");
        assertTrue(call("viewDependInfo", VIEW).contains("\"passed\":true"));
        assertTrue(call("deleteDependInfo", DEP).contains("\"success\":true"));
        jdbc.update("insert into JES_DJOB_LOCK (DJOB_ID, SS_ID, SERVER_NAME) values ('T_DJ_A','T_SS','T_node')");
        assertTrue(call("djobLockList").contains("\"serverName\":\"T_node\""));
        assertEquals("释放成功", call("deblocking", "djobId", "T_DJ_A", "ssId", "T_SS"));
        // delDJobInstance takes a JSON array in the request body and answers with the number of
        // instances deleted.
        assertEquals("1", body(post("/delDJobInstance.ajax").param("f", "BSYS.0411.delDJobInstance").contentType(MediaType.APPLICATION_JSON)
                .content("[{\"djobId\":\"T_DJ_A\",\"ssId\":\"T_SS\",\"dataDate\":\"2026-01-03\",\"runningParams\":\"\"}]")));
        assertEquals(0, jdbc.queryForObject("select (select count(*) from JES_DJOB_INSTANCE where DJOB_ID='T_DJ_A')"
                + " + (select count(*) from JES_DJOB_LOCK where DJOB_ID='T_DJ_A') from dual", Integer.class)); // deleted, deblocked
    }

    @Test
    void issuedInstancesRunInTheDispatchLoop() throws Exception {
        // Both jobs call djobTestBean: T_DJ_OK through method ok and T_DJ_BAD through method fail.
        jdbc.update("insert into JES_DJOB_REG (DJOB_ID, SS_ID, DJOB_SERVICE, DJOB_METHOD) values"
                + " ('T_DJ_OK','BSYS','djobTestBean','ok'), ('T_DJ_BAD','BSYS','djobTestBean','fail')");
        // A lock held by another node keeps T_DJ_OK from running until it is removed below.
        jdbc.update("insert into JES_DJOB_LOCK (DJOB_ID, SS_ID, SERVER_NAME) values ('T_DJ_OK','BSYS','T_other')");
        for (String[] j : new String[][] { { "T_DJ_OK", "p1" }, { "T_DJ_BAD", "请输入正整数" } }) {
            assertTrue(call("issuedDjobInstance", "djobId", j[0], "dataDate", "2026-01-02", "ssId", "BSYS", "RunningServer", "junit",
                    "runningParams", j[1], "planStart", "").contains("\"success\":true"));
        }
        // The failure's exception class and message are stored in RUN_MSG.
        assertEquals("FAILED java.lang.IllegalStateException: boom", await("T_DJ_BAD", "FAILED") + " " + col("RUN_MSG", "T_DJ_BAD"));
        assertEquals("WAIT", col("RUN_STATUS", "T_DJ_OK")); // held back by the other node's lock
        jdbc.update("delete from JES_DJOB_LOCK where DJOB_ID='T_DJ_OK'");
        // Once the lock is gone the job runs, and lastRun records dataDate|runningParams.
        assertEquals("SUCCESS 2026-01-02|p1", await("T_DJ_OK", "SUCCESS") + " " + DjobTestBean.lastRun);
        String log = call("viewRunLog", "runningParams", "", "ssId", "BSYS", "djobId", "T_DJ_BAD", "dataDate", "2026-01-02");
        assertTrue(log.contains("boom") && log.contains("FINISH"), log);
        String list = call("dJobInstanceList", "start", "1", "limit", "5", "f.djob_id:like", "T_DJ", "f.run_status:eq", "FAILED");
        // Only one FAILED instance matches, so the count is 1 while the page starting at row 1 is
        // empty.
        assertTrue(list.contains("\"countDJobInstance\":1") && list.contains("\"dJobInstances\":[]"), list);
        assertTrue(call("restartServer", "djobId", "T_DJ_BAD", "dataDate", "2026-01-02", "runningParams", "", "runningServer", "T_no")
                .contains("\"success\":true"));
        // The restart puts the instance back to WAIT, planned on the server that was named.
        assertEquals("WAIT T_no", col("RUN_STATUS || ' ' || PLAN_SERVER", "T_DJ_BAD"));
    }
}
