/*
 * Reads and writes the dependency rows of VINE_DEPEND_INFO and lists the dependency kinds from
 * VINE_DEPEND_TYPE, using MyBatis annotation SQL. Single rows are addressed by all five key
 * columns, which are carried in a DependInfoKey. selectBy3Key fetches the rows of one job that
 * share SS_ID, BUS_ID and FOR_WHAT. Every parameter is bound as VARCHAR.
 */
package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import jes.pub.entity.DependInfo;
import jes.pub.entity.DependInfoKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * VINE_DEPEND_INFO 作业依赖信息，主键 (SS_ID, BUS_ID, FOR_WHAT, DEPEND_TYPE, FLAG_ID)
 */
public interface DependInfoMapper {

    /**
     * Each row comes back as a map keyed by the selected columns. Ordering by DEPEND_LEVEL and
     * then DEPEND_TYPE gives a stable order among types at the same level.
     */
    @Select("select DEPEND_TYPE, DEPEND_SQL, FLAG_ID_SQL, DEPEND_LEVEL from VINE_DEPEND_TYPE order by DEPEND_LEVEL, DEPEND_TYPE")
    List<Map<String, Object>> getDependTypeList();

    @Select({
        "select SS_ID, BUS_ID, FOR_WHAT, DEPEND_TYPE, FLAG_ID, FLAG_NAME from VINE_DEPEND_INFO",
        "where SS_ID = #{ssId,jdbcType=VARCHAR} and BUS_ID = #{busId,jdbcType=VARCHAR} and FOR_WHAT = #{forWhat,jdbcType=VARCHAR}",
        "and DEPEND_TYPE = #{dependType,jdbcType=VARCHAR} and FLAG_ID = #{flagId,jdbcType=VARCHAR}"
    })
    DependInfo selectByPrimaryKey(DependInfoKey key);

    /**
     * All six columns are listed, so a null flagName is stored as NULL. The return value is the
     * inserted row count.
     */
    @Insert({
        "insert into VINE_DEPEND_INFO (SS_ID, BUS_ID, FOR_WHAT, DEPEND_TYPE, FLAG_ID, FLAG_NAME)",
        "values (#{ssId,jdbcType=VARCHAR}, #{busId,jdbcType=VARCHAR}, #{forWhat,jdbcType=VARCHAR},",
        "#{dependType,jdbcType=VARCHAR}, #{flagId,jdbcType=VARCHAR}, #{flagName,jdbcType=VARCHAR})"
    })
    int insert(DependInfo record);

    @Delete({
        "delete from VINE_DEPEND_INFO",
        "where SS_ID = #{ssId,jdbcType=VARCHAR} and BUS_ID = #{busId,jdbcType=VARCHAR} and FOR_WHAT = #{forWhat,jdbcType=VARCHAR}",
        "and DEPEND_TYPE = #{dependType,jdbcType=VARCHAR} and FLAG_ID = #{flagId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(DependInfoKey key);

    @Select({
        "select SS_ID, BUS_ID, FOR_WHAT, DEPEND_TYPE, FLAG_ID, FLAG_NAME from VINE_DEPEND_INFO",
        "where SS_ID = #{ssId,jdbcType=VARCHAR} and BUS_ID = #{busId,jdbcType=VARCHAR} and FOR_WHAT = #{forWhat,jdbcType=VARCHAR}",
        "order by DEPEND_TYPE, FLAG_ID"
    })
    List<DependInfo> selectBy3Key(@Param("ssId") String ssId, @Param("busId") String busId, @Param("forWhat") String forWhat);
}
