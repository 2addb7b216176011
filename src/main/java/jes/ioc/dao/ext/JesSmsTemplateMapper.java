/*
 * Stores and reads SMS templates in jes_sms_template through MyBatis annotations, keyed by
 * SMS_TEMPLATE_ID. Single lookups and lists map rows with the result map named BaseResultMap.
 * Paged lists take a RowBounds that carries offset and limit to MyBatis, and separate count
 * methods supply totals.
 */
package jes.ioc.dao.ext;

import java.util.List;

import jes.ext.entity.JesSmsTemplate;
import jes.ioc.daoX.ext.JesSmsTemplateMapperDAO;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

/**
 * Jes短信模板表mabatis映射接口
 * 
 */
public interface JesSmsTemplateMapper extends JesSmsTemplateMapperDAO {
    @Delete({
        "delete from jes_sms_template",
        "where SMS_TEMPLATE_ID = #{smsTemplateId,jdbcType=VARCHAR}"
    })
    int deleteBySmsTemplateId(String smsTemplateId);

    @Insert({
        "insert into jes_sms_template (SMS_TEMPLATE_ID, SMS_TEMPLATE_NAME, ",
        "SMS_TEMPLATE_MSG, CREATE_USER, CREATE_TIME)",
        "values (#{smsTemplateId,jdbcType=VARCHAR}, #{smsTemplateName,jdbcType=VARCHAR}, ",
        "#{smsTemplateMsg,jdbcType=VARCHAR}, #{createUser,jdbcType=VARCHAR}, ",
        "#{createTime,jdbcType=VARCHAR})"
    })
    int insert(JesSmsTemplate record);

    @Select({
        "select",
        "SMS_TEMPLATE_ID, SMS_TEMPLATE_NAME, SMS_TEMPLATE_MSG, CREATE_USER, CREATE_TIME",
        "from jes_sms_template",
        "where SMS_TEMPLATE_ID = #{smsTemplateId,jdbcType=VARCHAR}"
        
    })
    @ResultMap({"BaseResultMap"})
    JesSmsTemplate selectBySmsTemplateId(String smsTemplateId);

    /**
     * Overwrites every non-key column from the record, CREATE_USER and CREATE_TIME included, so a
     * null field clears its column.
     */
    @Update({
        "update jes_sms_template",
        "set SMS_TEMPLATE_NAME = #{smsTemplateName,jdbcType=VARCHAR},",
        "SMS_TEMPLATE_MSG = #{smsTemplateMsg,jdbcType=VARCHAR},",
        "CREATE_USER = #{createUser,jdbcType=CHAR},",
        "CREATE_TIME = #{createTime,jdbcType=VARCHAR} ",
        "where SMS_TEMPLATE_ID = #{smsTemplateId,jdbcType=VARCHAR}"
    })
    int updateBySmsTemplateId(JesSmsTemplate record);
    
    @Select({
        "select",
        "SMS_TEMPLATE_ID, SMS_TEMPLATE_NAME, SMS_TEMPLATE_MSG, CREATE_USER, CREATE_TIME",
        "from jes_sms_template"
    })
    @ResultMap({"BaseResultMap"})
    List<JesSmsTemplate> getAllSmsTemplateList();
    
    /**
     * Matches the single string exactly against either the id or the name, so one value finds a
     * template by either. RowBounds carries the paging and is not bound as a SQL parameter.
     */
    @Select({
        "select",
        "f.SMS_TEMPLATE_ID, f.SMS_TEMPLATE_NAME, f.SMS_TEMPLATE_MSG, f.CREATE_USER, f.CREATE_TIME",
        "from jes_sms_template f where f.SMS_TEMPLATE_ID = #{smsTemplate,jdbcType=VARCHAR}",
        " or f.SMS_TEMPLATE_NAME = #{smsTemplate,jdbcType=VARCHAR}"
    })
    @ResultMap({"BaseResultMap"})
    List<JesSmsTemplate> getListSmsTemplate(RowBounds bounds, String smsTemplate);
    
    /**
     * Uses LIKE, so the caller controls matching with wildcards: 'T%' counts every id starting
     * with T, while a value with no % or _ counts only an exact id.
     */
    @Select("select count(*) from jes_sms_template where SMS_TEMPLATE_ID like #{smsTemplateId,jdbcType=VARCHAR}")
    int getSmsTemplateCount(String smsTemplateId);
    
    /**
     * Has no WHERE, so getAllSmsTemplateCount gives the total that pages of this list are drawn
     * from.
     */
    @Select({
        "select",
        "f.SMS_TEMPLATE_ID, f.SMS_TEMPLATE_NAME, f.SMS_TEMPLATE_MSG, f.CREATE_USER, f.CREATE_TIME",
        "from jes_sms_template f"
    })
    @ResultMap({"BaseResultMap"})
    List<JesSmsTemplate> getAllListSmsTemplate(RowBounds bounds);
    
    @Select("select count(*) from jes_sms_template ")
    int getAllSmsTemplateCount();
}
