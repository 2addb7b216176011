/*
 * Backs an admin screen for log4j. It lists file appenders and loggers, tails or downloads an
 * appender's log file, changes logger levels at runtime, and switches a SQL log recorder on and
 * off. The page method renders a script template seeded with appender names, a dictionary list and
 * the recorder's start time. The ajax methods then read files through LoggingUtils and
 * StreamUtils, or query the jes_sql_log4j table through JdbcSupportDAO. Recording state lives in
 * JesSqlLog4jService, and the thread/user pairs offered as filters come from
 * JesJdbcAppender.getThreadNames, both on demand and right after recording stops.
 */
package jes.ioc.web.c.ext;

import httl.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import jes.ext.util.LoggingUtils;
import jes.ext.util.StreamUtils;
import jes.ioc.s.sys.JesSqlLog4jService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.LoginManager;
import jes.pub.syslog.JesJdbcAppender;
import jes.subsystem.s.DictionaryService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.TwoValues;
import jes.utils.DateUtil;
import jes.utils.DownloadUtil;
import jes.utils.IOUtil;
import jes.utils.MapUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * JesLogFile管理
 */
@Controller
public class JesLogFileController {

	@Autowired
	private DictionaryService dictionaryService;
	
	@Autowired
	private JesSqlLog4jService jesSqlLog4jService;

	private static final Logger logger = Logger
			.getLogger(JesLogFileController.class);
	public static final String INITDATASOURCE_SUCCESS = "success";
	public static final String INITDATASOURCE_FAILED = "failed";
	/**
	 * 16 × 1024 = 16384 bytes, passed to StreamUtils.tailFile as its read buffer size.
	 */
	private static final int BUFFER_SIZE = 16 * 1024;
	// 每页显示的行数 200 行
	private static final int FILE_LINES = 200;

	/**
	 * Renders the screen's script into the "content" model entry and returns the "nojsp" view, so
	 * the page is built from the merged template rather than a JSP.
	 */
	@RequestMapping(value = "jesLogFilePage.do", params = "f=BSYS.0418")
	public String jesLogFilePage(ModelMap mm) {
		HashMap<String, Object> jsModel = new HashMap<String, Object>();
		// Only appender names reach the template; the page later sends one back as the appender
		// parameter of the tail and download calls.
		List<FileAppender> appenders = LoggingUtils.getFileAppenders();
		List<String> logFileList = new ArrayList<String>();
		for (Appender f : appenders) {
			logFileList.add(f.getName());
		}
		jsModel.put("sqlModel", dictionaryService.getDictListFromCache("BSYS_SQL_MODEL"));
		jsModel.put("logFileList", logFileList);
		// An empty startLog4jTimeInit tells the page that no SQL recording is running; otherwise
		// it receives the service's last start time.
		if(jesSqlLog4jService.isEnable()){
			jsModel.put("startLog4jTimeInit", jesSqlLog4jService.getLastStartTime());
		}else{
			jsModel.put("startLog4jTimeInit", "");
		}
		mm.put("content",
				TextTemplateUtil.mergingByClassPath("vm/ext/jesLogFile.js", jsModel));
		return "nojsp";
	}

