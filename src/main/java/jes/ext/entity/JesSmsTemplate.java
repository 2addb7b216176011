/*
 * Carries one SMS template row plus the users correlated with it, and is Serializable so it can go
 * through standard Java serialization together with that list. The getters and setters store and
 * return values unchanged.
 */
package jes.ext.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 表 jes_sms_template 的记录，主键 SMS_TEMPLATE_ID；smsCorrelationUserList 不是列。
 */
public class JesSmsTemplate implements Serializable {

    /**
     * Fixed at 1 so serialized forms stay readable while the field set stays the same.
     */
    private static final long serialVersionUID = 1L;

    private String smsTemplateId;

    private String smsTemplateName;

    private String smsTemplateMsg;

    private String createUser;

    private String createTime;

    /**
     * Starts as an empty ArrayList so a fresh object returns a usable list; serializing the object
     * also requires every element to be Serializable.
     */
    private List<JesSmsCorrelationUser> smsCorrelationUserList = new ArrayList<JesSmsCorrelationUser>();

    public String getSmsTemplateId() {
        return smsTemplateId;
    }

    public void setSmsTemplateId(String smsTemplateId) {
        this.smsTemplateId = smsTemplateId;
    }

    public String getSmsTemplateName() {
        return smsTemplateName;
    }

    public void setSmsTemplateName(String smsTemplateName) {
        this.smsTemplateName = smsTemplateName;
    }

    public String getSmsTemplateMsg() {
        return smsTemplateMsg;
    }

    public void setSmsTemplateMsg(String smsTemplateMsg) {
        this.smsTemplateMsg = smsTemplateMsg;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public List<JesSmsCorrelationUser> getSmsCorrelationUserList() {
        return smsCorrelationUserList;
    }

    public void setSmsCorrelationUserList(List<JesSmsCorrelationUser> smsCorrelationUserList) {
        this.smsCorrelationUserList = smsCorrelationUserList;
    }
}
