/*
 * Writes and updates JES_MESSAGE rows through the shared template from JdbcSupportDAO. sendMessage
 * inserts one unread row, and setExpiredFlag later changes a message's flag.
 */
package jes.subsystem.s;

import jes.pub.runtime.LoginManager;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.springframework.stereotype.Service;

/**
 * 站内消息（jes_message）。EXPIRED_FLAG 'W' 为未读。
 */
@Service
public class JesMessageService {

    /** 给 toUserId 发一条未读消息；没有登录用户时（自动任务）发送人为 admin。 */
    public void sendMessage(String toUserId, String msgBody, String ssId) {
        // The same UUID fills MSG_ID and BASE_MSG_ID, so a newly sent message is its own base
        // message.
        String msgId = StringUtil.getUUID();
        String from = LoginManager.getUserId();
        JdbcSupportDAO.getJdbcTemplate().update(
                "INSERT INTO JES_MESSAGE (MSG_ID, BASE_MSG_ID, SS_ID, FROM_USER, TO_USER, MSG_BODY, SEND_TIME, EXPIRED_FLAG) VALUES (?,?,?,?,?,?,?,'W')",
                msgId, msgId, ssId, from == null ? "admin" : from, toUserId, msgBody, DateUtil.getNowTime());
    }

    public void setExpiredFlag(String msgId, String flag) {
        // An unknown msgId updates no row and raises no error.
        JdbcSupportDAO.getJdbcTemplate().update("UPDATE JES_MESSAGE SET EXPIRED_FLAG=? WHERE MSG_ID=?", flag, msgId);
    }
}
