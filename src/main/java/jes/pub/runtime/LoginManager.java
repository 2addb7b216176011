/*
 * Resolves the current Login. A login bound to the thread with setLogin wins; otherwise the
 * session attribute of the current Spring-managed request is used. A thread outside a request sees
 * null unless a login was bound to it.
 */
package jes.pub.runtime;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 当前登录：先取线程上绑定的 Login，否则取当前 Web 请求会话中的 Login（属性 jes.login）。
 */
public class LoginManager {

    private static final String SESSION_KEY = "jes.login";

    private static final ThreadLocal<Login> LOGIN = new ThreadLocal<Login>();

    public static Login getLogin() {
        Login login = LOGIN.get();
        if (login != null) {
            return login;
        }
        RequestAttributes attrs = RequestContextHolder.getRequestAttributes();
        // With no request bound to this thread, RequestContextHolder returns null, so the result
        // is null.
        return attrs == null ? null : (Login) attrs.getAttribute(SESSION_KEY, RequestAttributes.SCOPE_SESSION);
    }

    /** 无登录时为 null */
    public static String getUserId() {
        Login login = getLogin();
        return login == null ? null : login.getUserId();
    }

    /** 绑定到当前线程；null 表示解除 */
    public static void setLogin(Login login) {
        if (login == null) {
            LOGIN.remove();
        } else {
            LOGIN.set(login);
        }
    }
}
