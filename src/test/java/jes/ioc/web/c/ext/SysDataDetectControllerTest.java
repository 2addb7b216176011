package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.transaction.annotation.Transactional;

import jes.JesTestBase;

class SysDataDetectControllerTest extends JesTestBase {

    /** Runs in a transaction that is rolled back, so admin's institution is only missing for this test. */
    @Test
    @Transactional
    void checksExportAndAdminFlip() throws Exception {
        String page = (String) mvc.perform(req("sysDataDetect.do", "BSYS.0405")).andReturn().getModelAndView().getModel().get("content");
        int n = page.split("\"name\":").length - 1;
        assertEquals(7, n);
        for (int i = 0; i < n; i++) {
            String r = body(req("doSingleSysDectect.ajax", "BSYS.0405", "testId", "" + i));
            assertTrue(r.matches("\\{\"percent\":\"[0-9.]+\",\"msg\":\".+\"\\}") && (i != 2 || r.contains("\"percent\":\"0.00\"")), r);
        }

        byte[] xls = mvc.perform(req("exportExcel.ajax", "BSYS.0405.exportExcel")).andReturn().getResponse().getContentAsByteArray();
        try (HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(xls))) {
            assertEquals(n, wb.getSheetAt(0).getLastRowNum());
            assertEquals("admin所属机构情况:", wb.getSheetAt(0).getRow(3).getCell(0).getStringCellValue());
        }

        jdbc.update("UPDATE JES_USER SET INST_ID='I8_NONE' WHERE USER_ID='admin'");
        assertEquals("{\"percent\":\"100.00\",\"msg\":\"admin所属机构不存在\"}", body(req("doSingleSysDectect.ajax", "BSYS.0405", "testId", "2")));
    }
}
