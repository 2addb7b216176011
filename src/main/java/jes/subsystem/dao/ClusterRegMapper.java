/*
 * MyBatis mapper for JES_CLUSTER_REG, the table of cluster nodes keyed by HOST plus STORE_PATH.
 * Besides plain reads, inserts, updates and deletes, it supports changing the master.
 * updateMasterToUUID renames each row named master to the given value, and
 * updateServernameToMaster names one node master. Run in that order, they leave the chosen node as
 * the only row named master. insert and updateHeartbeat serve node registration and heartbeats.
 */
package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import jes.pub.entity.ClusterNode;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * JES_CLUSTER_REG 集群节点注册表，主键 (HOST, STORE_PATH)
 */
public interface ClusterRegMapper {

    /** 列 HEART_TIME 对应属性 haertTime */
    String SELECT = "select HOST, STORE_PATH, SERVER_NAME, PORT, WEB_APP_NAME, RUN_MODE, STATUS, INNER_IP, OUTTER_IP,"
            + " HEART_TIME HAERT_TIME, CHANGE_TIME, CHANGE_USER from JES_CLUSTER_REG";

    /**
     * Shares its column list with selectByPrimaryKey through SELECT, so a new column is added to
     * that constant once.
     */
    @Select(SELECT + " order by SERVER_NAME")
    List<ClusterNode> getAll();

    /**
     * Renames every row named master, not just one, and returns how many rows changed.
     */
    @Update("update JES_CLUSTER_REG set SERVER_NAME = #{uuid,jdbcType=VARCHAR} where SERVER_NAME = 'master'")
    int updateMasterToUUID(String uuid);

    /**
     * Uses only host and storePath from the node and ignores its other properties.
     */
    @Update("update JES_CLUSTER_REG set SERVER_NAME = 'master' where HOST = #{host,jdbcType=VARCHAR} and STORE_PATH = #{storePath,jdbcType=VARCHAR}")
    int updateServernameToMaster(ClusterNode node);

    /**
     * Writes only the non-null properties, so at least one must be non-null or the SET clause is
     * empty. Unlike updateByPrimaryKey, it cannot clear a column.
     */
    @Update({
        "<script>",
        "update JES_CLUSTER_REG",
        "<set>",
        "<if test='serverName != null'>SERVER_NAME = #{serverName,jdbcType=VARCHAR},</if>",
        "<if test='port != null'>PORT = #{port,jdbcType=VARCHAR},</if>",
        "<if test='webAppName != null'>WEB_APP_NAME = #{webAppName,jdbcType=VARCHAR},</if>",
        "<if test='runMode != null'>RUN_MODE = #{runMode,jdbcType=VARCHAR},</if>",
        "<if test='status != null'>STATUS = #{status,jdbcType=VARCHAR},</if>",
        "<if test='innerIp != null'>INNER_IP = #{innerIp,jdbcType=VARCHAR},</if>",
        "<if test='outterIp != null'>OUTTER_IP = #{outterIp,jdbcType=VARCHAR},</if>",
        "<if test='haertTime != null'>HEART_TIME = #{haertTime,jdbcType=VARCHAR},</if>",
        "<if test='changeTime != null'>CHANGE_TIME = #{changeTime,jdbcType=VARCHAR},</if>",
        "<if test='changeUser != null'>CHANGE_USER = #{changeUser,jdbcType=VARCHAR},</if>",
        "</set>",
        "where HOST = #{host,jdbcType=VARCHAR} and STORE_PATH = #{storePath,jdbcType=VARCHAR}",
        "</script>"
    })
    int updateByPrimaryKeySelective(ClusterNode node);

    /**
     * Reads only host and storePath from the key and returns null when no row matches.
     */
    @Select(SELECT + " where HOST = #{host,jdbcType=VARCHAR} and STORE_PATH = #{storePath,jdbcType=VARCHAR}")
    ClusterNode selectByPrimaryKey(ClusterNode key);

    /**
     * Returns 1 when the row existed and 0 otherwise, because HOST plus STORE_PATH is the key.
     */
    @Delete("delete from JES_CLUSTER_REG where HOST = #{host,jdbcType=VARCHAR} and STORE_PATH = #{storePath,jdbcType=VARCHAR}")
    int deleteByPrimaryKey(ClusterNode key);

    /**
     * Writes every non-key column, so a null property sets its column to NULL.
     */
    @Update({
        "update JES_CLUSTER_REG set SERVER_NAME = #{serverName,jdbcType=VARCHAR}, PORT = #{port,jdbcType=VARCHAR},",
        "WEB_APP_NAME = #{webAppName,jdbcType=VARCHAR}, RUN_MODE = #{runMode,jdbcType=VARCHAR}, STATUS = #{status,jdbcType=VARCHAR},",
        "INNER_IP = #{innerIp,jdbcType=VARCHAR}, OUTTER_IP = #{outterIp,jdbcType=VARCHAR}, HEART_TIME = #{haertTime,jdbcType=VARCHAR},",
        "CHANGE_TIME = #{changeTime,jdbcType=VARCHAR}, CHANGE_USER = #{changeUser,jdbcType=VARCHAR}",
        "where HOST = #{host,jdbcType=VARCHAR} and STORE_PATH = #{storePath,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(ClusterNode node);

    /** 清理无主控服务的垃圾数据：非运行且非 master 的节点 */
    @Delete("delete from JES_CLUSTER_REG where (STATUS is null or STATUS <> 'RUNNING') and (SERVER_NAME is null or SERVER_NAME <> 'master')")
    int deleteConnectServer();

    /**
     * Each row comes back as a one-entry map keyed by the column label; the case of that label
     * depends on the database driver.
     */
    @Select("select SERVER_NAME from JES_CLUSTER_REG order by SERVER_NAME")
    List<Map<String, String>> getServerNameList();

    /** ClusterService 注册本节点 */
    @Insert({
        "insert into JES_CLUSTER_REG (HOST, STORE_PATH, SERVER_NAME, PORT, WEB_APP_NAME, RUN_MODE, STATUS,",
        "INNER_IP, OUTTER_IP, HEART_TIME, CHANGE_TIME, CHANGE_USER)",
        "values (#{host,jdbcType=VARCHAR}, #{storePath,jdbcType=VARCHAR}, #{serverName,jdbcType=VARCHAR},",
        "#{port,jdbcType=VARCHAR}, #{webAppName,jdbcType=VARCHAR}, #{runMode,jdbcType=VARCHAR}, #{status,jdbcType=VARCHAR},",
        "#{innerIp,jdbcType=VARCHAR}, #{outterIp,jdbcType=VARCHAR}, #{haertTime,jdbcType=VARCHAR},",
        "#{changeTime,jdbcType=VARCHAR}, #{changeUser,jdbcType=VARCHAR})"
    })
    int insert(ClusterNode node);

    /** ClusterService 心跳：按主键更新 STATUS 与 HEART_TIME */
    @Update("update JES_CLUSTER_REG set STATUS = #{status,jdbcType=VARCHAR}, HEART_TIME = #{haertTime,jdbcType=VARCHAR} where HOST = #{host,jdbcType=VARCHAR} and STORE_PATH = #{storePath,jdbcType=VARCHAR}")
    int updateHeartbeat(ClusterNode node);
}
