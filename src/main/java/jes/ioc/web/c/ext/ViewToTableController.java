/*
 * Manages the configuration of views that are copied into tables, and starts the copy and
 * data-sync jobs. Each record is keyed by view name, and its ConvertToTableFlag gates the actions:
 * "N" allows conversion and "Y" allows data sync. For the long jobs, the request copies the login
 * for the new thread and writes a start entry to the online log under a thread id. It then queues
 * the work on AsynRunner and returns that id at once. When the work ends, the task writes a finish
 * flag, so the client can follow progress by polling the log with the id.
 */
package jes.ioc.web.c.ext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ext.entity.ViewToTable;
import jes.ioc.s.ext.ViewToTableService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.ResultMsg;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.MessagesSupport;
import jes.subsystem.s.OnlineLogService;
import jes.tools.EasyMap;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>视图物化相关交互，包括：新增、修改、删除、物化、同步数据</p>
 */
@Controller
public class ViewToTableController {
	
	private static final Logger logger = LoggerFactory.getLogger(ViewToTableController.class);
	
	@Autowired private ViewToTableService viewToTableService;
	@Autowired private OnlineLogService onlineLogService;
	@Autowired private AsynRunner asynRunner;
	
	/**
	 * @param modelMap
	 * @return
	 */
	@RequestMapping(value="viewToTable.do",params="f=BSYS.0511")
	public String ViewToTableList(ModelMap modelMap){
		Map<String,Object> map = new HashMap<String,Object>();
		// The log window script is merged first and stored in the same map, so the main template
		// can embed it as onlineLogWindow.
		map.put("onlineLogWindow", TextTemplateUtil.mergingByClassPath("/vm/pub/onlineLogWindow.js", map));
		modelMap.put("content", TextTemplateUtil.mergingByClassPath("vm/ext/viewToTable.js", map));
		return "nojsp";
	}
	
	/**
	 * @param start 分页：起
	 * @param limit 分页：长度
	 * @return
	 */
	@RequestMapping(value="getViewToTableList.ajax",params="f=BSYS.0511.getViewToTableList")
	@ResponseBody
	public Object getDataList(@RequestParam("start")int start,
							  @RequestParam("limit")int limit){
		// Page rows and total come from two separate queries, so they can differ if rows change in
		// between.
		List<ViewToTable> datas = viewToTableService.selectAllViewToTable(start, limit);
		int count = viewToTableService.selectAllViewToTableCount();
		return new EasyMap().putValue("viewToTableList", datas).putValue("total", count);
	}
	
	/**
	 * <p>新增配置视图</p>
	 * @param viewToTable
	 * @return
	 */
	@RequestMapping(value="addViewToTable.ajax",params="f=BSYS.0511.addViewToTable")
	@ResponseBody
	public EasyResult4FormSubmit addViewToTable(ViewToTable viewToTable){
		// The view name is the key, so an add with a name already configured is refused. The
		// second argument to saveViewToTable is true here and false in update.
		ViewToTable checkViewToTable = viewToTableService.selectByPrimaryKey(viewToTable.getViewName());
		//若存在则界面直接提示“保存失败，该视图配置已经存在”
		if (null != checkViewToTable){
			return new EasyResult4FormSubmit(false, MessagesSupport.getMessage("jes.ioc.web.c.ext.ViewToTableController.bcsbgstyjcz", null, "保存失败，该视图配置已经存在", null));
		}
		String msg = viewToTableService.saveViewToTable(viewToTable, true);
		// A blank message from the service means success; any other text gives the fixed "save
		// failed" message.
		return StringUtils.isBlank(msg) ? new EasyResult4FormSubmit(true, MessagesSupport.getMessage("jes.ext.src.vm.ext.dependtype.bccg", null, "保存成功", null)) : new EasyResult4FormSubmit(false, MessagesSupport.getMessage("jes.ext.src.vm.ext.dependtype.bcsb", null, "保存失败", null));
	}
	
	/**
	 * <p>修改配置视图</p>
	 * @param viewToTable
	 * @return
	 */
	@RequestMapping(value="updateViewToTable.ajax",params="f=BSYS.0511.updateViewToTable")
	@ResponseBody
	public EasyResult4FormSubmit updateViewToTable(ViewToTable viewToTable){
		String msg = viewToTableService.saveViewToTable(viewToTable, false);
		// Unlike add, update passes the service's own message as the fallback text for the failure
		// key.
		return StringUtils.isBlank(msg) ? new EasyResult4FormSubmit(true, MessagesSupport.getMessage("jes.ext.src.vm.ext.dependtype.bccg", null, "保存成功", null)) : new EasyResult4FormSubmit(false, MessagesSupport.getMessage("jes.ext.src.vm.ext.dependtype.bcsb", null, msg, null));
	}
	
