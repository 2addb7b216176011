/*
 * Fetches a URL's body as text, gives null on a non-success status, and disconnects in every case.
 */
package jes.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP GET 探测。
 */
public final class UrlHelper {

    private UrlHelper() {
    }

    /** GET 返回 UTF-8 文本；非 2xx 返回 null */
    public static String getUrlContent(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take up to 3 s and each read up to 10 s before a SocketTimeoutException.
        c.setConnectTimeout(3000);
        c.setReadTimeout(10000);
        try {
            int code = c.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                IOUtil.copy(in, out);
                // The body is decoded as UTF-8 whatever charset the response declares.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            c.disconnect();
        }
    }
}
