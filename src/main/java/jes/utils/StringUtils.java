/*
 * Offers commons-lang style names over StringUtil's checks, plus a stream-based join.
 */
package jes.utils;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * commons-lang 风格的字符串工具。
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isBlank(String s) {
        return StringUtil.isBlank(s);
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static String join(Collection<?> items, String sep) {
        // Null elements appear as the text null, and a null collection throws.
        return items.stream().map(String::valueOf).collect(Collectors.joining(sep));
    }
}