	/**
	 * 根据条件读取日志文件末尾的内容 这里显示的是完整的内容(不自动加换行)
	 * 
	 * @param condition
	 *            条件：lineStart 起始行数，lineEnd 终止行数，appender 日志输出名称；
	 *            未传时默认读取 200 行
	 * @return 日志内容
	 */
	@RequestMapping(value = "getJesLogFile.ajax", params = "f=BSYS.0401.query")
	@ResponseBody
	public String getJesLogFileBycondition(
			@RequestParam Map<String, String> condition) {
		String appenderName = "jeslog";
		int lineStart = 0;// 起始行数，默认为0
		int lineEnd = FILE_LINES;// 终止行数
		// 获取起始行数 webapp要传回来
		if (!StringUtils.isEmpty(condition.get("lineStart"))) {
			// A non-numeric lineStart or lineEnd throws NumberFormatException, which the
			// IOException catch below does not handle.
			lineStart = Integer.valueOf(condition.get("lineStart"));
		}
		// 获取终止行数 webapp要传回来
		if (!StringUtils.isEmpty(condition.get("lineEnd"))) {
			lineEnd = Integer.valueOf(condition.get("lineEnd"));
		}
		// 获取日志系统的输出地点
		if (!StringUtils.isEmpty(condition.get("appender"))) {
			appenderName = condition.get("appender");
		}
		// Guards the window size, e.g. lineStart 100 and lineEnd 10200 gives 10100 and is refused,
		// while lineStart 0 and lineEnd 10000 passes.
		if (lineEnd - lineStart > 10000) {
			return "查询条数不得超过一万行！";
		}
		try {
			String file = LoggingUtils.getAppenderFile(appenderName);
			// tailFile receives lineEnd + lineStart as the line count and lineStart as the offset,
			// e.g. lineStart 200 and lineEnd 400 pass 600 and 200.
			RandomAccessFile inputFile = new RandomAccessFile(file, "r");
			// 读取日志内容 读取默认的缓冲区的大小（用来设置一次性读取行数的上限） lineEnd+lineStart
			// 代表要读取的行数
			return StreamUtils.tailFile(inputFile, BUFFER_SIZE,
					lineEnd + lineStart, lineStart);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A read failure returns a message, so the caller can tell it from an empty log.
		return "日志文件读取失败！";
	}

	/**
	 * 根据条件查询日志级别
	 */
	@RequestMapping(value = "getJesLogFileClass.ajax", params = "f=BSYS.0401.query")
	@ResponseBody
	public HashMap<String, Object> getJesLogFileClassBycondition(
			@RequestParam Map<String, String> condition) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// 获得条数
		int limit = 20;
		// 获得起始位置
		int start = 0;
		// 获得页数
		int page = 1;

		// Missing limit, start or page keep the defaults 20, 0 and 1; a non-numeric value throws
		// NumberFormatException here, before the try block can catch it.
		if (!StringUtils.isEmpty(condition.get("limit"))) {
			limit = Integer.valueOf(condition.get("limit"));
		}
		if (!StringUtils.isEmpty(condition.get("start"))) {
			start = Integer.valueOf(condition.get("start"));
		}
		if (!StringUtils.isEmpty(condition.get("page"))) {
			page = Integer.valueOf(condition.get("page"));
		}
		// Paging clamps both ends to the filtered size: with 45 matches, start 40 and limit 20
		// give subList(40, 45). A negative start makes subList throw, and the catch returns a
		// result holding total but no root.
		try {
			List<Logger> loggers = LoggingUtils.getLoggers();
			// The name filter is a case-insensitive substring test, so "dao" matches
			// "jes.subsystem.dao.Foo".
			for (int i = 0; i < loggers.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				Logger logger = loggers.get(i);
				// 判断condition的name 是否为空
				if (!StringUtils.isEmpty(condition.get("name"))) {
					// condition的name 不为空时，只取名称包含该值的logger（不区分大小写）
					if (logger.getName().toUpperCase()
							.contains(condition.get("name").toUpperCase())) {
						map.put("name", logger.getName());
						// getEffectiveLevel walks up to the nearest ancestor with a set level, so
						// a logger without its own level shows its parent's level.
						map.put("level", logger.getEffectiveLevel().toString());
						list.add(map);
					}
				} else {
					// condition的name 为空时, 取全部的logger的name 和 等级
					map.put("name", logger.getName());
					map.put("level", logger.getEffectiveLevel().toString());
					list.add(map);
				}
			}
			// 获得总条数
			result.put("total", list.size());
			// 分页逻辑
			result.put("root",
					list.subList(Math.min(list.size(), start), Math.min(list.size(), start + limit)));
		} catch (Exception e) {
			// total counts only the loggers that pass the name filter. A start beyond that count
			// gives an empty root.
			e.printStackTrace();
		}
		return result;
	}

