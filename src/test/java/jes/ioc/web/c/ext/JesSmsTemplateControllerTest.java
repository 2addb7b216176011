/*
 * Checks SMS template save, query, user update and delete. send wraps sendSmsTemplate with a fixed
 * ssId and message, and names each template "n" plus its id. userStrType chooses whether a call
 * saves or updates. Rows whose template id starts with T_S are deleted from both tables in
 * finally.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jes.JesTestBase;

class JesSmsTemplateControllerTest extends JesTestBase {

    private String get(String url, String... params) throws Exception {
        return body(req(url + ".ajax", "BSYS.0203", params));
    }

    private String send(String id, String users, String type) throws Exception {
        return get("sendSmsTemplate", "ssId", "BSYS", "userStr", users, "smsTemplateId", id, "smsTemplateName", "n" + id, "smsTemplateMsg", "m", "userStrType", type);
    }

    @Test
    void saveQueryUpdateDelete() throws Exception {
        try {
            assertTrue(send("T_S1", "admin", "save").contains("\"success\":true"));
            // Saving an id that already exists fails.
            assertTrue(send("T_S1", "admin", "save").contains("\"success\":false"));
            assertTrue(send("T_S2", "admin", "save").contains("\"success\":true"));
            // The query by name nT_S2 returns a list whose first object is T_S2.
            assertTrue(get("querySmsTemplate", "start", "0", "limit", "9", "smsTemplate", "nT_S2").matches(".*\"smsTemplateList\":\\[\\{\"smsTemplateId\":\"T_S2\",[^{]*}].*"));
            // The update replaces admin with the two comma-separated users, as the ordered query
            // below confirms.
            assertTrue(send("T_S1", "T_SU1,T_SU2", "update").contains("\"success\":true"));
            assertEquals("[{USER_ID=T_SU1}, {USER_ID=T_SU2}]",
                    jdbc.queryForList("select USER_ID from JES_SMS_CORRELATION_USER where SMS_TEMPLATE_ID = 'T_S1' order by 1").toString());
            // Several ids go in one comma-separated parameter.
            assertEquals("success", get("deleteSmsTemplate", "templateId", "T_S1,T_S2"));
            // After deletion, T_S2 has no users left.
            assertEquals("{\"userList\":[]}", get("querySmsTemplateId", "smsTemplateId", "T_S2"));
        } finally {
            jdbc.batchUpdate("delete from JES_SMS_CORRELATION_USER where SMS_TEMPLATE_ID like 'T_S%'", "delete from JES_SMS_TEMPLATE where SMS_TEMPLATE_ID like 'T_S%'");
        }
    }
}
