/*
 * Seeds three JES_V_DESC rows for SS_ID T_EV, reads one page of them through the controller and
 * deletes them in finally.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jes.JesTestBase;

class ExpendVControllerTest extends JesTestBase {

    @Test
    void pagedFilteredNotes() throws Exception {
        jdbc.update("insert into JES_V_DESC values ('T_EV','T1','C1','a'),('T_EV','T1','C2','b'),('T_EV','T2','C1','c')");
        try {
            // Start 2 skips two of the three rows, so the page holds one object, DEPICT 'c', while
            // total still counts 3; the ne filter on 'x' excludes nothing.
            assertTrue(body(req("selectExpendVMsg.ajax", "BSYS.0420", "start", "2", "limit", "2", "f.SS_ID", "T_EV", "f.DEPICT:ne", "x")).matches("\\{\"total\":3,[^{]*\\{[^{]*\"c\"}]}"));
        } finally {
            jdbc.update("delete from JES_V_DESC where SS_ID = 'T_EV'");
        }
    }
}
