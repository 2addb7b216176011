/*
 * Sets the response headers for a binary attachment download with a UTF-8 file name.
 */
package jes.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

/**
 * 下载响应头。
 */
public final class DownloadUtil {

    private DownloadUtil() {
    }

    /** 附件下载头，文件名按 RFC 5987 以 UTF-8 百分号编码 */
    public static void makeResponseHeader(HttpServletResponse r, String fileName) {
        r.setContentType("application/octet-stream");
        r.setCharacterEncoding("UTF-8");
        // URLEncoder turns spaces into +, which a header does not decode as a space, so + is
        // replaced with %20. A literal + in the name is already %2B and is not affected.
        String encoded = URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
        r.setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + encoded);
    }
}
