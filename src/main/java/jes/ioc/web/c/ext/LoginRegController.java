/*
 * Manages online users, reading them from one of two sources chosen by the BSYS_LOGIN_INDB
 * setting. When it is Y, listing, counting and forcing users offline use LoginRegService against
 * the database. Otherwise the session ids come from LoginService's in-memory set, and user details
 * are joined in from the database by building an SQL user_id filter. The class also serves the
 * page script, a department list, an institution tree scoped to the caller, and user search.
 */
package jes.ioc.web.c.ext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jes.ioc.s.ext.LoginRegService;
import jes.pub.entity.User;
import jes.pub.model.TreeModel;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.InstTreeService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.LoginService;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 该控制器用于管理当前的在线用户。
 */
@Controller
public class LoginRegController {

    @Autowired
    private LoginRegService loginRegService;
    @Autowired
    private InstTreeService instTreeService;

    /**
     * 在线用户管理
     *
     * @param mm {@link org.springframework.ui.ModelMap}
     * @return 在线用户管理页面
     */
    @RequestMapping(value = "userOnline.do", params = "f=BSYS.0408")
    public String onlineManager(ModelMap mm) {
        mm.put("", "");
        // The page is a Velocity-merged script rendered through the generic "nojsp" view.
        mm.put("content", TextTemplateUtil.mergingByClassPath("vm/ext/loginReg.js", mm));
        return "nojsp";
    }

