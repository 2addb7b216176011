/*
 * Maps jes_view_to_table, one row per VIEW_NAME, with annotated delete, insert, select and update
 * statements. List, count and name queries are inherited from ViewToTableMapperDao, whose result
 * maps point back at this interface's BaseResultMap.
 */
package jes.ioc.dao.ext;

import jes.ext.entity.ViewToTable;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface ViewToTableMapper extends ViewToTableMapperDao {
    /**
     * Matches on VIEW_NAME alone and returns the number of rows removed.
     */
    @Delete({
        "delete from jes_view_to_table",
        "where VIEW_NAME = #{viewName,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String viewName);

    /**
     * Writes all eleven columns whatever their values. The explicit jdbcType on each placeholder
     * lets a null field bind as SQL NULL, and VIEW_SORT binds as DECIMAL.
     */
    @Insert({
        "insert into jes_view_to_table (VIEW_NAME, CONVERT_TO_TABLE_FLAG, ",
          "KEY_COLUMNS, LAST_DATA_SYN_FINISH_TIME, ",
          "DATA_SYN_STATUS, LAST_DATA_SYN_MSG, ",
          "DESCRIPTION, CONVERT_TO_TABLE_MSG, ",
          "VIEW_SORT, DATA_SYN_TYPE, ",
          "SERVER_NAME)",
          "values (#{viewName,jdbcType=VARCHAR}, #{convertToTableFlag,jdbcType=VARCHAR}, ",
          "#{keyColumns,jdbcType=VARCHAR}, #{lastDataSynFinishTime,jdbcType=VARCHAR}, ",
          "#{dataSynStatus,jdbcType=VARCHAR}, #{lastDataSynMsg,jdbcType=VARCHAR}, ",
          "#{description,jdbcType=VARCHAR}, #{convertToTableMsg,jdbcType=VARCHAR}, ",
          "#{viewSort,jdbcType=DECIMAL}, #{dataSynType,jdbcType=VARCHAR}, ",
          "#{serverName,jdbcType=VARCHAR})"
    })
    int insert(ViewToTable record);

    /**
     * Unlike insert, the SQL is not given here, so MyBatis resolves it by method name in this
     * namespace.
     */
    int insertSelective(ViewToTable record);

    /**
     * Reads all eleven columns, SERVER_NAME included, and returns null when no row has that view
     * name.
     */
    @Select({
        "select",
        "VIEW_NAME, CONVERT_TO_TABLE_FLAG, KEY_COLUMNS, LAST_DATA_SYN_FINISH_TIME, DATA_SYN_STATUS, ",
        "LAST_DATA_SYN_MSG, DESCRIPTION, CONVERT_TO_TABLE_MSG, VIEW_SORT, DATA_SYN_TYPE, ",
        "SERVER_NAME",
        "from jes_view_to_table",
        "where VIEW_NAME = #{viewName,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    ViewToTable selectByPrimaryKey(String viewName);

    int updateByPrimaryKeySelective(ViewToTable record);

    /**
     * Overwrites all ten non-key columns, so any field left null clears its column. For example, a
     * record with only viewName and description set nulls the other nine.
     */
    @Update({
        "update jes_view_to_table",
        "set CONVERT_TO_TABLE_FLAG = #{convertToTableFlag,jdbcType=VARCHAR},",
          "KEY_COLUMNS = #{keyColumns,jdbcType=VARCHAR},",
          "LAST_DATA_SYN_FINISH_TIME = #{lastDataSynFinishTime,jdbcType=VARCHAR},",
          "DATA_SYN_STATUS = #{dataSynStatus,jdbcType=VARCHAR},",
          "LAST_DATA_SYN_MSG = #{lastDataSynMsg,jdbcType=VARCHAR},",
          "DESCRIPTION = #{description,jdbcType=VARCHAR},",
          "CONVERT_TO_TABLE_MSG = #{convertToTableMsg,jdbcType=VARCHAR},",
          "VIEW_SORT = #{viewSort,jdbcType=DECIMAL},",
          "DATA_SYN_TYPE = #{dataSynType,jdbcType=VARCHAR},",
          "SERVER_NAME = #{serverName,jdbcType=VARCHAR}",
        "where VIEW_NAME = #{viewName,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(ViewToTable record);
}
