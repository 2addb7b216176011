/*
 * Zips a directory tree by walking it recursively. Each directory gets a slash-terminated entry
 * written before its contents, and each file gets one entry, with paths relative to the root.
 */
package jes.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * zip 压缩。
 */
public final class ZipUtil {

    private ZipUtil() {
    }

    /**
     * 把目录 srcPath 递归压缩到 zipFile（为空时为 srcPath + ".zip"）；
     * 条目名相对 srcPath；basePath 不使用（调用者传空串）。
     */
    public static void zip(String zipFile, String basePath, String srcPath) throws IOException {
        File src = new File(srcPath);
        String target = StringUtil.isBlank(zipFile) ? src.getPath() + ".zip" : zipFile;
        // The target file is created or overwritten, and closing the streams writes the zip's
        // central directory.
        try (OutputStream fos = new FileOutputStream(target); ZipOutputStream zos = new ZipOutputStream(fos)) {
            addDir(zos, src, "");
        }
    }

    private static void addDir(ZipOutputStream zos, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        // A srcPath that is missing or not a directory lists null and adds no entries; otherwise
        // the order follows listFiles.
        if (children == null) {
            return;
        }
        for (File c : children) {
            if (c.isDirectory()) {
                // For root /d, a file /d/a/b.txt gives the entries a/ and then a/b.txt.
                zos.putNextEntry(new ZipEntry(prefix + c.getName() + "/"));
                zos.closeEntry();
                addDir(zos, c, prefix + c.getName() + "/");
            } else {
                addFile(zos, c, prefix + c.getName());
            }
        }
    }

    private static void addFile(ZipOutputStream zos, File f, String name) throws IOException {
        zos.putNextEntry(new ZipEntry(name));
        try (InputStream in = Files.newInputStream(f.toPath())) {
            // copy only flushes, so the zip stream stays open for the next entries.
            IOUtil.copy(in, zos);
        }
        zos.closeEntry();
    }
}
