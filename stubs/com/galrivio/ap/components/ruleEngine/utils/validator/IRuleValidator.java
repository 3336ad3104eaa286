// Replacement for the maker's rule-engine library: the validator plug-in the project implements (RuleValidator).
package com.galrivio.ap.components.ruleEngine.utils.validator;

import com.galrivio.ap.components.ruleEngine.dto.RuleDTO;
import com.galrivio.ap.components.ruleEngine.dto.RuleRequestDTO;
import com.galrivio.ap.components.ruleEngine.exception.RuleProcessorException;
import com.galrivio.ap.global.model.NotificationEventDetailsDTO;

import java.time.Instant;
import java.util.List;

public interface IRuleValidator {

	void validateRuleRequestDTO(RuleRequestDTO ruleRequestDTO) throws RuleProcessorException;

	void composeActionEventAndSave(List<RuleDTO> ruleDTOList, List<NotificationEventDetailsDTO> eventList,
			Integer eventId, Integer systemId) throws RuleProcessorException;

	void ddcomposeActionEventAndSave(List<RuleDTO> ruleDTOList, List<NotificationEventDetailsDTO> eventList,
			Integer eventId, List<String> systemId, Integer ruleId) throws RuleProcessorException;

	Integer generateHourlyPartitionKey(Instant captureTime);
}
