/*
 * Seeds institution T_LRB1 with child T_LRB2 and users T_LR1 and T_LR2 in them. It then checks the
 * institution tree, the online-user list, single and bulk logoff, and the same calls with the
 * system property BSYS_LOGIN_INDB set to Y.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.*;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import jes.JesTestBase;
import jes.subsystem.s.LoginService;

class LoginRegControllerTest extends JesTestBase {

    private String get(String url, String... params) throws Exception {
        return body(req(url + ".ajax", "BSYS.0408." + url, params));
    }

    private String logins() {
        // Comma-joined login ids from LoginService that start with T_LR; it is read again after
        // each logoff, so it reflects what is left.
        return LoginService.getAllLoginId().stream().filter(s -> s.startsWith("T_LR")).collect(Collectors.joining(","));
    }

    @Test
    void onlineUsers() throws Exception {
        jdbc.batchUpdate("insert into JES_INST (INST_ID,PARENT_INST_ID) values ('T_LRB1','0000'),('T_LRB2','T_LRB1')",
                "insert into JES_USER (USER_ID,INST_ID) values ('T_LR1','T_LRB1'),('T_LR2','T_LRB2')");
        try {
            // Signed in as T_LR2, the tree holds only T_LRB2, that user's own institution, as a
            // leaf.
            assertEquals("[{\"id\":\"T_LRB2\",\"text\":\"[T_LRB2]\",\"leaf\":true}]", get("getInstsTree", "signInAs", "T_LR2"));
            String list = get("getOnlineUser", "signInAs", "T_LR1", "start", "0", "limit", "9", "f.u.USER_ID:like", "T_LR");
            // Two records are expected: splitting on LOGIN_ID gives three pieces, so LOGIN_ID
            // appears exactly twice.
            assertTrue(list.startsWith("{\"loginRegCount\":2,") && list.split("LOGIN_ID").length == 3, list);
            assertEquals("true", get("offline", "loginId", logins().split(",")[0]));
            assertEquals("\"success\"", get("offlineMult", "loginIds", logins()));
            System.setProperty("BSYS_LOGIN_INDB", "Y");
            // With the property set, the list filtered on T_LR2 counts one record.
            assertTrue(get("getOnlineUser", "signInAs", "T_LR2", "start", "0", "limit", "9", "f.r.USER_ID", "T_LR2").startsWith("{\"loginRegCount\":1,"));
            assertEquals("true", get("offline", "signInAs", "T_LR2", "loginId", logins()));
        } finally {
            // Cleared so later tests run without the property.
            System.clearProperty("BSYS_LOGIN_INDB");
            for (String id : logins().split(",")) {
                LoginService.removeLoginId(id);
            }
            jdbc.batchUpdate("delete from JES_LOGIN_REG where USER_ID like 'T_LR%'", "delete from JES_USER where USER_ID like 'T_LR%'",
                    "delete from JES_INST where INST_ID like 'T_LR%'");
        }
    }
}