	@RequestMapping(value = "lookLogLevelByName.ajax", params = "f=BSYS.0202.look")
	@ResponseBody
	public String lookLogLevelByName(@RequestParam("name") String name,
			@RequestParam("fileItems") String fileItems) {
		// Always reads the "jeslog" appender's file; name and fileItems are handed to
		// StreamUtils.readLines unchanged.
		String appenderName = "jeslog";
		String logFileStr = "";
		try {
			String file = LoggingUtils.getAppenderFile(appenderName);
			RandomAccessFile inputFile = new RandomAccessFile(file, "r");
			// A non-numeric fileItems throws NumberFormatException, which is not caught here.
			logFileStr = StreamUtils.readLines(inputFile, name,
					Integer.valueOf(fileItems));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An IOException leaves the empty string as the response.
		return logFileStr;
	}

	@RequestMapping(value = "editLogLevelByName.ajax", params = "f=BSYS.0202.edit")
	@ResponseBody
	public Object editLogLevelByName(@RequestParam("name") String name,
			@RequestParam("logLevel") String logLevel) {
		// Set to 1 only when a level was actually applied; it decides the success flag of the
		// response.
		int reslut = 0;
		try {
			List<Logger> loggers = LoggingUtils.getLoggers();
			// A blank name or level skips every branch, so the response reports failure.
			if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(logLevel)) {
				String parameterName = name;
				// "root" is matched by name because LogManager.getLogger("root") would return an
				// ordinary logger called "root", not the root logger.
				if (parameterName.equals("root")) {
					// log4j's Level.toLevel maps an unrecognised string to DEBUG, so a misspelt
					// level still succeeds with DEBUG.
					Level level = Level.toLevel(logLevel);
					final Logger root = LogManager.getRootLogger();
					synchronized (root) {
						root.setLevel(level);
					}
					reslut = 1;
					if (logger.isDebugEnabled()) {
						logger.debug(parameterName + '=' + level.toString());
					}
				} else if (LoggingUtils.contains(loggers, parameterName)) {
					Level level = Level.toLevel(logLevel);
					final Logger logg = LogManager.getLogger(parameterName);
					synchronized (logg) {
						logg.setLevel(level);
					}
					reslut = 1;
					if (logger.isDebugEnabled()) {
						logger.debug(parameterName + '=' + level.toString());
					}
				} else {
					logger.warn("Logger name " + parameterName + " not exist.");
				}
			}
		} catch (Exception e) {
			logger.error("editLogLevelByName--", e);
		}
		if (reslut == 1) {
			return new EasyResult4FormSubmit();
		} else {
			return new EasyResult4FormSubmit(false);
		}
	}

	@RequestMapping(value = "editLogLevelByNames.ajax", params = "f=BSYS.0202.edit")
	@ResponseBody
	public Object editLogLevelByNames(@RequestParam("names") String[] names,
			@RequestParam("logLevel") String logLevel) {
		int reslut = 0;
		try {
			// The response reports success if at least one name was applied; blank and unknown
			// names are skipped without turning it into failure.
			List<Logger> loggers = LoggingUtils.getLoggers();
			for (String name : names) {
				if (StringUtils.isEmpty(name) || StringUtils.isEmpty(logLevel))
					continue;
				String parameterName = name;
				if (parameterName.equals("root")) {
					Level level = Level.toLevel(logLevel);
					final Logger root = LogManager.getRootLogger();
					synchronized (root) {
						root.setLevel(level);
					}
					reslut = 1;
					if (logger.isDebugEnabled()) {
						logger.debug(parameterName + '=' + level.toString());
					}
				} else if (LoggingUtils.contains(loggers, parameterName)) {
					Level level = Level.toLevel(logLevel);
					final Logger logg = LogManager.getLogger(parameterName);
					synchronized (logg) {
						logg.setLevel(level);
					}
					reslut = 1;
					if (logger.isDebugEnabled()) {
						logger.debug(parameterName + '=' + level.toString());
					}
				} else {
					logger.warn("Logger name " + parameterName + " not exist.");
				}

			}
		} catch (Exception e) {
			// An exception stops the loop, but levels already set for earlier names stay changed.
			logger.error("editLogLevelByNames--", e);
		}
		if (reslut == 1) {
			return new EasyResult4FormSubmit();
		} else {
			return new EasyResult4FormSubmit(false);
		}
	}

