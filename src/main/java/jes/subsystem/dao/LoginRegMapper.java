/*
 * Queries online users and deletes their login registrations. The two query families share left
 * joins from JES_USER (alias u) to JES_INST and JES_DEPARTMENT. One family starts from
 * JES_LOGIN_REG rows; the other starts from JES_USER and restricts it by a loginIds fragment that
 * the caller builds. Both get their SQL from the nested Provider through
 * JdbcUtil.makeSqlCondition, are paged by RowBounds and have a matching count statement. User
 * search and deletion by one LOGIN_ID or by a comma list are plain statements.
 */
package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import jes.utils.JdbcUtil;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * JES_LOGIN_REG 登录注册表（主键 LOGIN_ID）及在线用户查询；JES_USER 的别名固定为 u
 */
public interface LoginRegMapper {

    /**
     * Returns one row per login record, newest LOGIN_TIME first. Institution and department names
     * are null where the user has none, because those tables are left-joined.
     */
    @SelectProvider(type = Provider.class, method = "getOnlineUser")
    List<Map<String, String>> getOnlineUser(RowBounds rb, Map<String, String> mp);

    @SelectProvider(type = Provider.class, method = "getOnlineUserCount")
    int getOnlineUserCount(Map<String, String> mp);

    /** likeText 由调用方带上 % */
    @Select("select USER_ID, USER_CNAME from JES_USER where USER_ID like #{likeText,jdbcType=VARCHAR} or USER_CNAME like #{likeText,jdbcType=VARCHAR} order by USER_ID")
    List<Map<String, String>> searchUsers(String likeText);

    /**
     * Returns 0 if the LOGIN_ID is not registered.
     */
    @Delete("delete from JES_LOGIN_REG where LOGIN_ID = #{loginId,jdbcType=VARCHAR}")
    int deleteByPrimaryKey(String loginId);

    /** ids 为逗号分隔的 LOGIN_ID */
    @Delete("delete from JES_LOGIN_REG where FIND_IN_SET(LOGIN_ID, #{ids,jdbcType=VARCHAR}) > 0")
    int deleteByIds(String ids);

    /** mp 中的 loginIds 为调用方拼好的条件片段 */
    @SelectProvider(type = Provider.class, method = "getOnlineUserNative")
    List<Map<String, String>> getOnlineUserNative(RowBounds rb, Map<String, String> mp);

    /**
     * Shares NATIVE_FROM, including its ${loginIds} marker, with the user-based list query.
     */
    @SelectProvider(type = Provider.class, method = "getOnlineUserNativeCount")
    int getOnlineUserNativeCount(Map<String, String> mp);

    /**
     * Uses the same provider method as getOnlineUserNative, so both methods run identical SQL and
     * differ only in name.
     */
    @SelectProvider(type = Provider.class, method = "getOnlineUserNative")
    List<Map<String, String>> getOnlineUserNativeQuery(RowBounds rb, Map<String, String> mp);

    /** 条件查询 SQL（f.列:操作 形式的条件） */
    class Provider {
        /**
         * The inner join keeps only login rows whose USER_ID exists in JES_USER. A user with two
         * login rows yields two rows.
         */
        private static final String DB_FROM = " from JES_LOGIN_REG r join JES_USER u on u.USER_ID = r.USER_ID"
                + " left join JES_INST i on i.INST_ID = u.INST_ID left join JES_DEPARTMENT d on d.DEPART_ID = u.DEPART_ID"
                + " where (1=1) ${condition}";
        /**
         * ${loginIds} follows WHERE directly, so the fragment in the map must be a complete
         * boolean expression on its own.
         */
        private static final String NATIVE_FROM = " from JES_USER u left join JES_INST i on i.INST_ID = u.INST_ID"
                + " left join JES_DEPARTMENT d on d.DEPART_ID = u.DEPART_ID where ${loginIds} ${condition}";

        public String getOnlineUser(Map<String, String> mp) {
            return JdbcUtil.makeSqlCondition(mp, "select r.LOGIN_ID, r.USER_ID, u.USER_CNAME, r.LOGIN_IP, r.LOGIN_TIME,"
                    + " u.INST_ID, i.INST_NAME, u.DEPART_ID, d.DEPART_NAME" + DB_FROM + " order by r.LOGIN_TIME desc");
        }

        /**
         * Counts joined login rows rather than distinct users, so a user logged in twice counts
         * twice.
         */
        public String getOnlineUserCount(Map<String, String> mp) {
            return JdbcUtil.makeSqlCondition(mp, "select count(*)" + DB_FROM);
        }

        /**
         * Lists users rather than logins, so no login time or IP is returned. Rows are ordered by
         * USER_ID.
         */
        public String getOnlineUserNative(Map<String, String> mp) {
            return JdbcUtil.makeSqlCondition(mp, "select u.USER_ID, u.USER_CNAME, u.INST_ID, i.INST_NAME, u.DEPART_ID,"
                    + " d.DEPART_NAME" + NATIVE_FROM + " order by u.USER_ID");
        }

        public String getOnlineUserNativeCount(Map<String, String> mp) {
            return JdbcUtil.makeSqlCondition(mp, "select count(*)" + NATIVE_FROM);
        }
    }
}
