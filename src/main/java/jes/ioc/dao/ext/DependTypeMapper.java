/*
 * Maps rows of vine_depend_type, keyed by DEPEND_TYPE, to DependType records through MyBatis
 * annotations, covering insert, lookup, full update and delete by that key. Write methods return
 * the affected row count that MyBatis reports, so 0 means no row had the given key.
 */
package jes.ioc.dao.ext;

import jes.ext.entity.DependType;
import jes.ioc.daoX.ext.DependTypeMapperDao;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * vine_depend_type表mabatis映射接口
 */
public interface DependTypeMapper extends DependTypeMapperDao {
    @Delete({
        "delete from vine_depend_type",
        "where DEPEND_TYPE = #{dependType,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String dependType);

    /**
     * Writes all four columns: DEPEND_LEVEL is bound as DECIMAL and the rest as VARCHAR, and a
     * null field is stored as NULL.
     */
    @Insert({
        "insert into vine_depend_type (DEPEND_TYPE, DEPEND_SQL, ",
        "FLAG_ID_SQL, DEPEND_LEVEL)",
        "values (#{dependType,jdbcType=VARCHAR}, #{dependSql,jdbcType=VARCHAR}, ",
        "#{flagIdSql,jdbcType=VARCHAR}, #{dependLevel,jdbcType=DECIMAL})"
    })
    int insert(DependType record);

    int insertSelective(DependType record);

    @Select({
        "select",
        "DEPEND_TYPE, DEPEND_SQL, FLAG_ID_SQL, DEPEND_LEVEL",
        "from vine_depend_type",
        "where DEPEND_TYPE = #{dependType,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    DependType selectByPrimaryKey(String dependType);

    int updateByPrimaryKeySelective(DependType record);

    /**
     * Overwrites every non-key column, so a field left null on the record clears that column.
     */
    @Update({
        "update vine_depend_type",
        "set DEPEND_SQL = #{dependSql,jdbcType=VARCHAR},",
          "FLAG_ID_SQL = #{flagIdSql,jdbcType=VARCHAR},",
          "DEPEND_LEVEL = #{dependLevel,jdbcType=DECIMAL}",
        "where DEPEND_TYPE = #{dependType,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DependType record);
}
