/*
 * Checks each dependency row stored for an (ssId, busId, forWhat) triple by running the SQL set on
 * its dependency type, then turning the first value of the first row into pass or fail.
 * getCheckDependInfo loads the rows through DependInfoMapper and looks up each type through
 * DependTypeMapper. It runs the SQL with named parameters on the shared template from
 * JdbcSupportDAO. The returned list holds one DependResult per dependency row, in mapper order,
 * whether that row passed, failed, had no SQL or threw during its query.
 */
package jes.subsystem.s;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ext.entity.DependType;
import jes.ioc.dao.ext.DependTypeMapper;
import jes.pub.entity.DependInfo;
import jes.subsystem.dao.DependInfoMapper;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 依赖检查：对 vine_depend_info 中 (ssId, busId, forWhat) 的每条依赖，执行其依赖类型的 DEPEND_SQL，结果数值大于 0 即满足。
 * DEPEND_SQL 可用命名参数 :flagId、:dataDate、:ssId、:busId。
 */
@Service
public class DependService {
    private static final Logger logger = Logger.getLogger(DependService.class);

    @Autowired
    private DependInfoMapper dependInfoMapper;
    @Autowired
    private DependTypeMapper dependTypeMapper;

    public List<DependResult> getCheckDependInfo(String busId, String dataDate, String ssId, String forWhat) {
        // A NamedParameterJdbcTemplate wraps the shared template on each call so that placeholders
        // such as :flagId in DEPEND_SQL can be bound from a Map.
        NamedParameterJdbcTemplate named = new NamedParameterJdbcTemplate(JdbcSupportDAO.getJdbcTemplate());
        List<DependResult> results = new ArrayList<DependResult>();
        for (DependInfo info : dependInfoMapper.selectBy3Key(ssId, busId, forWhat)) {
            DependResult r = new DependResult();
            r.dependType = info.getDependType();
            r.flagId = info.getFlagId();
            r.dataDate = dataDate;
            // A missing type is handled like a blank SQL: sql stays null, the result is reported
            // as unconfigured, and dependLevel stays null.
            DependType type = dependTypeMapper.selectByPrimaryKey(info.getDependType());
            String sql = type == null ? null : type.getDependSql();
            if (type != null && type.getDependLevel() != null) {
                r.dependLevel = String.valueOf(type.getDependLevel());
            }
            // Results skipped here keep passed false, so an unconfigured type counts as not
            // satisfied.
            if (StringUtil.isBlank(sql)) {
                r.msg = "依赖类型未配置依赖SQL";
                results.add(r);
                continue;
            }
            // All four parameters are always supplied, and the SQL may use any subset of them.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("flagId", r.flagId);
            params.put("dataDate", dataDate);
            params.put("ssId", ssId);
            params.put("busId", busId);
            try {
                List<Map<String, Object>> res = named.queryForList(sql, params);
                // Only the first column of the first row is read. No rows, or a row with no
                // columns, gives null, which counts as not passed.
                Object v = res.isEmpty() || res.get(0).isEmpty() ? null : res.get(0).values().iterator().next();
                // The value is parsed from its string form. A count of 3, or the text "3 ",
                // passes; 0 or a negative number fails; non-numeric text throws
                // NumberFormatException and lands in the catch below.
                r.passed = v != null && new BigDecimal(String.valueOf(v).trim()).signum() > 0;
                r.msg = r.passed ? "依赖已满足" : "依赖未满足";
            } catch (Exception e) {
                logger.warn("依赖检查SQL执行失败:" + r.dependType + "[" + r.flagId + "]", e);
                r.msg = "依赖检查失败:" + StringUtil.getExceptionMsg(e);
            }
            results.add(r);
        }
        return results;
    }

    /** 一条依赖的检查结果。 */
    public static class DependResult {
        private String dependType;
        private String flagId;
        private String dataDate;
        /**
         * Holds the type's level as a string, or null when the type is missing or has no level.
         */
        private String dependLevel;
        /**
         * Defaults to false and is set true only when the SQL returns a positive number.
         */
        private boolean passed;
        private String msg;

        public String getDependType() {
            return dependType;
        }

        public String getFlagId() {
            return flagId;
        }

        public String getDataDate() {
            return dataDate;
        }

        public String getDependLevel() {
            return dependLevel;
        }

        public boolean isPassed() {
            return passed;
        }

        public String getMsg() {
            return msg;
        }
    }
}
