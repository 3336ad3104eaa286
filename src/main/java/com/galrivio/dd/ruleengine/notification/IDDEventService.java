/*
 * Contract with one method that builds action events for an event id from notification event
 * details and saves them, given a rule id and system ids.
 */
package com.galrivio.dd.ruleengine.notification;

import com.galrivio.ap.components.ruleEngine.exception.RuleProcessorException;
import com.galrivio.ap.global.model.NotificationEventDetailsDTO;

import java.util.List;

public interface IDDEventService {

  public void composeDDActionEventAndSave(
      Integer ruleId,
      List<String> systemId,
      Integer eventId,
      List<NotificationEventDetailsDTO> events)
      throws RuleProcessorException;
}
