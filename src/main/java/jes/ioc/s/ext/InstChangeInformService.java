/*
 * Finds each non-group sub-system that has an institution created after its confirm time, or that
 * has no confirm time at all, and sends a fixed new-institution notice to each of its business
 * administrators. run does not read taskConfig.
 */
package jes.ioc.s.ext;

import java.util.List;
import java.util.Map;

import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.JesMessageService;
import jes.subsystem.s.JesScriptService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @desc 机构状态变更通知服务： 查询JES_INST中CREATE_TIME晚于JES_SUB_SYSTEM的INST_CONFIRM_TIME（或INST_CONFIRM_TIME为空）
 *       且SS_SUBJECT不为'GROUP'的子系统，给这些子系统的业务管理员发送新增机构的消息通知
 */
@Service
public class InstChangeInformService extends jes.pub.runtime.Runnable {

	@Autowired 
	JesMessageService jesMessageService;
	
	@Autowired
	JesScriptService jesScriptService;
	
	@Autowired
	private AsynRunner asynRunner;

	public void run(String taskConfig) {
		// The query pairs every sub-system with every institution, so one newer institution
		// matches every sub-system; distinct keeps each SS_ID only once.
		String sql="SELECT distinct bsy.SS_ID FROM jes_sub_system bsy,jes_inst bi WHERE SS_SUBJECT <> 'GROUP' AND (bi.CREATE_TIME>bsy.INST_CONFIRM_TIME OR bsy.INST_CONFIRM_TIME IS NULL)";
		List<Map<String, Object>> SSidList=JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		String queryForUserIdSql="SELECT USER_ID FROM jes_ss_admin WHERE BUS_ADMIN='Y' AND SS_ID=?";
		String ssId=null;
		String userId=null;
		String msgBody="核心系统机构表有新增加的机构，请及时处理！！！";
		for (Map<String, Object> mp : SSidList) {
			ssId=(String) mp.get("SS_ID");
			List<Map<String, Object>> userIdlist=JdbcSupportDAO.getJdbcTemplate().queryForList(queryForUserIdSql,ssId);
			for(Map<String, Object> m:userIdlist){
				userId=(String) m.get("USER_ID");
				// Sends one message per administrator per sub-system, so a user who administers
				// two matched sub-systems gets two messages.
				jesMessageService.sendMessage(userId, msgBody,ssId);
				}
		}
	}

}
