/*
 * Maps the distributed job instance table JES_DJOB_INSTANCE. It offers a filtered, paged listing
 * with a count, a null-skipping update, and lookup and delete by the four-part key. The listing
 * SQL is built at call time by the nested Provider, which hands a fixed template and the caller's
 * map to JdbcUtil.makeSqlCondition. Keyed statements compare DJOB_ID, SS_ID, DATA_DATE and
 * RUNNING_PARAMS with =. An instance stored with RUNNING_PARAMS as an empty string is therefore
 * found only when "" is passed, never with null.
 */
package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import jes.pub.entity.DjobInstance;
import jes.pub.entity.DjobInstanceKey;
import jes.utils.JdbcUtil;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

/**
 * JES_DJOB_INSTANCE 分布式作业实例，主键 (DJOB_ID, SS_ID, DATA_DATE, RUNNING_PARAMS)
 */
public interface DjobInstanceMapper {

    /**
     * Paging comes from the RowBounds argument; the template itself has no limit clause. Rows are
     * maps keyed by the selected columns, with the newest PLAN_START first.
     */
    @SelectProvider(type = Provider.class, method = "dJobInstanceList")
    List<Map<String, String>> dJobInstanceList(RowBounds rb, Map<String, String> mp);

    /**
     * Count companion of the listing; it takes no RowBounds.
     */
    @SelectProvider(type = Provider.class, method = "countDJobInstanceList")
    int countDJobInstanceList(Map<String, String> mp);

    /**
     * Only non-null fields enter SET, and <set> drops the trailing comma. For example, a
     * DjobInstance carrying just status, end time and message changes those three columns and
     * leaves plan and start data as they were. All four key fields must be filled: a null one
     * matches no row, and the method then returns 0.
     */
    @Update({
        "<script>",
        "update JES_DJOB_INSTANCE",
        "<set>",
        "<if test='planServer != null'>PLAN_SERVER = #{planServer,jdbcType=VARCHAR},</if>",
        "<if test='planStart != null'>PLAN_START = #{planStart,jdbcType=VARCHAR},</if>",
        "<if test='runningServer != null'>RUNNING_SERVER = #{runningServer,jdbcType=VARCHAR},</if>",
        "<if test='runStatus != null'>RUN_STATUS = #{runStatus,jdbcType=VARCHAR},</if>",
        "<if test='startTime != null'>START_TIME = #{startTime,jdbcType=VARCHAR},</if>",
        "<if test='endTime != null'>END_TIME = #{endTime,jdbcType=VARCHAR},</if>",
        "<if test='feebackFlag != null'>FEEBACK_FLAG = #{feebackFlag,jdbcType=VARCHAR},</if>",
        "<if test='runMsg != null'>RUN_MSG = #{runMsg,jdbcType=VARCHAR},</if>",
        "</set>",
        "where DJOB_ID = #{djobId,jdbcType=VARCHAR} and SS_ID = #{ssId,jdbcType=VARCHAR}",
        "and DATA_DATE = #{dataDate,jdbcType=VARCHAR} and RUNNING_PARAMS = #{runningParams,jdbcType=VARCHAR}",
        "</script>"
    })
    int updateDjobInstance(DjobInstance record);

    /**
     * Unlike the listing, this query also returns RUN_MSG. The result is null when no row has the
     * key.
     */
    @Select({
        "select DJOB_ID, SS_ID, DATA_DATE, RUNNING_PARAMS, PLAN_SERVER, PLAN_START, RUNNING_SERVER, RUN_STATUS,",
        "START_TIME, END_TIME, FEEBACK_FLAG, RUN_MSG from JES_DJOB_INSTANCE",
        "where DJOB_ID = #{djobId,jdbcType=VARCHAR} and SS_ID = #{ssId,jdbcType=VARCHAR}",
        "and DATA_DATE = #{dataDate,jdbcType=VARCHAR} and RUNNING_PARAMS = #{runningParams,jdbcType=VARCHAR}"
    })
    DjobInstance selectByPrimaryKey(DjobInstanceKey key);

    /**
     * Returns 1 when the instance existed and 0 otherwise.
     */
    @Delete({
        "delete from JES_DJOB_INSTANCE",
        "where DJOB_ID = #{djobId,jdbcType=VARCHAR} and SS_ID = #{ssId,jdbcType=VARCHAR}",
        "and DATA_DATE = #{dataDate,jdbcType=VARCHAR} and RUNNING_PARAMS = #{runningParams,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(DjobInstanceKey key);

    /** 条件查询 SQL（f.列:操作 形式的条件） */
    class Provider {
        /**
         * The template carries the ${condition} marker after (1=1), and JdbcUtil.makeSqlCondition
         * decides from the map what replaces it. RUN_MSG is not among the listed columns.
         */
        public String dJobInstanceList(Map<String, String> mp) {
            return JdbcUtil.makeSqlCondition(mp,
                    "select DJOB_ID, SS_ID, DATA_DATE, RUNNING_PARAMS, PLAN_SERVER, PLAN_START, RUNNING_SERVER, RUN_STATUS,"
                    + " START_TIME, END_TIME, FEEBACK_FLAG from JES_DJOB_INSTANCE where (1=1) ${condition} order by PLAN_START desc");
        }

        /**
         * The count template has no ordering, which a count does not need.
         */
        public String countDJobInstanceList(Map<String, String> mp) {
            return JdbcUtil.makeSqlCondition(mp, "select count(*) from JES_DJOB_INSTANCE where (1=1)");
        }
    }
}
