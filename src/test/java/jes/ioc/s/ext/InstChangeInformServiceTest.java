/*
 * Checks that the institution-change service messages the business admins of a subsystem that has
 * an institution created after its last confirmation, and no one else in that subsystem.
 */
package jes.ioc.s.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import jes.JesTestBase;
import jes.utils.DateUtil;

class InstChangeInformServiceTest extends JesTestBase {
    @Autowired
    private InstChangeInformService service;

    @Test
    void messagesEachBusinessAdminOfSubsystemWithNewInstitution() {
        // Captured before any insert, so the cleanup deletes only messages sent during this test.
        String start = DateUtil.getNowTime();
        jdbc.update("insert into JES_SUB_SYSTEM (SS_ID, SS_NAME, SS_SUBJECT, INST_CONFIRM_TIME) values ('T5SS', 't', 'SYS', '1000-01-01 00:00:00')");
        // The CREATE_TIME 1500 is later than the subsystem's INST_CONFIRM_TIME 1000, so the
        // institution counts as unconfirmed.
        jdbc.update("insert into JES_INST (INST_ID, INST_NAME, CREATE_TIME) values ('T5I', 't', '1500-01-01')");
        // T5A and T5B are business admins; T5C is only a technical admin and must get nothing.
        jdbc.update("insert into JES_SS_ADMIN (SS_ID, USER_ID, TECH_ADMIN, BUS_ADMIN) values ('T5SS', 'T5A', 'N', 'Y'), ('T5SS', 'T5B', 'N', 'Y'), ('T5SS', 'T5C', 'Y', 'N')");
        try {
            service.run(null);
            assertEquals(List.of("T5A", "T5B"), jdbc.queryForList(
                    "select TO_USER from JES_MESSAGE where SS_ID='T5SS' and EXPIRED_FLAG='W' order by TO_USER", String.class));
        } finally {
            // the run also messages the admins of any other subsystem that has unconfirmed institutions
            jdbc.update("delete from JES_MESSAGE where MSG_BODY like '核心系统机构表有新增加的机构%' and SEND_TIME>=?", start);
            jdbc.update("delete from JES_SS_ADMIN where SS_ID='T5SS'");
            jdbc.update("delete from JES_INST where INST_ID='T5I'");
            jdbc.update("delete from JES_SUB_SYSTEM where SS_ID='T5SS'");
        }
    }
}
