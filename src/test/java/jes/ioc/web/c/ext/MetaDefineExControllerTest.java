/*
 * Inserts three JES_META_DEFINE_EX rows with rising CREATE_TIME, reads one page, deletes two by id
 * and then the rest.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jes.JesTestBase;

class MetaDefineExControllerTest extends JesTestBase {

    @Test
    void listAndClean() throws Exception {
        jdbc.update("insert into JES_META_DEFINE_EX (OBJ_ID,CREATE_TIME) values ('T_M1','1'),('T_M2','2'),('T_M3','3')");
        try {
            // With limit 1 the single row is T_M3, the latest CREATE_TIME, while total counts all
            // three.
            assertTrue(body(req("getMetaDefineEx.ajax", "BSYS.0407", "start", "0", "limit", "1")).matches("\\{\"total\":3,\"rows\":\\[\\{\"OBJ_ID\":\"T_M3\"[^{]*}]}"));
            // The reply counts the rows removed: T_MX does not exist, so 2.
            assertEquals("2", body(req("deleteObjIds.ajax", "BSYS.0407.deleteObjIds", "objIds", "T_M1", "objIds", "T_M2", "objIds", "T_MX")));
            // One row remains, so deleting all answers 1.
            assertEquals("1", body(req("deleteAllObjIds.ajax", "BSYS.0407.deleteAllObjIds")));
        } finally {
            jdbc.update("delete from JES_META_DEFINE_EX where OBJ_ID like 'T_M%'");
        }
    }
}
