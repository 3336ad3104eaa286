/*
 * Strips a deleted login group from every rule that references it. At startup the bean registers
 * itself with the group service, which is how ruleProcessor gets called. ruleProcessor loads the
 * rules matching the group id from the repository. For each rule it removes the recipient
 * attribute value carrying that id, and removes the id from the rule's comma-separated group list.
 * A rule left with no groups is deleted through the rule service; otherwise the shortened list is
 * saved.
 */
package com.galrivio.dd.ruleengine.notification;

import com.galrivio.ap.components.loginmodule.service.IApLoginGroupService;
import com.galrivio.ap.components.ruleEngine.entity.hibernate.AttributeValues;
import com.galrivio.ap.components.ruleEngine.entity.hibernate.RuleEntity;
import com.galrivio.ap.components.ruleEngine.exception.RuleNotFoundException;
import com.galrivio.ap.components.ruleEngine.repository.IRuleRepository;
import com.galrivio.ap.components.ruleEngine.service.IRuleService;
import com.galrivio.ap.global.model.IRuleEnginePostProcessor;

import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
public class RuleEnginePostProcessor implements IRuleEnginePostProcessor {

  public static final Logger LOG = LoggerFactory.getLogger(RuleEnginePostProcessor.class);

  @Autowired IRuleService ruleService;

  @Autowired private IRuleRepository ruleRepository;

  @Autowired
  IApLoginGroupService groupService;
  
  /**
   * Attribute key, compared case-insensitively, that marks an attribute value as a recipient group
   * reference.
   */
  public static final String recipientKey = "recipientKey";
  
  @PostConstruct
  public void postConstruct() {
    groupService.setRuleEnginePostProcessor(this);
  }

  /**
   * Removes the deleted group id from the recipient filter and the groups of all the rules
   * configured with it.
   *
   * @param groupId Id of the deleted group
   * @param name name of the deleted group
   */
  @Override
  public void ruleProcessor(long groupId, String name) {
    List<RuleEntity> ruleEntity = ruleRepository.getAllRulesByGroupID(String.valueOf(groupId));
    for (RuleEntity rule : ruleEntity) {
      deleteGroupId(rule, groupId, name);
    }
  }

  /**
   * Only the first matching recipient entry is removed. If none matches, the groups are left
   * untouched and nothing is saved. Example: groups "3,7" with groupId 7 becomes "3" and is saved,
   * while groups "7" leaves an empty array and the rule is deleted.
   */
  private void deleteGroupId(RuleEntity rule, long groupId, String name) {
    int indexToDelete = -1;
    List<AttributeValues> attributeValues = rule.getAttributeValues();
    for (int i = 0; i < attributeValues.size(); i++) {
      AttributeValues attributeValue = attributeValues.get(i);
      if (attributeValue
              .getAttributeId()
              .getAttributeKey()
              .equalsIgnoreCase(recipientKey)
          && attributeValue.getAttributeValuesId() == groupId) {
        indexToDelete = i;
        break;
      }
    }
    if (indexToDelete != -1) {
      attributeValues.remove(indexToDelete);
      String group = rule.getGroups();
      String[] groups = group.split(",");
      groups = ArrayUtils.removeElement(groups, String.valueOf(groupId));
      group = String.join(",", groups);
      if (ObjectUtils.isEmpty(groups)) {
        // Delete the rule if last group is removed.
        try {
          // A missing rule is only logged, so the loop in ruleProcessor goes on with the remaining
          // rules.
          ruleService.deleteRule(rule.getId());
        } catch (RuleNotFoundException e) {
          LOG.error("Error while delete role", e);
        }
        return;
      } else {
        // Edit the rule after removing the group ID and persist it.
        rule.setGroups(group);
        ruleService.saveRule(rule);
      }
    }
  }
}
