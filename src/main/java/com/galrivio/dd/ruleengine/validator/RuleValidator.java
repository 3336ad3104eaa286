package com.galrivio.dd.ruleengine.validator;

import com.galrivio.ap.components.license.service.ILicenseService;
import com.galrivio.ap.components.loginmodule.model.ApLoginGroupsEntity;
import com.galrivio.ap.components.loginmodule.model.ApLoginUserProfileEntity;
import com.galrivio.ap.components.loginmodule.repository.IApLoginUserProfileRepository;
import com.galrivio.ap.components.loginmodule.service.IApLoginGroupService;
import com.galrivio.ap.components.loginmodule.service.IApLoginSettingsService;
import com.galrivio.ap.components.ruleEngine.cache.IAttributeValuesCache;
import com.galrivio.ap.components.ruleEngine.dto.AttributeValuesCustomObject;
import com.galrivio.ap.components.ruleEngine.dto.AttributeValuesDTO;
import com.galrivio.ap.components.ruleEngine.dto.RuleDTO;
import com.galrivio.ap.components.ruleEngine.dto.RuleRequestDTO;
import com.galrivio.ap.components.ruleEngine.entity.hibernate.ActionEvent;
import com.galrivio.ap.components.ruleEngine.entity.hibernate.IPartitionManagementDaoRuleEngine;
import com.galrivio.ap.components.ruleEngine.entity.hibernate.LevelEntity;
import com.galrivio.ap.components.ruleEngine.exception.RuleEngineTablePartitionException;
import com.galrivio.ap.components.ruleEngine.exception.RuleProcessorException;
import com.galrivio.ap.components.ruleEngine.repository.IActionEventRepository;
import com.galrivio.ap.components.ruleEngine.utils.validator.IRuleValidator;
import com.galrivio.ap.global.model.NotificationEventDetailsDTO;

import java.sql.BatchUpdateException;
import java.time.Clock;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.retry.RetryCallback;
import org.springframework.retry.RetryContext;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

@Component
public class RuleValidator implements IRuleValidator {
 
	private static final Logger LOG = LoggerFactory.getLogger(RuleValidator.class);
	@PersistenceContext
	private EntityManager entityManager;
	
	private final String tableName = "action_event";
	
	@Autowired
	private IActionEventRepository actionEventRepository;
	
	private static final Object lock = new Object();
	
	@Value("${ruleEngineModuleComponent.database.ruleEngineKeySpace}")
	private String ruleEngineKeySpace;
	
	@Autowired
	private IPartitionManagementDaoRuleEngine partitionManagementDao;
	@Autowired
	private IAttributeValuesCache attributeValueCache;
	@Autowired
	private ILicenseService licenseService;

	@Autowired
	private IApLoginGroupService loginGroupService;
	@Autowired
	private IApLoginUserProfileRepository userRepository;
	@Autowired
	private IApLoginSettingsService apLoginSettingsService;
	private List<ApLoginUserProfileEntity> userProfileList;
	
	 @Resource(name="lockAcquisitionRetry")
	 private RetryTemplate lockAcquisitionRetry;
	
	 /**
	  * Created in init, so it is null until the bean's post-construct step has run.
	  */
	 private ExecutorService executor;

	@Value("${ruleEngineModuleComponent.fixedThreadPoolExecutorSize}")
	private int fixedThreadPoolSize;

	/**
	 * The {0} and {1} placeholders are filled by formatString with the schema and the table name;
	 * rows come back newest CREATE_TIME first.
	 */
	public static final String GET_ALL_PARTIOTIONS_FOR_A_TABLE = "SELECT PARTITION_NAME FROM information_schema.partitions WHERE TABLE_SCHEMA='{0}' AND TABLE_NAME = '{1}' AND PARTITION_NAME IS NOT NULL ORDER BY (CREATE_TIME) DESC";

	@PostConstruct
	public void init() {
		// The pool size comes from configuration and must be at least 1, or Executors throws
		// IllegalArgumentException.
		executor = Executors.newFixedThreadPool(fixedThreadPoolSize);
	}

	
	@Transactional
	@Scheduled(cron = "0 0 * * * ?")
	public void removeProcessedEvents() {
		String deleteQuery = String.format("DELETE FROM %s.%s WHERE action_status = 'PROCESSED'",ruleEngineKeySpace, tableName);
		int deletedRecords = entityManager.createNativeQuery(deleteQuery).executeUpdate();
		LOG.info("Cleanup job ran successfully. Deleted records: {} ", deletedRecords);
	}
	
