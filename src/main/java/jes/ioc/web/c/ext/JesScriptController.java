/*
 * Maintains JesScript records through JesScriptMapper: it renders the script page, returns a
 * filtered page of rows with a total, and updates, upserts or deletes single records. Each write
 * reports success only when the mapper reports exactly one affected row; any exception is logged
 * and turned into a failure result.
 */
package jes.ioc.web.c.ext;

import httl.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import jes.pub.entity.JesScript;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.dao.JesScriptMapper;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 系统脚本复用
 */
@Controller
public class JesScriptController {

	private static final Logger logger = Logger
			.getLogger(JesScriptController.class);
	public static final String INITDATASOURCE_SUCCESS = "success";
	public static final String INITDATASOURCE_FAILED = "failed";
	@Autowired
	private JesScriptMapper jesScriptMapper;

	/**
	 * Merges vm/ext/jesScript.js into the "content" entry and returns the "nojsp" view.
	 */
	@RequestMapping(value = "toJesScriptPage.do", params = "f=BSYS.0418")
	public String toJesScriptPage(ModelMap mm) {
		mm.put("content",
				TextTemplateUtil.mergingByClassPath("vm/ext/jesScript.js"));
		return "nojsp";
	}

	/**
	 * 根据条件查询复用脚本内容 这里显示的是完整的内容(不自动加换行)
	 * 
	 * @param start
	 *            起始行数
	 * @param limit
	 *            每页显示的条数
	 * @param condition
	 *            其他条件请定义为Map<String,String>参数
	 * @return
	 */
	@RequestMapping(value = "getJesScriptBycondition.ajax", params = "f=BSYS.0401.query")
	@ResponseBody
	public HashMap<String, Object> getJesScriptBycondition(
			@RequestParam("start") int start, @RequestParam("limit") int limit,
			@RequestParam Map<String, String> condition) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		// RowBounds(start, limit) gives MyBatis the offset and row count; the condition map also
		// holds start and limit, because it collects every request parameter.
		List<Map<String, String>> list = jesScriptMapper.getJesScriptByPage(
				new RowBounds(start, limit), condition);
		// The count uses the same condition map as the page query, so total matches the filtered
		// rows.
		int count = jesScriptMapper.getcountJesScript(condition);
		result.put("jesScriptRoot", list);
		result.put("total", count);
		return result;
	}

	@RequestMapping(value = "editJesScriptByPrimaryKey.ajax", params = "f=BSYS.0202.edit")
	@ResponseBody
	public Object editByPrimaryKey(@Valid JesScript record) {
		int reslut = 0;
		try {
			// Without an ssId no update runs and the result stays 0, so the response reports
			// failure.
			if (record != null) {
				if (!StringUtils.isEmpty(record.getSsId())) {
					reslut = jesScriptMapper
							.updateByPrimaryKeySelective(record);
				}
			}
		} catch (Exception e) {
			logger.error("editJesScriptByPrimaryKey--", e);
		}
		if (reslut == 1) {
			return new EasyResult4FormSubmit();
		} else {
			return new EasyResult4FormSubmit(false);
		}
	}

	/**
	 * 主键不存在则插入，存在则更新
	 * 
	 * @param record
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "insertJesScriptByPrimaryKey.ajax", params = "f=BSYS.0203.edit")
	public Object insertJesScriptByPrimaryKey(@Valid JesScript record) {
		int reslut = 0;
		try {
			// Looks the record up by key first: no row means insert, an existing row means update.
			// Either way, success needs exactly one affected row.
			JesScript js = jesScriptMapper.selectByPrimaryKey(record);
			if (js == null) {
				reslut = jesScriptMapper.insertSelective(record);
			} else {
				reslut = jesScriptMapper
						.updateByPrimaryKeySelective(record);
			}
		} catch (Exception e) {
			logger.error("insertJesScriptByPrimaryKey---", e);
		}
		if (reslut == 1) {
			return new EasyResult4FormSubmit();
		} else {
			return new EasyResult4FormSubmit(false);
		}
	}

	@RequestMapping(value = "delJesScriptByPrimaryKey.ajax", params = "f=BSYS.0202.remove")
	@ResponseBody
	public Object delJesScriptByPrimaryKey(@RequestParam("ssId") String ssId,
			@RequestParam("resId") String resId,
			@RequestParam("forWhat") String forWhat) {
		int reslut = 0;
		try {
			// The key used for deletion is built from ssId, resId and forWhat together.
			JesScript record = new JesScript();
			record.setSsId(ssId);
			record.setResId(resId);
			record.setForWhat(forWhat);
			
			reslut = jesScriptMapper.deleteByPrimaryKey(record);
		} catch (Exception e) {
			logger.error("delJesScriptByPrimaryKey---", e);
		}
		if (reslut == 1) {
			return new EasyResult4FormSubmit();
		} else {
			return new EasyResult4FormSubmit(false);
		}
	}
}
