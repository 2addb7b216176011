/*
 * Spring MVC controller for dJOB instances. It serves a paged, filtered instance list with a total
 * count, updates an instance from form fields, reissues a job to a chosen server through
 * ClusterService, and restarts an instance taken from the history log.
 */
package jes.ioc.web.c.ext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.ext.DJobInstanceService;
import jes.pub.entity.DjobInstance;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.Djob;
import jes.subsystem.s.ClusterService;
import jes.subsystem.s.MessagesSupport;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller that 再发行 dJOB.
 */
@Controller
public class DJobInstanceController {

	@Autowired
	private DJobInstanceService dJobInstanceService;
	@Autowired
	private ClusterService clusterService;
	
	@ResponseBody
	@RequestMapping(value="dJobInstanceList.ajax",params="f=BSYS.0411.dJobInstanceList")
	public HashMap<String,Object> dJobInstanceList(@RequestParam("start") int start, 
			@RequestParam("limit") int limit, @RequestParam Map<String,String> mp){
		
		HashMap<String,Object> result=new HashMap<String,Object>();
		
		// The count and the page use the same map of all request parameters, which also holds
		// start and limit, so both see the same filter.
		int countDJobInstance =dJobInstanceService.countDJobInstanceList(mp);
		
		List<Map<String,String>> dJobInstances =dJobInstanceService.dJobInstanceList(start, limit, mp);
		
		result.put("countDJobInstance",countDJobInstance);
		result.put("dJobInstances",dJobInstances);
		
		return result;
	}
	
	/**
	 * 根据页面传递过来的参数进行修改
	 * */
	@ResponseBody
	@RequestMapping(value="updateDJobIntance.ajax",params="f=BSYS.0411.updateDJobIntance")
	public EasyResult4FormSubmit updateDJobIntance(DjobInstance djobInstance) {
		// DjobInstance is bound from the request fields. Success means at least one row was
		// updated.
		int reslut=dJobInstanceService.updateDjobInstance(djobInstance);
		return reslut > 0 ? new EasyResult4FormSubmit(true) : new EasyResult4FormSubmit(false);
	}
	
	/**
	 * 根据页面传递过来的参数重新发布任务
	 * */
	@ResponseBody
	@RequestMapping(value="issuedDjobInstance.ajax",params="f=BSYS.0411.issuedDjobInstance")
	public EasyResult4FormSubmit issuedDjobInstance(@RequestParam Map<String,String> map) {
		Djob djob =new Djob();
		String runningParams="";
		// A value equal to the form's hint text is treated as no parameters, so runningParams
		// becomes empty.
		if(!map.get("runningParams").equals("请输入正整数")){
			runningParams=map.get("runningParams");
		}
		djob.setDjobId(map.get("djobId"));
		djob.setDataDate(map.get("dataDate"));
		djob.setSsId(map.get("ssId"));
		// The planned server comes from the "RunningServer" key, with a capital R, unlike
		// restartServer's "runningServer".
		djob.setPlanServer(map.get("RunningServer"));
		djob.setRunningParams(runningParams);
		djob.setPlanStart(map.get("planStart"));
		boolean result = clusterService.issuedDjob(djob);
		
		// Both messages are looked up by key, with Chinese fallback text. The failure message gets
		// a "!" appended.
		return new EasyResult4FormSubmit(result,result?MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.DJobInstanceController.fbcg", null, "发布成功", null):MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.DJobInstanceController.rwsb", null, "任务发送失败,请联系系统管理员", null)+"!");
	}
	
	
	/**
	 * 重启历史日志中的任务实例
	 * */
	@ResponseBody
	@RequestMapping(value="restartServer.ajax",params="f=BSYS.0411.restartServer")
	public EasyResult4FormSubmit restartServer(@RequestParam("djobId") String djobId,@RequestParam("dataDate") String dataDate,
			                                   @RequestParam("runningParams") String runningParams,
			                                   @RequestParam("runningServer") String runningServer){
		// Note the argument order the service expects: dataDate comes before djobId.
		boolean result=clusterService.restartDjobInstance(dataDate, djobId,runningParams,runningServer);
		return new EasyResult4FormSubmit(result);
	}
	
}
