/*
 * Renders Velocity templates from the classpath with one engine set up at class load. Each call
 * copies the model into a fresh context, merges into a string and wraps any failure with the
 * template path.
 */
package jes.utils;

import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * 以 Velocity 合并 classpath 上的模板（UTF-8，已解析的模板会缓存）。
 */
public final class TextTemplateUtil {

    private static final VelocityEngine ENGINE;

    static {
        Properties p = new Properties();
        // If engine setup fails here, the class fails to initialize and every later call errors.
        p.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
        p.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
        p.setProperty("resource.loader.classpath.cache", "true");
        p.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
        ENGINE = new VelocityEngine(p);
        ENGINE.init();
    }

    private TextTemplateUtil() {
    }

    public static String mergingByClassPath(String path) {
        return mergingByClassPath(path, null);
    }

    public static String mergingByClassPath(String path, Map<String, ?> model) {
        // A leading slash is dropped, so the name is looked up from the classpath root.
        String name = path.startsWith("/") ? path.substring(1) : path;
        VelocityContext ctx = new VelocityContext();
        if (model != null) {
            for (Map.Entry<String, ?> e : model.entrySet()) {
                // Null values and empty keys are left out of the context, and Velocity then prints
                // such a reference as written.
                if (e.getValue() != null && !"".equals(e.getKey())) {
                    ctx.put(e.getKey(), e.getValue());
                }
            }
        }
        try {
            Template t = ENGINE.getTemplate(name, "UTF-8");
            StringWriter w = new StringWriter();
            t.merge(ctx, w);
            return w.toString();
        } catch (Exception e) {
            throw new RuntimeException("模板合并失败: " + path + ": " + e.getMessage(), e);
        }
    }
}
