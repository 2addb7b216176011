/*
 * Lists the distributed job locks in order of LOCK_TIME and removes them, either one job's lock by
 * DJOB_ID and SS_ID or all locks held under one server name.
 */
package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.DjobLock;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Select;

/**
 * JES_DJOB_LOCK 分布式作业锁，主键 (DJOB_ID, SS_ID)
 */
public interface DjobLockMapper {

    @Select("select DJOB_ID, SS_ID, DATA_DATE, RUNNING_PARAMS, SERVER_NAME, LOCK_TIME from JES_DJOB_LOCK order by LOCK_TIME")
    List<DjobLock> djobLockList();

    /**
     * Only DJOB_ID and SS_ID of the passed lock are used. Its date, params and server are ignored,
     * so the lock is removed whoever holds it.
     */
    @Delete("delete from JES_DJOB_LOCK where DJOB_ID = #{djobId,jdbcType=VARCHAR} and SS_ID = #{ssId,jdbcType=VARCHAR}")
    int deblocking(DjobLock lock);

    @Delete("delete from JES_DJOB_LOCK where SERVER_NAME = #{serverName,jdbcType=VARCHAR}")
    int deblockingByServerName(String serverName);
}
