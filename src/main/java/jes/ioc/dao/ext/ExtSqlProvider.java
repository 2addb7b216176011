/*
 * Builds SELECT statements as strings for MyBatis to run against user, role, subsystem, menu,
 * audit-log, password-history, billboard, message, cancelable-SQL, view-description and
 * socket-server tables. Most methods pass a base statement and the caller's conditionMap to
 * JdbcUtil.makeSqlCondition and return what it produces; the rest return fixed text. List and
 * count methods come in pairs that share the same FROM and WHERE, so a count covers the rows its
 * page draws from. The #{...} placeholders stay in the returned text for MyBatis to bind from the
 * method's parameter, so the billboard and message queries need a userId entry in the map.
 */
package jes.ioc.dao.ext;

import java.util.Map;

import jes.ext.entity.RoleMember;
import jes.utils.JdbcUtil;

/**
 * 扩展模块所用的SqlProvider
 */
public class ExtSqlProvider {

    /**
     * The left joins keep users who have no matching department or institution, and for them
     * depart_name and inst_name come back null.
     */
    public String queryUser(Map<String, String> conditionMap){
        // Bases that end in where (1=1) use the two-argument makeSqlCondition, while those without
        // a where of their own, such as querySub and the cancelable-SQL and socket-server queries,
        // pass false as a third argument.
        String source = "select t.*,t2.depart_name,t3.inst_name,t3.inst_smp_name from jes_user t left join jes_department t2 on t.depart_id=t2.depart_id left join jes_inst t3 on t.inst_id=t3.inst_id where (1=1)";
        return JdbcUtil.makeSqlCondition(conditionMap, source);
    }

    public String getCountByCondition(Map<String, String> conditionMap){
        String source = "select count(*) from jes_user t where (1=1)";
        return JdbcUtil.makeSqlCondition(conditionMap, source);
    }
    
