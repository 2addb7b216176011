/*
 * Static date helpers using the system default time zone. The getters format the current date or
 * time, and the offset and difference helpers parse and write yyyy-MM-dd and yyyy-MM-dd HH:mm:ss
 * text. The two fixed formatters are immutable and shared, while getNow builds a new formatter on
 * each call.
 */
package jes.utils;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * 日期工具。日期 yyyy-MM-dd，时间 yyyy-MM-dd HH:mm:ss。
 */
public final class DateUtil {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private DateUtil() {
    }

    public static String getToday() {
        return LocalDate.now().format(DATE);
    }

    public static String getNowTime() {
        return LocalDateTime.now().format(DATETIME);
    }

    /** yyyyMMddHHmmss */
    public static String getToday3() {
        return getNow("yyyyMMddHHmmss");
    }

    /** yyyyMMddHHmmssSSS */
    public static String getFullTimeStamp() {
        return getNow("yyyyMMddHHmmssSSS");
    }

    public static String getNow(String pattern) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
    }

    public static String formatDateTime(Date d, String pattern) {
        // Creates a new SimpleDateFormat on each call, because that class must not be shared
        // across threads.
        return new SimpleDateFormat(pattern).format(d);
    }

    /** to − from 的秒数；from 无法解析时视为很久以前 */
    public static int getDiffSeconds(String from, String to) {
        try {
            LocalDateTime f = LocalDateTime.parse(from.trim(), DATETIME);
            LocalDateTime t = LocalDateTime.parse(to.trim(), DATETIME);
            // Negative when to is earlier than from: times 90 seconds apart give 90, or -90 when
            // reversed.
            return (int) Duration.between(f, t).getSeconds();
        } catch (RuntimeException e) {
            // Any parse failure, including a null argument that throws on trim, gives
            // Integer.MAX_VALUE. A bad to value is treated the same as a bad from.
            return Integer.MAX_VALUE;
        }
    }

    public static String getNextOffsetDay(int days, String date) {
        // Same result as getOffsetDay.
        return getOffsetDay(days, date);
    }

    public static String getOffsetDay(int days, String date) {
        // Negative days move backwards, and plusDays crosses month and year ends: -1 from the
        // first of a month gives the previous month's last day.
        return LocalDate.parse(date.trim(), DATE).plusDays(days).format(DATE);
    }
}
