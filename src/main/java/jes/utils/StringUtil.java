/*
 * Holds string helpers: emptiness tests, UUID keys, JSON through one Jackson 1 mapper, joining and
 * cutting, rounding, root-cause messages and ${KEY} substitution. MAPPER is configured once in the
 * static block and only read after that.
 */
package jes.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

/**
 * 字符串工具。JSON 使用 Jackson 1。
 */
public final class StringUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Does not nest: the key runs to the first closing brace, and ${} matches with an empty key.
     */
    private static final Pattern VAR = Pattern.compile("\\$\\{([^}]*)\\}");

    static {
        // Objects with no serializable properties are written as {} instead of failing.
        MAPPER.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
    }

    private StringUtil() {
    }

    public static boolean isEmpty(Object o) {
        // Any object whose toString is empty counts as empty, not only strings.
        return o == null || String.valueOf(o).isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static String trim(Object o) {
        return o == null ? null : String.valueOf(o).trim();
    }

    /** null、空白或文本 "null"（不分大小写） */
    public static boolean isNullValue(String s) {
        return isBlank(s) || "null".equalsIgnoreCase(s.trim());
    }

    public static boolean isY(String s) {
        return s != null && "Y".equalsIgnoreCase(s.trim());
    }

    public static String getUUID() {
        // The 36-character UUID minus its four hyphens leaves 32 hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String jsonFromObject(Object o) {
        try {
            return MAPPER.writeValueAsString(o);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T objectFormJson(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (Exception e) {
            throw new IllegalArgumentException("JSON 解析失败: " + e.getMessage(), e);
        }
    }

    /** [id]name，name 为空时只返回 id */
    public static String idNameText(String id, String name) {
        if (isBlank(name)) {
            return id;
        }
        return "[" + id + "]" + name;
    }

    /** 以 TAB 连接，null 视为 "" */
    public static String safeJoin(String... parts) {
        // ("a", null, "b") gives a, two tabs, b; no arguments give an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('\t');
            }
            if (parts[i] != null) {
                sb.append(parts[i]);
            }
        }
        return sb.toString();
    }

    public static String safeCut(String s, int max) {
        if (s == null || s.length() <= max) {
            return s;
        }
        // Cuts by UTF-16 units; a negative max throws StringIndexOutOfBoundsException.
        return s.substring(0, max);
    }

    public static String doubleToString(double d, int scale) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return String.valueOf(d);
        }
        // valueOf goes through Double.toString, so 2.675 at scale 2 rounds to 2.68 rather than the
        // 2.67 its exact binary value would give. toPlainString avoids exponent notation.
        return BigDecimal.valueOf(d).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** 根异常的类名与消息 */
    public static String getExceptionMsg(Throwable e) {
        Throwable root = e;
        // Follows getCause to the deepest throwable, so a RuntimeException wrapping
        // SQLException("x") gives java.sql.SQLException: x.
        while (root.getCause() != null) {
            root = root.getCause();
        }
        String msg = root.getMessage();
        return msg == null ? root.getClass().getName() : root.getClass().getName() + ": " + msg;
    }

    /** 把 ${KEY} 替换成 values.get(KEY) */
    public static String makeTruthString(String tpl, Map<String, Object> values) {
        Matcher m = VAR.matcher(tpl);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // A missing key inserts the text null; quoteReplacement keeps any $ and \ in values
            // literal.
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(values.get(m.group(1)))));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
