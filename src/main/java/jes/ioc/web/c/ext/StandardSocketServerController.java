/*
 * Backs an admin screen for socket servers. The page handler fills the model with cluster nodes,
 * run-status dictionary entries and analysis service names, then renders a script template into
 * it. The AJAX handlers page through, insert, update and delete socket server rows through the
 * mapper, while start and stop are passed to the service and returned as JSON text. Every handler
 * is mapped with the request parameter f=BSYS.0501, so a request without it is not routed here.
 * Add and modify catch mapper failures, log them and answer with a localized message instead of
 * throwing.
 */
package jes.ioc.web.c.ext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ext.entity.JesSocketServer;
import jes.ioc.dao.ext.JesSocketServerMapper;
import jes.ioc.s.ext.SocketServerService;
import jes.pub.entity.ClusterNode;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.ResultMsg;
import jes.subsystem.dao.ClusterRegMapper;
import jes.subsystem.s.DictionaryService;
import jes.subsystem.s.MessagesSupport;
import jes.tool.socketServer.StandardSocketServer;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class StandardSocketServerController {
	private static final Logger logger = Logger
			.getLogger(StandardSocketServer.class);

	@Autowired
	private DictionaryService dictionaryService;

	@Autowired
	private JesSocketServerMapper jesSocketServerMapper;

	@Autowired
	private ClusterRegMapper clusterRegMapper;

	@Autowired
	private SocketServerService socketServerService;

	@SuppressWarnings("rawtypes")
	@RequestMapping(value = "minaSocketServer.do", params = { "f=BSYS.0501" })
	public String minaSocketServer(ModelMap model) {
		List<ClusterNode> names = clusterRegMapper.getAll();
		List<Map<String, String>> runStatusList = dictionaryService
				.getDictListFromCache("BSYS_SOCKET_RUN_STATUS");
		Map<String, Map<String, String>> runStatusMap = dictionaryService
				.getDictMapFromCache("BSYS_SOCKET_RUN_STATUS");
		model.put("serviceNames", socketServerService.getSocketAnalysisNames());
		model.put("runStatusList", runStatusList);
		model.put("runStatusMap", runStatusMap);
		model.put("allCluster", names);
		// The merge runs after the four entries above are in the model, so the script template can
		// read them; the rendered content itself is added to the model only afterwards.
		model.put("content", TextTemplateUtil.mergingByClassPath(
				"/vm/ext/socket/socketServer.js", model));

		return "nojsp";
	}

	@RequestMapping(value = "startSocketServer.do", params = { "f=BSYS.0501" })
	public @ResponseBody
	String startSocketServer(@RequestParam("serverName") String serverName) {
		// The service's result message is serialized here to a JSON string, so the client receives
		// the text that StringUtil produces rather than a framework conversion.
		ResultMsg msg = socketServerService.startSocketServer(serverName);
		return StringUtil.jsonFromObject(msg);
	}

	@RequestMapping(value = "stopSocketServer.do", params = { "f=BSYS.0501" })
	public @ResponseBody
	String stopSocketServer(@RequestParam("serverName") String serverName) {
		ResultMsg msg = socketServerService.stopSocketServer(serverName);
		return StringUtil.jsonFromObject(msg);
	}

	@RequestMapping(value = "getSocketServerList.ajax", params = { "f=BSYS.0501" })
	public @ResponseBody
	Map<String, Object> getSocketServerList(@RequestParam Map<String, String> mp,
			@RequestParam("start") int start, @RequestParam("limit") int limit) {
		Map<String, Object> map = new HashMap<String, Object>();
		// start is a row offset and limit is a row count, so start=20 with limit=10 returns rows
		// 21 to 30. The whole parameter map, including start and limit, also goes to the mapper as
		// filter criteria.
		RowBounds rowBounds = new RowBounds(start, limit);
		List<JesSocketServer> socketServerList = jesSocketServerMapper
				.getSocketServerList(rowBounds, mp);
		// The total is returned alongside the page so the client grid can work out how many pages
		// there are.
		int socketServerCount = jesSocketServerMapper.getSocketServerCount(rowBounds, mp);
		map.put("total", socketServerCount);
		map.put("list", socketServerList);
		return map;
	}

	@RequestMapping(value = "addSocketServer.ajax", params = { "f=BSYS.0501" })
	public @ResponseBody
	EasyResult4FormSubmit addSocketServer(JesSocketServer socketServer) {
		// A fresh UUID replaces any server name the client sent, so a new row gets its own key.
		// Every new server starts as NO_RUNNING regardless of the submitted status.
		socketServer.setServerName(StringUtil.getUUID());
		socketServer.setRunStatus("NO_RUNNING");
		try {
			jesSocketServerMapper.insertSelective(socketServer);
		} catch (Exception e) {
			logger.error("", e);
			// The literal text is the fallback used when the message key has no entry, and the
			// full-width exclamation mark is appended in both outcomes.
			return new EasyResult4FormSubmit(true, MessagesSupport.getMessage(
					"jes.ext.src.jes.ioc.web.c.ext.StandardSocketServerController.bcsb",
					null, "保存失败,请查看日志", null)
					+ "！");
		}
		return new EasyResult4FormSubmit(true, MessagesSupport.getMessage(
				"jes.ext.src.jes.ioc.web.c.ext.StandardSocketServerController.bccg",
				null, "保存成功", null)
				+ "！");
	}

	@RequestMapping(value = "modifySocketServer.ajax", params = { "f=BSYS.0501" })
	public @ResponseBody
	EasyResult4FormSubmit modifySocketServer(JesSocketServer socketServer) {
		// The change time is stamped on the server, so any value the client submitted for it is
		// replaced.
		socketServer.setChangeTime(DateUtil.getNowTime());
		try {
			jesSocketServerMapper.updateByPrimaryKeySelective(socketServer);
		} catch (Exception e) {
			logger.error("", e);
			return new EasyResult4FormSubmit(true, MessagesSupport.getMessage(
					"jes.ext.src.jes.ioc.web.c.ext.StandardSocketServerController.bcsb",
					null, "保存失败,请查看日志", null)
					+ "！");
		}
		return new EasyResult4FormSubmit(true, MessagesSupport.getMessage(
				"jes.ext.src.jes.ioc.web.c.ext.StandardSocketServerController.bccg",
				null, "保存成功", null)
				+ "！");
	}

	@RequestMapping(value = "deleteSocketServer.ajax", params = { "f=BSYS.0501" })
	public @ResponseBody
	EasyResult4FormSubmit deleteSocketServer(JesSocketServer socketServer) {
		// The affected row count picks the message: 0 means no row had that server name and yields
		// the delete-failed text, while any positive count yields the success text.
		int i = jesSocketServerMapper
				.deleteByPrimaryKey(socketServer.getServerName());
		if (i > 0) {
			return new EasyResult4FormSubmit(true, MessagesSupport.getMessage(
					"jes.ext.src.jes.ioc.web.c.ext.StandardSocketServerController.sccg",
					null, "删除成功", null)
					+ "！");
		} else {
			return new EasyResult4FormSubmit(true, MessagesSupport.getMessage(
					"jes.ext.src.jes.ioc.web.c.ext.StandardSocketServerController.scsb",
					null, "删除失败", null)
					+ "！");
		}

	}
}
