/*
 * Static file helpers: a recursive delete, the MD5 of a file's contents, a name-sorted listing of
 * a directory's regular files as string maps, and paths under the system temp directory and the
 * user's home directory.
 */
package jes.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件工具。
 */
public final class FileUtil {

    /** 临时目录，以分隔符结尾 */
    public static final String TEMP_PATH_NAME = new File(System.getProperty("java.io.tmpdir"), "jes_temp")
            .getAbsolutePath() + File.separator;

    private FileUtil() {
    }

    /** 递归删除目录（或文件），不存在时什么也不做 */
    public static void deleteDir(File dir) {
        // listFiles returns null for a plain file or a missing path, so the recursion stops at
        // files and a missing path does nothing.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteDir(c);
            }
        }
        // Children are removed first because a directory must be empty before it can be deleted.
        // The boolean result is ignored, so an entry that cannot be removed leaves its parents in
        // place without any error.
        dir.delete();
    }

    /** 文件内容的 MD5（32 位小写十六进制） */
    public static String getMD5(File f) throws IOException {
        MessageDigest md;
        try {
            // Every Java platform must provide MD5, so this exception is not expected and is
            // rethrown unchecked.
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        // The digest is updated as bytes pass through the stream, so reading to the end is all
        // that is needed. try-with-resources closes the file even when a read fails.
        try (InputStream in = new DigestInputStream(Files.newInputStream(f.toPath()), md)) {
            byte[] buf = new byte[8192];
            while (in.read(buf) != -1) {
                // 读取即计算摘要
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            // %02x keeps leading zeros, so each of the 16 bytes gives two hex characters and the
            // result is 32 characters long.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** 目录下各文件的 fileName、filePath、fileSize、lastModified（按名称排序） */
    public static List<Map<String, String>> getFilesFromPath(String dir) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        File[] files = new File(dir).listFiles();
        // listFiles gives null when dir is missing, is not a directory, or cannot be read, and the
        // result is then an empty list.
        if (files == null) {
            return list;
        }
        // File sorts by path name, and whether the sort is case-sensitive follows the platform's
        // file system.
        Arrays.sort(files);
        for (File f : files) {
            // Subdirectories and other entries that are not regular files are left out.
            if (!f.isFile()) {
                continue;
            }
            Map<String, String> m = new LinkedHashMap<String, String>();
            m.put("fileName", f.getName());
            m.put("filePath", f.getAbsolutePath());
            m.put("fileSize", String.valueOf(f.length()));
            // The local time of the last change, to the second.
            m.put("lastModified", DateUtil.formatDateTime(new Date(f.lastModified()), "yyyy-MM-dd HH:mm:ss"));
            list.add(m);
        }
        return list;
    }

    /** JES 用户数据目录：${user.home}/.jes */
    public static String getJesUserDir() {
        // Not created here. The path is returned whether or not the directory exists.
        return new File(System.getProperty("user.home"), ".jes").getAbsolutePath();
    }
}
