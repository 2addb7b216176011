/*
 * A scheduled task that emails users about unread messages still flagged 'W' once they reach a
 * configured age in hours. It joins each message to its recipient's email address and computes
 * whole hours since SEND_TIME. When that reaches BSYS.OVER_TIME_SEND_MAIL, it sends a mail and,
 * only if sending succeeds, flags the message 'D' so later runs no longer select it.
 */
package jes.ioc.s.ext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jes.pub.runtime.JesConfig;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.JesMessageService;
import jes.subsystem.s.MailSender;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OverTimeSendEmailsService extends jes.pub.runtime.Runnable {
	@Autowired
	private JesMessageService messageService ;
	public void run(String taskConfig) {
		String sql="select u.email , t.*  from jes_message  t,jes_user u  where t.to_user = u.user_id and  t.EXPIRED_FLAG = 'W' order by t.EXPIRED_FLAG DESC, t.SEND_TIME DESC";
		List<Map<String,Object>> messageList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		String msgId = null;
		String sendTime= null; 
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String overTimeHour = JesConfig.getConfigValue("BSYS.OVER_TIME_SEND_MAIL");
		for (Map<String, Object> mp : messageList) {
			try {
				msgId = (String) mp.get("MSG_ID");
				// SEND_TIME must be a String in yyyy-MM-dd HH:mm:ss. The catch is inside the
				// loop, so a parse failure skips only its own row.
				sendTime = (String) mp.get("SEND_TIME");
				String title = sendTime +  "，有您有尚未阅读信息，请及时处理！！！";
				String content = sendTime +  "，有您有尚未阅读信息，请及时处理！！！";
				String mailAddress = (String) mp.get("EMAIL");
				// The hours are truncated. For example, a message sent at 10:00 and checked at
				// 12:59 gives 2.
				Long differHour = giveTimeDifferHour(new Date(),sdf.parse(sendTime));
				// A blank config value skips every row. Because compareTo uses >= 0, a message
				// exactly at the threshold hour is mailed.
				if (!StringUtil.isEmpty(overTimeHour) && differHour.compareTo(Long.valueOf(overTimeHour)) >= 0) {
					boolean emailStatus = MailSender.sendEmail(mailAddress, title, content); 
					if(emailStatus){
						messageService.setExpiredFlag(msgId,"D");	
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	 /**
	  * Subtracts secondDate from firsDate and integer-divides by 3,600,000 ms, truncating toward
	  * zero. For example, 179 minutes gives 2, and a secondDate in the future gives zero or a
	  * negative value. Either date being null yields 0.
	  */
	 public  long giveTimeDifferHour(Date firsDate, Date secondDate) {
		long differHour = 0;
		long nh = 1000 * 60 * 60;
		if (firsDate != null && secondDate != null) {
			long differMilli = firsDate.getTime() - secondDate.getTime();
			differHour = differMilli / nh;
			return differHour;
		}
		return differHour;
	 }

	  
}
