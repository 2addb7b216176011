/*
 * Captures the web application's real filesystem root when the servlet context starts, then
 * creates the root Spring context, and exposes the path statically.
 */
package jes.pub.ext.spring;

import javax.servlet.ServletContextEvent;

import org.springframework.web.context.ContextLoaderListener;

/**
 * 启动根 Spring 上下文，并记下本应用的存放路径。
 */
public class JesContextLoaderListener extends ContextLoaderListener {

    private static volatile String appStorePath;

    @Override
    public void contextInitialized(ServletContextEvent event) {
        // Set before super.contextInitialized so beans created during context startup can already
        // read it; the field is volatile so other threads see the value.
        appStorePath = event.getServletContext().getRealPath("/");
        super.contextInitialized(event);
    }

    /** 本节点应用的存放路径；未在 Web 容器中启动时为 null */
    public static String getAppStorePath() {
        return appStorePath;
    }
}
