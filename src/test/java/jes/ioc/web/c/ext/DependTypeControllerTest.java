/*
 * Drives the dependency-type controller through one row's whole life: the page is opened, T_DT1 is
 * added, listed, updated, checked directly in vine_depend_type and deleted twice. Each call relies
 * on the one before it, because the row the add creates is what the later calls find.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import jes.JesTestBase;

class DependTypeControllerTest extends JesTestBase {

    @Test
    void addListUpdateDelete() throws Exception {
        String page = (String) mvc.perform(req("dependType.do", "BSYS.0412")).andReturn().getModelAndView().getModel().get("content");
        assertTrue(page.contains("dependTypeList.ajax"));
        assertTrue(body(req("addDependType.ajax", "BSYS.0412.addDependType",
                "dependType", "T_DT1", "dependSql", "select 1 from dual", "flagIdSql", "select 'A' FLAG_ID from dual", "dependLevel", "2")).contains("\"success\":true"));
        assertTrue(body(req("dependTypeList.ajax", "BSYS.0412.dependTypeList")).contains("\"dependType\":\"T_DT1\""));
        assertTrue(body(req("updateDependType.ajax", "BSYS.0412.updateDependType", "dependType", "T_DT1", "dependLevel", "5"))
                .contains("\"success\":true"));
        // The update sent only dependLevel, yet DEPEND_SQL still holds the added value, so fields
        // left out of an update are kept.
        assertEquals("select 1 from dual", jdbc.queryForObject("select DEPEND_SQL from vine_depend_type where DEPEND_TYPE='T_DT1'", String.class));
        assertEquals(5, jdbc.queryForObject("select DEPEND_LEVEL from vine_depend_type where DEPEND_TYPE='T_DT1'", Integer.class));
        assertTrue(body(req("delDependType.ajax", "BSYS.0412.delDependType", "id", "T_DT1")).contains("\"success\":true"));
        // The row is already gone, so the second delete reports success false.
        assertTrue(body(req("delDependType.ajax", "BSYS.0412.delDependType", "id", "T_DT1")).contains("\"success\":false"));
    }
}
