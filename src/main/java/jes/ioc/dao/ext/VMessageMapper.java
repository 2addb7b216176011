/*
 * Maps the jes_v_desc table through MyBatis annotations. Rows are keyed by SS_ID, TABLE_ID and
 * COLUMN_ID, with DEPICT as their one other column, and paged queries are inherited from
 * VMessageMapperDAO.
 */
package jes.ioc.dao.ext;

import jes.ext.entity.VMessage;
import jes.ext.entity.VMessageKey;
import jes.ioc.daoX.ext.VMessageMapperDAO;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface VMessageMapper extends VMessageMapperDAO {
    /**
     * All three key columns must match, so this removes at most the row with that key and returns
     * 0 when there is none.
     */
    @Delete({
        "delete from jes_v_desc",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TABLE_ID = #{tableId,jdbcType=VARCHAR}",
          "and COLUMN_ID = #{columnId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(VMessageKey key);

    @Insert({
        "insert into jes_v_desc (SS_ID, TABLE_ID, ",
          "COLUMN_ID, DEPICT)",
          "values (#{ssId,jdbcType=VARCHAR}, #{tableId,jdbcType=VARCHAR}, ",
          "#{columnId,jdbcType=VARCHAR}, #{depict,jdbcType=VARCHAR})"
    })
    int insert(VMessage record);

    /**
     * Has no SQL annotation, so MyBatis finds its statement by this method's name in the mapper's
     * namespace.
     */
    int insertSelective(VMessage record);

    /**
     * Returns null when no row has the key.
     */
    @Select({
        "select",
        "SS_ID, TABLE_ID, COLUMN_ID, DEPICT",
        "from jes_v_desc",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TABLE_ID = #{tableId,jdbcType=VARCHAR}",
          "and COLUMN_ID = #{columnId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    VMessage selectByPrimaryKey(VMessageKey key);

    int updateByPrimaryKeySelective(VMessage record);

    /**
     * Only DEPICT can change, and a null depict writes NULL.
     */
    @Update({
        "update jes_v_desc",
        "set DEPICT = #{depict,jdbcType=VARCHAR}",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TABLE_ID = #{tableId,jdbcType=VARCHAR}",
          "and COLUMN_ID = #{columnId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(VMessage record);
}
