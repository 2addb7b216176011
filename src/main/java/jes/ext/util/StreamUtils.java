/*
 * Reads parts of a text file through a caller-supplied RandomAccessFile; both methods close that
 * file in a finally block, so the handle cannot be used afterward, even after an exception.
 */
package jes.ext.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * 读取日志文件的工具（UTF-8），读完后关闭文件。
 */
public class StreamUtils {

    /**
     * 从文件末尾向前分块扫描，返回结束于倒数第 skipLines 行之前的 lineCount − skipLines 行，
     * 保持文件顺序和原有换行（完整的内容，不自动加换行）。
     */
    public static String tailFile(RandomAccessFile f, int bufferSize, int lineCount, int skipLines)
            throws IOException {
        try {
            // Also covers lineCount 0: no line remains after skipping.
            if (lineCount <= skipLines) {
                return "";
            }
            long len = f.length();
            // 各行起始位置，从最后一行往前
            List<Long> starts = new ArrayList<Long>();
            byte[] buf = new byte[bufferSize];
            long pos = len;
            // Scans backward in bufferSize chunks, which must be positive for pos to move; starts
            // holds line starts newest first, so index k is the start of the (k+1)-th line from
            // the end.
            while (pos > 0 && starts.size() < lineCount) {
                int n = (int) Math.min(buf.length, pos);
                pos -= n;
                f.seek(pos);
                f.readFully(buf, 0, n);
                for (int i = n - 1; i >= 0 && starts.size() < lineCount; i--) {
                    long p = pos + i;
                    // A newline at the very last byte starts no line, so a trailing newline is not
                    // an empty last line; splitting on that byte also keeps UTF-8 characters
                    // whole, since it never occurs inside a multibyte sequence.
                    if (buf[i] == '\n' && p + 1 < len) {
                        starts.add(p + 1);
                    }
                }
            }
            // The start of the file was reached with too few lines, so offset 0 begins the first
            // line.
            if (pos == 0 && starts.size() < lineCount) {
                starts.add(0L);
            }
            if (skipLines > 0 && skipLines >= starts.size()) {
                return "";
            }
            long to = skipLines == 0 ? len : starts.get(skipLines - 1);
            // Example: a, b, c, d each followed by a newline (8 bytes) give starts 6, 4, 2;
            // lineCount 3 and skipLines 1 give to 6 and from 2, so bytes 2 to 5 return lines b and
            // c with their newlines.
            long from = lineCount <= starts.size() ? starts.get(lineCount - 1) : 0L;
            byte[] out = new byte[(int) (to - from)];
            f.seek(from);
            f.readFully(out);
            return new String(out, StandardCharsets.UTF_8);
        } finally {
            f.close();
        }
    }

    /** 包含 name 的行中最近的 maxLines 行，按文件顺序以换行连接 */
    public static String readLines(RandomAccessFile f, String name, int maxLines) throws IOException {
        Deque<String> lines = new ArrayDeque<String>();
        try (BufferedReader r = new BufferedReader(
                new InputStreamReader(Channels.newInputStream(f.getChannel()), StandardCharsets.UTF_8))) {
            String line;
            // Reads from the file's current position; the deque keeps only the newest maxLines
            // matches, so maxLines 0 yields an empty string.
            while ((line = r.readLine()) != null) {
                if (line.contains(name)) {
                    lines.addLast(line);
                    if (lines.size() > maxLines) {
                        lines.removeFirst();
                    }
                }
            }
        } finally {
            f.close();
        }
        return String.join("\n", lines);
    }
}
