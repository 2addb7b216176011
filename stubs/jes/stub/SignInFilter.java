/*
 * Stand-in for the platform's sign-in (login page, password check and session handling), which this module
 * does not contain. It signs in the user named by request parameter "signInAs" (default "admin") from jes_user
 * without checking any password.
 */
package jes.stub;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;
import javax.sql.DataSource;

import jes.pub.entity.User;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.LoginService;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 登录替身：会话中没有 Login 时按 signInAs 登录，并把 Login 绑定到本次请求的线程；会话结束时注销登录 id。
 */
public class SignInFilter implements Filter, HttpSessionListener {

    private static final Logger logger = Logger.getLogger(SignInFilter.class);

    private static final String SESSION_KEY = "jes.login";

    /** Jetty 9.4 implements Servlet 3.1, whose Filter and HttpSessionListener have no default methods. */
    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void sessionCreated(HttpSessionEvent se) {
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        String path = request.getRequestURI().substring(request.getContextPath().length());
        if ("/testClusterStatus.html".equals(path) || path.startsWith("/js/")) {
            chain.doFilter(req, res);
            return;
        }
        HttpSession session = request.getSession();
        Login login = (Login) session.getAttribute(SESSION_KEY);
        if (login == null) {
            String userId = request.getParameter("signInAs");
            if (StringUtil.isBlank(userId)) {
                userId = "admin";
            }
            login = signIn(request, userId);
            if (login == null) {
                ((HttpServletResponse) res).sendError(HttpServletResponse.SC_FORBIDDEN, "unknown user");
                return;
            }
            session.setAttribute(SESSION_KEY, login);
        }
        // Clearing the login in finally keeps a pooled request thread from carrying this user into
        // the next request, even when the chain throws.
        LoginManager.setLogin(login);
        try {
            chain.doFilter(req, res);
        } finally {
            LoginManager.setLogin(null);
        }
    }

    private Login signIn(HttpServletRequest request, String userId) {
        JdbcTemplate jdbc = jdbc(request.getServletContext());
        List<User> users = jdbc.query(
                "SELECT USER_ID, INST_ID FROM JES_USER WHERE USER_ID = ?",
                new BeanPropertyRowMapper<User>(User.class), userId);
        if (users.isEmpty()) {
            return null;
        }
        User user = users.get(0);
        List<String> parents = jdbc.queryForList("SELECT PARENT_INST_ID FROM JES_INST WHERE INST_ID = ?",
                String.class, user.getInstId());
        // Headquarters means the user's institution row exists and has a blank parent; an
        // institution id with no row gives false.
        user.setHeadquarter(!parents.isEmpty() && StringUtil.isBlank(parents.get(0)));
        user.setTechAdminSsIds(new HashSet<String>(jdbc.queryForList(
                "SELECT SS_ID FROM JES_SS_ADMIN WHERE USER_ID = ? AND TECH_ADMIN = ?", String.class, user.getUserId(), "Y")));

        long now = System.currentTimeMillis();
        String ip = request.getRemoteAddr();
        // The id joins user, remote IP and sign-in millis, so the same user signing in twice from
        // one address gets two ids unless the millis match.
        String loginId = user.getUserId() + "|" + ip + "|" + now;
        LoginService.addLoginId(loginId);
        if (StringUtil.isY(JesConfig.getConfigValue("BSYS_LOGIN_INDB", "N"))) {
            jdbc.update("INSERT INTO JES_LOGIN_REG (LOGIN_ID, USER_ID, LOGIN_IP, LOGIN_TIME) VALUES (?, ?, ?, ?)",
                    loginId, user.getUserId(), ip, DateUtil.formatDateTime(new Date(now), "yyyy-MM-dd HH:mm:ss"));
        }
        logger.info("登录:" + loginId);
        return new Login(user, loginId);
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent se) {
        Login login = (Login) se.getSession().getAttribute(SESSION_KEY);
        if (login == null) {
            return;
        }
        LoginService.removeLoginId(login.getLoginId());
        if (StringUtil.isY(JesConfig.getConfigValue("BSYS_LOGIN_INDB", "N"))) {
            jdbc(se.getSession().getServletContext()).update("DELETE FROM JES_LOGIN_REG WHERE LOGIN_ID = ?",
                    login.getLoginId());
        }
    }

    private static JdbcTemplate jdbc(ServletContext servletContext) {
        WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
        return new JdbcTemplate(wac.getBean("dataSource", DataSource.class));
    }
}
