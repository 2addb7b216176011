/*
 * Serves an audit log screen. A GET renders a script template with the subsystem id. An ajax call
 * returns one page of AuditLog rows plus a total count. An export call builds a SELECT over
 * jes_audit_log and streams it through ExcelExportService. The sentinel ALL goes from the template
 * into later requests: the list call drops the subsystem filter when it sees ALL, and the export
 * call adds that filter only when ssId is not ALL. Both data calls pass the request map to
 * auditLogService.getCurreDate before using it for the query.
 */
package jes.ioc.web.c.ext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.pub.entity.AuditLog;
import jes.subsystem.s.AuditLogService;
import jes.subsystem.s.ExcelExportService;
import jes.subsystem.s.MessagesSupport;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AuditLogController {
	/**
	 * Sentinel sent to the page in place of a subsystem id to mean no subsystem filter; the
	 * concatenation yields "__ALL__".
	 */
	private static final String ALL="__"+"ALL"+"__";
	/**
	 * Request parameter key for the subsystem equality filter, used by both the list and the
	 * export path.
	 */
	private static final String SS_ID_CONDITION="f.l.ss_id:eq";
	@Autowired
	private AuditLogService auditLogService;
	@Autowired
	private ExcelExportService excelExportService;
	
	@RequestMapping(value="auditLog.do",method=RequestMethod.GET,params="f=*.0406")
	public String ViewPage(ModelMap modelMap,@RequestParam(value="ssId")String ssId){
		Map<String,Object> map =new HashMap<String, Object>();
		// When ssId is BSYS the template gets ALL and the subsystem field is shown (hiddenSs
		// false); any other id passes through as is, e.g. ssId X gives ssId X and hiddenSs true.
		map.put("ssId",("BSYS".equals(ssId))?ALL:ssId );
		map.put("hiddenSs",!"BSYS".equals(ssId));
		modelMap.put("content",TextTemplateUtil.mergingByClassPath("vm/ext/auditLog.js", map));
			return "nojsp";
	}
	@RequestMapping(value="getAuditLogList.ajax",params="f=*.0406")
	@ResponseBody
	public HashMap<String,Object> indexList(@RequestParam("start") int start,
			@RequestParam("limit") int limit,
			@RequestParam HashMap<String, String> hm){
		HashMap<String,Object> hashMap = new HashMap<String,Object>();		
		 // Removing the key, rather than leaving ALL in the map, keeps ALL from being matched as a
		 // literal subsystem id, so rows from every subsystem are listed.
		 if(ALL.equals(hm.get(SS_ID_CONDITION))){
		 hm.remove(SS_ID_CONDITION);
		 }
		auditLogService.getCurreDate(hm);
		// start and limit page the rows, while the count uses the same filter map without paging,
		// so the client gets one page plus the full total.
		List<AuditLog> auditLogList = auditLogService.getAuditLogList(start, limit,hm);
		int auditLogCount = auditLogService.getAuditLogCount(hm);
		hashMap.put("auditLogList", auditLogList);
		hashMap.put("auditLogCount", auditLogCount);
		return hashMap;
	}
	@RequestMapping(value="exportAuditLogExcel.do",params="f=*.0406")
	public void exportAuditLogExcel(@ModelAttribute AuditLog auditLog,HttpServletResponse response,@RequestParam HashMap<String, String> hm){
		// Column aliases come from localized messages with built-in defaults, so the sheet headers
		// follow the message bundle; the trailing where (1=1) gives generated conditions a clause
		// to extend.
		String sql="select ss_id as "+MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.AuditLogController.zxt",null,"子系统",null)+"" +
				",oper_type as "+MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.AuditLogController.czlx",null,"操作类型",null)+"" +
				",oper_object as "+MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.AuditLogController.czdx",null,"操作对象",null)+"" +
				",oper_object_key as "+MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.AuditLogController.czdxzj",null,"操作对象的主键",null)+"" +
				",oper_content as "+MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.AuditLogController.xgxj",null,"修改新旧数据对照查看",null)+
				",oper_user as "+MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.AuditLogController.czy",null,"操作员",null)+"" +
				",oper_date_time as "+MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.AuditLogController.czsj",null,"操作时间",null)+"" +
				" from  jes_audit_log l LEFT JOIN  jes_user u ON u.user_id=l.oper_user where (1=1)";
		auditLogService.getCurreDate(hm);
		// Here the page's ssId parameter, not SS_ID_CONDITION, decides the filter: any value other
		// than ALL is copied into the condition key before the SQL is built.
		if(!ALL.equals(hm.get("ssId"))){
			hm.put(SS_ID_CONDITION,hm.get("ssId"));
			}
		sql=JdbcUtil.makeSqlCondition(hm, sql);
		// Name is today's date from DateUtil, an underscore, then a localized title.
		String fileName=DateUtil.getToday()+"_"+MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.AuditLogController.czrz",null,"操作日志",null);
		excelExportService.export(sql, response, fileName);
	}
}
