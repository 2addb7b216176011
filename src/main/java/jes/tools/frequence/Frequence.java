/*
 * Models one period of a frequency by the period's last day. getInstance maps a date to the end of
 * the period that contains it, and getDataDate returns that day as yyyy-MM-dd. next steps one day
 * past the end and maps again, so it always lands on the end of the following period.
 */
package jes.tools.frequence;

import java.time.DayOfWeek;
import java.time.LocalDate;

/**
 * 某频度下包含给定日期的一个周期。数据日期为周期末日（yyyy-MM-dd）。
 */
public class Frequence {

    private final FrequenceType type;

    private final LocalDate end;

    private Frequence(FrequenceType type, LocalDate end) {
        this.type = type;
        this.end = end;
    }

    /** 包含日期 date（yyyy-MM-dd）的周期 */
    public static Frequence getInstance(String date, FrequenceType t) {
        return new Frequence(t, endOf(LocalDate.parse(date.trim()), t));
    }

    /** 周期的数据日期（周期末日） */
    public String getDataDate() {
        return end.toString();
    }

    /** 下一个周期 */
    public Frequence next() {
        return new Frequence(type, endOf(end.plusDays(1), type));
    }

    private static LocalDate endOf(LocalDate d, FrequenceType t) {
        switch (t) {
            case WEEK:
                // Weeks run Monday to Sunday: a Monday maps to six days later and a Sunday maps to
                // itself.
                return d.with(DayOfWeek.SUNDAY);
            case TENDAY:
                // Ten-day periods end on day 10, on day 20 and on the month's last day, so the
                // third period is 8 to 11 days long depending on the month.
                if (d.getDayOfMonth() <= 10) {
                    return d.withDayOfMonth(10);
                }
                if (d.getDayOfMonth() <= 20) {
                    return d.withDayOfMonth(20);
                }
                return d.withDayOfMonth(d.lengthOfMonth());
            case MONTH:
                return d.withDayOfMonth(d.lengthOfMonth());
            case QUARTER:
                return monthEnd(d, 3);
            case HALFYEAR:
                return monthEnd(d, 6);
            case YEAR:
                return d.withDayOfYear(d.lengthOfYear());
            default:
                // DAY is the only constant without its own case, so each day is its own period.
                return d;
        }
    }

    /** 按 span 个月划分的周期末日 */
    private static LocalDate monthEnd(LocalDate d, int span) {
        // Rounds the month up to a multiple of span. With span 3, month 4 gives ((4-1)/3+1)*3 = 6.
        // With span 6, month 7 gives ((7-1)/6+1)*6 = 12.
        int lastMonth = ((d.getMonthValue() - 1) / span + 1) * span;
        // Starting from day 1 means withMonth never has to clamp the day, and the next line picks
        // the real last day of that month.
        LocalDate m = d.withDayOfMonth(1).withMonth(lastMonth);
        return m.withDayOfMonth(m.lengthOfMonth());
    }
}
