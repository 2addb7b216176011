/*
 * Reads all registered distributed jobs, updates one by DJOB_ID with only its non-null fields, and
 * deletes one by DJOB_ID. The DJOB_SERVICE and DJOB_METHOD columns kept here name the Spring bean
 * and method that ClusterService looks up when it runs an instance.
 */
package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.DjobReg;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * JES_DJOB_REG 分布式作业注册，主键 DJOB_ID
 */
public interface DjobRegMapper {

    /**
     * Ordered by SS_ID and then DJOB_ID, so rows sharing an SS_ID come back together.
     */
    @Select({
        "select DJOB_ID, SS_ID, DJOB_NAME, DJOB_SERVICE, DJOB_METHOD, SCHEDULER_CONFIG, PLAN_SERVER, ENABLE_FLAG, DJOB_DESC",
        "from JES_DJOB_REG order by SS_ID, DJOB_ID"
    })
    List<DjobReg> selectAll();

    /**
     * A null field keeps its column unchanged, so this update cannot clear a column to NULL.
     * DJOB_ID only selects the row.
     */
    @Update({
        "<script>",
        "update JES_DJOB_REG",
        "<set>",
        "<if test='ssId != null'>SS_ID = #{ssId,jdbcType=VARCHAR},</if>",
        "<if test='djobName != null'>DJOB_NAME = #{djobName,jdbcType=VARCHAR},</if>",
        "<if test='djobService != null'>DJOB_SERVICE = #{djobService,jdbcType=VARCHAR},</if>",
        "<if test='djobMethod != null'>DJOB_METHOD = #{djobMethod,jdbcType=VARCHAR},</if>",
        "<if test='schedulerConfig != null'>SCHEDULER_CONFIG = #{schedulerConfig,jdbcType=VARCHAR},</if>",
        "<if test='planServer != null'>PLAN_SERVER = #{planServer,jdbcType=VARCHAR},</if>",
        "<if test='enableFlag != null'>ENABLE_FLAG = #{enableFlag,jdbcType=VARCHAR},</if>",
        "<if test='djobDesc != null'>DJOB_DESC = #{djobDesc,jdbcType=VARCHAR},</if>",
        "</set>",
        "where DJOB_ID = #{djobId,jdbcType=VARCHAR}",
        "</script>"
    })
    int updateDJobRegById(DjobReg record);

    /**
     * Removes the registration row only. This statement does not touch instance or lock rows of
     * the job.
     */
    @Delete("delete from JES_DJOB_REG where DJOB_ID = #{djobId,jdbcType=VARCHAR}")
    int deleteByPrimaryKey(String djobId);
}
