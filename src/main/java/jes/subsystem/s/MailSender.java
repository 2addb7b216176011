/*
 * Sends one plain-text UTF-8 mail over SMTP, reading host, sender and port from JesConfig on every
 * call. It reports success as a boolean instead of throwing. Only host, port and the two timeouts
 * are set on the mail session.
 */
package jes.subsystem.s;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import jes.pub.runtime.JesConfig;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;

/**
 * 通过 SMTP 发邮件。配置：MAIL.SMTP_HOST、MAIL.SMTP_PORT（默认 25）、MAIL.FROM。
 */
public class MailSender {
    private static final Logger logger = Logger.getLogger(MailSender.class);

    /** 发送成功返回 true；收件人或配置缺失、发送失败返回 false。 */
    public static boolean sendEmail(String to, String subject, String content) {
        String host = JesConfig.getConfigValue("MAIL.SMTP_HOST", "");
        String from = JesConfig.getConfigValue("MAIL.FROM", "");
        // A blank recipient or missing host or sender returns false before any session is built.
        if (StringUtil.isBlank(to) || host.isEmpty() || from.isEmpty()) {
            logger.warn("邮件未发送：收件人或邮件配置为空, to=" + to);
            return false;
        }
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", JesConfig.getConfigValue("MAIL.SMTP_PORT", "25"));
        // Both timeouts are in milliseconds, so connecting and each read wait at most ten seconds
        // instead of blocking without limit.
        props.put("mail.smtp.connectiontimeout", "10000");
        props.put("mail.smtp.timeout", "10000");
        try {
            // Session.getInstance builds a new, unshared session for each mail from these
            // properties.
            MimeMessage msg = new MimeMessage(Session.getInstance(props));
            msg.setFrom(new InternetAddress(from));
            // InternetAddress.parse accepts a comma-separated list, so to may name several
            // recipients. A malformed address throws AddressException, which is caught below and
            // returns false.
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
            msg.setSubject(subject, "UTF-8");
            msg.setText(content, "UTF-8");
            Transport.send(msg);
            return true;
        } catch (Exception e) {
            logger.error("发送邮件失败, to=" + to, e);
            return false;
        }
    }
}
