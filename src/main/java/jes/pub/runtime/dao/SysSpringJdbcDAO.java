/*
 * Reads and writes binary column contents in the system database through the JdbcTemplate that
 * JdbcSupportDAO returns. updateFile binds a stream into one column of the matching rows.
 * downloadFileSingle streams the column of the first matching row to an HTTP response as an
 * attachment.
 */
package jes.pub.runtime.dao;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import jes.subsystem.s.JdbcSupportDAO;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * 系统库（jes）上的 LOB 字段读写。表名、字段和条件来自页面，只能拼接。
 */
@Component
public class SysSpringJdbcDAO {

    private static final Logger logger = Logger.getLogger(SysSpringJdbcDAO.class);

    /** UPDATE tableName SET field=? WHERE where，流作为 BLOB 绑定；返回更新行数。 */
    public int updateFile(String field, String tableName, String where, final InputStream in) {
        String sql = "UPDATE " + tableName + " SET " + field + "=? WHERE " + where;
        // The stream is bound without a length and read by the driver while the statement runs;
        // the caller still owns it and must close it.
        return JdbcSupportDAO.getJesJdbcTemplate().update(sql, ps -> ps.setBinaryStream(1, in));
    }

    /** SELECT field FROM tableName WHERE where，第一行的 LOB 作为附件写入 response。 */
    public void downloadFileSingle(String field, String where, String tableName, final HttpServletResponse response) {
        String sql = "SELECT " + field + " FROM " + tableName + " WHERE " + where;
        JdbcSupportDAO.getJesJdbcTemplate().query(sql, rs -> {
            // When no row matches, the response is left untouched, with no headers and no body.
            if (!rs.next()) {
                return null;
            }
            response.setContentType("application/octet-stream");
            // Example: table T and field F give the file name T_F.
            response.setHeader("Content-Disposition", "attachment;filename=" + tableName + "_" + field);
            try (InputStream in = rs.getBinaryStream(1)) {
                if (in != null) {
                    OutputStream out = response.getOutputStream();
                    // A write failure is logged and not rethrown, so the query returns normally
                    // even after a partial download.
                    in.transferTo(out);
                    out.flush();
                }
            } catch (IOException e) {
                logger.warn("下载字段内容写出失败", e);
            }
            return null;
        });
    }
}
