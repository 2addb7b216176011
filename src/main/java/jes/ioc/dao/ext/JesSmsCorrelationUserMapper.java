/*
 * Links SMS templates to users in jes_sms_correlation_user and reads user contact details through
 * MyBatis annotations. A template's links are all removed together by its id and added back one
 * row per user. getUserList turns those links into names and mobile numbers from jes_user.
 */
package jes.ioc.dao.ext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ext.entity.JesSmsCorrelationUser;
import jes.ioc.daoX.ext.JesSmsCorrelationUserMapperDAO;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

/**
 * Mybatis关联短信组与用户Mapper层
 * 
 */
public interface JesSmsCorrelationUserMapper extends JesSmsCorrelationUserMapperDAO{
    @Delete({
        "delete from jes_sms_correlation_user",
        "where SMS_TEMPLATE_ID = #{smsTemplateId,jdbcType=VARCHAR}"
    })
    int deleteBySmsTemplateId(String smsTemplateId);

    @Insert({
        "insert into jes_sms_correlation_user (CORRELATION_ID, SMS_TEMPLATE_ID,USER_ID)",
        "values (#{correlationId,jdbcType=VARCHAR}, #{smsTemplateId,jdbcType=VARCHAR},#{userId,jdbcType=VARCHAR})"
    })
    int insert(JesSmsCorrelationUser record);
    
    /**
     * The IN subquery returns each linked user once, even when the link table lists that user
     * twice for the template.
     */
    @Select("select USER_ID,USER_CNAME,MOBILE from jes_user where USER_ID in (select USER_ID from jes_sms_correlation_user where SMS_TEMPLATE_ID =#{smsTemplateId,jdbcType=VARCHAR})")
    List<Map<String, String>> getUserList(String smsTemplateId);
    
    @Select({
        "select",
        "CORRELATION_ID, SMS_TEMPLATE_ID, USER_ID",
        "from jes_sms_correlation_user",
        "where SMS_TEMPLATE_ID = #{smsTemplateId,jdbcType=VARCHAR}"
    })
    @ResultMap({"BaseResultMap"})
    List<JesSmsCorrelationUser> getSmsCorrelationUserList(String smsTemplateId);
    
    /**
     * Returns an empty list when no user has that id.
     */
    @Select("select USER_ID,MOBILE from jes_user where USER_ID = #{userId,jdbcType=VARCHAR}")
    List<HashMap <String, String>> selectSmsUsers(String userId);
}