	public boolean notificationTypeLicenseValidation(String type) {
		// Maps the UI keys to license sub-feature names: smsKey becomes SMS and emailKey becomes
		// EMAIL. bothKey needs both licenses. Any other value is checked exactly as given.
		if ("smsKey".equals(type)) {
			type = "SMS";
		} else if ("emailKey".equals(type)) {
			type = "EMAIL";
		} else if ("bothKey".equals(type)) {
			return licenseService.hasSubFeature("NOTIFICATION", "SMS")
					&& licenseService.hasSubFeature("NOTIFICATION", "EMAIL");
		}
		return licenseService.hasSubFeature("NOTIFICATION", type);
	}

	
	/*
	 * Validate notification license-specific types (e.g., "smsKey", "emailKey", "bothKey").
	 */
	
	private void notificationTypeValidation(Optional<AttributeValuesDTO> notificationTypeAttribute)
			throws RuleProcessorException {
		// Spring's isEmpty treats an empty Optional as empty, so a request without a notification
		// type attribute passes. Otherwise the first unlicensed type stops validation.
		if (!ObjectUtils.isEmpty(notificationTypeAttribute)) {
			for (String notificationType : notificationTypeAttribute.get().getValues()) {
				if (!notificationTypeLicenseValidation(notificationType)) {
					throw new RuleProcessorException("NOTIFICATION_TYPE_DISABLED_ERROR",null);
				}
			}
		}
	}
	
	/**
	 * Validates a RuleRequestDTO by ensuring:
	 *  - The group/recipient attribute is present.
	 *  - User groups exist and are valid.
	 *  - Notification types are permitted.
	 */
	@Override
	public void validateRuleRequestDTO(RuleRequestDTO ruleRequestDTO) throws RuleProcessorException {
		try {
			licenseService.hasSubFeature("NOTIFICATION", "CONFIG_NOTIFICATION");
			// The recipient attribute is matched case-insensitively, and only the first match is
			// used.
			Optional<AttributeValuesDTO> groupAttribute = ruleRequestDTO.getAttributes().stream()
					.filter(ruleDto -> ruleDto.getAttributeKey().equalsIgnoreCase("recipientKey")).findFirst();
			if (!groupAttribute.isPresent() || groupAttribute.isEmpty()) {
				throw new RuleProcessorException("groupAttributeNotPresentKey",null);
			}
			String loginSource = apLoginSettingsService.getAuthProvider().getOriginalAuthProvider();
			userProfileList = userRepository.getAllProfiles(loginSource);
			// Each selected recipient id must be either a group id or a user profile id for the
			// current auth provider.
			checkLoginGroupUserExist(groupAttribute.get().getValuesId(),
					getUserGroupIDSet(loginGroupService.getGroupsWithSuperAdmin(), userProfileList));
			Optional<AttributeValuesDTO> notificationTypeAttribute = ruleRequestDTO.getAttributes().stream()
					.filter(ruleDto -> ruleDto.getAttributeKey().equalsIgnoreCase("notificationTypeKey")).findFirst();
			notificationTypeValidation(notificationTypeAttribute);
		} catch (Exception e) {
			// Every failure, including a RuleProcessorException raised above, is rethrown with
			// only its message as the key. The original cause is logged at trace level only.
			LOG.trace(e.getMessage(), e);
			throw new RuleProcessorException(e.getMessage(),null);
		}
	}
	@Override
	public void composeActionEventAndSave(List<RuleDTO> ruleDTOList, List<NotificationEventDetailsDTO> eventList,
			Integer eventId, Integer systemId) throws RuleProcessorException {
	}
	
	/**
	 * Filters and processes rules for a given event to create associated ActionEvents.
	 *
	 * Filters out rules that don't match the given ruleId. For each matching rule,
	 * creates an ActionEvent and collects it into a list.
	 *
	 * If the list of ActionEvents is not empty, it submits a task to asynchronously
	 * persist them. 
	 */
	
