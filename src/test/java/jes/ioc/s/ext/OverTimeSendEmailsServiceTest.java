/*
 * Exercises the overdue-message mailer against a local GreenMail SMTP server. A failed send must
 * leave a message waiting, and a successful send must mark it D.
 */
package jes.ioc.s.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jes.JesTestBase;

class OverTimeSendEmailsServiceTest extends JesTestBase {
    @Autowired
    private OverTimeSendEmailsService service;

    private String flag(String msgId) {
        // queryForObject throws if the row is missing, so each check also proves the row still
        // exists.
        return jdbc.queryForObject("select EXPIRED_FLAG from JES_MESSAGE where MSG_ID=?", String.class, msgId);
    }

    @Test
    void mailsOverdueUnreadMessageAndMarksItDoneUnlessTheSendFails() throws Exception {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        jdbc.update("insert into JES_USER (USER_ID, USER_CNAME, EMAIL) values ('T5U', 't', 't5u@localhost')");
        // T5OLD was sent 9 hours ago and T5NEW just now, so the assertions require the overdue
        // limit to lie between those ages.
        jdbc.update("insert into JES_MESSAGE (MSG_ID, TO_USER, MSG_BODY, SEND_TIME, EXPIRED_FLAG) values ('T5OLD', 'T5U', 'x', ?, 'W'), ('T5NEW', 'T5U', 'x', ?, 'W'),"
                + " ('T5BAD', 'T5U', 'x', '31.12.2025 10:00', 'W')", // another date format, read first: only its own row is skipped
                LocalDateTime.now().minusHours(9).format(f), LocalDateTime.now().format(f));
        int port;
        // Binding port 0 picks a free port, which is released at once so GreenMail can take it
        // after the first run.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String oldPort = System.getProperty("MAIL.SMTP_PORT");
        GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // Sets the SMTP port property for the service; its previous value is restored in finally.
        System.setProperty("MAIL.SMTP_PORT", String.valueOf(port));
        try {
            service.run(null); // nothing listens yet: the send fails
            assertEquals("W", flag("T5OLD"));
            smtp.start();
            service.run(null);
            // Only T5OLD is overdue, so exactly one mail arrives.
            assertEquals(1, smtp.getReceivedMessagesForDomain("t5u@localhost").length);
            assertEquals("D", flag("T5OLD"));
            assertEquals("W", flag("T5NEW"));
            assertEquals("W", flag("T5BAD"));
        } finally {
            smtp.stop();
            if (oldPort == null) {
                System.clearProperty("MAIL.SMTP_PORT");
            } else {
                System.setProperty("MAIL.SMTP_PORT", oldPort);
            }
            jdbc.update("delete from JES_MESSAGE where MSG_ID in ('T5OLD', 'T5NEW', 'T5BAD')");
            jdbc.update("delete from JES_USER where USER_ID='T5U'");
        }
    }
}
