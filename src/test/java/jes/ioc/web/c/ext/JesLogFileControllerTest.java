/*
 * Exercises the log file controller in three ways: tailing a file appender's file, changing log4j
 * levels by logger name, and the SQL monitor. The monitor records statements per thread between an
 * "on" and an "off" switch. Each test restores what it changed: the appender is removed and its
 * file deleted, logger levels are set back, and the JES_SQL_LOG4J rows logged between the two
 * switch times are deleted.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

import jes.JesTestBase;
import jes.pub.syslog.JesJdbcAppender;
import jes.tools.TwoValues;

class JesLogFileControllerTest extends JesTestBase {

    @Test
    void tailWindowAndLineLimit() throws Exception {
        File f = File.createTempFile("i9tail", ".log");
        Files.write(f.toPath(), "l1\nl2\nl3\nl4\n".getBytes(StandardCharsets.UTF_8));
        FileAppender a = new FileAppender();
        a.setName("i9tail");
        a.setFile(f.getPath());
        // Threshold OFF stops the appender from writing, so the file keeps exactly the four lines
        // written above.
        a.setThreshold(Level.OFF);
        // Attached to the root logger so that the controller can reach it under the name i9tail.
        Logger.getRootLogger().addAppender(a);
        try {
            // lineEnd + lineStart lines from the end, less the last lineStart
            assertEquals("l2\nl3\n", body(req("getJesLogFile.ajax", "BSYS.0401.query", "appender", "i9tail", "lineStart", "1", "lineEnd", "2")));
            // 10001 exceeds the line limit, so the reply is the limit message instead of file
            // lines.
            assertEquals("查询条数不得超过一万行！", body(req("getJesLogFile.ajax", "BSYS.0401.query", "appender", "i9tail", "lineEnd", "10001")));
        } finally {
            Logger.getRootLogger().removeAppender(a);
            f.delete();
        }
    }

    @Test
    void levelChangeAndUnknownName() throws Exception {
        String name = JesLogFileController.class.getName();
        Logger logger = Logger.getLogger(name);
        // Both levels are saved so finally can restore them; getLevel returns null for a logger
        // that inherits its level, and setLevel(null) brings that back.
        Level old = logger.getLevel();
        Level oldRoot = Logger.getRootLogger().getLevel();
        try {
            assertTrue(body(req("editLogLevelByName.ajax", "BSYS.0202.edit", "name", name, "logLevel", "ERROR")).contains("\"success\":true"));
            assertTrue(body(req("getJesLogFileClass.ajax", "BSYS.0401.query", "name", name))
                    .contains("{\"level\":\"ERROR\",\"name\":\"" + name + "\"}"));
            // A name that matches no logger makes the single-name call fail.
            assertTrue(body(req("editLogLevelByName.ajax", "BSYS.0202.edit", "name", "i9.no.such", "logLevel", "ERROR")).contains("\"success\":false"));
            // one known name among unknown ones is enough
            assertTrue(body(req("editLogLevelByNames.ajax", "BSYS.0202.edit", "names", "i9.no.such", "names", "root", "logLevel", "WARN"))
                    .contains("\"success\":true"));
            // Passing "root" among the names changed the root logger itself.
            assertEquals(Level.WARN, Logger.getRootLogger().getLevel());
        } finally {
            logger.setLevel(old);
            Logger.getRootLogger().setLevel(oldRoot);
        }
    }

    @Test
    void recordsSqlOfThisThread() throws Exception {
        // The "on" reply carries the logTime at which recording began.
        String on = body(req("switchLog4jMonitor.ajax", "BSYS.0418", "monitorStatus", "on"));
        String off = "";
        try {
            // Any request made while monitoring is on; its SQL against jes_favorite is what the
            // later query must find.
            body(req("viewScFilePath.ajax", "BSYS.0403"));
        } finally {
            // Switching off in finally keeps the monitor from staying on if the request throws.
            off = body(req("switchLog4jMonitor.ajax", "BSYS.0418", "monitorStatus", "off"));
        }
        String thread = Thread.currentThread().getName();
        assertTrue(off.contains("\"name\":\"" + thread + "\"") && off.contains("log4j停止记录"), off);
        // Cuts each reply down to the digits of its logTime, which gives the time window for
        // getLog4jContent.
        String start = on.replaceAll(".*\"logTime\":(\\d+).*", "$1");
        String stop = off.replaceAll(".*\"logTime\":(\\d+).*", "$1");
        try {
            String text = body(req("getLog4jContent.ajax", "BSYS.0418", "startTime", start, "stopTime", stop, "threadName", thread));
            assertTrue(text.contains("from jes_favorite where SS_ID=?"), text);
            // Within the same window, an unknown user matches no rows, so the content is empty.
            assertEquals("", body(req("getLog4jContent.ajax", "BSYS.0418", "startTime", start, "stopTime", stop, "userId", "i9_nobody")));
        } finally {
            // The first value of each pair from getThreadNames is matched against LOG_THREAD_ID,
            // so only rows in this window for those threads are deleted.
            for (TwoValues<String, String> t : JesJdbcAppender.getThreadNames()) {
                jdbc.update("delete from JES_SQL_LOG4J where LOG_TIME between ? and ? and LOG_THREAD_ID = ?",
                        Long.valueOf(start), Long.valueOf(stop), t.getV1());
            }
        }
    }
}