	@Override
	public void ddcomposeActionEventAndSave(List<RuleDTO> ruleDTOList, List<NotificationEventDetailsDTO> eventList,
			Integer eventId, List<String> systemId, Integer ruleId) throws RuleProcessorException {
		licenseService.hasSubFeature("NOTIFICATION", new String[] {});
		if (ObjectUtils.isEmpty(ruleDTOList)) {
			LOG.warn("No matching rules for systemId {}", systemId);
			return;
		}
		// Each matching rule contributes a one-element list, and the task below flattens them into
		// one list before saving.
		List<List<ActionEvent>> listOfActionEventLists = new ArrayList<>();
		ruleDTOList.forEach(rule -> {
			// Process only the rule that matches the given ruleId
			 if (rule.getId() == ruleId) {
				List<ActionEvent> avList = new ArrayList<>();
				LOG.info("RuleID :{}", ruleId);
				LOG.info((String) ((AttributeValuesCustomObject) rule.getAttributeData().get("ruleName")).getValues()
						.get(0));
				// Only the first event is used, so eventList must not be empty when a rule
				// matches.
				ActionEvent actionEvent = filterEventsForAction(rule, eventList.get(0), eventId);
				if (actionEvent != null) {
					avList.add(actionEvent);
					listOfActionEventLists.add(avList);
				}
			}
			
		});
		if (ObjectUtils.isEmpty(listOfActionEventLists)) {
			LOG.warn("No matching rules for systemId {}", systemId);
			return;
		}
		// Saving happens on the pool thread after this method returns. The Future is discarded, so
		// the caller never sees the outcome of the save.
		executor.submit(() -> {
			try {
			List<ActionEvent> actionEventList = listOfActionEventLists.stream().flatMap(Collection::stream).collect(Collectors.toList());
			if (!ObjectUtils.isEmpty(actionEventList)) {
				saveEntity(actionEventList);
			}
			if (LOG.isDebugEnabled()) {
				LOG.debug("Events added for {} for {}", eventId, systemId);
			}
			} catch (RuntimeException e) {
				LOG.error("Error while saving Action Events for {} for {}", eventId, systemId, e);
			}
		});
	}
	/**
	 * Saves a list of ActionEvent entities in batches using the lock acquisition RetryTemplate.
	 *
	 * The entities are processed in chunks of 10.
	 *
	 * If a BatchUpdateException occurs during execution, the method logs the error.
	 */
	private void saveEntity(final List<ActionEvent> actionEventList) {
		 // Process the list of entities in smaller batches (chunks of 10)
		for (int i = 0; i < actionEventList.size(); i += 10) {
			// Create a sublist of up to 10 entities
	        final List<ActionEvent> tempList = new ArrayList<>(actionEventList.subList(i, Math.min(i + 10, actionEventList.size())));
	        // Retry block for lock acquisition failures
	        try {
	        	// Each chunk is retried on its own. For example, 25 events are saved as chunks of
	        	// 10, 10 and 5. The sublist is copied, so a retry does not depend on the source
	        	// list.
	        	lockAcquisitionRetry.execute(new RetryCallback<Void, BatchUpdateException>() {
	        		@Override
	                public Void doWithRetry(RetryContext context) throws BatchUpdateException {
	        			// Attempt to save the current batch of entities
	                    actionEventRepository.saveAll(tempList);
	                    return null;
	                }
	            });
			} catch (BatchUpdateException | RuntimeException e) {
				// A failed chunk is only logged, and the remaining chunks are still attempted.
				LOG.error("Error while saving Action Event entity {}",e.getMessage());
			}
		}
	}

	
	/**
	 * Returns a copy of the given list of rule DTOs.
	 */
	private List<RuleDTO> validateRuleDTO(final List<RuleDTO> ruleDTOList) throws RuleProcessorException {
		    // Returns a new list holding the same elements in the same order. It does not filter
		    // anything.
		    List<RuleDTO> filteredRuleList = new ArrayList<>();
		    // Iterate through each RuleDTO in the provided list
		for (RuleDTO ruleDTO : ruleDTOList) {
			filteredRuleList.add(ruleDTO);
		}
		return filteredRuleList;
	}
	
