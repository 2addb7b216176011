/*
 * Serves a log file browser. The page handler renders a script template with the default path, an
 * instance flag and the file separator. One tree handler lists directories from the file system
 * roots for technical or real admins; the other lists directories below a configured default path,
 * filtered by the login's institution id. File listing and download are allowed to a real admin,
 * or when the canonical path falls inside a directory from the semicolon-separated
 * JES_SAFE_DIRECTORY setting, as tested by isInDirectory. The remaining handlers report system
 * paths and pass selectable file path records through to the log service.
 */
package jes.ioc.web.c.ext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.ioc.s.ext.SystemlogService;
import jes.pub.ext.spring.JesContextLoaderListener;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.Log4jUtils;
import jes.utils.SafeUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SystemLogController {
	private static final Logger logger = Logger
			.getLogger(SystemLogController.class);
	

	@Autowired
	private SystemlogService systemlogService;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@RequestMapping(value = "systemLogManager.do", params = { "f=BSYS.0403" })
	public String go(ModelMap mm, @RequestParam Map<String, String> datas) {
		Map map = new HashMap();
		map.put("path", systemlogService.getDefaultFilePath());

		// Any non-empty isInst value sets instQx to Y; an absent or empty value gives N.
		if (StringUtil.isNotEmpty(datas.get("isInst"))) {
			map.put("instQx", "Y");
		} else {
			map.put("instQx", "N");
		}

		String osName = System.getProperty("os.name");
		// osName is put only on Windows, so on other systems the template sees no osName entry at
		// all.
		if (StringUtil.isNotBlank(osName) && osName.contains("Windows")) {
			map.put("osName", "windows");
		}
		map.put("separator", File.separator);
		mm.put("content", TextTemplateUtil.mergingByClassPath(
				"vm/ext/systemLogManager.js", map));
		return "nojspDownload";
	}

	@ResponseBody
	@RequestMapping(value = "getLogFileInfo.ajax", params = { "f=BSYS.0403" })
	public List<Map<String, String>> getFileInfo(
			@RequestParam("path") String path) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			// 非管理员只能查看安全目录下的文件
			boolean isSafe = LoginManager.getLogin().getUser().isRealAdmin();
			// Blank entries from the split are skipped, so "a;;b" adds only two directories and an
			// empty setting adds none. Once isSafe is true, the short-circuit skips the remaining
			// directory checks.
			for (String safeDir : JesConfig.getConfigValue("JES_SAFE_DIRECTORY", "").split(";")) {
				isSafe = isSafe || (StringUtil.isNotBlank(safeDir) && isInDirectory(new File(path).getCanonicalPath(), safeDir));
			}
			if (!isSafe) {
				// A rejected path yields an empty list, which is the same answer as an empty
				// directory or a caught exception.
				return list;
			}
			list = FileUtil.getFilesFromPath(path);
		} catch (Exception e) {
			logger.error("getFileInfo(HttpServletRequest, String)", e);
		}

		return list;
	}

	// 获取日志文件系统树信息
	@ResponseBody
	@RequestMapping(value = "getLogFilesTree.ajax", params = { "f=BSYS.0403" })
	public Iterable<TreeNodeModel> getLogFilesTree(HttpServletRequest request,
			@RequestParam("node") String node) {

		File[] files = null;
		if ("root".equals(node)) {
			files = File.listRoots();
		} else {
			files = new File(node).listFiles();
		}

		TreeModel tModel = new TreeModel();

		// This check runs after the listing, so non-admins still cause a listing but always get an
		// empty tree.
		if (!(LoginManager.getLogin().getUser().isTechAdmin("BSYS"))
				&& !(LoginManager.getLogin().getUser().isRealAdmin())) {
			return tModel;
		}

		// listFiles returns null when node is not a readable directory, and that case yields an
		// empty tree.
		for (File f : files == null ? new File[0] : files) {
			if (f.isDirectory()) {
				TreeNodeModel treeNodeModel = new TreeNodeModel();
				// File system roots such as "/" or "C:\" have an empty name, so their path is used
				// as the label instead.
				treeNodeModel.setText(StringUtil.isEmpty(f.getName()) ? f
						.getPath() : f.getName());
				// The node id is the full path, which the client sends back as node to expand the
				// next level.
				treeNodeModel.setId(f.getPath());
				treeNodeModel.setLeaf(false);
				tModel.addNode(treeNodeModel, null);
			}
		}
		return tModel;
	}

	// 获取日志文件系统树信息
	@ResponseBody
	@RequestMapping(value = "getLogFilesTreeByInst.ajax", params = { "f=BSYS.0403" })
	public Iterable<TreeNodeModel> getLogFilesTreeByInst(
			HttpServletRequest request, @RequestParam("node") String node) {

		File[] files = null;
		// The value "0000" is used only when JES_DEFAULT_PATH is not configured.
		String defPath = JesConfig.getConfigValue("JES_DEFAULT_PATH", "0000")
				.trim();

		if ("root".equals(node)) {
			files = new File(defPath).listFiles();
		} else {
			files = new File(node).listFiles();
		}

		TreeModel tModel = new TreeModel();

		for (File f : files == null ? new File[0] : files) {
			// At the top level every subdirectory of the default path is shown. Deeper levels show
			// only entries whose path ends with the login's institution id: with id 0101,
			// ".../logs/0101" is kept and ".../logs/0102" is hidden.
			if ("root".equals(node)
					|| f.getPath().endsWith(
							LoginManager.getLogin().getInstId())) {
				if (f.isDirectory()) {
					TreeNodeModel treeNodeModel = new TreeNodeModel();
					treeNodeModel.setText(StringUtil.isEmpty(f.getName()) ? f
							.getPath() : f.getName());
					treeNodeModel.setId(f.getPath());
					treeNodeModel.setLeaf(false);
					tModel.addNode(treeNodeModel, null);
				}
			}
		}
		return tModel;
	}

	@ResponseBody
	@RequestMapping(value = "downloadLogFile.ajax", params = { "f=BSYS.0403" })
	public void downLoadLogFile(HttpServletResponse response,
			@RequestParam("logfilepath") String logfilepath,
			@RequestParam("filesName") String filesName) throws IOException {
		// 对下载文件路径进行安全校验
		boolean isSafe = LoginManager.getLogin().getUser().isRealAdmin();
		String decodedLogFilePath = URLDecoder.decode(logfilepath, "UTF-8");
		String whiteNameListOfDir = JesConfig.getConfigValue(
				"JES_SAFE_DIRECTORY", "");
		logger.info("JES_SAFE_DIRECTORY:" + whiteNameListOfDir);
		// When the setting is blank, no directory check runs and only a real admin passes.
		if (StringUtil.isNotBlank(whiteNameListOfDir)) {
			// Canonicalizing resolves ".." segments, so a path like safe/../etc is judged by the
			// directory it actually names.
			String canonicalLogFilePath = new File(decodedLogFilePath)
					.getCanonicalPath();
			String[] dirs = whiteNameListOfDir.split(";");
			for (String safeDir : dirs) {
				logger.debug("JES_SAFE_DIRECTORY:" + safeDir);
				if (isInDirectory(canonicalLogFilePath, safeDir)) {
					isSafe = true;
					break;
				}
			}
		}

		if (!isSafe) {
			response.setStatus(403);
			response.getWriter().println("Not secure directory access!");
			return;
		}

		// filesName only sets the name offered for download; the bytes always come from
		// decodedLogFilePath.
		filesName = URLDecoder.decode(filesName, "UTF-8");
		File file = new File(decodedLogFilePath);
		InputStream in = null;
		OutputStream toClient;

		// A missing file returns with no body and the default status.
		if (!file.exists()) {
			return;
		}

		try {
			// reset clears buffered content and headers before the attachment headers are set. The
			// file name is URL-encoded again so that non-ASCII names survive in the
			// Content-Disposition header.
			response.reset();
			// 设置contenttype，即告诉客户端所发送的数据属于什么类型
			response.setContentType("application/bin");
			// 设置Content-Disposition
			String header = "attachment;filename="
					+ (URLEncoder.encode(filesName, "UTF-8"));
			String disposition = "Content-Disposition";
			SafeUtil.executeQuietly("response.addHeader(disposition, header);",
					"response", response, "disposition", disposition, "header",
					header);
			// 设置Content-Length
			header = "" + file.length();
			disposition = "Content-Length";
			SafeUtil.executeQuietly("response.addHeader(disposition, header);",
					"response", response, "disposition", disposition, "header",
					header);
			// 读取流
			in = new FileInputStream(file);
			// 复制
			toClient = response.getOutputStream();
			// Only the input stream is closed in the finally block; the response output stream is
			// left to the container.
			IOUtil.copy(in, toClient);
		} catch (IOException e) {
			logger.error("downloadLogFile(HttpServletResponse, String, String)",
					e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Equal paths count as inside. Otherwise a trailing separator is forced before the prefix
	 * test, so with dir /var/log the path /var/log/app.log matches but /var/logs/x does not.
	 */
	private static boolean isInDirectory(String canonicalPath, String dir)
			throws IOException {
		String base = new File(dir).getCanonicalPath();
		if (canonicalPath.equals(base)) {
			return true;
		}
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		return canonicalPath.startsWith(prefix);
	}

	@ResponseBody
	@RequestMapping(value = "getJesSysInfo.ajax", params = { "f=BSYS.0403" })
	public String getJesSysInfo(@RequestParam("sysInfo") String sysInfo) {
		String jesPath = Log4jUtils.getFirstDailyRollingAppenderDir();
		if ("log4jPath".equals(sysInfo)) {
			// Drops the last path segment, so /opt/app/logs/jes becomes /opt/app/logs. Any sysInfo
			// value not matched below falls through to the app store path.
			return jesPath.substring(0, jesPath.lastIndexOf(File.separatorChar));
		} else if ("jesStartPath".equals(sysInfo)) {
			return System.getProperty("user.dir");
		} else if ("jesUserPath".equals(sysInfo)) {
			return FileUtil.getJesUserDir();
		} else {
			return JesContextLoaderListener.getAppStorePath();
		}
	}

	@ResponseBody
	@RequestMapping(value = "viewScFilePath.ajax", params = { "f=BSYS.0403" })
	public List<Map<String, Object>> viewScFilePath() {

		List<Map<String, Object>> li = systemlogService.getScFilePath();
		// A null or empty result is replaced by a single placeholder option with an empty value,
		// so the client's list is never empty.
		if (li == null || li.size() == 0) {
			li = new ArrayList<Map<String, Object>>();
			HashMap<String, Object> h1 = new HashMap<String, Object>();
			h1.put("OBJECT_ID", "请选择");
			h1.put("OBJECT_VALUE", "");
			li.add(h1);
		}

		return li;
	}

	@ResponseBody
	@RequestMapping(value = "addScFilePath.ajax", params = { "f=BSYS.0403" })
	public String addScFilePath(@RequestParam("path") String path,
			@RequestParam("objectId") String objectId) {
		return systemlogService.addScFilePath(path, objectId);

	}

	@ResponseBody
	@RequestMapping(value = "saveScFilePathByDefault.ajax", params = { "f=BSYS.0403" })
	public String saveScFilePathByDefault(
			@RequestParam("objectId") String objectId) {
		return systemlogService.saveScFilePathByDefault(objectId);
	}

	@ResponseBody
	@RequestMapping(value = "deleteScFilePath.ajax", params = { "f=BSYS.0403" })
	public String deleteScFilePath(@RequestParam("objectId") String objectId) {
		return systemlogService.deleteScFilePath(objectId);
	}
}
