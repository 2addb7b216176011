/*
 * Reports version information for the application and for the jars in WEB-INF/lib whose names
 * contain "jes-". It also lets users view and save a free-text version note for each jar.
 * versionInfo reads files on disk through VersionService. jarVersion loads the saved note into the
 * version.js template, and saveJarVersion makes sure a row exists before writing the note into it
 * as a CLOB. The jar name is the key shared by reading and saving, stored as RES_ID alongside
 * SS_ID 'BSYS' and FOR_WHAT 'jarVersion'.
 */
package jes.ioc.web.c.ext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jes.ioc.s.ext.VersionService;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.JesScriptService;
import jes.utils.JdbcUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class VersionController {
	
	private static final Logger logger = Logger.getLogger(VersionController.class);
	
	private static final String SUBJARPATH = "/WEB-INF/lib";
	
	private static final String JESSIGN = "jes-";
	
	
	@Autowired private VersionService versionService;
	@Autowired
	private JesScriptService jesScriptService;
	
	/**
	 * 查询JES及项目jar包所有版本信息
	 * @param request
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="versionInfo.ajax",params="f=BSYS.main.versionInfo")
	public List<Map<String, Object>> versionInfo(HttpServletRequest request){
		File f = null;
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		String path = request.getSession().getServletContext().getRealPath("/");
		// Backslashes become forward slashes so the paths joined below are uniform on Windows
		// deployments.
		path = path.replaceAll("\\\\", "/");
		try {
			String jesPath = path+"/WEB-INF/classes/version/";
			List<Map<String,String>> jesVersions = versionService.jesVersionInfo(jesPath);
			// An empty application version list adds no "JES" entry at all, rather than an entry
			// with an empty list.
			if(jesVersions.size()>0){
				Map<String, Object> jesMap = new HashMap<String, Object>();
				jesMap.put("name", "JES");
				jesMap.put("versions",jesVersions);
				result.add(jesMap);
			}
			f = new File(path+SUBJARPATH);
			// Without a lib directory, only the application entry, if any, is returned.
			if(!f.exists()){return result;}
			File[] files = f.listFiles();
			for(int i=0;i<files.length;i++){
				File file = files[i];
				//只返回jes相关jar包
				if(file.getName().contains(JESSIGN)){
					Map<String, Object> tempMap = new HashMap<String, Object>();
					String subPath = path+SUBJARPATH+File.separator+file.getName();
					subPath = subPath.replaceAll("\\\\", "/");
					tempMap.put("name", file.getName());
					tempMap.put("versions", versionService.jarVersionInfo(subPath));
					result.add(tempMap);
				}
			}
		} catch (Exception e) {
			logger.error("jarInfoList(HttpServletRequest)", e);
		}
		return result;
	}
	@RequestMapping("jarVersion.ajax")
	public String jarVersion(ModelMap model, @RequestParam("jarName") String jarName) {
		Map<String,Object> mm = new HashMap<String,Object>();
		
		// subSystemManager is "Y" only for the user id "admin"; the template decides what the flag
		// allows.
		if("admin".equals(LoginManager.getUserId())){
			mm.put("subSystemManager", "Y");
		}else{
			mm.put("subSystemManager", "N");
		}
		String sql = "select SCRIPT_CONTENT from jes_script where res_id=? and SS_ID='BSYS' and FOR_WHAT='jarVersion'";
		String jarVersionContent = "";
		try {
			// Any other failure, such as a database error, is swallowed the same way and leaves
			// the content empty.
			jarVersionContent = JdbcSupportDAO.getJdbcTemplate().queryForObject(sql, new Object[] {jarName}, String.class);
		} catch (Exception e) {
			// 未保存过版本信息时保持为空
		}
		mm.put("userId", LoginManager.getUserId());
		mm.put("jarVersionContent", jarVersionContent);
		
		mm.put("jarName", jarName);
		model.put("content", TextTemplateUtil.mergingByClassPath("/vm/ext/version.js", mm));
		return "nojsp4marked";
	}
	
	@RequestMapping(value="saveJarVersion.ajax", method = RequestMethod.POST)
	@ResponseBody
	public String saveJarVersion(@RequestParam("jarName") String jarName,  @RequestParam("content") String content) {
		String selectSql = "select count(*) from jes_script where SS_ID = 'BSYS' and FOR_WHAT = 'jarVersion' and RES_ID = ?";
		Integer count = JdbcSupportDAO.getJdbcTemplate().queryForObject(selectSql, new String[] {jarName} , Integer.class);
		// A missing row is first inserted with only its key columns, because the CLOB update below
		// only changes existing rows. If that insert fails, it is logged, and the update then
		// touches no rows and reports failure.
		if(count <= 0){
			try {
				String insertSql = "INSERT INTO jes_script (SS_ID, FOR_WHAT, RES_ID) VALUES ('BSYS', 'jarVersion', ?)";
				JdbcSupportDAO.getJdbcTemplate().update(insertSql, jarName);
			} catch (Exception e) {
				logger.error("新增异常:"+e, e);
			}
		}
		int i = 0;
		Map<String, String> map = new HashMap<String, String>();
		// Describes the single column to write (name, SQL type and value) in the map shape
		// JdbcUtil.blobUpdate takes.
		map.put("NAME", "SCRIPT_CONTENT");
		map.put("TYPE", "CLOB");
		map.put("VALUE", content);
		// 条件以字符串拼接，单引号需转义
		String condtion =" SS_ID = 'BSYS' and RES_ID = '"+jarName.replace("'", "''")+"' and FOR_WHAT = 'jarVersion'";
		try {
			i = JdbcUtil.blobUpdate(JdbcSupportDAO.getJdbcTemplate().getDataSource(), "jes_script", condtion, map);
		} catch (Exception e) {
			return "保存jar包信息失败";
		}
		// An exception and a zero row count both return the same failure text.
		if (i > 0) {
			return "保存成功";
		} else {
			return "保存jar包信息失败";
		}
	}
}