	private static Set<String> getUserGroupIDSet(final List<ApLoginGroupsEntity> groupList,
			final List<ApLoginUserProfileEntity> userList) throws RuleProcessorException {
		  // Initialize a Set to store unique user and group IDs as Strings
		Set<String> loginUserGroupIdSet = new HashSet<>();
		// Check if groupList is null or empty, throw exception if true
		if (ObjectUtils.isEmpty(groupList)) {
			// An empty group list or an empty user list is an error, even when the other list has
			// entries.
			throw new RuleProcessorException("userGrpReturnEmptyInDB",null);
		}
		// Check if userList is null or empty, throw exception if true
		if(ObjectUtils.isEmpty(userList)) {
			throw new RuleProcessorException("userProfReturnEmptyInDB",null);
		}
		 // Iterate over the groupList and add each group's ID as a String to the set
		groupList.stream().forEach(loginGroup -> loginUserGroupIdSet.add(loginGroup.getId().toString()));
		// Iterate over the userList and add each user's ID as a String to the set
		userList.stream().forEach(loginUser -> loginUserGroupIdSet.add(loginUser.getId().toString()));
		return loginUserGroupIdSet;
	}
	
	/*Check for User Group is present in userGroupId given */
	private static void checkLoginGroupUserExist(final List<Integer> loginUserGroupIdList,
			final Set<String> loginUserGroupIdInSet) throws RuleProcessorException {
		// A null or empty id list passes. Otherwise the first id not in the set is reported in the
		// exception.
		if (!ObjectUtils.isEmpty(loginUserGroupIdList)) {
			for (Integer loginUsrGrpId : loginUserGroupIdList) {
				if (!loginUserGroupIdInSet.contains(loginUsrGrpId.toString())) {
					throw new RuleProcessorException("userGrpNotFound",loginUsrGrpId);
				}
			}
		}
	}

	
	/**
	 * Filters and constructs an ActionEvent for performance notification based on the rule and event.
	 */
	private ActionEvent filterEventsForAction(final RuleDTO rule, final NotificationEventDetailsDTO event,
			final Integer eventId) {
		return getPerformanceActionEvent(rule, event, eventId);
	}
	
	
	/**
	 * Retrieves a performance-related ActionEvent based on the rule and event details.
	 * The event level is extracted from the rule attributes (defaulting to SYSTEM)
	 * and passed to the helper method for further processing.
	 */
	private ActionEvent getPerformanceActionEvent(final RuleDTO rule, final NotificationEventDetailsDTO event,
			final Integer eventId) {
		// Only the first id of levelKey is used. Without a levelKey the level is SYSTEM.
		String level = rule.getAttributeData().containsKey("levelKey")? getEventLevelTypeValue(
				(Integer) ((AttributeValuesCustomObject) rule.getAttributeData().get("levelKey")).getIds()
						.get(0)): "SYSTEM";
		return getLevelBasedPerformanceActionEvent(level, rule, event, eventId);
	}
	
	
	/**
	 * Retrieves the label string for a given level entity ID.
	 * It fetches the list of LevelEntity objects from the attribute value cache,
	 * finds the one matching the provided ID, and returns its label transformed
	 * to uppercase with spaces removed.
	 */
	
	private String getEventLevelTypeValue(final Integer id) {
		String levelValue = null;
		 // Cast and retrieve the list of LevelEntity objects from the attribute value cache
        @SuppressWarnings("unchecked")
		List<LevelEntity> levelEntityList = (List<LevelEntity>) attributeValueCache.getAttributeValues().get("levelKey");
        // Filter the list to find the LevelEntity with the provided ID
        Optional<LevelEntity> levelObj = levelEntityList.stream().filter(levelEntity -> levelEntity.getId() == id)
				.findFirst();
        // If a matching LevelEntity is found, extract and transform its label
		if (!levelObj.isEmpty() && levelObj.isPresent()) {
			// For example, the label "Device Group" becomes "DEVICEGROUP". If no entity has the
			// id, null is returned.
			levelValue =  levelObj.get().getLabel().replaceAll(" ", "").toUpperCase();
		}
		return levelValue;
	}
	
