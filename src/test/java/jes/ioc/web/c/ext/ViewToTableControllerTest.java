/*
 * Before each test, creates base table I6T_BASE with a two-column key and the view i6t_v over it.
 * After each test, drops both and removes config, script and auto-task rows. Tests call the
 * BSYS.0511 endpoints to register the view, convert it into a table of the same name, sync it, and
 * turn it back into a view. Conversion and sync run in the background, so runAndWait polls
 * JES_ONLINE_LOG for the FINISH row before a test asserts. State is checked through
 * INFORMATION_SCHEMA and DATABASE(), so the tests assume a MySQL-style database.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import jes.JesTestBase;
import jes.pub.runtime.Login;
import jes.subsystem.s.SchedulerTaskRunner;

/** Materializes a view made here (i6t_v over I6T_BASE), syncs it, and undoes it. */
class ViewToTableControllerTest extends JesTestBase {
    private static final String V = "i6t_v";

    /**
     * Lets a test run due auto tasks directly, without waiting for a scheduler.
     */
    @Autowired
    private SchedulerTaskRunner schedulerTaskRunner;

    @BeforeEach
    void createView() {
        // The two-column key (ID, CODE) lets tests check the order and replacement of the
        // materialized table's primary key.
        jdbc.execute("CREATE TABLE I6T_BASE (ID INT NOT NULL, CODE VARCHAR(10) NOT NULL, NAME VARCHAR(50), PRIMARY KEY (ID, CODE))");
        jdbc.update("INSERT INTO I6T_BASE VALUES (1,'a','one'),(2,'b','two'),(3,'c','three')");
        // The ID < 10 filter keeps rows such as ID 20, inserted later, out of the view and so out
        // of a sync.
        jdbc.execute("CREATE VIEW " + V + " AS SELECT ID, CODE, NAME FROM I6T_BASE WHERE ID < 10");
    }

    @AfterEach
    void cleanUp() {
        jdbc.execute("DROP VIEW IF EXISTS " + V);
        // After a conversion i6t_v is a table, not a view; with IF EXISTS, this and the line above
        // work in either state.
        jdbc.execute("DROP TABLE IF EXISTS " + V + ", I6T_BASE");
        jdbc.update("DELETE FROM JES_VIEW_TO_TABLE WHERE VIEW_NAME LIKE 'i6t_%'");
        jdbc.update("DELETE FROM JES_SCRIPT WHERE RES_ID LIKE 'V2T_i6t_%'");
        jdbc.update("DELETE FROM JES_AUTO_TASK WHERE TASK_ID='i6t_task'");
        Login.clearBCache("JESSCRIPT_BSYS_JES_VIEW_TO_TABLE"); // the scripts deleted above are cached by JesScriptService
    }

    /** Runs conversion or sync of the view and waits for the online log's end marker; returns the thread id. */
    private String runAndWait(String job) throws Exception {
        // A successful start returns the background thread's id as "message"; the regex below
        // takes that value.
        String r = body(req(job + ".ajax", "BSYS.0511." + job, "viewName", V));
        assertTrue(r.contains("\"success\":true"), r);
        String threadId = r.replaceAll(".*\"message\":\"([^\"]*)\".*", "$1");
        String sql = "SELECT COUNT(*) FROM JES_ONLINE_LOG WHERE THREAD_ID=? AND LOG_LEVEL='FINISH'";
        // Waits at most 100 × 100 ms, about 10 seconds, and returns without failing if FINISH
        // never appears; the caller's assertions then decide.
        for (int i = 0; i < 100 && jdbc.queryForObject(sql, Integer.class, threadId) == 0; i++) {
            Thread.sleep(100);
        }
        return threadId;
    }

    private String rows() {
        // Joins ID and NAME per row in ID order, e.g. row (1,'a','one') gives "1one".
        return jdbc.queryForList("SELECT CONCAT(ID, NAME) FROM " + V + " ORDER BY ID", String.class).toString();
    }

    private String column(String col) {
        return jdbc.queryForObject("SELECT " + col + " FROM JES_VIEW_TO_TABLE WHERE VIEW_NAME=?", String.class, V);
    }

    private List<String> primaryKey() {
        // Returns the table's primary-key columns in key order; it is empty while V is still a
        // view.
        return jdbc.queryForList("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE WHERE TABLE_SCHEMA=DATABASE()"
                + " AND TABLE_NAME=? AND CONSTRAINT_NAME='PRIMARY' ORDER BY ORDINAL_POSITION", String.class, V);
    }

    /** Registers the view with its own settings, then materializes it. */
    private String materialize() throws Exception {
        // Registers with keys ID,CODE and sync type S, the difference-based sync checked in
        // syncAppliesDifferencesThenReloadsFromTheAutoTask.
        assertTrue(body(req("addViewToTable.ajax", "BSYS.0511.addViewToTable", "viewName", V, "keyColumns", "ID,CODE",
                "dataSynType", "S")).contains("\"success\":true"));
        return runAndWait("conversionViewToTable");
    }

