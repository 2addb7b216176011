/*
 * Spring MVC controller for the registered cluster nodes: it lists and edits them, chooses the
 * master, releases job locks of nodes whose heartbeat is stale, deletes nodes and probes
 * connectivity between nodes. The probe page testClusterStatus.html answers "success" joined with
 * the caller's remote address. A reply starting with "success" therefore proves the node is
 * reachable and also carries the address that node saw. initConnectionServers hands
 * testConnectServerByIp to the async runner, which probes every other node through
 * testNodeConnect, falling back to connectionByIp over each semicolon-separated host entry. Every
 * step is written to the online log under one threadId, and the last address a peer reported
 * becomes this node's inner IP.
 */
package jes.ioc.web.c.ext;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jes.pub.entity.ClusterNode;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.ClusterRegMapper;
import jes.subsystem.dao.DjobLockMapper;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.ClusterService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.OnlineLogService;
import jes.tools.LoopRunner;
import jes.tools.ThreadWithHeart;
import jes.utils.DateUtil;
import jes.utils.IdUtil;
import jes.utils.SafeUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;
import jes.utils.UrlHelper;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ClusterRegController {
	private static final Logger logger=Logger.getLogger(ClusterRegController.class);
	
	@Autowired
	private ClusterRegMapper clusterRegMapper;
	
	@Autowired
	private ClusterService clusterService;
	
	@Autowired
	private DjobLockMapper djobLockMapper;

	@Autowired
	private AsynRunner asynRunner;
	
	@Autowired
	private OnlineLogService onlineLogService;

	@RequestMapping(value = "testClusterStatus.html")
	public @ResponseBody
	String test(HttpServletRequest request) {
		// The caller's remote address is the second field of the reply; testConnectServerByIp
		// splits on a tab and stores that field as its own inner IP.
		return StringUtil.safeJoin("success",request.getRemoteAddr());
	}

	@RequestMapping(value = "runTestClusterStatus.ajax", params = "f=BSYS.0107")
	public @ResponseBody
	EasyResult4FormSubmit runTest(HttpServletRequest request,
			@RequestParam("host") String host, @RequestParam("port") String port,
			@RequestParam("webAppName") String webAppName,@RequestParam("innerIp") String innerIp) {
		String path=request.getScheme() +"://"+ innerIp +":"+port+webAppName+"/testClusterStatus.html";
		EasyResult4FormSubmit dto=new EasyResult4FormSubmit();
		try {
			String content = UrlHelper.getUrlContent(path);
			// A null reply means failure. A non-null reply that does not start with "success"
			// leaves the success flag untouched.
			if (null == content){
				dto.setSuccess(false);
			}else{
				if (content.startsWith("success")){
					dto.setSuccess(true);
				}
			}
			return dto;
		} catch (Exception e) {
			logger.warn("runTest(String, String, String)"+" - host="+host+", port="+port+", webAppName="+webAppName, e);
			dto.setSuccess(false);
			return dto;
		}
	}

	/**
	 * 启动管理(集群)
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "clusterReg.do", params = "f=BSYS.0107")
	public String viewPage(HttpServletRequest request,
			ModelMap mm) {
		try{	
		  // If the local node cannot be identified, serverName falls back to an empty string so
		  // the page still renders.
		  mm.put("serverName", clusterService.whoAmI().getServerName());
		}catch(Exception e){
		  mm.put("serverName", "");
		}
		// The log window template is merged first and put into mm, so the clusterReg.js template
		// merged next sees it as a model value.
		mm.put("onlineLogWindow", TextTemplateUtil.mergingByClassPath("vm/pub/onlineLogWindow.js",mm));
		mm.put("content",
				TextTemplateUtil.mergingByClassPath("vm/ext/clusterReg.js", mm));
		return "nojsp";
	}

	/**
	 * 监控日志线程信息
	 * */
	@RequestMapping(value = "monitorThreadInfo.ajax", params = "f=BSYS.0107.threadInfo")
	public @ResponseBody Map<String,String> getThreadInfolist(){
		HashMap<String, String> r=new HashMap<String,String>();
		// Errors reading the ThreadWithHeart map are swallowed so the LoopRunner heartbeats are
		// still returned; on a duplicate key the LoopRunner entry wins because it is put last.
		try {
		  r.putAll(ThreadWithHeart.getHeartbeatMap());
		} catch (Exception e) {
		}
		r.putAll(LoopRunner.getHeartbeatMap());
		return r;
	}
	
	/**
	 * 查询所有注册的服务
	 * 
	 * @return
	 */
	@RequestMapping(value = "serverConfig.ajax", params = "f=BSYS.0107.query")
	public @ResponseBody
	HashMap<String,Object> getClusterReglist() {
		
		HashMap<String,Object> result=new HashMap<String,Object>();
		List<ClusterNode> li = clusterRegMapper.getAll();
		result.put("listClusterReg",li);
		return result;
	}
	
	/**
	 * 修改主控服务
	 * @param host
	 * 	        服务IP
	 * @param storePath
	 * 	        存储路径
	 * @return
	 */
	@RequestMapping(value = "clusterUpdateMaster.ajax", params = "f=BSYS.0107.update")
	@Transactional
	public @ResponseBody
	String updateMaster(@RequestParam("host") String host,
			@RequestParam("storePath") String storePath) {

		ClusterNode dto = new ClusterNode();
		int result = 0;
		String uuid= IdUtil.getUUID();
		// The current master row is first renamed to a fresh UUID, then the row matching host and
		// storePath is set to master. The method is marked @Transactional, grouping both updates.
		// The result is "success" only if the second update touched a row.
		clusterRegMapper.updateMasterToUUID(uuid);
		dto.setHost(host);
		dto.setStorePath(storePath);
		result = clusterRegMapper.updateServernameToMaster(dto);
		return result > 0 ? "success" : "failure";
	}

	/**
	 * 更新注册的服务
	 * 
	 * @return
	 */
	@RequestMapping(value = "updateClusterReg.ajax", params = "f=BSYS.0107.update")
	public @ResponseBody
	String updateClusterReg(@RequestParam("host") String host,
			@RequestParam("port") String port,
			@RequestParam("runMode") String runMode,
			@RequestParam("storePath") String storePath,
			@RequestParam("serverName") String serverName,
			@RequestParam("innerIp") String innerIp,
			@RequestParam("outterIp") String outterIp){
		int result=0;
		ClusterNode dto=new ClusterNode();
		dto.setInnerIp(innerIp);
		dto.setOutterIp(outterIp);
		// A name of "master", in any letter case, is not copied into the update object, so the
		// request cannot set that name here.
		if (!serverName.equalsIgnoreCase("master")){
			dto.setServerName(serverName);
		}
		dto.setStorePath(storePath);
		dto.setHost(host);
		dto.setPort(port);
		dto.setRunMode(runMode);
		// Each edit is stamped with the current time and the logged-in user id.
		dto.setChangeTime(DateUtil.getNowTime());
		dto.setChangeUser(LoginManager.getUserId());
		result = clusterRegMapper.updateByPrimaryKeySelective(dto);
		return result > 0 ? "success" : "failure";
	}
	
	/**
	 * 重新初始化集群连接
	 * 
	 * @return
	 */
	@RequestMapping(value = "getConnectServer.ajax", params = "f=BSYS.0107.connect")
	public @ResponseBody
	EasyResult4FormSubmit getConnectServer() {

		// The reply is always successful once reInit returns; a thrown exception is not caught
		// here.
		clusterService.reInit();
		return new EasyResult4FormSubmit(true);
	}
	
	/**
	 * 解除心跳超时服务的任务锁
	 * 
	 * @param host
	 *            服务IP
	 * @param storePath
	 *            存储路径
	 * @return
	 */
	@RequestMapping(value = "deBlockServer.ajax", params = "f=BSYS.0107")
	public @ResponseBody Map<String,String> deBlockServer(@RequestParam("host") String host,
			@RequestParam("storePath") String storePath) {
		
		Map<String,String> result=new HashMap<String,String>();
		ClusterNode clusterNode=new ClusterNode();
		clusterNode.setHost(host);
		clusterNode.setStorePath(storePath);
		// The node is reloaded by its key, host plus storePath, to read its last heartbeat time
		// and server name.
		clusterNode = clusterRegMapper.selectByPrimaryKey(clusterNode);
		//心跳时间距今超过1200s，说明已经超过这个时间了
		if(DateUtil.getDiffSeconds(clusterNode.getHaertTime(), DateUtil.getNowTime())>1200){
			// Locks are released only past the 1200 second threshold. For example, a heartbeat
			// 1300 s old releases the locks, while one 600 s old returns "timeon" and leaves the
			// locks in place.
			try {
				// Releases every job lock held under the stale node's server name.
				djobLockMapper.deblockingByServerName(clusterNode.getServerName());
				result.put("result", "success");
			} catch (Exception e) {
				logger.error("deBlockServer(String, String)", e);
				result.put("result", "failure");
			}
		}else{
			result.put("result", "timeon");
		}
		return result;
	}
	
	/**
	 * 删除注册的服务
	 * 
	 * @param host
	 *            服务IP
	 * @param storePath
	 *            存储路径
	 * @return
	 */
	@RequestMapping(value = "deleteClusterReg.ajax", params = "f=BSYS.0107")
	public @ResponseBody Map<String,String> deleteClusterReg(@RequestParam("host") String host,
			@RequestParam("storePath") String storePath) {
		
		Map<String,String> result=new HashMap<String,String>();
		ClusterNode clusterNode=new ClusterNode();
		int r=0;
		clusterNode.setHost(host);
		clusterNode.setStorePath(storePath);
		try {
			// A failed delete is logged and leaves r at 0. Only exactly one deleted row counts as
			// success; zero rows, several rows or an exception all report "timeon".
			r=clusterRegMapper.deleteByPrimaryKey(clusterNode);
		} catch (Exception e) {
			logger.error("deleteClusterReg(String, String)", e);
		}
		if(r==1){
			result.put("result", "success");
		}else{
			result.put("result", "timeon");
		}
		return result;
	}
	
	/**
	 * 数据清理
	 * 
	 * @return 
	 */
	@RequestMapping(value = "deleteConnectServer.ajax", params = "f=BSYS.0107.deleteConnectServer")
	public @ResponseBody
	int deleteConnectServer() {
		//清理无主控服务的垃圾数据
		return clusterRegMapper.deleteConnectServer();
	}
 	
	/**
	 * 初始化内网IP
	 * @param request
	 * @return 记录执行日志的ID
	 */
	@RequestMapping(value = "initConnectionServers.ajax", params = "f=BSYS.0107.initConnectionServers")
	public @ResponseBody String initConnectionServer(final HttpServletRequest request) {
		// The id is returned before the probe finishes, so the caller can match the online log
		// entries written under it.
		final String threadId=StringUtil.getUUID();
		// The scheme is read now because the Runnable runs after the request has returned.
		final String scheme=request.getScheme();
		
		asynRunner.run(new Runnable() {
			public void run() {
				testConnectServerByIp(scheme,threadId);
			}
		});
		return threadId;
	}
	
	/**
	 * 
	 * 测试其他节点的内网IP是否都能访问，并设置本节点的内网IP
	 * 
	 * @param scheme						http的协议名称
	 * @param threadId						记录执行日志的ID
	 */
	private void testConnectServerByIp(String scheme,String threadId){

		// The local node is recognised by server name. It is skipped when probing and kept so its
		// inner IP can be updated afterwards.
		String serverName=clusterService.whoAmI().getServerName();
		List<ClusterNode> li = clusterRegMapper.getAll();
		ClusterNode myclusterNode=null;
		String myIp=null;
		
		for(ClusterNode clusterNode:li){
			if(!serverName.equals(clusterNode.getServerName())){
				String result=testNodeConnect(scheme,clusterNode,threadId);
				// myIp keeps the last reply starting with "success". A TCP check returns "true",
				// which never sets myIp.
				if(StringUtil.isNotEmpty(result)&&result.startsWith("success")){
					myIp=result;
				}
			}else{
				myclusterNode=clusterNode;
			}
		}
		
		if(StringUtil.isNotEmpty(myIp)&&myclusterNode!=null&&myIp.startsWith("success")){
			String myInnerIp=myIp.split("	")[1];
			myclusterNode.setInnerIp(myInnerIp);
			clusterRegMapper.updateByPrimaryKey(myclusterNode);
			
			onlineLogService.insertOnlineLog(threadId,"本节点的内网ip已设置为:"+myInnerIp, LoginManager.getUserId());
		}
	}
	
	/**
	 * 
	 * 根据IP连接
	 * 
	 * @param host	    					服务IP,多个IP以分号分隔。
	 * @param nodeStatus					节点的状态。
	 * @param Scheme						http的协议名称
	 * @param innerIp						内网IP
	 * @param port	    					服务端口
	 * @param webAppName					项目名称
	 * @param serverName					服务名称
	 * @param storePath	    				存储路径
	 * @param sql	    					更新的SQL
	 * @param threadId						记录执行日志的ID
	 * @return
	 */
	public String  connectionByIp(String host,String nodeStatus,String Scheme,String innerIp,String port,String webAppName,String serverName,String storePath,String sql,String threadId){
		// host may list several IPs separated by ";". They are tried in order, and the first that
		// passes wins.
		String[] hostArr=host.split(";");
		String result = null;
		try{
			for(int i=0;i<hostArr.length;i++){
				// Running nodes are probed over HTTP. Other nodes get a reachability check: an
				// expression string is evaluated with hostArr and i bound, and its value is turned
				// into a string such as "true".
				if("RUNNING".equals(nodeStatus)){
					try{
						result = UrlHelper.getUrlContent(Scheme +"://"+ hostArr[i] +":"+port+webAppName+"/testClusterStatus.html");
					}catch(IOException e){
						// An IOException means this IP cannot be reached, so the loop moves on to
						// the next one.
						result = null;//连接不上时尝试下一个IP
					}
				}else{
					result = String.valueOf(SafeUtil.executeQuietly("java.net.InetAddress.getByName(hostArr[i]).isReachable(3000);",new Object[] {"hostArr",hostArr,"i",i}));
				}
				if((StringUtil.isNotEmpty(result)&&result.startsWith("success"))||"true".equals(result)){
					try{
						JdbcSupportDAO.getJdbcTemplate().update(sql, new Object[] {
								hostArr[i],
								host,
								storePath});
						onlineLogService.insertOnlineLog(threadId,"节点名为:"+serverName+";端口号为:"+port+";路径为:"+webAppName+";尝试使用IP"+hostArr[i]+"连接成功!;已成功将内网IP设置为"+hostArr[i], LoginManager.getUserId());
						// The method returns on the first IP that passes and is saved. If saving
						// throws, the error is logged and the next IP is tried.
						return result;
					}catch(Exception e){
						logger.error("innerIp保存失败", e);
					}
				}else{
					onlineLogService.insertOnlineLog(threadId,"节点名为:"+serverName+";端口号为:"+port+";路径为:"+webAppName+";尝试使用IP"+hostArr[i]+"连接失败!!", LoginManager.getUserId());
				}
			}
			// This is reached only when no IP succeeded. The log entry notes that no usable IP was
			// found, and the last probe's result is returned.
			if((StringUtil.isEmpty(result)||!result.startsWith("success"))||"false".equals(result)){
				onlineLogService.insertOnlineLog(threadId,"节点名为:"+serverName+";host为:"+host+";端口号为:"+port+";路径为:"+webAppName+"的配置信息有误或者连接超时!!,没有发现能够连接的IP!!", LoginManager.getUserId());
				return result;
			}
			return result;
		}catch(Exception e){
			// Any other failure is logged and recorded in the online log; the result so far is
			// still returned.
			logger.error("测试连接失败!!", e);
			onlineLogService.insertOnlineLog(threadId,"节点名为:"+serverName+";内网ip为:"+innerIp+";端口号为:"+port+";路径为:"+webAppName+"连接失败!!", LoginManager.getUserId());
		}
		return result;
	}
	
	/**
	 * 
	 * 测试节点的内网IP是否能访问，节点为启动状态则用HTTP协议，否则用TCP协议。
	 * 
	 * @param Scheme						http的协议名称
	 * @param clusterNode					要测试的节点
	 * @param threadId						记录执行日志的ID
	 * @return
	 */
	private String testNodeConnect(String Scheme,ClusterNode clusterNode,String threadId){
	
		String host=clusterNode.getHost();
		String innerIp=clusterNode.getInnerIp();
		if(StringUtil.isEmpty(innerIp)){
			//如果内网IP为空则，内网IP为host地址的第一个IP。
			innerIp=host.split(";")[0];
		}
		String port=clusterNode.getPort();
		String webAppName=clusterNode.getWebAppName();
		String serverName=clusterNode.getServerName();
		String storePath=clusterNode.getStorePath();
		String innerIpPath=Scheme +"://"+ innerIp +":"+port+webAppName+"/testClusterStatus.html";
		// The SQL is passed to connectionByIp, which saves whichever host IP answers as the node's
		// inner IP.
		String sql = "update jes_cluster_reg set inner_ip=? where host=? and store_path=?";
		String result = null;
		String descript="";
		try{
			// HTTP is used only for RUNNING nodes. An IOException leaves result null and leads to
			// the host fallback.
			if("RUNNING".equals(clusterNode.getStatus())){
				try{
					result = UrlHelper.getUrlContent(innerIpPath);
				}catch(IOException e){
					//内网IP连接不上，下面逐个尝试host中的IP
				}
				// The description is set before the result is known but is logged only on success.
				descript="使用HTTP协议连接成功!!";
			}else{
			    // For nodes that are not running, reachability is checked with a 3000 ms timeout.
			    result = String.valueOf(SafeUtil.executeQuietly("java.net.InetAddress.getByName(innerIp).isReachable(3000);",new Object[] {"innerIp",innerIp}));
			    descript="使用TCP协议连接成功,请启动该节点服务,测试HTTP协议能否成功连接!!!";
			}
			if((StringUtil.isNotEmpty(result)&&result.startsWith("success"))||"true".equals(result)){
				onlineLogService.insertOnlineLog(threadId,"节点名为:"+serverName+";内网ip为:"+innerIp+";端口号为:"+port+";路径为:"+webAppName+descript, LoginManager.getUserId());
				return result;
			}else{
				//如果内网IP无法连接，则逐个尝试host中的IP。
				onlineLogService.insertOnlineLog(threadId,"节点名为:"+serverName+";内网ip为:"+innerIp+";端口号为:"+port+";路径为:"+webAppName+"连接失败!!", LoginManager.getUserId());
				// After the inner IP fails, each host IP is tried, possibly including the same
				// address again. This method returns connectionByIp's result.
				result = connectionByIp(host,clusterNode.getStatus(),Scheme,innerIp,port,webAppName,serverName,storePath,sql,threadId);
			}
		}catch(Exception e){
			logger.error("测试连接失败!!", e);
			onlineLogService.insertOnlineLog(threadId,"节点名为:"+serverName+";内网ip为:"+innerIp+";端口号为:"+port+";路径为:"+webAppName+"连接失败!!", LoginManager.getUserId());
		}
		return result;
	}
}
