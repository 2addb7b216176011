/*
 * Serves a job-registration page and the AJAX calls behind it. The page handler merges a script
 * template with JSON data: the subsystems, a delete-button script, the dependency types and a
 * default run config. Every endpoint is picked by path plus a request parameter f whose value
 * starts with BSYS.0411. The endpoints list, update and unlock job registrations, add, find and
 * delete dependency records, and show run logs and locks. Each one hands its work to the injected
 * services and mappers. Apart from those beans, the controller keeps only one immutable shared
 * error reply.
 */
package jes.ioc.web.c.ext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.ext.DJobInstanceService;
import jes.ioc.s.ext.DJobRegService;
import jes.pub.entity.DependInfo;
import jes.pub.entity.DependInfoKey;
import jes.pub.entity.DjobInstance;
import jes.pub.entity.DjobInstanceKey;
import jes.pub.entity.DjobLock;
import jes.pub.entity.DjobReg;
import jes.pub.entity.OnlineLog;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.djob.Scheduler;
import jes.subsystem.dao.ClusterRegMapper;
import jes.subsystem.dao.DependInfoMapper;
import jes.subsystem.dao.SubSystemConfigMapper;
import jes.subsystem.s.ButtonService;
import jes.subsystem.s.DependService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.OnlineLogService;
import jes.tools.EasyMap;
import jes.utils.SafeUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DJobRegController {
	@Autowired 
	private DependInfoMapper dependInfoMapper;
	@Autowired 
	private DependService dependService;
	
	@Autowired
	private DJobInstanceService dJobInstanceService; 
	
	@Autowired
	private DJobRegService dJobRegService;
	
	@Autowired
	private ClusterRegMapper clusterRegMapper;
	
	@Autowired
	private ButtonService buttonService;
	
	@Autowired
	private OnlineLogService onlineLogService;
	
	@Autowired
	private SubSystemConfigMapper subSystemConfigMapper;

	@RequestMapping(value="djobReg.do",params="f=BSYS.0411")
	public String djobReg(ModelMap mm){
		Map<String,Object> map=new HashMap<String,Object>();
        map.put("ssIds", StringUtil.jsonFromObject(getSsIds()));
        // Embeds the ExtJS script of the BSYS delete button so the template can place it as is.
        map.put("djobReg_delButton", buttonService.getButtonByKey("BSYS", "djobReg.DelButton").getExtJsSimpleScript());
        map.put("dependTypeList", StringUtil.jsonFromObject(dependInfoMapper.getDependTypeList()));
        // Sends the script a default run config, which serializes to {"type":"loop","offset":1}.
        map.put("runConfig", StringUtil.jsonFromObject(new EasyMap().putValue("type", "loop").putValue("offset", 1)));
        mm.put("content", TextTemplateUtil.mergingByClassPath("vm/ext/dJobReg.js", map));
		return "nojsp";
	}
	
	/**
	 * Reads every subsystem row whose SS_SUBJECT is not 'GROUP'. Each row gets an SS_ID_NAME built
	 * by StringUtil.idNameText from its id and name, and then a placeholder row is put first.
	 */
	private List<Map<String, Object>> getSsIds() {
		String sql = "select * from jes_sub_system where SS_SUBJECT!='GROUP'";
        List<Map<String, Object>> maps = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
        for (Map<String, Object> map : maps) {
            map.put("SS_ID_NAME", StringUtil.idNameText((String) map.get("SS_ID"), (String) map.get("SS_NAME")));
        }
        // The placeholder has an empty SS_ID and is added after the loop, so the loop never casts
        // or rewrites it. Index 0 makes the select list open on "请选择" (please choose) instead of a
        // real subsystem.
        maps.add(0, new EasyMap().putValue("SS_ID", "").putValue("SS_ID_NAME", "请选择"));
        return maps;
	}

	
	@ResponseBody
	@RequestMapping(value="dJobRegList.ajax",params="f=BSYS.0411.dJobRegList")
	public HashMap<String, Object> dJobRegList(){
		HashMap<String, Object> result = new HashMap<String, Object>();
		List<DjobReg> dJobs = dJobRegService.getDJobRegList();
		result.put("dJobs", dJobs);
		return result ;
	}
	
	/**
	 * One immutable failure reply, reused across requests by every scheduler-config check below.
	 */
	private final EasyResult4FormSubmit err = new EasyResult4FormSubmit(false, "调度配置格式输入错误!!!");
	@ResponseBody
	@RequestMapping(value="updateDJobReg.ajax",params="f=BSYS.0411.updateDJobReg")
	public EasyResult4FormSubmit updateDJobReg(DjobReg djr){
		// An empty scheduler config skips all checks and goes straight to the update.
		if(!StringUtil.isEmpty(djr.getSchedulerConfig())){
			Scheduler scheduler = null;
			try {
				// If parsing throws or yields null, err is returned before anything is written.
				scheduler = StringUtil.objectFormJson(djr.getSchedulerConfig(), Scheduler.class);
			} catch (Exception e) {
				return err;
			}
			if(scheduler==null) {
				return err;
			}
			try {
				// The returned instance is discarded; the call only proves the parsed config can
				// build one, and any exception rejects it.
				scheduler.getInstance();
			} catch (Exception e) {
				return err;
			}
		}
		// Success means at least one affected row, so a registration that matches no row reports
		// "修改失败" (update failed).
		int result = dJobRegService.updateDJobReg(djr);
		return result > 0? new EasyResult4FormSubmit(true,"修改成功"):new EasyResult4FormSubmit(false,"修改失败");
	}
	
	@ResponseBody
	@RequestMapping(value="getServerName.ajax",params="f=BSYS.0411.getServerName")
	public HashMap<String, Object> getServerName(){
		HashMap<String, Object> result = new HashMap<String, Object>();
		List<Map<String, String>> serverNames = clusterRegMapper.getServerNameList();
		result.put("serverNames", serverNames);
		return result;
	}
	
	// Runs the given query, only when it is one of the dependency types' FLAG_ID_SQL, through SafeUtil's script
	// evaluation with the JdbcTemplate bound as a variable
	@ResponseBody
	@RequestMapping(value="flagIdList.ajax",params="f=BSYS.0411.flagIdList")
	public List<Map<String, Object>> flagIdList(@RequestParam("sql") final String sql){
		// The match is exact string equality, so any whitespace or case difference rejects the
		// query. The type list is read again from the mapper on every call.
		if(dependInfoMapper.getDependTypeList().stream().noneMatch(t -> sql.equals(t.get("FLAG_ID_SQL")))){
			return null;
		}
		final JdbcTemplate jdbcTemplate =JdbcSupportDAO.getJdbcTemplate();
		// The array holds name and value pairs, binding "jdbcTemplate" and "sql" for the script;
		// the result is cast unchecked to the row list.
		return (List<Map<String, Object>>) SafeUtil.executeQuietly("jdbcTemplate.queryForList(sql);", new Object[]{"jdbcTemplate",jdbcTemplate,"sql",sql});
	}
	
	@ResponseBody
	@RequestMapping(value="insertDependInfo.ajax",params="f=BSYS.0411.insertDependInfo")
	public EasyResult4FormSubmit insertDependInfo(DependInfo deInfo){
		// Looks up the record by primary key first; if a row exists, it replies "依赖关系已经存在"
		// (dependency already exists) and inserts nothing.
		DependInfo dependInfo = dependInfoMapper.selectByPrimaryKey(deInfo);
		if(dependInfo!=null){
			return new EasyResult4FormSubmit(false, "依赖关系已经存在!!!");
		}
		int result = dJobRegService.insertDependInfo(deInfo);
		return result > 0? new EasyResult4FormSubmit(true):new EasyResult4FormSubmit(false);
	}
	
	@ResponseBody
	@RequestMapping(value="selectBy3Key.ajax",params="f=BSYS.0411.selectBy3Key")
	public HashMap<String, Object> selectBy3Key(@RequestParam("ssId") String ssId,@RequestParam("busId") String busId,@RequestParam("forWhat") String forWhat){
		HashMap<String, Object> result = new HashMap<String, Object>();
		// Filters by subsystem id, business id and forWhat, and wraps the list under
		// "dependInfos".
		List<DependInfo> dependInfos = dependInfoMapper.selectBy3Key(ssId, busId, forWhat);
		result.put("dependInfos", dependInfos);
		return result;
	}
	
	@ResponseBody
	@RequestMapping(value="deleteDependInfo.ajax",params="f=BSYS.0411.deleteDependInfo")
	public EasyResult4FormSubmit deleteDependInfo(DependInfoKey deInfoKey){
		// Reports success only when at least one row was removed.
		int result = dJobRegService.deleteDependInfo(deInfoKey);
		return result > 0? new EasyResult4FormSubmit(true):new EasyResult4FormSubmit(false);
	}
	
	@ResponseBody
	@RequestMapping(value="viewRunLog.ajax",params="f=BSYS.0411.viewRunLog")
	public HashMap<String, Object> viewRunLog(@RequestParam("runningParams") String runningParams,@RequestParam("ssId") String ssId,
			@RequestParam("djobId") String djobId,@RequestParam("dataDate") String dataDate){
		HashMap<String, Object> result = new HashMap<String, Object>();
		// The instance is found by all four key parts: data date, job id, running params and
		// subsystem id.
		DjobInstanceKey djobKey = new DjobInstanceKey();
		djobKey.setDataDate(dataDate);
		djobKey.setDjobId(djobId);
		djobKey.setRunningParams(runningParams);
		djobKey.setSsId(ssId);
		DjobInstance djob = dJobInstanceService.getDJObInstanceByKey(djobKey);
		
		OnlineLog record = new OnlineLog();
		// The instance's feedback flag is the thread id for the log search, and the logged-in
		// user's id narrows the search further.
		record.setThreadId(djob.getFeebackFlag());
		record.setUserId(LoginManager.getLogin().getUser().getUserId());
		List<OnlineLog> onlineLogs = dJobRegService.viewOnlineLog(record);
		result.put("onlineLogs", onlineLogs);
		
		return result;
	}

	@ResponseBody
	@RequestMapping(value="djobLockList.ajax",params="f=BSYS.0411.djobLockList")
	public HashMap<String, Object> dJobLockList(){
		HashMap<String, Object>result = new HashMap<String, Object>();
		// Returns the current job locks under "djobLocks".
		List<DjobLock> djobLocks = dJobRegService.djobLockList();
		result.put("djobLocks", djobLocks);
		return result;
	}
	
	@ResponseBody
	@RequestMapping(value="viewDependInfo.ajax",params="f=BSYS.0411.viewDependInfo")
	public HashMap<String, Object> viewDependInfo(@RequestParam("id") String id,@RequestParam("dataDate") String dataDate,@RequestParam("ssId") String ssId,@RequestParam("forWhat") String forWhat){
		HashMap<String, Object> result = new HashMap<String, Object>();
		// Returns the dependency check results for the given id, data date, subsystem and forWhat
		// under "dependResults".
		List<DependService.DependResult> dependResults = dependService.getCheckDependInfo(id, dataDate, ssId, forWhat);
		result.put("dependResults", dependResults);
		return result;
	}
	
	@ResponseBody
	@RequestMapping(value="delDJobInstance.ajax",params="f=BSYS.0411.delDJobInstance")
	public int delDJobInstance(@RequestBody List<DjobInstance> condition){
		return dJobInstanceService.delDJobInstance(condition);
	}
	
	@ResponseBody
	@RequestMapping(value="deblocking.ajax",params="f=BSYS.0411.deblocking")
	public String deblocking(DjobLock djobLock){
		// Returns the service's string as the response body.
		return dJobRegService.deblocking(djobLock);
	}
}
