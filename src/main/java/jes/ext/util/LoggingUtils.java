/*
 * Reads log4j's live configuration. It collects file appenders from the root logger and the
 * JdbcTemplate logger, looks up the file path of one such appender by name, and lists all current
 * loggers sorted by name with the root first. getAppenderFile depends on getFileAppenders, so it
 * only finds appenders attached to those two loggers.
 */
package jes.ext.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.JesFileAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class LoggingUtils {

    /**
     * Root appenders come first, then those of the JdbcTemplate logger; an appender attached to
     * both appears twice.
     */
    public synchronized static List getFileAppenders() {
        List list = new ArrayList();
        Logger logger = LogManager.getRootLogger();
        Enumeration e = logger.getAllAppenders();
        Appender a;
        while (e.hasMoreElements()) {
            a = (Appender) e.nextElement();
            if ((a instanceof FileAppender) || (a instanceof JesFileAppender)) {
                list.add(a);
            }
        }

        logger = LogManager.getLogger("org.springframework.jdbc.core.JdbcTemplate");
        if (logger != null) {
            e = logger.getAllAppenders();
            while (e.hasMoreElements()) {
                a = (Appender) e.nextElement();
                if ((a instanceof FileAppender) || (a instanceof JesFileAppender)) {
                    list.add(a);
                }
            }
        }

        return list;
    }

    /**
     * Scans the collected appenders and returns the file of the first one whose name matches, or
     * null when none does.
     */
    public synchronized static String getAppenderFile(String appenderName) {
        String appenderFile = null;
        Iterator<Appender> i = getFileAppenders().iterator();

        Appender a;
        while (i.hasNext()) {
            a = i.next();
            if (((a instanceof FileAppender) || (a instanceof JesFileAppender)) && a.getName().equals(appenderName)) {
                // The two types are checked separately because each needs its own cast to reach
                // getFile.
                if (a instanceof FileAppender) {
                    appenderFile = ((FileAppender) a).getFile();
                } else {
                    appenderFile = ((JesFileAppender) a).getFile();
                }
                break;
            }
        }
        return appenderFile;
    }

    /**
     * Linear scan by name; every element must be a Logger, or the cast throws ClassCastException.
     */
    public static boolean contains(List loggers, String loggerName) {
        int i = 0;
        for (; i < loggers.size(); i++) {
            if (((Logger) loggers.get(i)).getName().equals(loggerName)) {
                return true;
            }
        }
        return false;
    }

    public static List<Logger> getLoggers() {
        Enumeration<Logger> e = LogManager.getCurrentLoggers();
        List<Logger> loggersList = new LinkedList<Logger>();

        while (e.hasMoreElements()) {
            loggersList.add(e.nextElement());
        }

        // Sorting uses plain String order of logger names, which is case sensitive.
        Collections.sort(loggersList, new Comparator() {

            public int compare(Object o1, Object o2) {
                Logger log0 = (Logger) o1;
                Logger log1 = (Logger) o2;
                return log0.getName().compareTo(log1.getName());
            }
        });

        // the root logger always comes first
        loggersList.add(0, LogManager.getRootLogger());
        return loggersList;
    }

    public static void main(String[] args) {
        // Both lines call the same static method, so each prints the logger count at the time of
        // its call.
        System.out.println(new LoggingUtils().getLoggers().size());
        System.out.println(LoggingUtils.getLoggers().size());
    }
}