	/**
	 * <p>删除视图</p>
	 * @param viewNames
	 * @return
	 */
	@RequestMapping(value="deleteViewToTables.ajax",params="f=BSYS.0511.deleteViewToTables")
	@ResponseBody
	public ResultMsg deleteViewToTables(@RequestParam("viewNames")String viewNames){
		// Names are split on commas as given, so any spaces stay part of a name.
		String [] viewNameArray = viewNames.split(",");
		List<String> viewNameList = Arrays.asList(viewNameArray);
		List<String> failed = new ArrayList<String>();
		//转为List集合进行删除记录
		List<ViewToTable> viewToTables = viewToTableService.getViewToTableByList(viewNameList);
		for (ViewToTable viewToTable : viewToTables){
			try {
				//同时删除物化视图、同步视图触发器
				viewToTableService.deleteByPrimaryKey(viewToTable.getViewName(), viewToTable.getConvertToTableFlag());
			} catch (Exception e) {
				failed.add(viewToTable.getViewName());
				logger.error("删除物化视图[{}]异常", viewToTable.getViewName(), e);
			}
		}
		String msg = "删除物化视图处理结果:["+(viewToTables.size()-failed.size())+"]条成功，["+failed.size()+"]条失败";
		if (failed.size() > 0)
			msg += "，失败视图:"+Arrays.toString(failed.toArray());
		// The result is true even when some or all deletes failed; failures show only in the
		// message text.
		return new ResultMsg(true, msg);
	}	
	
	/**
	 * 视图物化,多线程处理
	 * @param viewName
	 * @return
	 */
	@RequestMapping(value="conversionViewToTable.ajax",params="f=BSYS.0511.conversionViewToTable")
	@ResponseBody
	public ResultMsg conversionViewToTable(@RequestParam("viewName")final String viewName){
		ViewToTable checkViewToTable = viewToTableService.selectByPrimaryKey(viewName);
		//若不存在则直接返回错误提示
		if (null == checkViewToTable){
			return new ResultMsg(false, "参数错误，未找到视图["+viewName+"]的配置信息");
		}
		//若状态不是“N”，则不可进行操作
		if (!"N".equals(checkViewToTable.getConvertToTableFlag())){
			return new ResultMsg(false, "参数错误，视图["+viewName+"]不为未物化状态");
		}
		// The login is copied before the new thread starts and installed inside the task, because
		// the pool thread has none. threadId and userId come from the copy, so every log entry for
		// the job uses the same pair.
		final Login login = LoginManager.getLogin().getNewInstanceBeforeNewThread();
		final String threadId = login.getThreadId();
		final String userId = login.getUserId();
		// The start entry is written before the task is queued, so the log for threadId already
		// exists when the client starts polling.
		onlineLogService.info(threadId, "开始处理......", userId);
		asynRunner.run(new Runnable() {
			public void run() {
				LoginManager.setLogin(login);
				viewToTableService.conversionViewToTable(threadId, viewName, userId);
				// The finish flag is written only after the service returns; if the service
				// throws, this line is not reached.
				onlineLogService.insertFinishFlag(threadId, userId);
			}
		});
		// The client uses the returned thread id to follow the job in the online log.
		return new ResultMsg(true, threadId);
	}
	
	/**
	 * <p>视图数据同步，多线程处理</p>
	 *
	 * @param viewName
	 * @return
	 */
	@RequestMapping(value="synViewTableDatas.ajax",params="f=BSYS.0511.synViewTableDatas")
	@ResponseBody 
	public ResultMsg synViewTableDatas(@RequestParam("viewName")final String viewName){
		ViewToTable checkViewToTable = viewToTableService.selectByPrimaryKey(viewName);
		//若未找到配置则不能操作
		if (null == checkViewToTable){
			return new ResultMsg(false, "参数错误，未找到视图["+viewName+"]的配置信息");
		}
		//若视图物化状态不是“Y”，则不可进行操作
		if (!"Y".equals(checkViewToTable.getConvertToTableFlag())){
			return new ResultMsg(false, "参数错误，视图["+viewName+"]未成功物化，不能更新数据");
		}
		//若正在同步无需再次同步
		if (StringUtil.isNotBlank(checkViewToTable.getDataSynStatus()) 
			&& checkViewToTable.isSyning()){
			return new ResultMsg(false, "参数错误，视图["+viewName+"]正在更新数据");
		}
		final Login login = LoginManager.getLogin().getNewInstanceBeforeNewThread();
		final String threadId = login.getThreadId();
		final String userId = login.getUserId();
		onlineLogService.info(threadId, "开始处理......", userId);
		asynRunner.run(new Runnable() {
			public void run() {
				LoginManager.setLogin(login);
				viewToTableService.synViewTableDatas(threadId, viewName, userId);
				onlineLogService.insertFinishFlag(threadId, userId);
			}
		});
		return new ResultMsg(true, threadId);
	}

	/**
	 * <p>手动同步视图物化数据</p>
	 * @return
	 */
	@RequestMapping(value="synViewToTables.ajax",params="f=BSYS.0511.synViewToTables")
	@ResponseBody 
	public ResultMsg synViewTableDatas(){
		// Runs in the request thread and returns the service's message, with success always true.
		String msg = viewToTableService.synViewToTables();
		return new ResultMsg(true, msg);
	}
	/**
	 * <p>手工同步所有视图数据</p>
	 * 
	 * @return
	 */
	@RequestMapping(value="synAllViewTableDatas.ajax",params="f=BSYS.0511")
	@ResponseBody 
	public ResultMsg synAllViewTableDatas(){
		// A fresh id is generated here instead of taken from the login. The service call runs in
		// the request thread, and the id is returned only after it finishes.
		String threadId = StringUtil.getUUID();
		viewToTableService.synAllViewTableDatas(threadId);
		return new ResultMsg(true, threadId);
	}
	
}
