/*
 * Looks up the rules for an event id in the rule cache, refreshing the cache first. It then passes
 * those rules, the event details, the system ids and the rule id to the rule validator's
 * ddcomposeActionEventAndSave, which builds and saves the action events.
 */
package com.galrivio.dd.ruleengine.notification;

import com.galrivio.ap.components.ruleEngine.cache.IRuleCache;
import com.galrivio.ap.components.ruleEngine.dto.RuleDTO;
import com.galrivio.ap.components.ruleEngine.exception.RuleProcessorException;
import com.galrivio.ap.global.model.NotificationEventDetailsDTO;
import com.galrivio.dd.ruleengine.validator.RuleValidator;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class DDEventService implements IDDEventService {

  @Autowired private RuleValidator ruleValidator;

  @Autowired private IRuleCache ruleCache;

  @Override
  public void composeDDActionEventAndSave(
      Integer ruleId,
      List<String> systemId,
      Integer eventId,
      List<NotificationEventDetailsDTO> events)
      throws RuleProcessorException {
    List<RuleDTO> ruleDTOList = getAllRulesByEventId(eventId);
    composeActionEvent(systemId, eventId, events, ruleDTOList, ruleId);
  }

  public void composeActionEvent(
      List<String> systemId,
      Integer eventId,
      List<NotificationEventDetailsDTO> events,
      List<RuleDTO> ruleDTOList,
      Integer ruleId)
      throws RuleProcessorException {
    ruleValidator.ddcomposeActionEventAndSave(ruleDTOList, events, eventId, systemId, ruleId);
  }

  /**
   * The cache is refreshed on every call before the lookup, so rules added since the last refresh
   * are seen. The entry for eventId is passed on as it is, with no check for a missing one.
   */
  private List<RuleDTO> getAllRulesByEventId(Integer eventId) {
    ruleCache.refreshEventRules();
    return ruleCache.getEventsWithRules().get(eventId);
  }
}
