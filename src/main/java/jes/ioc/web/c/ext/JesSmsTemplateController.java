/*
 * Backs the SMS template admin screen: a page, a paged template query, a lookup of users linked to
 * a template, save-or-update, and batch delete. Templates go through JesSmsTemplateService, while
 * template-to-user links are read, deleted and inserted through JesSmsCorrelationUserMapper
 * directly. Saving builds the template and its link list in one object for the service. Updating
 * replaces the links: it deletes them all, updates the template, then inserts the new set.
 */
package jes.ioc.web.c.ext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jes.ext.entity.JesSmsCorrelationUser;
import jes.ext.entity.JesSmsTemplate;
import jes.ioc.dao.ext.JesSmsCorrelationUserMapper;
import jes.ioc.s.ext.JesSmsTemplateService;
import jes.pub.entity.User;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.LoginManager;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class JesSmsTemplateController {

	private static final Logger logger = Logger.getLogger(JesSmsTemplateController.class);

	@Autowired
	private JesSmsTemplateService jesSmsTemplateService;

	@Autowired
	private JesSmsCorrelationUserMapper jesSmsCorrelationUserMapper;

	/**
	 * 短信模板
	 * 
	 * @param map
	 * @param ssId
	 * @return
	 */
	@RequestMapping(value = "smsTemplate.do", params = "f=BSYS.0203")
	public String gotoPage(ModelMap map, @RequestParam("ssId") String ssId) {
		// The logged-in user's id and institution are exposed to the smsTemplate view.
		User user = LoginManager.getLogin().getUser();
		map.put("userId", user.getUserId());
		map.put("instId", user.getInstId());
		return "smsTemplate";
	}
	
	/**
	 * 查询短信模板
	 * 
	 * @param start
	 * @param limit
	 * @param smsTemplate
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "querySmsTemplate.ajax", params = "f=BSYS.0203")
	public Object querySmsTemplate(@RequestParam("start") int start, @RequestParam("limit") int limit,
			@RequestParam(value = "smsTemplate", required = false) String smsTemplate) {
		Map<String, Object> result = new HashMap<String, Object>();
		List<JesSmsTemplate> lists;
		int count = 0;
		// Empty filter lists every template. Otherwise the same filter drives both the page and
		// the total, so the grid's paging count matches the rows it can reach.
		if (StringUtil.isEmpty(smsTemplate)) {
			lists = jesSmsTemplateService.getAllListSmsTemplate(start, limit);
			count = jesSmsTemplateService.getAllSmsTemplateCount();
		} else{
			lists = jesSmsTemplateService.getListSmsTemplate(start, limit ,smsTemplate);
			count = jesSmsTemplateService.getSmsTemplateCount(smsTemplate);
		}
		result.put("smsTemplateList", lists);
		result.put("total", count);
		return result;
	}

	
	/**
	 * 查询短信配置用户
	 * 
	 * @param smsTemplateId
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "querySmsTemplateId.ajax", params = "f=BSYS.0203")
	public Map<String,Object> querySmsTemplateId(@RequestParam(value = "smsTemplateId", required = false) String smsTemplateId) {
		Map<String,Object> map = new HashMap<String,Object>();
		// The id goes to the mapper unchanged, including null when the parameter is absent.
		List<Map<String, String>> list = jesSmsCorrelationUserMapper.getUserList(smsTemplateId);
		map.put("userList", list);
		return map;
	}
	
	/**
	 * 保存或更新短信模板信息
	 * 
	 * @param mm
	 * @param ssId
	 * @param userStr
	 * @param smsTemplateId
	 * @param smsTemplateName
	 * @param smsTemplateMsg
	 * @param userStrType
	 * @return
	 */
	@RequestMapping(value = "sendSmsTemplate.ajax", params = "f=BSYS.0203")
	@ResponseBody
	public Object saveSmsTemplate(ModelMap mm, @RequestParam("ssId") String ssId,
			@RequestParam("userStr") String userStr, @RequestParam("smsTemplateId") String smsTemplateId,
			@RequestParam("smsTemplateName") String smsTemplateName,
			@RequestParam("smsTemplateMsg") String smsTemplateMsg, @RequestParam("userStrType") String userStrType) {
		// Only "save" and "update" set a result. Any other userStrType returns null, which gives
		// an empty response body.
		Object object = null;
		if ("save".equals(userStrType)) {
			try {
				// An existing template with this id means the id is taken, so saving is refused
				// early.
				JesSmsTemplate smsTemplate = jesSmsTemplateService.getSmsTemplate(smsTemplateId);
				if (StringUtil.isEmpty(smsTemplate)) {
					// userStr is a comma-separated list of user ids. Each element becomes one link
					// row, e.g. "u1,u2" gives two links to this template.
					String[] userArray = userStr.split(",");
					List<JesSmsCorrelationUser> smsCorrelationUserList = new ArrayList<JesSmsCorrelationUser>();
					for(int i = 0 ; userArray.length> i ; i++){
						JesSmsCorrelationUser sms = new JesSmsCorrelationUser();
						sms.setUserId(userArray[i]);
						sms.setSmsTemplateId(smsTemplateId);
						smsCorrelationUserList.add(sms);
					}
					JesSmsTemplate smsTemplates = new JesSmsTemplate();
					smsTemplates.setSmsTemplateId(smsTemplateId);
					smsTemplates.setSmsTemplateName(smsTemplateName);
					smsTemplates.setSmsTemplateMsg(smsTemplateMsg);
					smsTemplates.setCreateTime(DateUtil.getToday());
					smsTemplates.setCreateUser(LoginManager.getUserId());
					smsTemplates.setSmsCorrelationUserList(smsCorrelationUserList);
					// The service receives the template with its link list attached, so it
					// persists both.
					jesSmsTemplateService.save(smsTemplates);
					object = new EasyResult4FormSubmit(true, "保存成功！");
				} else {
					return new EasyResult4FormSubmit(false, "模板ID已存在，请重新填写！");
				}
			} catch (Exception e) {
				// Any exception is logged at debug level only and reported to the form as a
				// failure message.
				logger.debug(e);
				object = new EasyResult4FormSubmit(false, "保存失败！");
			}
		} else if ("update".equals(userStrType)) {
			try {
				JesSmsTemplate smsTemplate = jesSmsTemplateService.getSmsTemplate(smsTemplateId);
				smsTemplate.setSmsTemplateName(smsTemplateName);
				smsTemplate.setSmsTemplateMsg(smsTemplateMsg);
				//删除短信配置关系表中数据
				jesSmsCorrelationUserMapper.deleteBySmsTemplateId(smsTemplateId);
				//更新短信模板
				jesSmsTemplateService.update(smsTemplate);
				//短信模板关系表新增数据
                String[] userArray = userStr.split(",");
                for(int i = 0 ; userArray.length> i ; i++){
                    JesSmsCorrelationUser sms = new JesSmsCorrelationUser();
                    // Each new link gets a fresh random UUID with hyphens removed, 32 hex
                    // characters.
                    sms.setCorrelationId(UUID.randomUUID().toString().replace("-", ""));
                    sms.setUserId(userArray[i]);
                    sms.setSmsTemplateId(smsTemplateId);
                    jesSmsCorrelationUserMapper.insert(sms);
                }
				object = new EasyResult4FormSubmit(true, "更新成功！");
			} catch (Exception e) {
				logger.debug(e);
				object = new EasyResult4FormSubmit(false, "更新失败！");
			}
		}
		return object;
	}
	
	/**
	 * 删除短信模板信息
	 * 
	 * @param templateId
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "deleteSmsTemplate.ajax",  params = "f=BSYS.0203")
	public String deleteSmsTemplate(@RequestParam("templateId") String templateId) {
		try {
			// templateId may hold several comma-separated ids. Each is passed to its own delete
			// call, so a failure returns "fail" after earlier ids have already been deleted.
			String[] smsTemplateId = templateId.split(",");
			for (int i = 0; smsTemplateId.length > i; i++) {
				jesSmsTemplateService.delete(smsTemplateId[i]);
			}
			return "success";
		} catch (Exception e) {
			return "fail";
		}
	}
	

}
