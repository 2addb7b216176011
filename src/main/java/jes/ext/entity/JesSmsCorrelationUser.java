/*
 * Serializable record that ties a correlation id to an SMS template id and a user id, all strings
 * with plain accessors and no validation.
 */
package jes.ext.entity;

import java.io.Serializable;

public class JesSmsCorrelationUser implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable as long as this
	 * value stays unchanged.
	 */
	private static final long serialVersionUID = 6366212470169512441L;

    private String correlationId;

    private String smsTemplateId;

    private String userId;

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public String getSmsTemplateId() {
        return smsTemplateId;
    }

    public void setSmsTemplateId(String smsTemplateId) {
        this.smsTemplateId = smsTemplateId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
