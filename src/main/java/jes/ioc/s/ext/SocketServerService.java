/*
 * Manages socket servers registered in jes_socket_server across a cluster, where each record names
 * the node that owns it. A start or stop request runs directly on the owning node. From any other
 * node, it issues a SocketServer_JOB djob and marks the record WAIT_RUNNING or STOPPING.
 * runSocketServer, run on the owner, picks these records up, starts or stops the
 * StandardSocketServer held in the in-memory socketServerMap, saves the resulting status, and
 * purges finished or orphaned job instances. run resets records whose node is no longer registered
 * as RUNNING.
 */
package jes.ioc.s.ext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.ext.entity.JesSocketServer;
import jes.ext.factory.SocketCommandAnalysis;
import jes.ioc.dao.ext.JesSocketServerMapper;
import jes.pub.model.ResultMsg;
import jes.pub.runtime.Djob;
import jes.subsystem.dao.DjobInstanceMapper;
import jes.subsystem.s.ClusterService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tool.socketServer.StandardSocketServer;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * Scoket服务管理服务类
 * 
 * 
 */
@Service
public class SocketServerService extends
		jes.pub.runtime.Runnable {

	/**
	 * 日志
	 */
	private static final Logger logger = Logger
			.getLogger(StandardSocketServer.class);

	/**
	 * 运行的Socket Server
	 */
	private Map<String, StandardSocketServer> socketServerMap = Collections.synchronizedMap(new HashMap<String, StandardSocketServer>());

	/**
	 * 源
	 */
	@Autowired
	private ApplicationContext applicationContext;

	/**
	 * Supplies this node's name through whoAmI, which every method compares against the record's
	 * cluster name, and issues djobs to other nodes.
	 */
	@Autowired
	private ClusterService clusterService;
	/**
	 * Socket服务注册表
	 */
	@Autowired
	private JesSocketServerMapper jesSocketServerMapper;

	@Autowired
	private DjobInstanceMapper djobInsMapper;

	/**
	 * 获取本地的Socket解析类列表
	 * 
	 * @return
	 */
	public List<Map<String, String>> getSocketAnalysisNames() {
		// These bean names are the values a record's commandAnalysisService must hold, because
		// startSocket looks the analysis bean up by that name. Each name is wrapped as a map under
		// the key "serviceName".
		Map<String, SocketCommandAnalysis> allAnalysis = applicationContext
				.getBeansOfType(SocketCommandAnalysis.class);
		Set<String> serviceNames = allAnalysis.keySet();
		Iterator<String> it = serviceNames.iterator();

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		while (it.hasNext()) {
			list.add(new EasyMap().putValue("serviceName", it.next()));

		}

		return list;

	}

	/**
	 * 启动Socket服务
	 * 
	 * @param socketName
	 * @return
	 */
	public ResultMsg startSocketServer(String socketName) {

		String serverName = clusterService.whoAmI().getServerName();

		JesSocketServer jesSocketServer = jesSocketServerMapper
				.selectByPrimaryKey(socketName);
		ResultMsg msg = null;
		// If the server is already running or waiting to start, this returns success without
		// rewriting the record.
		if (jesSocketServer.isRunning()) {

			msg = new ResultMsg(true, "服务正在运行");

		} else if ("WAIT_RUNNING".equals(jesSocketServer.getRunStatus())) {

			msg = new ResultMsg(true, "服务正在启动请稍后！");

		} else {
			// 判断是不是当前节点启动的
			if (serverName.equals(jesSocketServer.getClusterName())) {
				// On the owning node, the start happens at once and the outcome is recorded as
				// RUNNING or NO_RUNNING.
				msg = startSocket(jesSocketServer);
				if (msg.isSuccess()) {
					jesSocketServer.setRunStatus("RUNNING");
				}else{
					jesSocketServer.setRunStatus("NO_RUNNING");
				}

			} else {

				// On another node, a djob is issued so the owner starts the server. WAIT_RUNNING
				// is what runSocketServer on the owner looks for.
				Djob djob = getDjob(jesSocketServer);

				if (clusterService.issuedDjob(djob)) {
					jesSocketServer.setRunStatus("WAIT_RUNNING");
					msg = new ResultMsg(true, "服务正在启动请稍后！");
				} else {

					msg = new ResultMsg(false, "发起启动服务任务失败，请稍后重试！");
				}

			}
			// The record is saved on both branches. If issuing the djob failed, its status is
			// written back unchanged.
			jesSocketServerMapper.updateByPrimaryKeySelective(jesSocketServer);

		}

		return msg;
	}

	/**
	 * 停止Socket服务
	 * 
	 * @param socketName
	 * @return
	 */
	public ResultMsg stopSocketServer(String socketName) {
		ResultMsg msg = null;

		String serverName = clusterService.whoAmI().getServerName();

		JesSocketServer jesSocketServer = jesSocketServerMapper
				.selectByPrimaryKey(socketName);
		// 判断是不是当前节点启动的
		if (serverName.equals(jesSocketServer.getClusterName())) {
			// Delegates to the overload that takes the record, which does the actual stop against
			// socketServerMap.
			msg = stopSocketServer(jesSocketServer);
			if (msg.isSuccess()) {
				jesSocketServer.setRunStatus("NO_RUNNING");
			}

		} else {

			Djob djob = getDjob(jesSocketServer);

			if (clusterService.issuedDjob(djob)) {
				// STOPPING marks the record for the owner's runSocketServer to stop.
				jesSocketServer.setRunStatus("STOPPING");
				msg = new ResultMsg(true, "服务正在停止！");
			} else {

				msg = new ResultMsg(false, "发起停止服务任务失败，请稍后重试！");
			}

		}
		jesSocketServerMapper.updateByPrimaryKeySelective(jesSocketServer);

		return msg;
	}

	/**
	 * 停止Socket服务
	 * 
	 * @param jesSocketServer
	 * @return
	 */
	public ResultMsg stopSocketServer(JesSocketServer jesSocketServer) {
		ResultMsg msg = null;

		String serverName = clusterService.whoAmI().getServerName();

		// 判断是不是当前节点启动的
		if (serverName.equals(jesSocketServer.getClusterName())) {
			StandardSocketServer server = socketServerMap.get(jesSocketServer
					.getServerName());

			// If this node's map has no server under that name, the server counts as already
			// stopped and success is returned. This lets a record whose server is not held in this
			// node's map still end as NO_RUNNING.
			if (null == server) {
				jesSocketServer.setRunStatus("NO_RUNNING");
				return new ResultMsg(true, "服务已停止运行！");// 不存在
			} else {
				msg = server.stopServer();

				if (msg.isSuccess()) {// 停止成功
					// The entry is removed only after a successful stop, so a failed stop leaves
					// the server in the map and it can be stopped again later.
					socketServerMap.remove(jesSocketServer.getServerName());// 从内存映射中移除

				}
			}
		} else {
			logger.warn("I am " + serverName + ",不能停止,"
					+ jesSocketServer.getClusterName() + "上的Socket服务，bye bye");
			msg = new ResultMsg(false, "I am " + serverName + ",不能停止,"
					+ jesSocketServer.getClusterName() + "上的Socket服务");

		}

		return msg;
	}

	/**
	 * 启动Socket服务
	 * 
	 * @param jesSocketServer
	 * @return
	 */
	public synchronized ResultMsg startSocket(JesSocketServer jesSocketServer) {
		String serverName = clusterService.whoAmI().getServerName();

		if (serverName.equals(jesSocketServer.getClusterName())) {
			StandardSocketServer server = socketServerMap.get(jesSocketServer
					.getServerName());
			SocketCommandAnalysis socketCommandAnalysis = null;
			try {
				// The analysis bean is fetched by name before any server is created. If the lookup
				// fails, the method returns a failure and the map is left untouched.
				socketCommandAnalysis = (SocketCommandAnalysis) applicationContext
						.getBean(jesSocketServer.getCommandAnalysisService());

			} catch (Exception e) {

				logger.error("", e);
				return new ResultMsg(false, "获取Socket解析类出错，不能获取到"
						+ jesSocketServer.getCommandAnalysisService());
			}

			if (server == null) {
				server = new StandardSocketServer(jesSocketServer,
						socketCommandAnalysis);
				socketServerMap.put(jesSocketServer.getServerName(), server);

			} else {

				// An active server is left running. An inactive one is reused, refreshed with the
				// current record and analysis bean, and then restarted.
				if (server.isActive()) {
					return new ResultMsg(true, "服务正在运行……");
				}
				server.setJesSocketServer(jesSocketServer);
				server.setSocketCommandAnalysis(socketCommandAnalysis);
			}

			return server.startServer();

		} else {
			logger.warn("I am " + serverName + ",不能启动,"
					+ jesSocketServer.getClusterName() + "上的Socket服务，bye bye");
			return new ResultMsg(false, "I am " + serverName + ",不能启动,"
					+ jesSocketServer.getClusterName() + "上的Socket服务");

		}

	}

	public void runSocketServer(String dataDate, String param) {

		String clusterName = clusterService.whoAmI().getServerName();
		// Handles only the records the mapper returns for this node's name.
		List<JesSocketServer> needDispose = jesSocketServerMapper
				.getNeedDisposeSocket(clusterName);
		// 遍执行任务
		for (JesSocketServer socketServer : needDispose) {
			if ("WAIT_RUNNING".equals(socketServer.getRunStatus())) {

				ResultMsg msg = startSocket(socketServer);
				if (msg.isSuccess()) {
					socketServer.setRunStatus("RUNNING");
				}else{
					socketServer.setRunStatus("NO_RUNNING");
				}
				jesSocketServerMapper.updateByPrimaryKeySelective(socketServer);
			} else if ("STOPPING".equals(socketServer.getRunStatus())) {
				// The record is saved only after a successful stop; otherwise it keeps STOPPING in
				// the table.
				ResultMsg msg = stopSocketServer(socketServer);
				if (msg.isSuccess()) {

					socketServer.setRunStatus("NO_RUNNING");
					jesSocketServerMapper
							.updateByPrimaryKeySelective(socketServer);
				}

			}

		}
		//删除执行完成的Socket服务状态
		String deleteSql = "delete from jes_djob_instance where DJOB_ID='SocketServer_JOB' and SS_ID='BSYS' and (RUN_STATUS='SUCCESS' or NOT EXISTS(select 1 from  jes_cluster_reg r where r.SERVER_NAME = PLAN_SERVER and r.STATUS = 'RUNNING'))";
		// The purge runs after every pass. It removes SocketServer_JOB instances that succeeded or
		// whose planned server is not a RUNNING cluster node.
		JdbcSupportDAO.getJdbcTemplate().update(deleteSql);
	}

	/**
	 * Builds the job for the record's owning node, dated today and due now. A fresh UUID in the
	 * running params makes each request a distinct job.
	 */
	private Djob getDjob(JesSocketServer jesSocketServer) {
		Djob djob = new Djob();
		djob.setDjobId("SocketServer_JOB");
		djob.setDataDate(DateUtil.getToday());
		djob.setSsId("BSYS");
		djob.setPlanServer(jesSocketServer.getClusterName());
		djob.setPlanStart(DateUtil.getNowTime());
		djob.setRunningParams(StringUtil.getUUID());// 任务唯一标识

		return djob;
	}

	@Override
	public void run(String taskConfig) {

		// Any record not already NO_RUNNING whose CLUSTER_NAME has no RUNNING entry in
		// jes_cluster_reg is set to NO_RUNNING. A failure is logged rather than thrown.
		String updateSocketStatus = "update jes_socket_server set RUN_STATUS='NO_RUNNING' where  NOT EXISTS (select 1 from  jes_cluster_reg r where r.SERVER_NAME = CLUSTER_NAME and r.STATUS = 'RUNNING' ) and RUN_STATUS <> 'NO_RUNNING'";
		try {
			JdbcSupportDAO.getJdbcTemplate().update(updateSocketStatus);
		} catch (Exception e) {
			logger.error("更新SocketServer状态失败！", e);
		}

	}

}
