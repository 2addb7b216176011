/*
 * Persists socket server records in jes_socket_server, keyed by SERVER_NAME, through MyBatis
 * annotations, covering insert, lookup, full update and delete by name. Write methods return the
 * row count MyBatis reports as affected, so 0 from delete or update means no server had that name.
 */
package jes.ioc.dao.ext;

import jes.ext.entity.JesSocketServer;
import jes.ioc.daoX.ext.JesSocketServerMapperDAO;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface JesSocketServerMapper extends JesSocketServerMapperDAO{
    
    @Delete({
        "delete from jes_socket_server",
        "where SERVER_NAME = #{serverName,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String serverName);

    /**
     * Writes all fifteen columns. FREE_TIME and THREAD_COUNT are bound as DECIMAL, every other
     * column (SERVER_PORT included) as VARCHAR, and null fields are stored as NULL.
     */
    @Insert({
        "insert into jes_socket_server (SERVER_NAME, SERVER_HOST, ",
        "SERVER_PORT, CLUSTER_NAME, ",
        "RUN_STATUS, FREE_TIME, ",
        "THREAD_COUNT, SERVER_INFO, ",
        "CHANGE_TIME, CHANGE_USER, ",
        "COMMAND_ANALYSIS_SERVICE, V1, ",
        "V2, V3, PROTOCOL_CODEC_FACTORY)",
        "values (#{serverName,jdbcType=VARCHAR}, #{serverHost,jdbcType=VARCHAR}, ",
        "#{serverPort,jdbcType=VARCHAR}, #{clusterName,jdbcType=VARCHAR}, ",
        "#{runStatus,jdbcType=VARCHAR}, #{freeTime,jdbcType=DECIMAL}, ",
        "#{threadCount,jdbcType=DECIMAL}, #{serverInfo,jdbcType=VARCHAR}, ",
        "#{changeTime,jdbcType=VARCHAR}, #{changeUser,jdbcType=VARCHAR}, ",
        "#{commandAnalysisService,jdbcType=VARCHAR}, #{v1,jdbcType=VARCHAR}, ",
        "#{v2,jdbcType=VARCHAR}, #{v3,jdbcType=VARCHAR}, #{protocolCodecFactory,jdbcType=VARCHAR})"
    })
    int insert(JesSocketServer record);

    int insertSelective(JesSocketServer record);

    /**
     * Reads the same fifteen columns the insert writes and maps them with BaseResultMap. Returns
     * null when no row has that name.
     */
    @Select({
        "select",
        "SERVER_NAME, SERVER_HOST, SERVER_PORT, CLUSTER_NAME, RUN_STATUS, FREE_TIME, ",
        "THREAD_COUNT, SERVER_INFO, CHANGE_TIME, CHANGE_USER, COMMAND_ANALYSIS_SERVICE, ",
        "V1, V2, V3, PROTOCOL_CODEC_FACTORY",
        "from jes_socket_server",
        "where SERVER_NAME = #{serverName,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    JesSocketServer selectByPrimaryKey(String serverName);

    int updateByPrimaryKeySelective(JesSocketServer record);

    /**
     * Rewrites every column except SERVER_NAME. A caller that changes one field, such as
     * RUN_STATUS, must pass a record with all other fields loaded, or those columns become NULL.
     */
    @Update({
        "update jes_socket_server",
        "set SERVER_HOST = #{serverHost,jdbcType=VARCHAR},",
          "SERVER_PORT = #{serverPort,jdbcType=VARCHAR},",
          "CLUSTER_NAME = #{clusterName,jdbcType=VARCHAR},",
          "RUN_STATUS = #{runStatus,jdbcType=VARCHAR},",
          "FREE_TIME = #{freeTime,jdbcType=DECIMAL},",
          "THREAD_COUNT = #{threadCount,jdbcType=DECIMAL},",
          "SERVER_INFO = #{serverInfo,jdbcType=VARCHAR},",
          "CHANGE_TIME = #{changeTime,jdbcType=VARCHAR},",
          "CHANGE_USER = #{changeUser,jdbcType=VARCHAR},",
          "COMMAND_ANALYSIS_SERVICE = #{commandAnalysisService,jdbcType=VARCHAR},",
          "V1 = #{v1,jdbcType=VARCHAR},",
          "V2 = #{v2,jdbcType=VARCHAR},",
          "V3 = #{v3,jdbcType=VARCHAR},",
          "PROTOCOL_CODEC_FACTORY = #{protocolCodecFactory,jdbcType=VARCHAR}",
        "where SERVER_NAME = #{serverName,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(JesSocketServer record);

}
