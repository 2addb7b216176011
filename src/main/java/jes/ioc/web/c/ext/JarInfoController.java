/*
 * Backs a diagnostics page: it lists manifest data for the application and for each jar in
 * WEB-INF/lib whose name begins with "jes-" or "jes.", and adds file size, MD5 hash and
 * last-modified time. jarInfoList finds the application root from the servlet context, or from the
 * class path when that fails, and hands manifest reading to JarInfoService through jarInfos and
 * subJarInfo. It also encrypts a string, creates QR codes from text or an uploaded file and
 * streams a stored QR image back. queryJarByClassName reports where a given class was loaded from.
 */
package jes.ioc.web.c.ext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.ioc.s.ext.JarInfoService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.s.MessagesSupport;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;
import jes.utils.third.DESEncrypter;
import jes.utils.third.JesEncrypter;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.util.HtmlUtils;

/**
 * JarInfo Controller
 */
@Controller
public class JarInfoController {
	private static final Logger logger = Logger.getLogger(JarInfoController.class);

	/**
	 * Together these build <root>/META-INF/MANIFEST.MF for the application and
	 * <root>/WEB-INF/lib/<jar> for sub-jars.
	 */
	private static final String FILENAME = "MANIFEST.MF";
	private static final String JESFILEPATH = "META-INF";// 清单文件所在目录
	private static final String SUBJARPATH = "/WEB-INF/lib";// 在工程中子项目的jar包的路径
	private static final String JESSIGN = "jes-";// jes的lib中的包命名以“jes-”开头

	@Autowired
	private JarInfoService infoService;

	/**
	 * 显示jarInfo界面
	 * 
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "jarInfo.do", params = "f=BSYS.0413")
	public String jarInfo(ModelMap model) {
		// The model itself is passed to the template, so the entry put here is part of what gets
		// merged.
		model.put("", "");
		model.put("content",
				TextTemplateUtil.mergingByClassPath("vm/ext/jarInfo.js", model));
		return "nojspDownload";
	}

	/**
	 * 读取MANIFEST.MF文件中的信息。
	 * 
	 * @param path
	 * @return
	 */
	public Map<String, String> jarInfos(String path) {
		// With path "C:/app" the service is asked for "C:/app/META-INF/MANIFEST.MF".
		String pathName = path + "/" + JESFILEPATH + "/" + FILENAME;
		return infoService.getJarInfo(pathName);
	}

	/**
	 * 读取项目lib jar包 《appInfo》信息。
	 * 
	 * @param request
	 * 
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "jarInfoList.ajax", params = "f=BSYS.0413.jarInfoList")
	public List<Map<String, String>> jarInfoList(HttpServletRequest request) {
		File f = null;
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		String path = request.getSession().getServletContext().getRealPath("/");
		// If the class-path lookup also throws, path stays as returned by getRealPath, and if that
		// is null the replaceAll below throws before any jar is read.
		if(StringUtil.isBlank(path)){//没有获取到工程路径——通过类路径来获取
			try {
				path = this.getAbsolutePathByClass();
			} catch (Exception e) {
				logger.error("通过类路径来取工程路径 失败!", e);
			}
		}
		// Windows separators become forward slashes, so "C:\app\" turns into "C:/app/".
		path = path.replaceAll("\\\\", "/");
		Map<String, String> map = jarInfos(path);
		// A null map means no manifest data was found; the "JES" entry is then left out of the
		// list.
		if (null != map) {

			map.put("jarName", "JES");
			result.add(map);
		}

		try {
			f = new File(path + SUBJARPATH);
			if(!f.exists()){
				logger.warn("获取jar包信息的路径不存在！无法获取到jar信息。"
						+ "获取的路径："+f.getAbsolutePath());
				return result;
			}
			// listFiles returns null when the path is not a readable directory; the loop then
			// throws, and the outer catch returns whatever was already collected.
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				
				// 只处理以“jes-”或“jes.”开头的jar包
				File file = files[i];
				if (file.getName().startsWith(JESSIGN)
						|| file.getName().startsWith("jes.")) {
					Map<String, String> subJarInfo = subJarInfo(path,
							file.getName());
					// A jar without readable manifest data still gets listed, with only the file
					// facts below.
					if(subJarInfo==null)subJarInfo = new HashMap<String, String>();
					subJarInfo.put("jarFileLength", infoService.getFileSize(file.length()));
					subJarInfo.put("jarFileMD5", FileUtil.getMD5(file));
					subJarInfo.put("jarName", file.getName());
					// Build-Time is always taken from the file's last-modified date, replacing any
					// value read from the manifest.
					subJarInfo.put("Build-Time", infoService.getLastModifyDate(file));
					result.add(subJarInfo);
				}

			}
		} catch (Exception e) {
			logger.error("jarInfoList(HttpServletRequest)", e);
		}
		return result;
	}

	/**
	 * 读取子项目jar包中MANIFEST.MF文件的信息。
	 * 
	 * @param path 工程路径
	 * @param jarName 子项目jar包名称
	 * @return
	 */
	public Map<String, String> subJarInfo(String path, String jarName) {
		// For root "C:/app/" and jar "jes-core.jar" this yields
		// "C:/app//WEB-INF/lib/jes-core.jar".
		String jarPath = path + SUBJARPATH + "/" + jarName;
		String filePath = "META-INF/MANIFEST.MF";
		return infoService.subJarInfo(jarPath, filePath);
	}

