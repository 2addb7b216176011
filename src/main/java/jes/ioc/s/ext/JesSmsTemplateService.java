/*
 * Stores SMS templates and their linked-user rows through two MyBatis mappers and keeps the two
 * tables in step: users are inserted only after their template row is inserted, and deleted only
 * after it is deleted. Reads attach the linked users to the loaded template. The list queries page
 * with a RowBounds offset and limit.
 */
package jes.ioc.s.ext;

import java.util.List;
import java.util.UUID;

import jes.ext.entity.JesSmsCorrelationUser;
import jes.ext.entity.JesSmsTemplate;
import jes.ioc.dao.ext.JesSmsCorrelationUserMapper;
import jes.ioc.dao.ext.JesSmsTemplateMapper;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JesSmsTemplateService {
	private static final Logger logger =Logger.getLogger(JesSmsTemplateService.class);
	@Autowired
	private JesSmsCorrelationUserMapper jesSmsCorrelationUserMapper;
	@Autowired
	private JesSmsTemplateMapper jesSmsTemplateMapper;
	
	/**
	 * Each linked user gets a new 32-character id, a random UUID with its dashes removed; if the
	 * template insert affects no rows, no users are inserted. The returned count covers only the
	 * template insert.
	 */
	public int save(JesSmsTemplate smsTemplate){
		int smsTemplateNum = jesSmsTemplateMapper.insert(smsTemplate);
		if(smsTemplateNum>0){
			for (JesSmsCorrelationUser sms : smsTemplate.getSmsCorrelationUserList()) {
				String correlationId = UUID .randomUUID().toString().replace("-", "");
				sms.setCorrelationId(correlationId);
				jesSmsCorrelationUserMapper.insert(sms);
			}
			
		}
		return smsTemplateNum;
	}
	
	public int delete(String smsTemplateId){
		int smsTemplateNum = jesSmsTemplateMapper.deleteBySmsTemplateId(smsTemplateId);
			if(smsTemplateNum>0){
				jesSmsCorrelationUserMapper.deleteBySmsTemplateId(smsTemplateId);
			}
		return smsTemplateNum;
	}
	/**
	 * The loaded user list replaces the template's own list only when it has at least one entry;
	 * otherwise the template keeps whatever list the mapper set.
	 */
	public JesSmsTemplate getSmsTemplate(String smsTemplateId){
		List<JesSmsCorrelationUser> smsCorrelationList = jesSmsCorrelationUserMapper.getSmsCorrelationUserList(smsTemplateId);
		JesSmsTemplate disSmsTemplate = jesSmsTemplateMapper.selectBySmsTemplateId(smsTemplateId);
		if(smsCorrelationList!=null&&smsCorrelationList.size()>0){
			disSmsTemplate.setSmsCorrelationUserList(smsCorrelationList);
		}
		return disSmsTemplate;
	}
	
	public int update(JesSmsTemplate smsTemplate){
		return jesSmsTemplateMapper.updateBySmsTemplateId(smsTemplate);
	}
	
	public List<JesSmsTemplate> getAllSmsTemplateList(){
		return jesSmsTemplateMapper.getAllSmsTemplateList();
	}

	/**
	 * start is the number of rows skipped and limit the most rows returned.
	 */
	public List<JesSmsTemplate> getListSmsTemplate(int start,int limit,String smsTemplate){
		return  jesSmsTemplateMapper.getListSmsTemplate(new RowBounds(start,limit),smsTemplate);
	}

	public int getSmsTemplateCount(String smsTemplateId){
		return jesSmsTemplateMapper.getSmsTemplateCount(smsTemplateId);
	}

	public List<JesSmsTemplate> getAllListSmsTemplate(int start,int limit){
		return jesSmsTemplateMapper.getAllListSmsTemplate(new RowBounds(start,limit));
	}

	public int getAllSmsTemplateCount(){
		return jesSmsTemplateMapper.getAllSmsTemplateCount();
	}
}
