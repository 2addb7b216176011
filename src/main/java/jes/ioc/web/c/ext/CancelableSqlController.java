/*
 * Drives a cancelable SQL screen. The page request merges a template with the SQL execution status
 * dictionary and a test button script. The data call pages JesCancelableSql records through
 * SsDataSourceMapper. Further calls start a test SQL run, cancel a run by tid, and delete records
 * by tid. A test run is handed to CancelableSqlExecutor on a new thread, so the request returns at
 * once, while cancel and delete act later by tid.
 */
package jes.ioc.web.c.ext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.ext.SsDataSourceMapper;
import jes.pub.entity.CancelableSql;
import jes.pub.entity.JesCancelableSql;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.s.ButtonService;
import jes.subsystem.s.CancelableSqlExecutor;
import jes.subsystem.s.DictionaryService;
import jes.subsystem.s.MessagesSupport;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 可撤回SQL控制层
 */
@Controller
public class CancelableSqlController {
	
	@Autowired
	private SsDataSourceMapper ssDataSourceMapper;
	
	@Autowired
	private CancelableSqlExecutor cancelableSqlExecutor;

	@Autowired
	private DictionaryService dictionaryService;
	
	@Autowired
	private ButtonService buttonService;
	
	
	/**
	 * 显示可撤回SQL页面
	 * @param mm
	 * @return
	 */
	@RequestMapping(value="cancelableSqlPage.do",params="f=BSYS.0419",method=RequestMethod.GET)
	public String cancelableSql(ModelMap mm ){
		Map<String,Object> map = new HashMap<String,Object>();
		// The status dictionary is optional: if the cache has no entry, the template simply gets
		// no sqlExeStatus value.
		Map<String,Map<String, String>>  sqlExeStatus = dictionaryService.getDictMapFromCache("BSYS_SQL_EXE_STATUS");
		if(null != sqlExeStatus) {
			map.put("sqlExeStatus", StringUtil.jsonFromObject(sqlExeStatus));
		}
		
		//put test button js
		map.put("testButton", this.buttonService.getButtonByKey("BSYS", "cancelableSql.TestButton").getExtJsSimpleScript());
		mm.put("jsContent",TextTemplateUtil.mergingByClassPath("vm/ext/cancelableSqlPage.js",map));
		// Result goes under jsContent with the nojsp4js view, unlike the other pages here, which
		// use content and nojsp.
		return "nojsp4js";
	}
	
	/**
	 * 获取可撤回SQL表格数据
	 * @param params
	 * @return
	 */
	@RequestMapping(value="getCancelableSqlData.ajax",params="f=BSYS.0419")
	@ResponseBody
	public HashMap<String, Object> getCancelableSqlData(@RequestParam Map params,@RequestParam("start") int start,
			@RequestParam("limit") int limit){
		
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// RowBounds asks MyBatis for offset start and at most limit rows; the count query takes
		// the same params without paging, so the client gets the full total.
		List<JesCancelableSql> cancelableSqlList =  ssDataSourceMapper.getCancelableSqlData(new RowBounds(start, limit), params);
		int count = ssDataSourceMapper.getCancelAbleSqlCount(params);
		
		hashMap.put("total", count);
		hashMap.put("cancelableSqlList", cancelableSqlList);
		return hashMap;
	}
	
	/**
	 * 测试运行SQL
	 * @param desc
	 * @param sql
	 * @return
	 */
	@RequestMapping(value="testCancelSql.ajax",params="f=BSYS.0419")
	@ResponseBody
	public Object testCancelSql(@RequestParam("desc") String desc,@RequestParam("sql") String sql) {
		// Test runs are labelled TEST under subsystem BSYS, carrying the caller's description and
		// SQL.
		final CancelableSql cancelableSql = new CancelableSql("TEST", desc, sql, "BSYS");
		
		// Executing on a separate thread lets the response report that the test has started while
		// the SQL is still running; such a run can then be stopped through cancelOpreation.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				cancelableSqlExecutor.execSql(cancelableSql);
			}
		});
		thread.start();
		
		return new EasyResult4FormSubmit(true,MessagesSupport
				.getMessage("jes.ext.src.jes.ioc.web.c.ext.CancelableSqlController.csks",null,"测试开始",null)+"！");
	}
	
	/**
	 * 取消操作
	 * @param tid
	 * @return
	 */
	@RequestMapping(value="cancelOpreation.ajax" , params = "f=BSYS.0419")
	@ResponseBody
	public boolean cancelOpreation(@RequestParam("tid") String tid) {
		// Returns the executor's boolean for that tid unchanged.
		return this.cancelableSqlExecutor.cancel(tid);
	}
	
	/**
	 * 由tid删除CancelAbleSql记录
	 * @param tids
	 * @return
	 */
	@RequestMapping(value="removeRecordByTid.ajax" , params = "f=BSYS.0419")
	@ResponseBody
	public String removeRecordByTid(@RequestParam("tids") String[] tids) {
		int rs = 0;
		// Deleted row counts are summed over all tids; the result is "1" if at least one record
		// was removed and "-1" otherwise, e.g. tids a and b deleting 0 and 1 rows give a sum of 1
		// and "1".
		for(String tid : tids) {
			rs += this.ssDataSourceMapper.removeRecordByTid(tid);
		}
		
		if(rs > 0) {
			return "1";
		}
		
		return "-1";
	}

}
