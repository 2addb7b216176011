/*
 * Covers the system data checks. Every check listed on the page runs and returns a percent and a
 * message, and the Excel export has one row per check. A slower data source raises the connection
 * score, and two template key checks list each column mismatch. check runs a single check by the
 * id its object reports. State is undone by transaction rollback, by putting the real data source
 * back, and by dropping the test table and deleting its template rows.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;

import javax.sql.DataSource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.transaction.annotation.Transactional;

import jes.JesTestBase;
import jes.ioc.s.ext.DBDectect;
import jes.ioc.s.ext.KeyIsStringDectect;
import jes.ioc.s.ext.MakeupKyDBDectect;
import jes.tools.Dectect;

class SysDataDetectControllerTest extends JesTestBase {
    @Autowired
    private DBDectect dbDectect;
    @Autowired
    private KeyIsStringDectect keyIsStringDectect;
    @Autowired
    private MakeupKyDBDectect makeupKyDBDectect;

    private String check(Dectect d) throws Exception {
        return body(req("doSingleSysDectect.ajax", "BSYS.0405", "testId", "" + d.getId()));
    }

    /** Runs in a transaction that is rolled back, so admin's institution is only missing for this test. */
    @Test
    @Transactional
    void checksExportAndAdminFlip() throws Exception {
        String page = (String) mvc.perform(req("sysDataDetect.do", "BSYS.0405")).andReturn().getModelAndView().getModel().get("content");
        // Counting "name": entries in the page gives the number of checks it lists, expected to be
        // 7.
        int n = page.split("\"name\":").length - 1;
        assertEquals(7, n);
        for (int i = 0; i < n; i++) {
            String r = body(req("doSingleSysDectect.ajax", "BSYS.0405", "testId", "" + i));
            // Each reply must be a percent and a non-empty message; check 2, admin's institution,
            // scores 0.00 with the seed data.
            assertTrue(r.matches("\\{\"percent\":\"[0-9.]+\",\"msg\":\".+\"\\}") && (i != 2 || r.contains("\"percent\":\"0.00\"")), r);
        }

        byte[] xls = mvc.perform(req("exportExcel.ajax", "BSYS.0405.exportExcel")).andReturn().getResponse().getContentAsByteArray();
        try (HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(xls))) {
            // getLastRowNum counts from 0, so a last index of n means n+1 rows.
            assertEquals(n, wb.getSheetAt(0).getLastRowNum());
            // Row 3 holds check 2, after the first row and checks 0 and 1.
            assertEquals("admin所属机构情况:", wb.getSheetAt(0).getRow(3).getCell(0).getStringCellValue());
        }

        // Pointing admin at an institution that does not exist makes check 2 score 100.00.
        jdbc.update("UPDATE JES_USER SET INST_ID='I8_NONE' WHERE USER_ID='admin'");
        assertEquals("{\"percent\":\"100.00\",\"msg\":\"admin所属机构不存在\"}", body(req("doSingleSysDectect.ajax", "BSYS.0405", "testId", "2")));
    }

    /** A connection that takes 150 ms scores above any connection under 100 ms (at most 60). */
    @Test
    void slowerConnectionScoresHigher() throws Exception {
        DataSource ds = (DataSource) ReflectionTestUtils.getField(dbDectect, "dataSource");
        // The proxy sleeps 150 ms before each DataSource call and then forwards it, so getting a
        // connection takes at least that long.
        ReflectionTestUtils.setField(dbDectect, "dataSource", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DataSource.class}, (p, m, a) -> {
                    Thread.sleep(150);
                    return m.invoke(ds, a);
                }));
        try {
            String r = check(dbDectect);
            // Pulls the percent figure out of the reply and compares it as a number.
            assertTrue(Double.parseDouble(r.replaceAll(".*\"percent\":\"([0-9.]+)\".*", "$1")) > 60, r);
        } finally {
            // The real data source goes back even when the assertion fails.
            ReflectionTestUtils.setField(dbDectect, "dataSource", ds);
        }
    }

    /** K1 differs in length, K2 in decimal digits, K3 is a string key in the template but INT in the table. */
    @Test
    void templateKeyChecksListEachMismatchInFull() throws Exception {
        jdbc.execute("CREATE TABLE I19_PHY (K1 VARCHAR(20) NOT NULL, K2 DECIMAL(10,2) NOT NULL, K3 INT NOT NULL)");
        try {
            jdbc.update("INSERT INTO DIS_TEMPLATE_INFO (TEMPLATE_ID, TABLE_NAME) VALUES ('I19T', 'I19_PHY')");
            jdbc.update("INSERT INTO DIS_TEMPLATE_COLUMN (TEMPLATE_ID, COLUMN_ID, VALUE_TYPE, MAX_LENGTH, MAX_DIGIT, BUSINESS_KEY)"
                    + " VALUES ('I19T','K1','S',30,NULL,'Y'), ('I19T','K2','D',10,4,'Y'), ('I19T','K3','S',10,0,'Y')");
            // The makeup check reports all three keys, each as template, column, template type,
            // table type; K3 shows S against D.
            String r = check(makeupKyDBDectect);
            assertTrue(r.contains("有3条数据不一致") && r.contains("I19T,K1,S,S") && r.contains("I19T,K2,D,D") && r.contains("I19T,K3,S,D"), r);
            r = check(keyIsStringDectect);
            // The string-key check reports only K2 and K3, whose table types are DECIMAL and INT;
            // K1 passes.
            assertTrue(r.contains("有2条数据不正确") && r.contains("I19T,K2,D,DECIMAL") && r.contains("I19T,K3,S,INT"), r);
        } finally {
            // The table is dropped first, then the template columns before their template row.
            jdbc.execute("DROP TABLE I19_PHY");
            jdbc.update("DELETE FROM DIS_TEMPLATE_COLUMN WHERE TEMPLATE_ID='I19T'");
            jdbc.update("DELETE FROM DIS_TEMPLATE_INFO WHERE TEMPLATE_ID='I19T'");
        }
    }
}
