/*
 * Loads jes.properties from the classpath once, when the class initialises, reading it as UTF-8.
 * Each lookup checks JVM system properties first and falls back to the file, so -Dkey=value
 * overrides a value without editing the file.
 */
package jes.pub.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * 系统配置：classpath 中的 jes.properties，只读一次；同名的 JVM 系统属性优先。
 */
public class JesConfig {

    private static final Properties PROPS = load();

    private static Properties load() {
        Properties props = new Properties();
        try (InputStream in = JesConfig.class.getClassLoader().getResourceAsStream("jes.properties")) {
            // Reading through a UTF-8 reader, rather than Properties.load(InputStream), which
            // assumes ISO-8859-1, keeps non-Latin values intact.
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            // This is thrown during static initialisation, so the class fails to load and every
            // later use raises NoClassDefFoundError.
            throw new UncheckedIOException(e);
        }
        return props;
    }

    /** 配置值，不存在时为 null */
    public static String getConfigValue(String key) {
        String value = System.getProperty(key);
        return value != null ? value : PROPS.getProperty(key);
    }

    /** 配置值，不存在或为空白时取 defaultValue */
    public static String getConfigValue(String key, String defaultValue) {
        String value = getConfigValue(key);
        // Example: a key whose value is "  " gives defaultValue, while the one-argument
        // getConfigValue would return the blanks.
        return value == null || value.trim().isEmpty() ? defaultValue : value;
    }

    /** 全部配置（快照） */
    public static Map<String, String> getInnerMap() {
        Map<String, String> map = new TreeMap<String, String>();
        // Only keys present in the file are listed: a system property with no file entry is
        // skipped, but one that shadows a file key shows its override value. The TreeMap sorts the
        // entries by key.
        for (String key : PROPS.stringPropertyNames()) {
            map.put(key, getConfigValue(key));
        }
        return map;
    }
}
