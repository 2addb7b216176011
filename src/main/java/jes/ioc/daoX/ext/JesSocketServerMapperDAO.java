/*
 * Reads jes_socket_server rows in two ways: a paged, filtered list and count whose SQL
 * ExtSqlProvider builds from a map, and two fixed status queries for one cluster.
 */
package jes.ioc.daoX.ext;

import java.util.List;
import java.util.Map;

import jes.ext.entity.JesSocketServer;
import jes.ioc.dao.ext.ExtSqlProvider;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface JesSocketServerMapperDAO {
    /**
     * MyBatis applies the RowBounds while reading rows, so the map is the only SQL parameter
     * passed on.
     */
    @SelectProvider(type = ExtSqlProvider.class, method = "getSocketServerList")
    @ResultMap("BaseResultMap")
    List<JesSocketServer> getSocketServerList(RowBounds rowBounds, Map<String, String> map);

    @SelectProvider(type = ExtSqlProvider.class, method = "getSocketServerCount")
    int getSocketServerCount(RowBounds rowBounds, Map<String, String> map);
    
    /**
     * Returns rows in the named cluster whose status is RUNNING, STOPPING or WAIT_RUNNING, leaving
     * out all other statuses.
     */
    @ResultMap("BaseResultMap")
    @Select("select * from jes_socket_server where CLUSTER_NAME=#{clusterName,jdbcType=VARCHAR} and RUN_STATUS in ('RUNNING','STOPPING','WAIT_RUNNING')")
    List<JesSocketServer> getSocketByClusterNode(@Param("clusterName") String clusterName);

    /**
     * Uses the same filter minus RUNNING, so a running server appears in getSocketByClusterNode
     * but not here.
     */
    @ResultMap("BaseResultMap")
    @Select("select * from jes_socket_server where CLUSTER_NAME=#{clusterName,jdbcType=VARCHAR} and RUN_STATUS in ('WAIT_RUNNING','STOPPING')")
    List<JesSocketServer> getNeedDisposeSocket(@Param("clusterName") String clusterName);
}