	/**
	 * 内置加密界面。
	 * 
	 */
	@RequestMapping(value = "encryptPage.do", method = RequestMethod.GET, params = "f=BSYS.0418")
	public String encryptPage(ModelMap model) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("", "");
		model.put("content", TextTemplateUtil.mergingByClassPath("vm/ext/encryptPage.js", map));
		return "nojsp";
	}
	/**
	 * 二维码生成界面
	 * */
	@RequestMapping(value = "qrCodePage.do", method = RequestMethod.GET, params = "f=BSYS.0418")
	public String qrCodePage(ModelMap model) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("", "");
		model.put("content", TextTemplateUtil.mergingByClassPath("vm/ext/qrCodePage.js", map));
		return "nojsp";
	}
	@ResponseBody
	@RequestMapping(value = "getEncryptValue.ajax", params = "f=BSYS.0413")
	public String getEncryptValue(@RequestParam("inputString") String inputString) {
		// Returns DESEncrypter's output for the input as the response body. This mapping uses
		// function code BSYS.0413, while the encrypt page uses BSYS.0418.
		return DESEncrypter.encrypt(inputString);
	}
	
	/**
	 * 生成二维码 
	 * */
	@RequestMapping(value = "generateQRCode.ajax", params = "f=BSYS.0418")
	@ResponseBody
	public EasyResult4FormSubmit generateQRCode(ModelMap model,@RequestParam(value = "file", required = false) MultipartFile file,
			 @RequestParam("type") String type,
			 @RequestParam(value = "targetText", required = false) String targetText,HttpServletResponse response) {
		response.setContentType("text/html");
		
		// r starts as success; the size-limit branches below change only the message and keep
		// success true, and only the no-content branch sets it to false.
		EasyResult4FormSubmit r = new EasyResult4FormSubmit(true,MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.JarInfoController.cccg", null, "生成成功", null)+"！");
		String content = null;
		if("file".equalsIgnoreCase(type)) {
			if(!StringUtil.isEmpty(file)) {
				try {
					// Uploads larger than 512000 bytes are refused; smaller ones are decoded as
					// GBK text.
					if(file.getSize()>512000) {
						r.setMsg(MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.JarInfoController.wjtd", null, "文件太大，不能生成二维码", null)+"！！！");
						return r;
					}
					content = new String(file.getBytes(),"GBK");
				} catch (IOException e) {
					logger.error("",e);
				}
			}
		}else {
			// Any type other than "file" uses targetText, which may be null and then leads to the
			// no-content reply.
			content = targetText;
		}
		if(content == null) {
			r.setSuccess(false);
			r.setMsg("没有可生成二维码的内容！！！");
			return r;
		}
		byte[] b = content.getBytes();
		// The limit is 10485760 bytes counted in the platform default charset, not in characters.
		if(b.length>10485760) {
			r.setMsg(MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.JarInfoController.wztd", null, "文字太多不能生成二维码", null)+"！！！");
			return r;
		}
		
		// The service gets both the chosen content and the original targetText, and fills in the
		// same result object.
		return infoService.generateQRCode(content, type, targetText, r);
	}
	
	/**
	 * @Title: getQRCodeImageFile 
	 * @Description: 图片预览
	 * @param response
	 * @param filePath 加密后的文件路径
	 * @throws UnsupportedEncodingException
	 *
	 */
	@RequestMapping(value = "getQRCodeImageFile.do", params = "f=BSYS.0418")
	public void getQRCodeImageFile(HttpServletResponse response, @RequestParam("filePath") String filePath) throws UnsupportedEncodingException{
		response.setContentType("image/png");
		// The request carries an encrypted path, decrypted with the "filePath" label, and that
		// file is sent as PNG.
		File file = new File(JesEncrypter.decrypt(filePath, "filePath"));
		FileInputStream input = null;
		try {
			input = new FileInputStream(file);
			// Read or write failures are logged at info level; the input stream is closed in
			// finally before the buffer is flushed.
			IOUtil.copy(input,response.getOutputStream());
		} catch (IOException e) {
			logger.info("",e);
		}finally{
			if(input != null){
				try {
					input.close();
				} catch (IOException e) {
					logger.info("",e);
				}
			}
		}
		try {
			response.flushBuffer();//刷新输出缓冲
		} catch (IOException e) {
			logger.info("",e);
		}
	}
	/**
	 * 按JAR包或类名查询的.
	 * 
	 * @param name
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "queryJarByClassName.ajax", params = "f=BSYS.0413")
	public String getJarInfoByClassName(@RequestParam("name") String name) {
		try {
			// Class.forName also initializes the class. Classes from the bootstrap loader have a
			// null code source and get the red "no access" reply.
			ProtectionDomain pDomain = Class.forName(name)
					.getProtectionDomain();
			if (null == pDomain.getCodeSource()) {
				return "<font color=\"red\">"+MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.JarInfoController.myqx", null, "您没有权限访问", null)+""
						+ HtmlUtils.htmlEscape(name) + "</font>";
			} else {
				// substring(1) drops the first character of the location, so "/C:/lib/a.jar" is
				// shown as "C:/lib/a.jar".
				return "<font color=\"green\"><strong>"
						+ pDomain.getCodeSource().getLocation().getFile().substring(1)
						+ "</strong></font>";
			}
		} catch (ClassNotFoundException e) {
			try {

				// When the class cannot be loaded, its resource is looked up instead, e.g. "a.b.C"
				// becomes "a/b/C.class"; a missing resource makes getResource return null, and the
				// call on it lands in the "class does not exist" reply.
				String resourcePath = Thread
						.currentThread()
						.getContextClassLoader()
						.getResource(name.replace('.', '/') + ".class")
						.getPath();
				return "<font color=\"green\"><strong>" + resourcePath
						+ "</strong></font>";
			} catch (Exception ex) {
				logger.error("没有找到该类", ex);
				return "<font color=\"red\">"+HtmlUtils.htmlEscape(name)+MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.JarInfoController.glbcz", null, "该类不存在", null)+"</font>";
			}
		} catch (Exception e) {
			return "<font color=\"red\">"+MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.JarInfoController.myqx", null, "您没有权限访问", null)+""
					+ HtmlUtils.htmlEscape(name) + "</font>";
		}
	}
	/**
	 * 通过类路径获取工程路径
	 * @Title: getAbsolutePathByClass 
	 * @Description: 通过类路径来获取工程路径
	 * @return
	 * @throws Exception
	 *
	 */
	private String getAbsolutePathByClass() throws Exception {
		// For "/C:/app/WEB-INF/classes/" the steps give "C:/app/", keeping a drive letter without
		// a leading slash; for "/opt/app/WEB-INF/classes/" the leading slash is stripped, then put
		// back, giving "/opt/app/". The final append and collapse always leave exactly one
		// trailing slash.
		String webPath = getClass().getResource("/").getPath()
				.replaceAll("^\\/", "");
		webPath = webPath.replaceAll("[\\\\\\/]WEB-INF[\\\\\\/]classes[\\\\\\/]?", "/");
		webPath = webPath.replaceAll("[\\\\\\/]+", "/");
		webPath = webPath.replaceAll("%20", " ");
		if(!webPath.matches("^[a-zA-Z]:.*?$")) {
			webPath = "/"+webPath;
		}
		webPath = webPath+"/";
		webPath = webPath.replaceAll("[\\\\\\/]+", "/");
		return webPath;
	}
}