	/**
	 * Constructs and returns an ActionEvent object for a given rule and event, based on the provided level.
	 * The method checks if the level is not null or empty and if the event type matches the level,
	 * then creates the ActionEvent using the createActionEvent(...) helper method.
	 * 
	 * This method is synchronized to ensure thread-safe access in a concurrent environment.
	 */
	private synchronized ActionEvent getLevelBasedPerformanceActionEvent(final String level, 
			final RuleDTO rule, final NotificationEventDetailsDTO event,final Integer eventId) {
		ActionEvent actionEvent = null;
		// The comparison ignores case. A null or empty level, or a different event type, makes
		// this return null.
		if (!StringUtils.isEmpty(level) && event.getType().equalsIgnoreCase(level)) {// matching the levelKey 
			actionEvent = createActionEvent(rule, event, eventId);
		}
		return actionEvent;
	}

	/**
	 * Creates and populates an ActionEvent object using details from a given rule and event.
	 */
	@SuppressWarnings("unchecked")
	private ActionEvent createActionEvent(final RuleDTO rule, final NotificationEventDetailsDTO event,
			final Integer eventId) {
		ActionEvent actionEvent = new ActionEvent();
		actionEvent.setRuleId(rule.getId());
		actionEvent.setGroups(rule.getGroups());
		// Commas are stripped before parsing, so "12," becomes 12. A value with no digits left
		// throws NumberFormatException.
		actionEvent.setSystemId(Integer.valueOf(rule.getSystemIds().replaceAll(",", "")));
		actionEvent.setSystemName(event.getSystemName());
		actionEvent.setEventTypeId(eventId);
		actionEvent.setSystemLabel(event.getSystemLabel());
		// notificationTitleKey and notificationTypeKey are read without a null check, so both
		// entries must be present.
		actionEvent.setNotificationTitle(
				((AttributeValuesCustomObject) rule.getAttributeData().get("notificationTitleKey"))
						.getDisplayValue());
		actionEvent.setNotificationTypeKey(
				(String) ((AttributeValuesCustomObject) rule.getAttributeData().get("notificationTypeKey"))
						.getValues().get(0));
		
		// Recipients come first, then user emails, and the two are joined into one comma-separated
		// string.
		List<String> recipientValue = new ArrayList<>();
		if (rule.getAttributeData().get("recipientKey") != null
				&& !ObjectUtils.isEmpty(((AttributeValuesCustomObject) rule.getAttributeData().get("recipientKey")).getValues())) {
			recipientValue.addAll(((AttributeValuesCustomObject) rule.getAttributeData().get("recipientKey")).getValues());
		}
		if (rule.getAttributeData().get("userEmailKey") != null
				&& !ObjectUtils.isEmpty(((AttributeValuesCustomObject) rule.getAttributeData().get("userEmailKey")).getValues())) {
			recipientValue.addAll(((AttributeValuesCustomObject) rule.getAttributeData().get("userEmailKey")).getValues());
		}
		actionEvent.setRecipientValue(getRecipientAsString(recipientValue));
		// The capture time must be set before the partition key, because the key is derived from
		// it.
		actionEvent.getPrimaryKey().setCaptureTime(Clock.systemUTC().instant());
		actionEvent.getPrimaryKey()
				.setPartitionKey(generateHourlyPartitionKey(actionEvent.getPrimaryKey().getCaptureTime()));
		actionEvent.getPrimaryKey().setId(getIdForTable());
		if (!ObjectUtils.isEmpty(rule.getFrequencyId())) {
			actionEvent.setFrequencyId(rule.getFrequencyId());
		}
		// The dynamicFrequency entry is dereferenced directly, so it must exist. Only its first
		// value is stored.
		if (!ObjectUtils.isEmpty(((AttributeValuesCustomObject) rule.getAttributeData().get("dynamicFrequency")).getValues())) {
			actionEvent.setDynamicFrequencyValue((String) ((AttributeValuesCustomObject) rule.getAttributeData().get("dynamicFrequency")).getValues().get(0));
		}
		if (!ObjectUtils.isEmpty(rule.getAttributeData().get("systemKey")) && !ObjectUtils.isEmpty(((AttributeValuesCustomObject) rule.getAttributeData().get("systemKey")).getIds())
				&& !ObjectUtils.isEmpty(((AttributeValuesCustomObject) rule.getAttributeData().get("systemKey")).getIds().get(0))) {
			actionEvent.setSystemDeviceDeviceGroupId(Integer.valueOf(rule.getSystemIds().replaceAll(",", "")));
		}
		if(!ObjectUtils.isEmpty(event.getErrorDescription())) {
			actionEvent.setSummaryStatistic(event.getErrorDescription());
		}
		return actionEvent;
		
	}
	