    @ResponseBody
    @RequestMapping(value = "getOnlineUser.ajax", params = "f=BSYS.0408.getOnlineUser")
    public HashMap<String, Object> getOnlineUser(@RequestParam("start") int start, @RequestParam("limit") int limit, @RequestParam Map<String, String> mp) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        // 是否拿到数据库中取？
        List<Map<String, String>> loginRegs = null;
        int loginRegCount = -1;
        // The setting defaults to "N", so in-memory sessions are used unless it is configured
        // otherwise.
        if (StringUtil.isY(JesConfig.getConfigValue("BSYS_LOGIN_INDB", "N"))) {
            loginRegs = loginRegService.getOnlineUser(start, limit, mp);
            loginRegCount = loginRegService.getOnlineUserCount(mp);
            result.put("loginRegs", loginRegs);
        } else {
            // In memory mode the rows are session-expanded records from getListLoginByLoginId,
            // while the total comes from a separate native count.
            result.put("loginRegs", getListLoginByLoginId(start, limit, mp));
            loginRegCount = loginRegService.getOnlineUserNativeCount(mp);
        }
        result.put("loginRegCount", loginRegCount);
        return result;
    }

    @RequestMapping(value = "listDepart.ajax", params = "f=BSYS.0408.listDepart")
    @ResponseBody
    public HashMap<String, Object> listDepart() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Returns every department row with no filtering or paging.
        map.put("listDepart", JdbcSupportDAO.getJdbcTemplate().queryForList("select DEPART_ID, DEPART_NAME from jes_department"));
        return map;
    }

    /**
     * 机构树
     *
     * @return {@link TreeModel}
     */
    @RequestMapping(value = "getInstsTree.ajax", params = "f=BSYS.0408.getInstsTree")
    @ResponseBody
    public TreeModel allTree() {
        User user = LoginManager.getLogin().getUser();
        // Users who are neither headquarter nor real admin only see the subtree under their own
        // institution.
        if (!user.isHeadquarter() && !user.isRealAdmin()) {
            return instTreeService.makeLowerInstTree(user.getInstId());
        } else {
            return instTreeService.makeInstTree();
        }
    }

    @ResponseBody
    @RequestMapping(value = "searchUsers.ajax", params = "f=BSYS.0408.searchUsers")
    public List<Map<String, String>> searchUsers(@RequestParam("query") String query) {
        if (StringUtil.isBlank(query)) {
            // A blank query returns null, so the response body is empty rather than a search over
            // all users.
            return null;
        }
        return loginRegService.searchUsers(query);
    }

    @ResponseBody
    @RequestMapping(value = "offline.ajax", params = "f=BSYS.0408.offline")
    public String offLine(@RequestParam("loginId") String loginId) {
        int result = 0;
        if (StringUtil.isY(JesConfig.getConfigValue("BSYS_LOGIN_INDB", "N"))) {// 删除数据库的在线用户
            result = loginRegService.offLine(loginId);
        } else {
            // Removing from memory has no result to check, so this branch always reports success.
            LoginService.removeLoginId(loginId);// 删除内存中的在线用户
            result = 1;
        }
        return StringUtil.jsonFromObject(result > 0);
    }

    @ResponseBody
    @RequestMapping(value = "offlineMult.ajax", params = "f=BSYS.0408.offlineMult")
    public String offlineMult(@RequestParam("loginIds") String loginIds) {
        int result = 0;
        if (StringUtil.isY(JesConfig.getConfigValue("BSYS_LOGIN_INDB", "N"))) {
            // Database removals are summed over the comma-separated ids. The reply is "success" if
            // at least one login was removed.
            for (String loginId : loginIds.split(",")) {
                result += loginRegService.offLine(loginId);
            }
        } else {
            for (String loginId : loginIds.split(",")) {
                LoginService.removeLoginId(loginId);
            }
            result = 1;
        }
        return StringUtil.jsonFromObject(result > 0 ? "success" : "failure");
    }

    /**
     * 根据在线用户的登录id查询相关信息
     *
     * @param start
     * @param limit
     * @param mp
     * @return Put into a list of the logged users
     */
    public List<Object> getListLoginByLoginId(int start, int limit, Map<String, String> mp) {
        HashSet<String> logins = LoginService.getAllLoginId();
        // Each IN list opens with an empty literal. Every id can then be appended with a leading
        // comma, and the list is never empty when nobody is online, giving "(u.user_id in (''))".
        String loginIds = "(u.user_id in (''";
        //拼装一个超长的in字符，每满990个时，再次new
        StringBuffer bf = new StringBuffer();
        int count = 0;
        for (Iterator<String> it = logins.iterator(); it.hasNext(); ) {
            count++;
            // Lists are closed and a new " or u.user_id in (" started when count reaches 990. The
            // first list holds 989 ids and each later one 990, so every list stays below 1000
            // entries. With 1980 logins the lists hold 989, 990 and 1 ids.
            if (count == 990) {
                bf.append(loginIds + ") ");
                loginIds = " or u.user_id in (''";
                count = 0;
            }
            loginIds += ",'" + Login.parseUserIdByLoginId(it.next()) + "'";
        }
        bf.append(loginIds);
        // One paren closes the last IN list and the other closes the outer group opened in the
        // first fragment.
        bf.append("))");
        mp.put("loginIds", bf.toString());
        List<Map<String, String>> loginRegs = loginRegService.getOnlineUserNative(start, limit, mp);
        //处理数据，直译成登陆用户
        HashMap<String, Map<String, String>> loginRegMap = new HashMap<String, Map<String, String>>();
        for (Map<String, String> map : loginRegs) {
            // Rows are keyed by USER_ID so each session can find its user's details.
            loginRegMap.put(map.get("USER_ID"), map);
        }
        return getLoginReg(logins, loginRegMap);
    }

    /**
     * Walks the sessions, not the user rows. A user logged in twice yields two records with the
     * same details but their own LOGIN_ID, IP and time. Sessions whose user has no fetched row are
     * dropped.
     */
    private List<Object> getLoginReg(HashSet<String> logins, HashMap<String, Map<String, String>> loginRegMap) {
        List<Object> loginRegResult = new ArrayList<Object>();
        for (Iterator<String> it = logins.iterator(); it.hasNext(); ) {
            String loginId = it.next();
            String[] login = Login.parseLoginId(loginId);// [userId, ip, loginTime]
            Map<String, String> userinfo = loginRegMap.get(login[0]);
            if (userinfo != null) {
                // Each session gets its own copy, so sessions of the same user don't overwrite
                // each other's login fields in the shared row.
                Map<String, String> userinfoNew = new HashMap<String, String>();
                userinfoNew.putAll(userinfo);
                userinfoNew.put("LOGIN_ID", loginId);
                // The third part of the login id is parsed as epoch milliseconds and formatted as
                // a date-time string.
                userinfoNew.put("LOGIN_TIME", DateUtil.formatDateTime(new Date(Long.parseLong(login[2])), "yyyy-MM-dd HH:mm:ss"));
                userinfoNew.put("LOGIN_IP", login[1]);
                loginRegResult.add(userinfoNew);
            }
        }
        return loginRegResult;
    }

}
