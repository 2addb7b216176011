/*
 * Runs a SQL string on the shared template and writes its column labels and every row as text into
 * one sheet of an in-memory HSSF workbook. The workbook is then streamed to the HTTP response as
 * an attachment. The whole result is built in memory before anything is written to the response,
 * and the finally block closes the workbook on every path.
 */
package jes.subsystem.s;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSetMetaData;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.springframework.stereotype.Service;

/**
 * 把一条查询的结果导出为 .xls：首行为列标签。
 */
@Service
public class ExcelExportService {

    private static final Logger logger = Logger.getLogger(ExcelExportService.class);

    public void export(String sql, HttpServletResponse response, String fileName) {
        HSSFWorkbook wb = new HSSFWorkbook();
        try {
            // Spring calls this extractor once, with the cursor before the first row, so the
            // header comes from metadata and rows are read with rs.next(). A DataAccessException
            // from the query is not caught here and reaches the caller.
            JdbcSupportDAO.getJdbcTemplate().query(sql, rs -> {
                ResultSetMetaData md = rs.getMetaData();
                int cols = md.getColumnCount();
                Sheet sheet = wb.createSheet();
                Row head = sheet.createRow(0);
                for (int i = 0; i < cols; i++) {
                    head.createCell(i).setCellValue(md.getColumnLabel(i + 1));
                }
                // Data rows start at index 1 because row 0 holds the header. A query with no rows
                // still gives a sheet with only the header.
                int rowNum = 0;
                while (rs.next()) {
                    Row row = sheet.createRow(++rowNum);
                    for (int i = 0; i < cols; i++) {
                        Object v = rs.getObject(i + 1);
                        // Each value is written through toString, so numbers and dates become text
                        // cells and SQL NULL becomes an empty string.
                        row.createCell(i).setCellValue(v == null ? "" : v.toString());
                    }
                }
                return null;
            });
            response.setContentType("application/vnd.ms-excel");
            // The name is URL-encoded as UTF-8 and .xls is appended, so a space in the name
            // arrives as a plus sign.
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, StandardCharsets.UTF_8) + ".xls");
            OutputStream out = response.getOutputStream();
            wb.write(out);
            out.flush();
        } catch (IOException e) {
            logger.warn("导出 Excel 写出失败", e);
        } finally {
            try {
                wb.close();
            } catch (IOException e) {
                logger.warn("关闭 Excel 工作簿失败", e);
            }
        }
    }
}