    /**
     * Returns the same text whatever the argument holds, and MyBatis binds roleId and ssId from
     * the RoleMember properties of those names. ROLE_MEMBER is left joined to both jes_user and
     * jes_department, so a member that matches a user fills USER_CNAME and USER_ID, one that
     * matches a department fills DEPART_NAME, and the other side stays null.
     */
    public String getRoleRelations(RoleMember roleMember) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT R.ROLE_NAME,M.MEMBER_TYPE,U.USER_CNAME,U.USER_ID,D.DEPART_NAME,S.SS_NAME ");
        sb.append("FROM jes_auth_role R INNER JOIN jes_role_member M ON R.ROLE_ID=M.ROLE_ID AND R.SS_ID=M.SS_ID AND M.ROLE_ID=#{roleId,jdbcType=VARCHAR} ");
        sb.append(" AND R.SS_ID=#{ssId,jdbcType=VARCHAR} LEFT JOIN jes_user U ON M.ROLE_MEMBER= U.USER_ID ");
        sb.append("LEFT JOIN jes_department D ON M.ROLE_MEMBER= D.DEPART_ID  LEFT JOIN jes_sub_system S ON R.SS_ID=S.SS_ID");
        sb.append(" ORDER BY R.ROLE_ID");
        return sb.toString();
    }
    
    public String querySub(Map<String, String> conditionMap){
        String sql = "select * from jes_sub_system ";
        return JdbcUtil.makeSqlCondition(conditionMap, sql, false);       
        
    }
    
    public String countMenu(Map<String, String> conditionMap){
        String sql = "select count(*) from jes_menu_info t where (1=1)";
        return JdbcUtil.makeSqlCondition(conditionMap, sql);       
        
    }
    
    public String menuPage(Map<String, String> conditionMap){
        // The self-join on parent_id and ss_id gives each menu its parent's name as parentname,
        // and menus with no matching parent row get null there.
        String sql = "select t.*,b.menu_name parentname,ss.ss_name from jes_menu_info t left join jes_menu_info b on t.parent_id=b.menu_id and t.ss_id=b.ss_id left join jes_sub_system ss on t.ss_id=ss.ss_id where (1=1) ${condition} order by b.ss_id,b.menu_id";
        return JdbcUtil.makeSqlCondition(conditionMap, sql);       
    }
    
    public String selectAuditLogList(Map<String, String> conditionMap){
        String sql = "select * from jes_audit_log where (1=1)";
        return JdbcUtil.makeSqlCondition(conditionMap, sql);       
    }
    
    public String selectAuditLogCount(Map<String, String> conditionMap){
        String sql = "select count(*) from jes_audit_log where (1=1)";
        return JdbcUtil.makeSqlCondition(conditionMap, sql);       
    }
    
    //判断用户修改密码的记录是否存在
    public String selectPwdHisInDays(Map<String, String> conditionMap){
        
        // Binds expiryTime, userId and password from the map, so a non-empty result means the user
        // has a history row with that password and an expiry_time later than expiryTime.
        return "select * from jes_pwd_his t where t.expiry_time>#{expiryTime,jdbcType=VARCHAR}"
        + " and t.user_id=#{userId,jdbcType=VARCHAR} and t.password=#{password,jdbcType=VARCHAR} ";
    }
    
    public String billboardPage(Map<String, String> conditionMap){
        // The inner join keeps only bills whose author exists in jes_user. The left join to
        // jes_bill_target for the same userId leaves EXPIRED_FLAG null when that user has no
        // target row. Only bills published by userId come back, newest first.
        String sql = "select b.BILL_ID, b.BILL_BODY, b.BILL_TITLE, b.PUBLISH_TIME, u.USER_CNAME,bbt.EXPIRED_FLAG  from jes_billboard b inner join jes_user u on b.USER_ID = u.USER_ID left join jes_bill_target bbt on bbt.BILL_ID=b.bill_id and bbt.USER_ID = #{userId,jdbcType=VARCHAR} where b.USER_ID = #{userId,jdbcType=VARCHAR} ${condition} order by PUBLISH_TIME desc  ";
        return JdbcUtil.makeSqlCondition(conditionMap, sql);       
    }
    
    public String billboardPageCount(Map<String, String> conditionMap){
        String sql = "select count(*) from jes_billboard b inner join jes_user u on b.USER_ID = u.USER_ID left join jes_bill_target bbt on bbt.BILL_ID=b.bill_id and bbt.USER_ID = #{userId,jdbcType=VARCHAR} where b.USER_ID = #{userId,jdbcType=VARCHAR} ${condition}";
        return JdbcUtil.makeSqlCondition(conditionMap, sql);       
    }
    
    public String messagedPage(Map<String, String> conditionMap){
        String sql = "SELECT MM.MSG_BODY, MM.FROM_USER,MM.USER_CNAME,MM.TO_USER,MM.USER_CNAME,MM.USER_CCNAME,MM.SEND_TIME ";
        sql += " FROM(";
        // The inner query joins jes_user twice, once for the sender's name and once, as
        // USER_CCNAME, for the receiver's, and keeps messages the user sent or received. The outer
        // query wraps it so its where clause sees those aliased columns.
        sql += " SELECT M.MSG_BODY,M.FROM_USER,U.USER_CNAME,M.TO_USER,UU.USER_CNAME AS USER_CCNAME,M.BASE_MSG_ID,M.SEND_TIME  FROM jes_message M JOIN jes_user U ON M.FROM_USER = U.USER_ID JOIN jes_user UU ON UU.USER_ID=M.TO_USER WHERE M.FROM_USER=#{userId,jdbcType=VARCHAR} or m.to_user=#{userId,jdbcType=VARCHAR}";
        sql += ") mm where (1=1) ${condition}  ORDER BY MM.BASE_MSG_ID";
        
        return JdbcUtil.makeSqlCondition(conditionMap, sql);       
    }
    
    public String messagedPageCount(Map<String, String> conditionMap){
        String sql = "SELECT count(*) ";
        sql += " FROM(";
        // Reuses the inner query of messagedPage, so the count covers the same messages.
        sql += " SELECT M.MSG_BODY,M.FROM_USER,U.USER_CNAME,M.TO_USER,UU.USER_CNAME AS USER_CCNAME,M.BASE_MSG_ID,M.SEND_TIME  FROM jes_message M JOIN jes_user U ON M.FROM_USER = U.USER_ID JOIN jes_user UU ON UU.USER_ID=M.TO_USER WHERE M.FROM_USER=#{userId,jdbcType=VARCHAR} or m.to_user=#{userId,jdbcType=VARCHAR}";
        sql += ") mm where (1=1) ${condition}  ORDER BY MM.BASE_MSG_ID";
        
        return JdbcUtil.makeSqlCondition(conditionMap, sql);       
    }
    
    public String getCancelableSqlData(Map<String, String> conditionMap) {
        // Here ${condition} sits right after the table name, since this base has no where of its
        // own.
        String sql = "select TID,SS_KEY,EXE_SQL,SQL_DESC,SS_ID,CREATE_TIME,CREATE_USER,START_TIME,END_TIME,HANDLER_HEART,EXEC_STATE,ERROR_MSG,SERVER_NAME,V1,v2,v3" 
                       + " from jes_cancelable_sql ${condition} order by CREATE_TIME desc";
        
        return JdbcUtil.makeSqlCondition(conditionMap, sql,false); 
    }
    
    public String getCancelableSqlCount(Map<String, String> conditionMap) {
        String sql = "select count(1) from jes_cancelable_sql ${condition} ";
        return JdbcUtil.makeSqlCondition(conditionMap, sql,false); 
    }
    
    public String getExpendVMessage(Map<String, String> conditionMap) {
        String sql = "select SS_ID, TABLE_ID, COLUMN_ID, DEPICT from jes_v_desc where (1=1) ${condition} order by SS_ID,TABLE_ID";
        return JdbcUtil.makeSqlCondition(conditionMap, sql); 
    }

    public String getExpendVMessageCount(Map<String, String> conditionMap) {
        String sql = "select count(*) from jes_v_desc where (1=1) ${condition} order by SS_ID,TABLE_ID";
        return JdbcUtil.makeSqlCondition(conditionMap, sql); 
    }
    
    
    public String getSocketServerList(Map<String, String> conditionMap) {
        String sql = "select SERVER_NAME, SERVER_HOST, SERVER_PORT, CLUSTER_NAME, RUN_STATUS, FREE_TIME, THREAD_COUNT, SERVER_INFO, CHANGE_TIME, CHANGE_USER,COMMAND_ANALYSIS_SERVICE,PROTOCOL_CODEC_FACTORY,V1,V2,V3" 
                       + " from jes_socket_server ${condition} order by CHANGE_TIME desc";
        
        return JdbcUtil.makeSqlCondition(conditionMap, sql,false); 
    }
    
    public String getSocketServerCount(Map<String, String> conditionMap) {
        String sql = "select count(*) from jes_socket_server ${condition}";
        return JdbcUtil.makeSqlCondition(conditionMap, sql,false); 
    }
    
}
