// Replacement for the maker's rule-engine library: an action to take for a rule that fired (table action_event).
package com.galrivio.ap.components.ruleEngine.entity.hibernate;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Written with action_status NEW; a sender sets PROCESSED once the notification is out, and those
 * rows are purged.
 */
@Entity
@Table(name = "action_event")
public class ActionEvent {

	@EmbeddedId
	private ActionEventPK primaryKey = new ActionEventPK();

	private int ruleId;

	@Column(name = "`groups`", length = 1024)
	private String groups;

	private Integer systemId;

	private String systemName;

	private Integer eventTypeId;

	private String systemLabel;

	private String notificationTitle;

	private String notificationTypeKey;

	@Column(length = 2048)
	private String recipientValue;

	private Integer frequencyId;

	private String dynamicFrequencyValue;

	private Integer systemDeviceDeviceGroupId;

	@Column(columnDefinition = "LONGTEXT")
	private String summaryStatistic;

	@Column(name = "action_status", length = 32)
	private String actionStatus = "NEW";

	public ActionEventPK getPrimaryKey() {
		return primaryKey;
	}

	public void setRuleId(int ruleId) {
		this.ruleId = ruleId;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}

	public void setSystemId(Integer systemId) {
		this.systemId = systemId;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public void setEventTypeId(Integer eventTypeId) {
		this.eventTypeId = eventTypeId;
	}

	public void setSystemLabel(String systemLabel) {
		this.systemLabel = systemLabel;
	}

	public void setNotificationTitle(String notificationTitle) {
		this.notificationTitle = notificationTitle;
	}

	public void setNotificationTypeKey(String notificationTypeKey) {
		this.notificationTypeKey = notificationTypeKey;
	}

	public void setRecipientValue(String recipientValue) {
		this.recipientValue = recipientValue;
	}

	public void setFrequencyId(Integer frequencyId) {
		this.frequencyId = frequencyId;
	}

	public void setDynamicFrequencyValue(String dynamicFrequencyValue) {
		this.dynamicFrequencyValue = dynamicFrequencyValue;
	}

	public void setSystemDeviceDeviceGroupId(Integer systemDeviceDeviceGroupId) {
		this.systemDeviceDeviceGroupId = systemDeviceDeviceGroupId;
	}

	public void setSummaryStatistic(String summaryStatistic) {
		this.summaryStatistic = summaryStatistic;
	}
}
