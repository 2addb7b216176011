/*
 * Reads pages of the audit log and their total count with JdbcTemplate, and normalises the date
 * filter. getCurreDate changes the filter map in place: it sets an empty range to today and
 * extends a date-only upper bound to the end of that day. The list and count methods hand the map
 * to JdbcUtil.makeSqlCondition together with a template that carries the ${condition} marker.
 */
package jes.subsystem.s;

import java.util.List;
import java.util.Map;

import jes.pub.entity.AuditLog;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Service;

/**
 * 操作日志（jes_audit_log，SQL 中别名 l）。过滤条件为 JdbcUtil.makeSqlCondition 的 f.列:操作符 键。
 */
@Service
public class AuditLogService {

    /** 操作时间下限键 */
    private static final String DATE_FROM = "f.l.oper_date_time:ge";
    /** 操作时间上限键 */
    private static final String DATE_TO = "f.l.oper_date_time:le";

    /**
     * The two placeholders are bound as limit and then start. For example, start=20 and limit=10
     * return the 21st to 30th newest entries.
     */
    private static final String LIST_SQL = "SELECT l.* FROM JES_AUDIT_LOG l WHERE (1=1) ${condition}"
            + " ORDER BY l.OPER_DATE_TIME DESC LIMIT ? OFFSET ?";
    private static final String COUNT_SQL = "SELECT COUNT(1) FROM JES_AUDIT_LOG l WHERE (1=1) ${condition}";

    /**
     * 规整日期条件：键 "f.l.oper_date_time:ge" / "f.l.oper_date_time:le"（值为 yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss）。
     * 两者都没有时取当天；只有日期的上限延到当天 23:59:59。
     */
    public void getCurreDate(Map<String, String> hm) {
        String from = hm.get(DATE_FROM);
        String to = hm.get(DATE_TO);
        // With neither bound set, the lower bound becomes today's date and the same value is taken
        // as the upper bound. That upper bound is stored only through the check below.
        if (StringUtils.isBlank(from) && StringUtils.isBlank(to)) {
            from = DateUtil.getToday();
            to = from;
            hm.put(DATE_FROM, from);
        }
        // Only a ten-character value, a bare yyyy-MM-dd date, is extended. An upper bound that
        // already has a time is kept as given.
        if (StringUtils.isNotBlank(to) && to.trim().length() == 10) {
            hm.put(DATE_TO, to.trim() + " 23:59:59");
        }
    }

    /** 一页日志，按操作时间倒序。 */
    public List<AuditLog> getAuditLogList(int start, int limit, Map<String, String> hm) {
        return JdbcSupportDAO.getJdbcTemplate().query(JdbcUtil.makeSqlCondition(hm, LIST_SQL),
                new BeanPropertyRowMapper<AuditLog>(AuditLog.class), limit, start);
    }

    /** 同一条件下的日志条数。 */
    public int getAuditLogCount(Map<String, String> hm) {
        return JdbcSupportDAO.getJdbcTemplate().queryForObject(JdbcUtil.makeSqlCondition(hm, COUNT_SQL),
                Integer.class);
    }
}
