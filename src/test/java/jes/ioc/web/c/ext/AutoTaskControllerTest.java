/*
 * Drives the scheduled-task console through one sequence. It renders the page, adds task T5_AT,
 * and checks that adding it again fails. It then finds the task in the list, updates it, checks
 * that updating an unknown id fails, and reads the task back by id. The finally block deletes the
 * row even when an assertion fails.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import jes.JesTestBase;

class AutoTaskControllerTest extends JesTestBase {

    @Test
    void addListGetUpdate() throws Exception {
        // Alternating parameter names and values; serverName nobody is sent only here, so the
        // final read shows whether the update kept it.
        String[] row = {"taskId", "T5_AT", "taskName", "t", "taskType", "day", "taskRunner", "overTimeSendEmailsService",
                "taskInstance", "01:00:00", "enableFlag", "N", "serverName", "nobody"};
        try {
            String page = (String) mvc.perform(req("autoTask.do", "BSYS.0409")).andReturn().getModelAndView().getModel().get("content");
            assertTrue(page.contains("getAutoTaskList.ajax"));
            assertTrue(body(postReq("addAutotask.ajax", "BSYS.0409.addAutotask", row)).contains("\"success\":true"));
            // A second add with the same taskId is rejected with this exact JSON.
            assertEquals("{\"success\":false,\"msg\":\"新增失败！\",\"result\":null}", body(postReq("addAutotask.ajax", "BSYS.0409.addAutotask", row)));
            assertTrue(body(req("getAutoTaskList.ajax", "BSYS.0409.getAutoTaskList")).contains("\"taskId\":\"T5_AT\""));
            // updateAutotask answers with plain text, success or false, rather than JSON.
            assertEquals("success", body(postReq("updateAutotask.ajax", "BSYS.0409.updateAutotask",
                    "taskId", "T5_AT", "enableFlag", "Y", "taskConfig", "cfg")));
            assertEquals("false", body(postReq("updateAutotask.ajax", "BSYS.0409.updateAutotask", "taskId", "T5_NONE", "enableFlag", "Y")));
            String one = body(req("autoTaskById.ajax", "BSYS.0409.autoTaskById", "taskId", "T5_AT"));
            // The update changed enableFlag and taskConfig but left serverName alone, and the row
            // reports runLock N, a field never sent.
            assertTrue(one.contains("\"enableFlag\":\"Y\"") && one.contains("\"taskConfig\":\"cfg\"")
                    && one.contains("\"serverName\":\"nobody\"") && one.contains("\"runLock\":\"N\""), one);
        } finally {
            jdbc.update("delete from JES_AUTO_TASK where TASK_ID='T5_AT'");
        }
    }
}