    @Test
    void registerAndMaterialize() throws Exception {
        assertTrue(((String) mvc.perform(req("viewToTable.do", "BSYS.0511")).andReturn().getModelAndView().getModel()
                .get("content")).contains("getViewToTableList.ajax"));
        // synViewToTables registers every view that has no config row yet and lists the new names
        // after "新增：[", separated by ", ".
        String msg = body(req("synViewToTables.ajax", "BSYS.0511.synViewToTables"));
        String added = msg.replaceAll(".*新增：\\[([^\\]]*)\\].*", "$1");
        assertTrue(Arrays.asList(added.split(", ")).contains(V), msg);
        // Removes config rows for other views the scan added, so this test leaves only i6t_v
        // behind for cleanUp.
        for (String other : added.split(", ")) {
            if (!other.equals(V)) {
                jdbc.update("DELETE FROM JES_VIEW_TO_TABLE WHERE VIEW_NAME=?", other);
            }
        }
        // A second registration of the same view is refused with a message that it already exists.
        assertTrue(body(req("addViewToTable.ajax", "BSYS.0511.addViewToTable", "viewName", V, "keyColumns", "ID"))
                .contains("该视图配置已经存在"));
        assertTrue(body(req("getViewToTableList.ajax", "BSYS.0511.getViewToTableList", "start", "0", "limit", "1000"))
                .contains("\"viewName\":\"" + V + "\""));
        assertTrue(body(req("updateViewToTable.ajax", "BSYS.0511.updateViewToTable", "viewName", V, "keyColumns", "ID,CODE"))
                .contains("\"success\":true"));

        String threadId = runAndWait("conversionViewToTable");
        // After conversion the name refers to a base table holding the view's rows, keyed by ID
        // then CODE.
        assertEquals("BASE TABLE", jdbc.queryForObject("SELECT TABLE_TYPE FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=DATABASE()"
                + " AND TABLE_NAME=?", String.class, V));
        assertEquals("[1one, 2two, 3three]", rows());
        assertEquals(Arrays.asList("ID", "CODE"), primaryKey());
        assertEquals("Y", column("CONVERT_TO_TABLE_FLAG"));
        // The view's select is kept as a script with RES_ID "V2T_" + view name; it names the base
        // table in lower case.
        assertTrue(jdbc.queryForObject("SELECT SCRIPT_CONTENT FROM JES_SCRIPT WHERE SS_ID='BSYS' AND FOR_WHAT='JES_VIEW_TO_TABLE'"
                + " AND RES_ID=?", String.class, "V2T_" + V).contains("i6t_base"));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM JES_ONLINE_LOG WHERE THREAD_ID=? AND LOG_MSG='物化成功'",
                Integer.class, threadId));

        // new key columns on a materialized view re-create its primary key; columns it lacks keep the old one
        assertTrue(body(req("updateViewToTable.ajax", "BSYS.0511.updateViewToTable", "viewName", V, "keyColumns", "ID"))
                .contains("\"success\":true"));
        assertEquals(Arrays.asList("ID"), primaryKey());
        // A key column that the table lacks is refused, and KEY_COLUMNS keeps the previous value
        // "ID".
        assertTrue(body(req("updateViewToTable.ajax", "BSYS.0511.updateViewToTable", "viewName", V, "keyColumns", "NOPE"))
                .contains("修改后的主键信息不合法"));
        assertEquals("ID", column("KEY_COLUMNS"));
    }

    @Test
    void conversionRefusedWhenKeyColumnsNotInView() throws Exception {
        // Registration does not check the key columns; conversion does, sets the flag to N with
        // the reason, and leaves the view as it was.
        assertTrue(body(req("addViewToTable.ajax", "BSYS.0511.addViewToTable", "viewName", V, "keyColumns", "NOPE"))
                .contains("\"success\":true"));
        runAndWait("conversionViewToTable");
        assertEquals("N", column("CONVERT_TO_TABLE_FLAG"));
        assertTrue(column("CONVERT_TO_TABLE_MSG").contains("主键列[NOPE]不全在视图里"));
        assertEquals("VIEW", jdbc.queryForObject("SELECT TABLE_TYPE FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=DATABASE()"
                + " AND TABLE_NAME=?", String.class, V));
    }

    @Test
    void syncAppliesDifferencesThenReloadsFromTheAutoTask() throws Exception {
        materialize();
        // After these changes the view gains ID 4 and loses ID 1; ID 20 stays outside it, hence
        // "插入1条数据,删除1条数据".
        jdbc.update("DELETE FROM I6T_BASE WHERE ID=1");
        jdbc.update("INSERT INTO I6T_BASE VALUES (4,'d','four'),(20,'z','out')");
        runAndWait("synViewTableDatas");
        assertEquals("[2two, 3three, 4four]", rows());
        assertTrue(column("LAST_DATA_SYN_MSG").contains("插入1条数据,删除1条数据"));

        // While the status reads "3-starting", a new sync request is refused with "正在更新数据".
        jdbc.update("UPDATE JES_VIEW_TO_TABLE SET DATA_SYN_STATUS='3-starting' WHERE VIEW_NAME=?", V);
        assertTrue(body(req("synViewTableDatas.ajax", "BSYS.0511.synViewTableDatas", "viewName", V)).contains("正在更新数据"));

        // D clears and reloads, so a changed non-key column comes through; run from an auto-task row of this node
        jdbc.update("UPDATE JES_VIEW_TO_TABLE SET DATA_SYN_STATUS='1-finish', DATA_SYN_TYPE='D', LAST_DATA_SYN_FINISH_TIME=NULL"
                + " WHERE VIEW_NAME=?", V);
        jdbc.update("UPDATE I6T_BASE SET NAME='THREE' WHERE ID=3");
        // The auto task has type day, instance 00:00:00, server junit and the view name as
        // TASK_CONFIG, so runDueTasks runs it for this node; the rows are checked right after,
        // with no wait.
        jdbc.update("INSERT INTO JES_AUTO_TASK (TASK_ID, TASK_NAME, TASK_TYPE, TASK_RUNNER, TASK_CONFIG, TASK_INSTANCE, ENABLE_FLAG,"
                + " SERVER_NAME, RUN_LOCK) VALUES ('i6t_task', 'i6t', 'day', 'synViewTableDatasAutoTask', ?, '00:00:00', 'Y', 'junit', 'N')", V);
        schedulerTaskRunner.runDueTasks();
        assertEquals("[2two, 3THREE, 4four]", rows());
        assertEquals("1-finish", column("DATA_SYN_STATUS"));
        assertTrue(column("LAST_DATA_SYN_MSG").contains("类型:D"));
        assertTrue(column("LAST_DATA_SYN_FINISH_TIME") != null);
    }

    /** Keys that repeat in the view make the insert fail after the delete: the sync's transaction undoes both. */
    @Test
    void failedSyncLeavesTheTableAsItWas() throws Exception {
        materialize();
        // With the base key dropped, two rows with key (4,'d') can both reach the view.
        jdbc.execute("ALTER TABLE I6T_BASE DROP PRIMARY KEY");
        jdbc.update("DELETE FROM I6T_BASE WHERE ID=1");
        jdbc.update("INSERT INTO I6T_BASE VALUES (4,'d','four'),(4,'d','FOUR')");
        runAndWait("synViewTableDatas");
        assertEquals("[1one, 2two, 3three]", rows());
        // The failed sync leaves status "2-stop", and the rows are the ones from before the sync.
        assertEquals("2-stop", column("DATA_SYN_STATUS"));
    }

    @Test
    void deleteRestoresTheView() throws Exception {
        materialize();
        // This change is not synced, so the table keeps the row with ID 1 while the base no longer
        // has it.
        jdbc.update("DELETE FROM I6T_BASE WHERE ID=1");
        // a select that no longer runs keeps the table
        jdbc.execute("RENAME TABLE I6T_BASE TO I6T_OLD");
        String kept = body(req("deleteViewToTables.ajax", "BSYS.0511.deleteViewToTables", "viewNames", V));
        jdbc.execute("RENAME TABLE I6T_OLD TO I6T_BASE");
        assertTrue(kept.contains("失败视图:[" + V + "]"), kept);
        assertEquals("[1one, 2two, 3three]", rows());
        // Registers a converted view with no table and no script, so deleting it is expected to
        // fail.
        jdbc.update("INSERT INTO JES_VIEW_TO_TABLE (VIEW_NAME, CONVERT_TO_TABLE_FLAG, KEY_COLUMNS) VALUES ('i6t_gone', 'Y', 'ID')");
        // Each name in the comma-separated list is handled on its own: i6t_v succeeds and i6t_gone
        // fails, and the counts report both.
        String r = body(req("deleteViewToTables.ajax", "BSYS.0511.deleteViewToTables", "viewNames", V + ",i6t_gone"));
        assertTrue(r.contains("[1]条成功，[1]条失败，失败视图:[i6t_gone]"), r);
        assertEquals("VIEW", jdbc.queryForObject("SELECT TABLE_TYPE FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=DATABASE()"
                + " AND TABLE_NAME=?", String.class, V));
        // The view is back and reads the base directly, so the ID 1 row deleted earlier is gone.
        assertEquals("[2two, 3three]", rows());
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM JES_SCRIPT WHERE RES_ID=?", Integer.class, "V2T_" + V));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM JES_VIEW_TO_TABLE WHERE VIEW_NAME=?", Integer.class, V));
    }
}
