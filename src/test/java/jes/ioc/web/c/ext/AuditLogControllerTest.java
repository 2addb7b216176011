/*
 * Tests the audit-log console against rows written straight into jes_audit_log. Setup inserts
 * three rows: two stamped with the current time and one with a time in 2000. Teardown removes
 * every row whose id starts with i7t-. One test renders the page and queries the list endpoint
 * with a subsystem filter. The other exports one subsystem as an XLS workbook and reads it back
 * with POI.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jes.JesTestBase;
import jes.utils.DateUtil;

class AuditLogControllerTest extends JesTestBase {

    @BeforeEach
    void rows() {
        String now = DateUtil.getNowTime(); // the list shows today's rows when no date is sent
        // The third row is also subsystem I7TA, but its old time keeps it out of the default list,
        // which holds only today's rows; both list assertions below rely on this.
        jdbc.update("insert into jes_audit_log values ('i7t-1', 'I7TA', 'ADD', 'o', 'k1', 'c1', 'admin', ?),"
                + " ('i7t-2', 'I7TB', 'DEL', 'o', 'k2', 'c2', 'admin', ?), ('i7t-3', 'I7TA', 'DEL', 'o', 'k3', 'c3', 'admin', '2000-01-01 00:00:00')",
                now, now);
    }

    @AfterEach
    void clean() {
        jdbc.update("delete from jes_audit_log where LOG_ID like 'i7t-%'");
    }

    @Test
    void listFilteredBySubsystem() throws Exception {
        // Although ssId BSYS is sent, the rendered page must still default to the __ALL__
        // subsystem and point its grid at the list endpoint.
        String page = (String) mvc.perform(req("auditLog.do", "*.0406", "ssId", "BSYS")).andReturn().getModelAndView()
                .getModel().get("content");
        assertTrue(page.contains("ssId: '__ALL__'") && page.contains("getAuditLogList.ajax"));
        // Only i7t-1 matches: i7t-3 shares subsystem I7TA but is filtered out by date, so the
        // count is 1.
        String one = body(req("getAuditLogList.ajax", "*.0406", "start", "0", "limit", "10", "f.l.ss_id:eq", "I7TA"));
        assertTrue(one.startsWith("{\"auditLogCount\":1,") && one.contains("\"logId\":\"i7t-1\""));
        // __ALL__ lifts the subsystem filter but not the date filter, so i7t-1 and i7t-2 appear
        // and i7t-3 does not.
        String all = body(req("getAuditLogList.ajax", "*.0406", "start", "0", "limit", "100", "f.l.ss_id:eq", "__ALL__"));
        assertTrue(all.contains("\"logId\":\"i7t-1\"") && all.contains("\"logId\":\"i7t-2\"") && !all.contains("i7t-3"));
    }

    @Test
    void exportReadableByPoi() throws Exception {
        byte[] xls = mvc.perform(req("exportAuditLogExcel.do", "*.0406", "ssId", "I7TB")).andReturn().getResponse()
                .getContentAsByteArray();
        try (HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(xls))) {
            Sheet s = wb.getSheetAt(0);
            // getLastRowNum is zero-based, so 1 means a header plus one data row, the single I7TB
            // row i7t-2.
            assertEquals(1, s.getLastRowNum());
            assertEquals("子系统,操作类型,操作对象,操作对象的主键,修改新旧数据对照查看,操作员,操作时间", join(s.getRow(0)));
            // The last column holds the insert time, so only the start of the row is compared.
            assertTrue(join(s.getRow(1)).startsWith("I7TB,DEL,o,k2,c2,admin,"));
        }
    }

    /**
     * Joins a row's cell texts, putting a comma before every cell except the first, so cells a and
     * b give a,b.
     */
    private static String join(Row r) {
        StringBuilder b = new StringBuilder();
        r.forEach(c -> b.append(b.length() == 0 ? "" : ",").append(c.getStringCellValue()));
        return b.toString();
    }
}
