/*
 * Runs JEXL scripts through one shared engine that caches up to 128 parsed scripts, against a
 * context filled from name/value pairs. The context also resolves dotted class names, so scripts
 * can call static methods. execute surfaces the underlying failure, while executeQuietly logs it
 * and yields null.
 */
package jes.utils;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlPermissions;
import org.apache.log4j.Logger;

/**
 * 以 JEXL 3 执行脚本，参数为 (名称, 值) 成对传入。
 */
public final class SafeUtil {

    private static final Logger logger = Logger.getLogger(SafeUtil.class);

    /**
     * strict turns undefined variables and null operands into errors; silent(false) makes those
     * errors throw.
     */
    private static final JexlEngine ENGINE = new JexlBuilder().permissions(JexlPermissions.UNRESTRICTED)
            .strict(true).silent(false).cache(128).create();

    private SafeUtil() {
    }

    /** 失败时记录日志并返回 null */
    public static Object executeQuietly(String script, Object... namesAndValues) {
        try {
            return execute(script, namesAndValues);
        } catch (Throwable e) {
            logger.error("脚本执行失败: " + script, e);
            return null;
        }
    }

    /** 失败时抛出真实原因 */
    public static Object execute(String script, Object... namesAndValues) throws Exception {
        ClassNameContext ctx = new ClassNameContext();
        // An odd trailing name is skipped, and a repeated name keeps its last value.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            ctx.set(String.valueOf(namesAndValues[i]), namesAndValues[i + 1]);
        }
        try {
            return ENGINE.createScript(script).execute(ctx);
        } catch (JexlException e) {
            Throwable cause = e;
            // Descends while the cause is still a JexlException. A JexlException with no cause is
            // thrown itself, and a root that is not an Exception gets wrapped.
            while (cause instanceof JexlException && cause.getCause() != null) {
                cause = cause.getCause();
            }
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    /** 未定义的点分名称若是类名，则解析为该 Class（用于调用静态方法） */
    private static class ClassNameContext extends MapContext {

        @Override
        public boolean has(String name) {
            return super.has(name) || toClass(name) != null;
        }

        @Override
        public Object get(String name) {
            if (super.has(name)) {
                return super.get(name);
            }
            return toClass(name);
        }

        private static Class<?> toClass(String name) {
            // Undotted names stay unknown, so strict mode still rejects them; load or
            // initialization failures give null.
            if (name.indexOf('.') < 0) {
                return null;
            }
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException | LinkageError e) {
                return null;
            }
        }
    }
}
