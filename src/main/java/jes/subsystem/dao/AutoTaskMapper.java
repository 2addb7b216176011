/*
 * MyBatis annotation mapper for JES_AUTO_TASK rows mapped to AutoTask. It can list every task
 * ordered by TASK_ID, fetch one task by id, update a task partially, and insert a task. The two
 * selects name the same column list, so a new column has to be added to both selects, to the
 * update and to the insert.
 */
package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.AutoTask;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * JES_AUTO_TASK 自动任务，主键 TASK_ID
 */
public interface AutoTaskMapper {

    /**
     * Ordered by TASK_ID so the list comes back in the same order on each call.
     */
    @Select({
        "select TASK_ID, TASK_NAME, TASK_DESC, TASK_TYPE, TASK_RUNNER, TASK_CONFIG, TASK_INSTANCE, ENABLE_FLAG,",
        "SERVER_NAME, RUN_LOCK from JES_AUTO_TASK order by TASK_ID"
    })
    List<AutoTask> getAutoTaskList();

    /**
     * Returns null when no row has this id.
     */
    @Select({
        "select TASK_ID, TASK_NAME, TASK_DESC, TASK_TYPE, TASK_RUNNER, TASK_CONFIG, TASK_INSTANCE, ENABLE_FLAG,",
        "SERVER_NAME, RUN_LOCK from JES_AUTO_TASK where TASK_ID = #{taskId,jdbcType=VARCHAR}"
    })
    AutoTask selectByPrimaryKey(String taskId);

    /**
     * Writes only the non-null properties, so it cannot set a column to NULL; the set tag drops
     * the trailing comma. When every optional property is null, set emits nothing and the database
     * rejects the statement. The method returns the number of rows updated, which is 0 for an
     * unknown id.
     */
    @Update({
        "<script>",
        "update JES_AUTO_TASK",
        "<set>",
        "<if test='taskName != null'>TASK_NAME = #{taskName,jdbcType=VARCHAR},</if>",
        "<if test='taskDesc != null'>TASK_DESC = #{taskDesc,jdbcType=VARCHAR},</if>",
        "<if test='taskType != null'>TASK_TYPE = #{taskType,jdbcType=VARCHAR},</if>",
        "<if test='taskRunner != null'>TASK_RUNNER = #{taskRunner,jdbcType=VARCHAR},</if>",
        "<if test='taskConfig != null'>TASK_CONFIG = #{taskConfig,jdbcType=VARCHAR},</if>",
        "<if test='taskInstance != null'>TASK_INSTANCE = #{taskInstance,jdbcType=VARCHAR},</if>",
        "<if test='enableFlag != null'>ENABLE_FLAG = #{enableFlag,jdbcType=VARCHAR},</if>",
        "<if test='serverName != null'>SERVER_NAME = #{serverName,jdbcType=VARCHAR},</if>",
        "<if test='runLock != null'>RUN_LOCK = #{runLock,jdbcType=VARCHAR},</if>",
        "</set>",
        "where TASK_ID = #{taskId,jdbcType=VARCHAR}",
        "</script>"
    })
    int updateAutoTask(AutoTask task);

    /**
     * Writes every column, nulls included; a TASK_ID that already exists fails on the primary key.
     */
    @Insert({
        "insert into JES_AUTO_TASK (TASK_ID, TASK_NAME, TASK_DESC, TASK_TYPE, TASK_RUNNER, TASK_CONFIG, TASK_INSTANCE,",
        "ENABLE_FLAG, SERVER_NAME, RUN_LOCK)",
        "values (#{taskId,jdbcType=VARCHAR}, #{taskName,jdbcType=VARCHAR}, #{taskDesc,jdbcType=VARCHAR},",
        "#{taskType,jdbcType=VARCHAR}, #{taskRunner,jdbcType=VARCHAR}, #{taskConfig,jdbcType=VARCHAR},",
        "#{taskInstance,jdbcType=VARCHAR}, #{enableFlag,jdbcType=VARCHAR}, #{serverName,jdbcType=VARCHAR},",
        "#{runLock,jdbcType=VARCHAR})"
    })
    int addAutoTask(AutoTask task);
}