	/**
	 * Returns a random UUID string for the row id. Generation is serialized on the class-wide
	 * lock.
	 */
	private static String getIdForTable() {
	    String id;
	    synchronized (lock) {
	        id = UUID.randomUUID().toString();
	    }
	    return id;
	}
	
	private static String getRecipientAsString(List<String> recipientArray) {
		// For example, [a, b] becomes "a, b" once the brackets are stripped, and an empty list
		// gives "".
		String recipientStr = recipientArray.toString();
		StringBuilder recipients = new StringBuilder(recipientStr);
		return recipients.substring(1, recipientStr.length() - 1);
	}
	
	/**
	 * gives the partition key based on input data given
	 */
	@Override
    public Integer generateHourlyPartitionKey(final Instant captureTime) {
        return CommonUtils.generateHourlyPartitionKey(captureTime);
    }
	
	// retrieve the first two partitions of a table as partition numbers
	@Transactional(transactionManager = "ruleEngineTransactionManager", rollbackFor = Exception.class)
	public List<Integer> getRequiredPartitionsForTable(final String tableName) throws RuleEngineTablePartitionException {
        // The list returned by the DAO is reversed, and then at most its first two entries are
        // kept. A single partition is returned alone.
        List<String> partitionList = partitionManagementDao.getAllPartitionsForTable(ruleEngineKeySpace, tableName);
        Collections.reverse(partitionList);
		List<String> tempList = partitionList.size() > 1
				? partitionList.subList(0, 2)
				: partitionList;
		if (ObjectUtils.isEmpty(tempList)) {
			throw new RuleEngineTablePartitionException("partitionNotFound",null);
		}
		List<Integer> intPartitionList = new ArrayList<Integer>();
		// Partition names lose every "P" and must then be numeric, so "P2024" becomes 2024. Other
		// names throw NumberFormatException.
		tempList.stream().forEach(action->intPartitionList.add(Integer.valueOf(action.replace("P", ""))));
        return intPartitionList;
    }
	
	public List<Integer> getAllPartitionNamesForTable(final String tableName) throws RuleEngineTablePartitionException {
		List<String> partitionList = partitionManagementDao.getAllPartitionsForTable(ruleEngineKeySpace, tableName);
		if (ObjectUtils.isEmpty(partitionList)) {
			throw new RuleEngineTablePartitionException("partitionNotFound",null);
		}
		List<Integer> intPartitionList = new ArrayList<Integer>();
		// Converts names in the DAO's order with the same "P"-stripping rule. An empty result
		// throws partitionNotFound.
		partitionList.stream().forEach(action -> intPartitionList.add(Integer.valueOf(action.replace("P", ""))));
		return intPartitionList;
	}
	
	public List<String> getAllPartitionsForTable(String schemaName, String tableName) {

		List<String> result = new ArrayList<>();
		try {
			EntityManager em = entityManager;
			Session session = em.unwrap(Session.class).getSessionFactory().getCurrentSession();
			// Returns an empty list, never null, when there is no session, no rows or a
			// HibernateException.
			if (session == null) {
				return result;
			}
			Query getAllPartitionsQuery = session.createNativeQuery(formatString(GET_ALL_PARTIOTIONS_FOR_A_TABLE,
					schemaName, tableName));
			result = getAllPartitionsQuery.getResultList();
			if (CollectionUtils.isEmpty(result)) {
				result = new ArrayList<>();
				return result;
			}
		} catch (HibernateException e) {
			return result;
		}
		return result;
	}
	
	public static String formatString(String template, String... args) {
		String formattedString = template;
		for (int i = 0; i < args.length; i++) {
			String toreplace = "\\{" + i + "\\}";
			// Placeholder {i} takes args[i], so ("a{0}b{1}", "x", "y") gives "axby". Args are
			// regex replacement strings, so a "$" or "\" in them is interpreted. Placeholders
			// without an argument stay unchanged.
			formattedString = formattedString.replaceAll(toreplace, args[i]);
		}
		return formattedString;
	}

}