	/**
	 * 系统日志下载文件
	 * 
	 * @param response
	 *            响应
	 * @param appenderName
	 *            日志输出名称
	 */
	@ResponseBody
	@RequestMapping(value = "logFileDownLoad.ajax", params = "f=BSYS.0403")
	public void logFileDownLoad(HttpServletResponse response,
			@RequestParam("appender") String appenderName) throws IOException {
		// Unlike the tail call, the appender must be given; its file path is URL-decoded as UTF-8
		// before use, so "%20" or "+" become spaces.
		String fileName = LoggingUtils.getAppenderFile(appenderName);
		File file = new File(URLDecoder.decode(fileName, "UTF-8"));
		// For a missing file nothing is written and the client gets an empty response.
		if (file.exists()) {
			InputStream fileInput = null;
			OutputStream toClient = null;
			try {
				// reset clears any headers and buffered body set earlier, so only the download
				// headers below are sent.
				response.reset();
				// 设置response的Header
				response.setContentType("application/bin");
				// The file name is URL-encoded in the header so non-ASCII names survive in
				// Content-Disposition.
				response.addHeader("Content-Disposition", "attachment;filename="
						+ URLEncoder.encode(file.getName(), "UTF-8"));
				response.addHeader("Content-Length", "" + file.length());
				fileInput = new FileInputStream(file);
				toClient = response.getOutputStream();
				IOUtil.copy(fileInput, toClient);
			} catch (IOException e) {
				logger.error("logFileDownLoad(HttpServletResponse, String, String)", e);
			} finally {
				// Only the file stream is closed here; the response output stream comes from the
				// servlet container.
				if (fileInput != null) {
					try {
						fileInput.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
	
	/**
	 * @param storeKey
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "listStoreDatas.ajax", params = "f=BSYS.0418")
	public List<Map<String, String>> getStoreDatas(@RequestParam("storeKey")String storeKey) {
		List<Map<String, String>> storeDataList = new ArrayList<Map<String, String>>();
		// The first entry is a "请选择" placeholder with an empty value, so the list is never empty.
		Map<String, String> init = MapUtil.mapAnything("name","请选择","value","");
		storeDataList.add(init);
		Set<TwoValues<String, String>> threadNamesAndUserIds = JesJdbcAppender.getThreadNames();
		Iterator<TwoValues<String, String>> iterator = threadNamesAndUserIds.iterator();
		while(iterator.hasNext()){
			TwoValues<String, String> twoValues = iterator.next();
			String storeData =""; 
			// storeKey "userId" picks the second value of each pair; any other value picks the
			// first, the thread name.
			if("userId".equals(storeKey)){
				storeData =twoValues.getV2();
			}else{
				storeData =twoValues.getV1();
			}
			
			Map<String, String> storeDateMap = new HashMap<String, String>();
			storeDateMap.put("name", storeData);
			storeDateMap.put("value", storeData);
			// No deduplication is done, so a user id seen on several threads appears several
			// times.
			storeDataList.add(storeDateMap);
		}
		return storeDataList;
	}
	
	@ResponseBody
	@RequestMapping(value = "switchLog4jMonitor.ajax", params = "f=BSYS.0418")
	public Map<String, Object> switchLog4jMonitor(@RequestParam("monitorStatus")String monitorStatus) {
		Map<String, Object> result = new HashMap<String, Object>();
		// The same instant is returned both as milliseconds and as "yyyy-MM-dd HH:mm:ss" text.
		long currTime = System.currentTimeMillis();
		String timeForView = DateUtil.formatDateTime(new Date(currTime), "yyyy-MM-dd HH:mm:ss");
		result.put("success", true);
		result.put("logTime", currTime);
		result.put("timeForView", timeForView);
		// Only "on" starts recording; every other value, including null, takes the stop path.
		if("on".equals(monitorStatus)){
			jesSqlLog4jService.start();
			result.put("message", "log4j开始记录");
			return result;
		}else{
			List<Map<String, String>> userIdStoreData = new ArrayList<Map<String, String>>();
			List<Map<String, String>> threadNameStoreData = new ArrayList<Map<String, String>>();
			// One placeholder map instance is shared by both lists.
			Map<String, String> init = MapUtil.mapAnything("name","请选择","value","");
			userIdStoreData.add(init);
			threadNameStoreData.add(init);
			result.put("userIdStoreData", userIdStoreData);
			result.put("threadNameStoreData", threadNameStoreData);
			result.put("loginUserId", LoginManager.getUserId());
		
			// Stopping when not enabled returns success true with a message and placeholder-only
			// lists.
			if(!jesSqlLog4jService.isEnable()){
				result.put("message", "需要先开始记录");
				return result;
			}else{
				jesSqlLog4jService.stop();
				result.put("message", "log4j停止记录");
				
				// User ids pass through a HashSet, so each id appears once in userIdStoreData even
				// when it ran on several threads.
				Set<String> userIdSet = new HashSet<String>();
				Set<TwoValues<String, String>> threadNamesAndUserIds = JesJdbcAppender.getThreadNames();
				Iterator<TwoValues<String, String>> iterator = threadNamesAndUserIds.iterator();
				while(iterator.hasNext()){
					TwoValues<String, String> twoValues = iterator.next();
					// Each thread entry also carries its userId, tying the thread list to the user
					// list.
					Map<String, String> storeDateMap = MapUtil.mapAnyString("name", twoValues.getV1(), "value", twoValues.getV1(), "userId", twoValues.getV2());
					threadNameStoreData.add(storeDateMap);
					userIdSet.add(twoValues.getV2());
				}
				Iterator<String> iterator1= userIdSet.iterator();
				while(iterator1.hasNext()){
					String userId = iterator1.next();
					Map<String, String> userIdMap = MapUtil.mapAnyString("name", userId, "value", userId);
					userIdStoreData.add(userIdMap);
				}
			}
		}
		return result;
	}
	
	@ResponseBody
	@RequestMapping(value = "getLog4jContent.ajax", params = "f=BSYS.0418")
	public String getLog4jContent(@RequestParam("startTime")String startTime,
			@RequestParam("stopTime")String stopTime,
			@RequestParam(value="threadName", required=false)String threadName,
			@RequestParam(value="userId", required=false)String userId) {
		StringBuilder content = new StringBuilder("");
		List<Map<String, Object>> logList = getLog4jData(startTime, stopTime, threadName, userId);
		for(Map<String, Object> dataMap : logList){
			// A null LOG_MSG is appended as the text "null"; each message ends with the platform
			// line separator.
			String logMsg = (String)dataMap.get("LOG_MSG");
			content.append(logMsg).append(System.getProperty("line.separator"));
		}
		return content.toString();
	}
	
	@ResponseBody
	@RequestMapping(value = "downloadLog4jContent.ajax", params = "f=BSYS.0418")
	public void downloadLog4jContent(@RequestParam("startTime")String startTime,
			@RequestParam("stopTime")String stopTime,
			@RequestParam(value="threadName", required=false)String threadName,
			@RequestParam(value="userId", required=false)String userId,
			HttpServletResponse response) {
		// Reuses getLog4jContent, so the download holds exactly the text the query view shows for
		// the same filters.
		String textPlain = getLog4jContent(startTime, stopTime, threadName, userId);
		String fileName = "jes_sqllog_"+DateUtil.getNowTime()+".txt";
		DownloadUtil.makeResponseHeader(response, fileName);
		try {
			response.getWriter().write(textPlain);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private List<Map<String, Object>> getLog4jData(String startTime, String stopTime, String threadName, String userId){
		List<Object> params = new ArrayList<Object>();
		// Both time bounds are inclusive and bound as the strings received, with no parsing here.
		StringBuilder sql = new StringBuilder("select * from jes_sql_log4j " +
				"where LOG_TIME >=? and LOG_TIME <=? ");
		params.add(startTime);
		params.add(stopTime);
		// Blank filters are left out, e.g. threadName "t1" with blank userId gives "... and
		// LOG_THREAD_ID = ? order by LOG_TIME" with params [startTime, stopTime, "t1"]; params are
		// added in placeholder order.
		if(StringUtil.isNotBlank(threadName)){
			sql.append(" and LOG_THREAD_ID = ?");
			params.add(threadName);
		}
		if(StringUtil.isNotBlank(userId)){
			sql.append(" and LOG_USER = ?");
			params.add(userId);
		}
		sql.append(" order by LOG_TIME");
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql.toString(), params.toArray(new Object[]{}));
	}
}
