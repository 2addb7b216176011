/*
 * Copies one stream into another via InputStream.transferTo; UrlHelper uses it for response bodies
 * and ZipUtil for entries.
 */
package jes.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流工具。
 */
public final class IOUtil {

    private IOUtil() {
    }

    /** 复制全部字节并 flush out，两个流都不关闭 */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        in.transferTo(out);
        out.flush();
    }
}
