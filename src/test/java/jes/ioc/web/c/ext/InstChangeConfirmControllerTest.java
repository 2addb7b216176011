/*
 * Seeds subsystem T_IC, summary type T_ICT and core institutions T_ICN1 and T_ICN2, with T_ICN2
 * under T_ICN1. It then makes the confirmation calls in order: import new institutions, list and
 * relate them, save a tree, read it back and verify. The finally block also clears
 * JES_INST_SUMMARY_RELA and JES_INST, which the test never writes itself, because the controller
 * calls fill them.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jes.JesTestBase;

class InstChangeConfirmControllerTest extends JesTestBase {

    private String get(String url, String... params) throws Exception {
        // getTreeNodes is requested with BSYS.0205 and every other call with BSYS.0421.
        return body(req(url + ".ajax", url.equals("getTreeNodes") ? "BSYS.0205" : "BSYS.0421", params));
    }

    @Test
    void importConfirmAndRelate() throws Exception {
        jdbc.batchUpdate("insert into JES_SUB_SYSTEM (SS_ID,INST_CONFIRM_TIME) values ('T_IC','2021')",
                "insert into JES_INST_SUMMARY_TYPES values ('T_IC','T_ICT','sum')",
                "insert into JES_CORE_INST values ('T_ICN1','n1','0000'),('T_ICN2','n2','T_ICN1')");
        try {
            assertEquals("1", get("insertNewInst"));
            assertTrue(get("instListBySSid", "ssId", "T_IC").contains("\"T_ICN2\""));
            assertTrue(get("relationSearch", "ssId", "T_IC").contains("\"PARENT_INST_ID\":\"T_ICN1\",\"SUMMARY_TYPE_ID\":\"T_ICT\""));
            // The three parameters repeat once per node, so one request saves T_ICN1 under ROOT
            // and T_ICN2 under T_ICN1.
            assertEquals("success", get("addNewInst", "summaryTypeId", "T_ICT", "subInstId", "T_ICN1", "parentId", "ROOT",
                    "summaryTypeId", "T_ICT", "subInstId", "T_ICN2", "parentId", "T_ICN1"));
            assertTrue(get("getTreeNodes", "ssId", "T_IC", "summaryTypeId", "T_ICT").matches("\\[\\{\"id\":\"T_ICN1\".*newbranch.*\\[\\{\"id\":\"T_ICN2\".*\"calcFlag\":\"Y\".*"));
            // Verification runs after the tree is saved and answers "1".
            assertEquals("1", get("vrifyInsets", "ssId", "T_IC"));
        } finally {
            jdbc.batchUpdate("delete from JES_INST_SUMMARY_RELA where SUMMARY_TYPE_ID = 'T_ICT'", "delete from JES_INST_SUMMARY_TYPES where SS_ID = 'T_IC'",
                    "delete from JES_SUB_SYSTEM where SS_ID = 'T_IC'", "delete from JES_CORE_INST where INST_ID like 'T_ICN%'",
                    "delete from JES_INST where INST_ID like 'T_ICN%'");
        }
    }
}
