/*
 * Persists subsystem data-source settings in jes_datasource, where a row is identified by the pair
 * SS_ID and DS_NAME, through MyBatis annotations. Reads return either BaseResultMap entities or
 * raw column maps for one subsystem, and the full update rewrites connection and pool settings for
 * one pair. The interface also deletes rows of jes_cancelable_sql by TID.
 */
package jes.ioc.dao.ext;

import java.util.List;
import java.util.Map;

import jes.ext.entity.SsDataSource;
import jes.ioc.daoX.ext.SsDataSourceMapperDao;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface SsDataSourceMapper extends SsDataSourceMapperDao {
    

    /**
     * INITIAL_SIZE, MAX_ACTIVE and MAX_WAIT are bound as VARCHAR, like the other columns.
     */
    @Insert({
        "insert into jes_datasource (SS_ID, DS_TYPE, ",
        "NAME_OR_URL, DRIVER_NAME, ",
        "JDBC_USERNAME, JDBC_PASSWORD, ",
        "ENABLE, DS_NAME, VALID_TABLE, INITIAL_SIZE, MAX_ACTIVE, MAX_WAIT)",
        "values (#{ssId,jdbcType=VARCHAR}, #{dsType,jdbcType=VARCHAR}, ",
        "#{nameOrUrl,jdbcType=VARCHAR}, #{driverName,jdbcType=VARCHAR}, ",
        "#{jdbcUsername,jdbcType=VARCHAR}, #{jdbcPassword,jdbcType=VARCHAR}, ",
        "#{enable,jdbcType=VARCHAR}, #{dsName,jdbcType=VARCHAR}, #{validTable,jdbcType=VARCHAR},"
        + "#{initialSize,jdbcType=VARCHAR}, #{maxActive,jdbcType=VARCHAR}, #{maxWait,jdbcType=VARCHAR})"
    })
    int insert(SsDataSource record);

    int insertSelective(SsDataSource record);
    
    @ResultMap({"BaseResultMap"})
    @Select("select * from jes_datasource")
    List<SsDataSource> getAll();
    
    /**
     * #{0} refers to the single argument by position. Each returned map is keyed by column name
     * and holds one data source of that subsystem.
     */
    @Select("select * from jes_datasource where SS_ID=#{0,jdbcType=VARCHAR}")
    List<Map<String, Object>> getAllMap(String ssId);
    
    @Select({
        "select",
        "SS_ID, DS_TYPE, NAME_OR_URL, DRIVER_NAME,JDBC_USERNAME,JDBC_PASSWORD,ENABLE,DS_NAME,VALID_TABLE, "
        + "INITIAL_SIZE, MAX_ACTIVE, MAX_WAIT ",
        "from jes_datasource",
        "where SS_ID = #{ssId,jdbcType=VARCHAR} and DS_NAME = #{dsName,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    SsDataSource selectByPrimaryKey(@Param("ssId")String ssId,@Param("dsName")String dsName);

    int updateByPrimaryKeySelective(SsDataSource record);

    /**
     * DS_NAME appears in both SET and WHERE with the same value, so the pair key never changes.
     * All other columns are overwritten, nulls included.
     */
    @Update({
        "update jes_datasource",
        "set DS_TYPE = #{dsType,jdbcType=VARCHAR},",
          "NAME_OR_URL = #{nameOrUrl,jdbcType=VARCHAR},",
          "DRIVER_NAME = #{driverName,jdbcType=VARCHAR},",
          "JDBC_USERNAME = #{jdbcUsername,jdbcType=VARCHAR},",
          "JDBC_PASSWORD = #{jdbcPassword,jdbcType=VARCHAR},",
          "ENABLE = #{enable,jdbcType=VARCHAR},",
          "DS_NAME = #{dsName,jdbcType=VARCHAR},",
          "VALID_TABLE = #{validTable,jdbcType=VARCHAR},",
          "INITIAL_SIZE = #{initialSize,jdbcType=VARCHAR},",
          "MAX_ACTIVE = #{maxActive,jdbcType=VARCHAR},",  
          "MAX_WAIT = #{maxWait,jdbcType=VARCHAR}",
        "where SS_ID = #{ssId,jdbcType=VARCHAR} and DS_NAME = #{dsName,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(SsDataSource record);
    
    /**
     * 根据TID删除可取消SQL记录
     */
    @Delete({
        "delete",
        " from jes_cancelable_sql",
        "where TID = #{tid,jdbcType=VARCHAR}"
    })
    int removeRecordByTid(String tid);
}
