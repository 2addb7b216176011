/*
 * Registers a task bean, t5Task, that records into RUNS each TASK_CONFIG it is given. Inserts one
 * enabled and one disabled daily task for server junit and calls the runner twice. Only the
 * enabled row runs, and only once, and its RUN_LOCK is back to N afterwards. The task list leaves
 * out the disabled row and shows today as the last run and tomorrow as the next execution.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import jes.JesTestBase;
import jes.subsystem.s.SchedulerTaskRunner;

/** The runner (on this test node, 'junit') and the scheduler page that lists what it runs. */
class SchedulerTaskViewControllerTest extends JesTestBase {
    /** TASK_CONFIG of each run of the bean "t5Task". */
    static final List<String> RUNS = new CopyOnWriteArrayList<String>();

    @Autowired
    private SchedulerTaskRunner runner;

    @BeforeEach
    void taskBean() {
        // The bean goes straight into the live bean factory so the runner can find it under the
        // name t5Task.
        ConfigurableListableBeanFactory bf = ((ConfigurableApplicationContext) wac).getBeanFactory();
        // registerSingleton throws for a name that is already registered, so only the first test
        // in the context adds the bean.
        if (!bf.containsBean("t5Task")) {
            bf.registerSingleton("t5Task", new jes.pub.runtime.Runnable() {
                public void run(String taskConfig) {
                    RUNS.add(taskConfig);
                }
            });
        }
        // RUNS is static and outlives each test, so it is emptied before each one.
        RUNS.clear();
    }

    private void row(String id, String enable) {
        // TASK_ID and TASK_CONFIG receive the same value, so RUNS holds task ids; RUN_LOCK starts
        // at N.
        jdbc.update("insert into JES_AUTO_TASK (TASK_ID, TASK_NAME, TASK_TYPE, TASK_RUNNER, TASK_CONFIG, TASK_INSTANCE, ENABLE_FLAG, SERVER_NAME, RUN_LOCK)"
                + " values (?, 't', 'day', 't5Task', ?, '00:00:00', ?, 'junit', 'N')", id, id, enable);
    }

    @Test
    void runnerRunsDueEnabledRowOnceAndListShowsNextExecutionDate() throws Exception {
        row("T5_ON", "Y");
        row("T5_OFF", "N");
        try {
            runner.runDueTasks();
            // The second call must not run the task again, so RUNS still holds one entry.
            runner.runDueTasks();
            assertEquals(List.of("T5_ON"), RUNS);
            assertEquals("N", jdbc.queryForObject("select RUN_LOCK from JES_AUTO_TASK where TASK_ID='T5_ON'", String.class));

            String js = (String) mvc.perform(req("schedulerTask.do", "BSYS.0415")).andReturn().getModelAndView().getModel().get("jsContent");
            assertTrue(js.contains("schedulerTaskList.ajax"));
            String json = body(req("schedulerTaskList.ajax", "BSYS.0415.schedulerTaskList"));
            // Parsing into maps lets the assertions pick fields by name instead of matching raw
            // text.
            List<Map<String, String>> tasks = new ObjectMapper().readValue(json, new TypeReference<List<Map<String, String>>>() { });
            assertFalse(tasks.stream().anyMatch(m -> "T5_OFF".equals(m.get("taskId"))));
            Map<String, String> t = tasks.stream().filter(m -> "T5_ON".equals(m.get("taskId"))).findFirst().get();
            // A task of type day is shown as 日.
            assertEquals("日", t.get("frequenceType"));
            assertEquals("SUCCESS", t.get("status"));
            assertEquals(LocalDate.now().toString(), t.get("lastRunDate"));
            // A daily task that ran today has tomorrow as its next execution date.
            assertEquals(LocalDate.now().plusDays(1).toString(), t.get("nextExcuteTime"));
        } finally {
            jdbc.update("delete from JES_AUTO_TASK where TASK_ID in ('T5_ON', 'T5_OFF')");
        }
    }
}
