/*
 * Holds read-only queries over jes_view_to_table that ViewToTableMapper inherits. The
 * row-returning queries map with ViewToTableMapper's BaseResultMap, which they name in full.
 */
package jes.ioc.dao.ext;

import java.util.List;

import jes.ext.entity.ViewToTable;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.session.RowBounds;

/**
 * selectAllViewToTable lists ten columns without SERVER_NAME, so serverName is not filled on its
 * results. It sorts by flag descending, then status descending, then VIEW_SORT ascending.
 */
public interface ViewToTableMapperDao {
    /**
     * 查询全部视图同步表
     * @return List<ViewToTable>
     */
    @Select({
            "select",
            "VIEW_NAME, CONVERT_TO_TABLE_FLAG, KEY_COLUMNS, LAST_DATA_SYN_FINISH_TIME, DATA_SYN_STATUS, ",
            "LAST_DATA_SYN_MSG, DESCRIPTION, CONVERT_TO_TABLE_MSG, DATA_SYN_TYPE, VIEW_SORT",
            "from jes_view_to_table order by CONVERT_TO_TABLE_FLAG desc,DATA_SYN_STATUS desc,VIEW_SORT"
    })
    @ResultMap("jes.ioc.dao.ext.ViewToTableMapper.BaseResultMap")
    List<ViewToTable> selectAllViewToTable(RowBounds rowBounds);

    /**
     * Counts every row with no filter, the same rows selectAllViewToTable pages through. MyBatis
     * applies RowBounds by skipping and limiting rows as it reads the result.
     */
    @Select({"select count(*) from jes_view_to_table"})
    int selectAllViewToTableCount();

    /**
     * 查询全部视图同步表名
     * @return List<String>
     */
    @Select({"select VIEW_NAME from jes_view_to_table"})
    List<String> selectAllViewToTableNames();

    /**
     * 根据视图同步的类型查询需要同步的视图名
     * @return List<String>
     */
    @Select("select VIEW_NAME from jes_view_to_table where CONVERT_TO_TABLE_FLAG = #{convertToTableFlag,jdbcType=VARCHAR}")
    List<String> selectViewToTableNamesByConventFlag(@Param("convertToTableFlag") String convertToTableFlag);

    /**
     * The script tag enables the foreach, which gives one bound placeholder per name; for example,
     * ["A","B"] gives VIEW_NAME in ( ? , ? ). The list must hold at least one name, because an
     * empty one leaves no value list after IN.
     */
    @Select({
            "<script>",
            "select * from jes_view_to_table where VIEW_NAME in ",
            "<foreach item='item' index='index' collection='paramList' open='(' separator=',' close=')'> #{item} </foreach>",
            "</script>"
    })
    @ResultMap("jes.ioc.dao.ext.ViewToTableMapper.BaseResultMap")
    List<ViewToTable> getViewToTableByList(@Param("paramList") List<String> paramList);
}
