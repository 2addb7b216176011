/*
 * Manages automatic task records through AutoTaskService. One request renders the task page
 * script, and ajax calls list all tasks, fetch one by id, update selected fields, or add a new
 * task. Update and add both build an AutoTask from the raw request parameter map. Add first looks
 * up the id so that an existing task is not inserted again. Update reports its result as a plain
 * string, and add reports it as an EasyResult4FormSubmit carrying a localized message.
 */
package jes.ioc.web.c.ext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.ext.AutoTaskService;
import jes.pub.entity.AutoTask;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.s.MessagesSupport;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AutoTaskController {
	@Autowired
	private AutoTaskService autoTaskService;
	@RequestMapping(value="autoTask.do",params="f=BSYS.0409")
	public String autoTask(ModelMap mm){
		mm.put("", "");
		// The ModelMap itself serves as the template context, and the merged script then goes back
		// into it under "content".
		mm.put("content", TextTemplateUtil.mergingByClassPath("vm/ext/autoTask.js", mm));
		return "nojsp";
	}
	@ResponseBody
	@RequestMapping(value="getAutoTaskList.ajax",params="f=BSYS.0409.getAutoTaskList")
	public  HashMap<String,Object> getAutoTaskList(){
		HashMap<String,Object> result = new HashMap<String,Object>();
		List<AutoTask> autoTasks=autoTaskService.autoTaskList();
		result.put("autoTasks", autoTasks);
		return result;
	}
	@ResponseBody
	@RequestMapping(value="autoTaskById.ajax", params="f=BSYS.0409.autoTaskById")
	public AutoTask autoTaskById(@RequestParam("taskId")String taskId){
		return autoTaskService.autoTaskById(taskId);
	}
	
	@ResponseBody
	@RequestMapping(value="updateAutotask.ajax",params="f=BSYS.0409.updateAutotask")
	public String updateAutoTask(@RequestParam Map<String,String> mp){
		// Only enableFlag, serverName, taskId, taskRunner and taskConfig are taken from the
		// request; taskId identifies the record to update.
		AutoTask autotask = new AutoTask();
		autotask.setEnableFlag(mp.get("enableFlag"));
		autotask.setServerName(mp.get("serverName"));
		autotask.setTaskId(mp.get("taskId"));
		autotask.setTaskRunner(mp.get("taskRunner"));
		autotask.setTaskConfig(mp.get("taskConfig"));
		int updateValue = autoTaskService.updateAutoTask(autotask);
		// Any positive row count from the service means success; zero gives the string "false".
		return (updateValue>0)?"success":"false";
	}
	@ResponseBody
	@RequestMapping(value="addAutotask.ajax",params="f=BSYS.0409.addAutotask")
	public EasyResult4FormSubmit addAutoTask(@RequestParam Map<String,String> mp){
		// A lookup by taskId guards against duplicate ids: a non-null task leads straight to the
		// failure reply without an insert.
		AutoTask task = autoTaskService.selectAutoTask(mp.get("taskId"));
		if(task==null){
			AutoTask autotask  = new AutoTask(); 
			autotask.setTaskId(mp.get("taskId"));
			// New tasks always start with runLock "N"; the request cannot set it.
			autotask.setRunLock("N");
			autotask.setTaskConfig(mp.get("taskConfig"));
			autotask.setTaskInstance(mp.get("taskInstance"));
			autotask.setEnableFlag(mp.get("enableFlag"));
			autotask.setServerName(mp.get("serverName"));
			autotask.setTaskRunner(mp.get("taskRunner"));
			autotask.setTaskDesc(mp.get("taskDesc"));
			autotask.setTaskType(mp.get("taskType"));
			autotask.setTaskName(mp.get("taskName"));
			int insert = autoTaskService.addAutoTask(autotask);
			// The insert count decides the reply; both failure branches use the same message, so
			// the client cannot tell a duplicate id from a failed insert.
			if(insert>0){
				return new EasyResult4FormSubmit(true,MessagesSupport
						.getMessage("jes.ext.src.jes.ioc.web.c.ext.AutoTaskController.xzcg",null,"新增成功",null)+"！" );
			}else{
				return new EasyResult4FormSubmit(false,MessagesSupport
						.getMessage("jes.ext.src.jes.ioc.web.c.ext.AutoTaskController.xzsb",null,"新增失败",null)+"！");
			}
		}else{
			return new EasyResult4FormSubmit(false,MessagesSupport
					.getMessage("jes.ext.src.jes.ioc.web.c.ext.AutoTaskController.xzsb",null,"新增失败",null)+"！");
		}
	}
}
