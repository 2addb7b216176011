/*
 * Reads and appends rows of the online log JES_ONLINE_LOG; reads are filtered by thread and/or
 * user and ordered by LOG_SEQ.
 */
package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.OnlineLog;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;

/**
 * JES_ONLINE_LOG 在线日志
 */
public interface OnlineLogMapper {

    /**
     * <where> drops the leading "and" when threadId is null. When both filters are null it emits
     * no WHERE at all, and the whole table is returned.
     */
    @Select({
        "<script>",
        "select LOG_SEQ, THREAD_ID, USER_ID, LOG_TIME, LOG_LEVEL, LOG_MSG from JES_ONLINE_LOG",
        "<where>",
        "<if test='threadId != null'>THREAD_ID = #{threadId,jdbcType=VARCHAR}</if>",
        "<if test='userId != null'>and USER_ID = #{userId,jdbcType=VARCHAR}</if>",
        "</where>",
        "order by LOG_SEQ",
        "</script>"
    })
    List<OnlineLog> selectOnlineLogList(OnlineLog record);

    /** 写一行日志 */
    @Insert({
        "insert into JES_ONLINE_LOG (THREAD_ID, USER_ID, LOG_TIME, LOG_LEVEL, LOG_MSG)",
        "values (#{threadId,jdbcType=VARCHAR}, #{userId,jdbcType=VARCHAR}, #{logTime,jdbcType=VARCHAR},",
        "#{logLevel,jdbcType=VARCHAR}, #{logMsg,jdbcType=VARCHAR})"
    })
    int insert(OnlineLog record);
}
