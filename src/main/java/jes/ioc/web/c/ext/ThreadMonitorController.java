/*
 * Serves a monitoring page for three AsynRunner thread pools, plus the ajax calls the page makes.
 * The calls return pool statistics, list waiting, running or finished tasks, start a load test of
 * sleeping tasks, and read the current user's online log for one day. Pool statistics are maps
 * taken from AsynRunner and tagged here with a key and a localized label. The keys "asyn", "calc"
 * and "owl" are the values getWaitTask expects back as threadName. Log queries are always limited
 * to the logged-in user and to a one-day window starting at the given date or today.
 */
package jes.ioc.web.c.ext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jes.pub.runtime.AsynRunnable;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.ButtonService;
import jes.subsystem.s.ClusterService;
import jes.subsystem.s.MessagesSupport;
import jes.subsystem.s.OnlineLogService;
import jes.utils.DateUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ThreadMonitorController {
	
	@Autowired private AsynRunner asynRunner;
	@Autowired private OnlineLogService logService;
	@Autowired private ButtonService buttonService;
	@Autowired private ClusterService clusterService;
	
	
	@RequestMapping(value="threadMonitor.do",params="f=BSYS.0416")
	public String showAsynRuner(ModelMap mm){
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("THREADMONITOR_TESTBUTTON", buttonService.getButtonByKey("BSYS", "threadMonitor.TestButton").getExtJsSimpleScript());
		map.put("LastCalcHeartTime", clusterService.getCalcHeartTime());
		mm.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/ext/threadMonitor.js", map));
		return "nojsp4js";
	}
	
	@ResponseBody
	@RequestMapping(value="viewThreadCount.ajax",params="f=BSYS.0416.viewThreadCount")
	public List<Map<String,Object>> viewThreadCount(){
		List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
		
		//前台异步线程池
		Map<String,Object> mapAsyn = asynRunner.getExecuteService4Asyn();
		// The name value is what the client sends back as threadName to getWaitTask, so it must
		// match the comparisons there.
		mapAsyn.put("name", "asyn");
		mapAsyn.put("chineseName", MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.ThreadMonitorController.qt", null, "前台异步计算线程池", null));
		//后台计算线程池
		Map<String,Object> mapCalc = asynRunner.getExecuteService4Calc();
		mapCalc.put("name", "calc");
		mapCalc.put("chineseName", MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.ThreadMonitorController.ht", null, "后台计算线程池", null));
		//owl任务线程池
		Map<String,Object> mapOwl = asynRunner.getExecuteService4Owl();
		mapOwl.put("name", "owl");
		mapOwl.put("chineseName", MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.ThreadMonitorController.rw", null, "owl任务线程池", null));
		// Rows are returned in the order owl, calc, asyn, the reverse of the order they were
		// fetched.
		result.add(mapOwl);
		result.add(mapCalc);
		result.add(mapAsyn);
		return result;
	}
	
	@ResponseBody
	@RequestMapping(value="testThreadCount.ajax",params="f=BSYS.0416")
	public Object testThreadCount(){
		// Queues 100 tasks on the owl pool, each sleeping between 10 and 19 seconds because
		// nextInt(10) yields 0 to 9. The pool's waiting and running counts can then be watched
		// filling and draining. An interrupt only ends a task's sleep early.
		for (int i=0;i<100;i++) {
			asynRunner.runOwl(new Runnable() {
				public void run() {
					try {
						Thread.sleep(1000*(10+new Random().nextInt(10)));
					} catch (InterruptedException e) {
					}
				}
			}, MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.ThreadMonitorController.lz", null, "这是一测试 的例子", null));
		}
		return "ok";
	}
	
	
	@ResponseBody
	@RequestMapping(value="getTaskInfo.ajax",params="f=BSYS.0416.getTaskInfo")
	public Object getWaitTask(@RequestParam("threadName") String threadName,@RequestParam("cellIndex")int cellIndex){
		// cellIndex selects the list: 4 gives the named pool's waiting tasks, 5 the running set,
		// and any other value the finished set. Only case 4 reads threadName; the other two always
		// come from static sets on AsynRunnable. With cellIndex 4 and an unmatched threadName the
		// result is null.
		if(cellIndex == 4){//待完成
			Iterator<AsynRunner> it = null;
			if (threadName.equals("asyn"))
				it = (Iterator<AsynRunner>)asynRunner.getExecuteService4Asyn().get("waitTaskIterator");
			else if (threadName.equals("calc"))
				it = (Iterator<AsynRunner>)asynRunner.getExecuteService4Calc().get("waitTaskIterator");
			else if (threadName.equals("owl"))
				it = (Iterator<AsynRunner>)asynRunner.getExecuteService4Owl().get("waitTaskIterator");
			return  it;
		}else if(cellIndex == 5){//运行中
			return AsynRunnable.getRunningSet().iterator();
		}else {//已完成
			return AsynRunnable.getFinishSet().iterator();
		}
	}
	
	@ResponseBody
	@RequestMapping(value="getThreadIds.ajax",params="f=BSYS.0416.getThreadIds")
	public List<HashMap<String,String>> getThreadIds(@RequestParam("date") String date){
		// The user id always comes from the login, never from the request.
		String userId = LoginManager.getLogin().getUser().getUserId();
		
		String startDate = date;
		// An empty date means today, and the end is one day after the start, so the window covers
		// a single day.
		if(date.equals(""))
			startDate = DateUtil.getToday();
		String endDate = DateUtil.getNextOffsetDay(1, startDate);
		return logService.getThreadIds(userId, startDate, endDate);
	}

	@ResponseBody
	@RequestMapping(value="getOnlineListLog.ajax",params="f=BSYS.0416.getOnlineListLog")
	public HashMap<String,Object> getOnlineListLog(@RequestParam Map<String,String> map,@RequestParam("start") int start,@RequestParam("limit") int limit){
		HashMap<String,Object> result = new HashMap<String,Object>();
		String startDate = map.get("date");
		if(null==startDate || startDate.equals(""))
			startDate = DateUtil.getToday();
		// The request parameters themselves become the query filter, with the day's time bounds
		// and the user id added. A user_id filter sent by the client is overwritten here.
		map.put("f.log_time:gt", startDate);
		map.put("f.log_time:lt", DateUtil.getNextOffsetDay(1, startDate));
		map.put("f.user_id:eq", LoginManager.getLogin().getUser().getUserId());
		
		result.put("onlineLog", logService.getOnlineLogList(map,start,limit));
		// The total uses the same filter map as the page, so the client's paging matches the rows
		// it receives.
		result.put("total",logService.countOnlineLogList(map));
		return result;
	}
}
