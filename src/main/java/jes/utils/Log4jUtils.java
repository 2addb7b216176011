/*
 * Finds the file written by a date-rolling log4j appender. It checks the root logger first, then
 * each current logger, until one yields a file.
 */
package jes.utils;

import java.io.File;
import java.util.Enumeration;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * log4j 配置查询。
 */
public final class Log4jUtils {

    private Log4jUtils() {
    }

    /** 第一个 DailyRollingFileAppender（含 JesFileAppender）的文件绝对路径；没有时为 null */
    public static String getFirstDailyRollingAppenderDir() {
        String f = findIn(LogManager.getRootLogger());
        Enumeration<?> loggers = LogManager.getCurrentLoggers();
        while (f == null && loggers.hasMoreElements()) {
            f = findIn((Logger) loggers.nextElement());
        }
        // A relative file name is resolved against the working directory.
        return f == null ? null : new File(f).getAbsolutePath();
    }

    private static String findIn(Logger logger) {
        Enumeration<?> e = logger.getAllAppenders();
        while (e.hasMoreElements()) {
            Object a = e.nextElement();
            // Appenders with no file set are passed over, so a later appender or logger can still
            // match.
            if (a instanceof DailyRollingFileAppender && ((DailyRollingFileAppender) a).getFile() != null) {
                return ((DailyRollingFileAppender) a).getFile();
            }
        }
        return null;
    }
}
