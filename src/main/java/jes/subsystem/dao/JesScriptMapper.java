/*
 * Maps the script table JES_SCRIPT, keyed by SS_ID, FOR_WHAT and RES_ID. It offers a filtered,
 * paged listing with a count, a null-skipping update and insert, and lookup and delete by key. The
 * listing SQL comes from the nested Provider, which passes a fixed template and the condition map
 * to JdbcUtil.makeSqlCondition. The keyed statements take a whole JesScript as the key object and
 * read only its three key fields. SCRIPT_CONTENT is bound as LONGVARCHAR wherever it is written.
 */
package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import jes.pub.entity.JesScript;
import jes.utils.JdbcUtil;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

/**
 * JES_SCRIPT 脚本表，主键 (SS_ID, FOR_WHAT, RES_ID)
 */
public interface JesScriptMapper {

    /**
     * The rows include SCRIPT_CONTENT, so each map can carry a full script body. Paging is done
     * through RowBounds, not in the SQL.
     */
    @SelectProvider(type = Provider.class, method = "getJesScriptByPage")
    List<Map<String, String>> getJesScriptByPage(RowBounds rb, Map<String, String> condition);

    /**
     * Count counterpart of the listing, with no RowBounds and no ordering.
     */
    @SelectProvider(type = Provider.class, method = "getcountJesScript")
    int getcountJesScript(Map<String, String> condition);

    /**
     * Only SCRIPT_CONTENT and SCRIPT_DESC can change; the three key columns only select the row.
     * Passing null for one of them leaves that column as it is.
     */
    @Update({
        "<script>",
        "update JES_SCRIPT",
        "<set>",
        "<if test='scriptContent != null'>SCRIPT_CONTENT = #{scriptContent,jdbcType=LONGVARCHAR},</if>",
        "<if test='scriptDesc != null'>SCRIPT_DESC = #{scriptDesc,jdbcType=VARCHAR},</if>",
        "</set>",
        "where SS_ID = #{ssId,jdbcType=VARCHAR} and FOR_WHAT = #{forWhat,jdbcType=VARCHAR} and RES_ID = #{resId,jdbcType=VARCHAR}",
        "</script>"
    })
    int updateByPrimaryKeySelective(JesScript record);

    /**
     * Returns null when no script has the key. Only the key fields of the argument are read.
     */
    @Select("select SS_ID, FOR_WHAT, RES_ID, SCRIPT_CONTENT, SCRIPT_DESC from JES_SCRIPT where SS_ID = #{ssId,jdbcType=VARCHAR} and FOR_WHAT = #{forWhat,jdbcType=VARCHAR} and RES_ID = #{resId,jdbcType=VARCHAR}")
    JesScript selectByPrimaryKey(JesScript key);

    /**
     * Both <trim> blocks test the same fields in the same order, so the column list and the value
     * list always line up. A null field is left out of both lists, and suffixOverrides removes the
     * last comma of each.
     */
    @Insert({
        "<script>",
        "insert into JES_SCRIPT",
        "<trim prefix='(' suffix=')' suffixOverrides=','>",
        "<if test='ssId != null'>SS_ID,</if>",
        "<if test='forWhat != null'>FOR_WHAT,</if>",
        "<if test='resId != null'>RES_ID,</if>",
        "<if test='scriptContent != null'>SCRIPT_CONTENT,</if>",
        "<if test='scriptDesc != null'>SCRIPT_DESC,</if>",
        "</trim>",
        "<trim prefix='values (' suffix=')' suffixOverrides=','>",
        "<if test='ssId != null'>#{ssId,jdbcType=VARCHAR},</if>",
        "<if test='forWhat != null'>#{forWhat,jdbcType=VARCHAR},</if>",
        "<if test='resId != null'>#{resId,jdbcType=VARCHAR},</if>",
        "<if test='scriptContent != null'>#{scriptContent,jdbcType=LONGVARCHAR},</if>",
        "<if test='scriptDesc != null'>#{scriptDesc,jdbcType=VARCHAR},</if>",
        "</trim>",
        "</script>"
    })
    int insertSelective(JesScript record);

    /**
     * Returns 0 when no script has the key.
     */
    @Delete("delete from JES_SCRIPT where SS_ID = #{ssId,jdbcType=VARCHAR} and FOR_WHAT = #{forWhat,jdbcType=VARCHAR} and RES_ID = #{resId,jdbcType=VARCHAR}")
    int deleteByPrimaryKey(JesScript key);

    /** 条件查询 SQL（f.列:操作 形式的条件） */
    class Provider {
        /**
         * The ${condition} marker after (1=1) is where makeSqlCondition puts its output. Results
         * are ordered by the full key.
         */
        public String getJesScriptByPage(Map<String, String> condition) {
            return JdbcUtil.makeSqlCondition(condition,
                    "select SS_ID, FOR_WHAT, RES_ID, SCRIPT_CONTENT, SCRIPT_DESC from JES_SCRIPT where (1=1) ${condition} order by SS_ID, FOR_WHAT, RES_ID");
        }

        public String getcountJesScript(Map<String, String> condition) {
            return JdbcUtil.makeSqlCondition(condition, "select count(*) from JES_SCRIPT where (1=1)");
        }
    }
}
