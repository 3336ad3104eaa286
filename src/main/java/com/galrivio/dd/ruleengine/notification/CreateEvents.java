/*
 * Evaluates notification rules for data sources and saves events when a rule fires or when a
 * source it watches reports a health error. getRuleData loads the DD event's rules from the rule
 * cache into per-rule lookup maps. It must run before the other entry points, which do nothing
 * while no rules are loaded. createDDNotification turns polled text values into typed JavaScript
 * bindings plus a data-object literal, wraps each rule's query as a one-argument function, and
 * queues the evaluation on a fixed thread pool; a true result saves an event.
 * createNotificationWhenDatasourceHaveIssue instead renders the cached health status as localized
 * JSON and, when its caller passes true, saves alert events for rules flagged alertOnData.
 */
package com.galrivio.dd.ruleengine.notification;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.ap.components.ruleEngine.cache.IRuleCache;
import com.galrivio.ap.components.ruleEngine.constant.RuleConstants;
import com.galrivio.ap.components.ruleEngine.dto.AttributeValuesCustomObject;
import com.galrivio.ap.components.ruleEngine.dto.RuleDTO;
import com.galrivio.ap.components.ruleEngine.exception.RuleProcessorException;
import com.galrivio.ap.global.model.NotificationEventDetailsDTO;
import com.galrivio.dd.dto.datasource.DataSourceHealthStatusDTO;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;
import com.galrivio.dd.util.DDLocalizationUtils;
import com.galrivio.dd.util.DataStoreUtils;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.PostConstruct;
import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;
import javax.script.SimpleScriptContext;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
public class CreateEvents {

  private static final Logger LOG = LoggerFactory.getLogger(CreateEvents.class);

  @Autowired private IRuleCache ruleCache;

  @Autowired private IDDEventService ddEventService;

  /**
   * Locale, category and subcategory used for every health-status message lookup in convertToJSON.
   */
  private static final String DEFAULT_LOCALE = "en_US";
  private static final String DEFAULT_CATEGORY = "DD";
  private static final String DEFAULT_HEALTH_STATUS_SUBCATEGORY = "HealthStatus";

  /**
   * Names of data sources whose cached health status had an error code other than "-".
   * createNotificationWhenDatasourceHaveIssue fills it, and the multi-source alert branch reads
   * and clears it.
   */
  Set<String> datasourceListWithIssue = new HashSet<>();

  /**
   * Last snapshot built by the multi-source evaluation branch, shared by all rules; a new snapshot
   * equal to it suppresses evaluation.
   */
  private JSONObject previousMultiDatasourceKeyValue = null;

  /**
   * Result of getAllRulesDDNotification: null until getRuleData runs, and empty when the cache has
   * no rules. The per-rule maps below are unpacked from it and keep their earlier values when a
   * reload finds no rules.
   */
  private Map<String, Object> ruleData = null;
  private Map<String, List<String>> ruleNameWithDatasourceName = null;
  private Map<String, List<String>> ruleNameWithFieldName = null;
  private Map<String, String> ruleNameWithQueryFunction = null;
  private List<String> uniqueRuleNameList = null;
  private Map<String, RuleDTO> ruleWithRuleName = null;
  private Map<String, String> alertOnData = null;

  /**
   * Union of the data sources named by any loaded rule, used as a quick gate before rules are
   * iterated; getRuleData only adds to it.
   */
  private final Set<String> datasourceWithRule = new HashSet<>();

  @Autowired private DDCacheManager ddCacheManger;

  @Autowired DDLocalizationUtils localizationUtil;

  // Set the thread pool size from the property file, defaulting to 4 if not specified
  @Value("${createEvents.threadPoolSize:4}")
  private int threadPoolSize;

  /**
   * Polled values keyed by data source name, each mapping a field key to its text value; the
   * reference is taken once, at construction.
   */
  private final Map<String, Map<String, String>> storeDataKeyValueDatasourceMap =
      DataStoreUtils.getLiveData();

  private final ObjectMapper objectMapper = new ObjectMapper();

  /**
   * Runs rule evaluations off the caller's thread. It is created in init, so no evaluation may be
   * queued before the bean is initialized.
   */
  private ThreadPoolExecutor executor;

  @PostConstruct
  public void init() {
    // Initialize the ThreadPoolExecutor using the configured thread pool size
    this.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(threadPoolSize);
  }

  /**
   * Unpacks the grouped maps by the keys that getAllRulesDDNotification writes; each cast holds
   * only because that key carries the matching type. When no rules exist, only ruleData changes,
   * to an empty map, which makes the other entry points skip their work.
   */
  public void getRuleData() {
    ruleData = getAllRulesDDNotification();
    if (!ruleData.isEmpty()) {
      ruleWithRuleName = (Map<String, RuleDTO>) ruleData.get("ruleWithRuleName");
      ruleNameWithDatasourceName = (Map<String, List<String>>) ruleData.get("ruleWithDatasourceName");
      ruleNameWithFieldName = (Map<String, List<String>>) ruleData.get("ruleWithFieldName");
      ruleNameWithQueryFunction = (Map<String, String>) ruleData.get("JSQueryFunction");
      uniqueRuleNameList = (List<String>) ruleData.get("ruleNameList");
      alertOnData = (Map<String, String>) ruleData.get("alertOnData");
      updateDataSourceList();
    }
  }

  private void updateDataSourceList() {

    if (ruleNameWithDatasourceName != null && !ruleNameWithDatasourceName.isEmpty()) {
      for (Map.Entry<String, List<String>> entry : ruleNameWithDatasourceName.entrySet()) {
        datasourceWithRule.addAll(entry.getValue());
      }
    }
  }

  /**
   * Evaluates rules against freshly polled values for one data source. The single-source pass
   * needs that source's polled data. The multi-source pass runs without it and checks instead that
   * every source of the rule has data. Both passes get false as the health flag, which selects the
   * evaluation branch, and null for the issue set and the alert content.
   */
  public void createDDNotification(String datasourceName) {
    Map<String, String> polledData = storeDataKeyValueDatasourceMap.get(datasourceName);
    if (polledData != null
        && ruleData != null
        && !ruleData.isEmpty()
        && datasourceWithRule != null
        && !datasourceWithRule.isEmpty()
        && datasourceWithRule.contains(datasourceName)) {
      getJSFuncParamSingleDatasource(
          ruleNameWithFieldName,
          ruleNameWithDatasourceName,
          ruleNameWithQueryFunction,
          datasourceName,
          polledData,
          uniqueRuleNameList,
          ruleWithRuleName,
          alertOnData,
          false,
          null);
    }

    if (ruleData != null
        && !ruleData.isEmpty()
        && datasourceWithRule != null
        && !datasourceWithRule.isEmpty()
        && datasourceWithRule.contains(datasourceName)) {
      getJSFuncParamMultipleDatasource(
          ruleNameWithFieldName,
          ruleNameWithDatasourceName,
          ruleNameWithQueryFunction,
          storeDataKeyValueDatasourceMap,
          uniqueRuleNameList,
          ruleWithRuleName,
          alertOnData,
          datasourceName,
          null,
          false,
          null);
    }
  }

  /**
   * Builds a JSON object of localized texts for the error code, description and resolution, in
   * that key order because of the LinkedHashMap, e.g. {"Error":"...","Reason":"...","Potential
   * solution":"..."}. A null status yields {}. The localizationUtil parameter is used here, not
   * the field.
   */
  public String convertToJSON(
      DataSourceHealthStatusDTO healthStatus, DDLocalizationUtils localizationUtil)
      throws JsonProcessingException {
    Map<String, String> localizedMessages = new LinkedHashMap<>();

    if (!ObjectUtils.isEmpty(healthStatus)) {
      String errorCode =
          localizationUtil.getLocalizedMessage(
              healthStatus.getErrorCode(),
              DEFAULT_LOCALE,
              DEFAULT_CATEGORY,
              DEFAULT_HEALTH_STATUS_SUBCATEGORY);
      localizedMessages.put("Error", errorCode);

      String errorReason =
          localizationUtil.getLocalizedMessage(
              healthStatus.getErrorDescription(),
              DEFAULT_LOCALE,
              DEFAULT_CATEGORY,
              DEFAULT_HEALTH_STATUS_SUBCATEGORY);
      localizedMessages.put("Reason", errorReason);

      String potentialSolution =
          localizationUtil.getLocalizedMessage(
              healthStatus.getErrorResolution(),
              DEFAULT_LOCALE,
              DEFAULT_CATEGORY,
              DEFAULT_HEALTH_STATUS_SUBCATEGORY);
      localizedMessages.put("Potential solution", potentialSolution);
    }

    return objectMapper.writeValueAsString(localizedMessages);
  }

  /**
   * Reports a health problem of one data source. It fetches the cached status and renders it with
   * convertToJSON; a JSON failure is logged and leaves the content null. It confirms that some
   * rule lists the source and goes on only when the status exists and its error code is not "-".
   * The source is then added to the shared issue set, and both passes run without polled data, so
   * the caller's flag chooses between alert events (true) and query evaluation (false).
   */
  public void createNotificationWhenDatasourceHaveIssue(
      String datasourceName, boolean isDatasourceValidHealthStatus) {

    if (datasourceWithRule != null
        && !datasourceWithRule.isEmpty()
        && datasourceWithRule.contains(datasourceName)) {
      // The cache may return null for a source it has no entry for; that case skips both passes
      // below.
      DataSourceHealthStatusDTO healthStatus =
          ddCacheManger.getDataSourceHealthStatusCache().get(datasourceName);
      String alertOnDataContent = null;

      try {
        alertOnDataContent = convertToJSON(healthStatus, localizationUtil);
      } catch (JsonProcessingException ex) {
        LOG.error("Error in processing of Json data", ex);
      }

      if (ruleData != null) {
        boolean hasRuleForDataSource = false;
        // Scans the current rule map rather than datasourceWithRule, which can still hold names
        // from earlier loads.
        if (ruleData.containsKey("ruleWithDatasourceName")) {
          Map<String, List<String>> ruleWithDatasourceName =
              (HashMap<String, List<String>>) ruleData.get("ruleWithDatasourceName");

          for (Map.Entry<String, List<String>> entry : ruleWithDatasourceName.entrySet()) {
            List<String> value = entry.getValue();
            if (value.contains(datasourceName)) {
              hasRuleForDataSource = true;
              break;
            }
          }
        }
        if (hasRuleForDataSource
            && healthStatus != null
            && !healthStatus.getErrorCode().equalsIgnoreCase("-")) {
          datasourceListWithIssue.add(datasourceName);
          getJSFuncParamSingleDatasource(
              ruleNameWithFieldName,
              ruleNameWithDatasourceName,
              ruleNameWithQueryFunction,
              datasourceName,
              null,
              uniqueRuleNameList,
              ruleWithRuleName,
              alertOnData,
              isDatasourceValidHealthStatus,
              alertOnDataContent);

          getJSFuncParamMultipleDatasource(
              ruleNameWithFieldName,
              ruleNameWithDatasourceName,
              ruleNameWithQueryFunction,
              storeDataKeyValueDatasourceMap,
              uniqueRuleNameList,
              ruleWithRuleName,
              alertOnData,
              datasourceName,
              datasourceListWithIssue,
              isDatasourceValidHealthStatus,
              alertOnDataContent);
        }
      }
    } else {
      LOG.info("No Rule Configured for this datasource {}", datasourceName);
    }
  }

  /**
   * Handles rules that name more than one data source, one of them datasourceName. In the alert
   * branch (flag true, alertOnData "true", and a source shared with the issue set), one event
   * lists a copy of the whole issue set. In the evaluation branch (flag false, and every source of
   * the rule has polled data), it binds each source's fields and queues the query unless the
   * snapshot matches the previous one. Returns the context of the last queued rule, or an empty
   * map.
   */
  public Map<String, Object> getJSFuncParamMultipleDatasource(
      Map<String, List<String>> ruleNameWithFieldName,
      Map<String, List<String>> ruleNameWithDatasourceName,
      Map<String, String> ruleNameWithQueryFunction,
      Map<String, Map<String, String>> storeDataKeyValueDatasourceMap,
      List<String> uniqueRuleNameList,
      Map<String, RuleDTO> ruleWithRuleName,
      Map<String, String> alertOnData,
      String datasourceName,
      Set<String> datasourceListWithIssue,
      boolean isDatasourceValidHealthStatus,
      String alertOnDataContent) {

    Map<String, Object> functionContext = new HashMap<>();
    if (uniqueRuleNameList != null) {
      // One engine per call, shared by all tasks queued from this call; each task gets its own
      // ScriptContext holding its bindings.
      ScriptEngineManager sem = new ScriptEngineManager();
      ScriptEngine scriptEngine = sem.getEngineByName("graal.js");
      for (String uniqueRuleName : uniqueRuleNameList) {

        List<String> fieldName = ruleNameWithFieldName.get(uniqueRuleName);
        List<String> listOfdataSourceName = ruleNameWithDatasourceName.get(uniqueRuleName);
        String alertOnDataValue = alertOnData.get(uniqueRuleName);

        // Requires a non-empty issue set, so calls from createDDNotification, which pass null,
        // never reach this branch.
        if (!ObjectUtils.isEmpty(alertOnDataValue)
            && alertOnDataValue.equalsIgnoreCase("true")
            && listOfdataSourceName.size() > 1
            && listOfdataSourceName.contains(datasourceName)
            && isDatasourceValidHealthStatus
            && !ObjectUtils.isEmpty(datasourceListWithIssue)
            && datasourceListWithIssue.stream().anyMatch(listOfdataSourceName::contains)) {

          datasourceDDEvent(
              ruleWithRuleName.get(uniqueRuleName),
              new ArrayList<>(datasourceListWithIssue),
              alertOnDataContent);
          // Clears the caller's set itself. When called from
          // createNotificationWhenDatasourceHaveIssue this empties the shared field, so a later
          // rule in this same loop finds no issue and does not alert.
          datasourceListWithIssue.clear();
        }

        // Handling multiple datasource
        if (listOfdataSourceName.size() > 1
            && storeDataKeyValueDatasourceMap.keySet().containsAll(listOfdataSourceName)
            && !isDatasourceValidHealthStatus
            && listOfdataSourceName.contains(datasourceName)) {
          StringBuilder stringBuilder = getEvaluateFunction(uniqueRuleName, ruleNameWithQueryFunction);
          RuleDTO rule = ruleWithRuleName.get(uniqueRuleName);
          JSONObject multiDatasourceKeyValue = new JSONObject();
          Bindings bindings = scriptEngine.createBindings();

          // Each source takes the fields whose first dot-separated part names it, compared
          // case-insensitively, and uses the second part as the key. E.g. field pump1.temp with
          // polled {"temp":"7"} gives pump1 -> {temp: 7} in both the bindings and the JSON
          // literal. Keys absent from the polled data are left out.
          for (String datasource : listOfdataSourceName) {
            JSONObject storeDataKeyValue = new JSONObject();

            SimpleBindings sb = new SimpleBindings();
            for (String field : fieldName) {
              String[] properties = field.split("\\.");

              if (properties[0].equalsIgnoreCase(datasource)) {
                JSONObject jsonPolledData =
                    new JSONObject(storeDataKeyValueDatasourceMap.get(datasource));
                String storeDataKey = properties[1];
                if (jsonPolledData.has(storeDataKey)) {
                  // Polled values are text; converting them lets the query compare numbers and
                  // booleans rather than strings.
                  Object polledDataValue =
                      convertToDataType(jsonPolledData.get(storeDataKey).toString());
                  storeDataKeyValue.put(storeDataKey, polledDataValue);
                  sb.put(storeDataKey, polledDataValue);
                }
              }
            }
            bindings.put(datasource, sb); // Set datasource key-value pairs with a new key bindings
            multiDatasourceKeyValue.put(datasource, storeDataKeyValue);
          }

          // Check if multiDatasourceKeyValue is different from previousMultiDatasourceKeyValue
          boolean isDifferent =
              isMultiDatasourceKeyValueDifferent(
                  previousMultiDatasourceKeyValue, multiDatasourceKeyValue);

          // The comparison uses the one snapshot shared by all rules, so the data last seen by any
          // multi-source rule decides, not this rule's own earlier data.
          if (isDifferent) {
            ScriptContext context = new SimpleScriptContext(); // one per rule's task
            context.setBindings(
                bindings,
                ScriptContext.ENGINE_SCOPE); // Set bindings for the entire datasource set
            // Completes the call text, e.g. new Function("return
            // q")()({"pump1":{"temp":7},"pump2":{"level":3}}).
            stringBuilder.append(multiDatasourceKeyValue);
            stringBuilder.append(")");
            functionContext.put("stringBuilder", stringBuilder.toString());
            functionContext.put("queryFunctionContext", context);
            functionContext.put("listOfdataSourceName", listOfdataSourceName);
            functionContext.put("ruleEntity", rule);
            // functionContext is refilled for each matching rule in the loop, so the task gets a
            // copy that later rules cannot overwrite before it runs.
            Map<String, Object> taskContext = new HashMap<>(functionContext); // one per rule's task
            executor.execute(() -> executeJSFunction(taskContext, scriptEngine));
          }

          // Updated whether or not a task was queued, so an unchanged reading stays suppressed
          // until some value changes.
          previousMultiDatasourceKeyValue = multiDatasourceKeyValue;
        }
      }
    }
    return functionContext;
  }

  /**
   * Reports whether two snapshots differ by comparing each per-source value through its toString.
   * A null or empty side counts as different, so the first snapshot after startup is evaluated.
   * E.g. {"a":{"x":1}} against {"a":{"x":1}} gives false, and against {"a":{"x":2}} or
   * {"b":{"x":1}} gives true.
   */
  private boolean isMultiDatasourceKeyValueDifferent(JSONObject previous, JSONObject current) {
    if (previous == null || previous.isEmpty()) {
      return true;
    }
    if (current == null || current.isEmpty()) {
      return true;
    }

    if (previous.keySet().size() != current.keySet().size()) {
      return true;
    }

    // Iterating the union catches a key present on only one side even when both sides have the
    // same size.
    Set<String> keys = new HashSet<>(previous.keySet());
    keys.addAll(current.keySet());
    for (String key : keys) {
      if (previous.has(key) && current.has(key)) {
        Object value1 = previous.get(key);
        Object value2 = current.get(key);

        if (value2 == null || value1.toString().equals(value2.toString())) {
          continue;
        }
        return true;
      } else {
        return true;
      }
    }

    return false;
  }

  /**
   * Single-source counterpart of getJSFuncParamMultipleDatasource, for rules naming exactly one
   * data source equal, ignoring case, to datasourceName. With the flag true and alertOnData "true"
   * it saves an alert event carrying alertOnDataContent. With the flag false it binds the matching
   * polled fields and queues the query on every call, with no snapshot comparison. Returns the
   * context of the last queued rule, or an empty map.
   */
  public Map<String, Object> getJSFuncParamSingleDatasource(
      Map<String, List<String>> ruleNameWithFieldName,
      Map<String, List<String>> ruleNameWithDatasourceName,
      Map<String, String> ruleNameWithQueryFunction,
      String datasourceName,
      Map<String, String> polledData,
      List<String> uniqueRuleNameList,
      Map<String, RuleDTO> ruleWithRuleName,
      Map<String, String> alertOnData,
      boolean isDatasourceValidHealthStatus,
      String alertOnDataContent) {

    Map<String, Object> functionContext = new HashMap<>();
    if (uniqueRuleNameList != null) {
      // Parsed once for all rules, since every rule handled here reads this same source.
      JSONObject jsonPolledData = new JSONObject(polledData);
      ScriptEngineManager sem = new ScriptEngineManager();
      ScriptEngine scriptEngine = sem.getEngineByName("graal.js");

      for (String uniqueRuleName : uniqueRuleNameList) {
        List<String> fieldName = ruleNameWithFieldName.get(uniqueRuleName);
        List<String> listOfdataSourceName = ruleNameWithDatasourceName.get(uniqueRuleName);
        String alertOnDataValue = alertOnData.get(uniqueRuleName);

        if (!ObjectUtils.isEmpty(alertOnDataValue)
            && alertOnDataValue.equalsIgnoreCase("true")
            && listOfdataSourceName.size() == 1
            && isDatasourceValidHealthStatus
            && listOfdataSourceName.get(0).equalsIgnoreCase(datasourceName)) {

          datasourceDDEvent(
              ruleWithRuleName.get(uniqueRuleName), listOfdataSourceName, alertOnDataContent);
        }

        // Rules with several sources are left to getJSFuncParamMultipleDatasource, and a rule with
        // none matches neither method.
        if (listOfdataSourceName.size() == 1
            && listOfdataSourceName.get(0).equalsIgnoreCase(datasourceName)
            && !isDatasourceValidHealthStatus) {
          StringBuilder stringBuilder = getEvaluateFunction(uniqueRuleName, ruleNameWithQueryFunction);
          RuleDTO rule = ruleWithRuleName.get(uniqueRuleName);
          JSONObject singleDatasourceKeyValue = new JSONObject();
          Bindings bindings = scriptEngine.createBindings();
          JSONObject storeDataKeyValue = new JSONObject();

          SimpleBindings sb = new SimpleBindings();
          for (String field : fieldName) {
            String[] properties = field.split("\\.");
            if (properties[0].equalsIgnoreCase(datasourceName)) {
              String storeDataKey = properties[1];
              if (jsonPolledData.has(storeDataKey)) {
                Object polledDataValue =
                    convertToDataType(jsonPolledData.get(storeDataKey).toString());
                storeDataKeyValue.put(storeDataKey, polledDataValue);
                sb.put(storeDataKey, polledDataValue);
              }
            }
          }

          bindings.put(datasourceName, sb); // Set datasource key-value pairs with a new key bindings
          singleDatasourceKeyValue.put(datasourceName, storeDataKeyValue);
          ScriptContext context = new SimpleScriptContext(); // one per rule's task
          context.setBindings(
              bindings, ScriptContext.ENGINE_SCOPE); // Set bindings for the entire datasource set

          // E.g. {"pump1":{"temp":7}} followed by ")" closes the call opened by
          // getEvaluateFunction.
          stringBuilder.append(singleDatasourceKeyValue);
          stringBuilder.append(")");

          functionContext.put("stringBuilder", stringBuilder.toString());
          functionContext.put("queryFunctionContext", context);
          functionContext.put("listOfdataSourceName", listOfdataSourceName);
          functionContext.put("ruleEntity", rule);

          // Copied for the same reason as in the multi-source path: the next matching rule refills
          // functionContext.
          Map<String, Object> taskContext = new HashMap<>(functionContext); // one per rule's task
          executor.execute(() -> executeJSFunction(taskContext, scriptEngine));
        }
      }
    }

    return functionContext;
  }

  /**
   * Types a polled text value. "true" or "false" in any case becomes a Boolean, and anything
   * NumberUtils.createNumber accepts becomes the Number type it picks, e.g. "12" gives Integer 12
   * and "3.5" gives Float 3.5. Anything else, such as "up" or "", stays a String.
   */
  public static Object convertToDataType(String value) {
    if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
      return Boolean.parseBoolean(value);
    } else {
      try {
        return NumberUtils.createNumber(value);
      } catch (NumberFormatException e) {
        return value;
      }
    }
  }

  /**
   * Runs on the pool. It evaluates the assembled call text in the task's own context and saves an
   * event, with no alert content, only when the result is Boolean true. A script error is logged
   * and counts as not triggered. A rule whose first isEnabled value is not "true" is skipped
   * without evaluation.
   */
  public void executeJSFunction(Map<String, Object> contextFunction, ScriptEngine scriptEngine) {
    Object result = null;
    RuleDTO ruleDTO = (RuleDTO) contextFunction.get("ruleEntity");
    String ruleEnabledOrNot =
        (String)
            ruleDTO.getAttributeData().get("isEnabled").getValues().get(0); // Whether the rule is enabled

    if (contextFunction != null && ruleEnabledOrNot.equalsIgnoreCase("true")) {
      try {
        result =
            scriptEngine.eval(
                (String) contextFunction.get("stringBuilder"),
                (ScriptContext) contextFunction.get("queryFunctionContext"));
      } catch (ScriptException e) {
        LOG.error("Unable to execute query function", e);
      }

      // A truthy result that is not a Boolean, such as the number 1, does not trigger.
      if (result instanceof Boolean && (Boolean) result) {
        datasourceDDEvent(ruleDTO, (List<String>) contextFunction.get("listOfdataSourceName"), null);
        LOG.info("Rule Trigger {} ", contextFunction.get("stringBuilder"));
      } else {
        LOG.info("Unable to trigger rule {} ", contextFunction.get("stringBuilder"));
      }
    } else {
      LOG.info(
          "This rule has been disabled {} ",
          ruleDTO.getAttributeData().get("queries").getValues().get(0));
    }
  }

  /**
   * Saves one event if the rule's first isEnabled value is "true", ignoring case. A
   * RuleProcessorException from the save is logged and not rethrown, so a failing rule does not
   * stop the caller's loop. Non-empty alert content marks the log entry as a health-issue trigger.
   */
  public <T> void datasourceDDEvent(
      RuleDTO ruleDTO, List<String> listOfDataSourceName, String alertOnDataContent) {
    String ruleEnabledOrNot =
        (String) ruleDTO.getAttributeData().get("isEnabled").getValues().get(0);
    if (ruleEnabledOrNot.equalsIgnoreCase("true")) {
      Integer ruleId = ruleDTO.getId();

      try {
        ddNotificationTrigger(listOfDataSourceName, ruleId, alertOnDataContent);
        if (!ObjectUtils.isEmpty(alertOnDataContent)) {
          LOG.info(
              "Rule trigger due to issue with the data source {} ",
              ruleDTO.getAttributeData().get("queries").getValues().get(0));
        }

      } catch (RuleProcessorException e) {
        LOG.error(e.getMessage(), e);
      }
    } else {
      LOG.info(
          "This rule has been disabled {} ",
          ruleDTO.getAttributeData().get("queries").getValues().get(0));
    }
  }

  /**
   * Wraps a single event detail in a list and passes it, with the rule id, the data source names
   * and the DD event id, to the event service, which composes and saves the action event.
   */
  public <T> void ddNotificationTrigger(
      List<String> listOfDataSourceName, Integer ruleId, String alertOnDataContent)
      throws RuleProcessorException {
    List<NotificationEventDetailsDTO> events = new ArrayList<>();
    events.add(ddEventDetailsDTO(listOfDataSourceName, alertOnDataContent));
    ddEventService.composeDDActionEventAndSave(
        ruleId, listOfDataSourceName, RuleConstants.DD_EVENT_ID, events);
    LOG.debug(" In this datasource {} connection error. ", listOfDataSourceName);
  }

  /**
   * The label is the list's toString, e.g. "[pump1, pump2]". The error description is the health
   * JSON, or null for a rule that fired on data. The capture time is the moment of creation.
   */
  private NotificationEventDetailsDTO ddEventDetailsDTO(
      List<String> listOfDataSourceName, String alertOnDataContent) {
    NotificationEventDetailsDTO notificationEvent = new NotificationEventDetailsDTO();
    notificationEvent.setSystemName("HTTP");
    notificationEvent.setSystemLabel(listOfDataSourceName.toString());
    notificationEvent.setErrorDescription(alertOnDataContent);
    notificationEvent.setType("SYSTEM");
    notificationEvent.setCaptureTime(Instant.now());
    return notificationEvent;
  }

  /**
   * Builds the call prefix `new Function("return <query>")()(`; the caller appends the data object
   * and `)`. The query must therefore evaluate to a function of one argument. For example, `d =>
   * d.pump1.temp > 5` with data `{"pump1":{"temp":7}}` becomes `new Function("return d =>
   * d.pump1.temp > 5")()({"pump1":{"temp":7}})`. The query is escaped once, so a `"` in it
   * becomes `\"`.
   */
  public StringBuilder getEvaluateFunction(
      String uniqueRuleName, Map<String, String> queryFunction) {

    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder
        .append("new Function(\"return ")
        .append(
            StringEscapeUtils.escapeJava(queryFunction.get(uniqueRuleName)))
        .append("\")()(");

    return stringBuilder;
  }

  /**
   * Groups the DD event's rules by rule name into the maps that getRuleData unpacks. Each per-rule
   * list gets at most one entry, taken from the display value of systemKey or fieldName. An empty
   * rule list yields an immutable empty map.
   */
  public Map<String, Object> getAllRulesDDNotification() {
    LOG.debug("GetAllRulesByEvent start");
    List<RuleDTO> rules = ruleCache.getAllRulesByEventId(RuleConstants.DD_EVENT_ID);
    LOG.debug("GetAllRulesByEvent complete");

    if (!rules.isEmpty()) {

      Map<String, Object> ruleDescription = new HashMap<>();
      Map<String, RuleDTO> ruleWithRuleName = new HashMap<>();
      Map<String, List<String>> ruleWithFieldName = new HashMap<>();
      Map<String, List<String>> ruleWithDatasourceName = new HashMap<>();
      Map<String, String> ruleWithQuery = new HashMap<>();
      Map<String, String> alertOnDataKey = new HashMap<>();
      // Declared outside the loop, so a rule lacking ruleName or queries reuses the previous
      // rule's value, and the first such rule is mapped under null.
      String ruleName = null;
      String queryFunction = null;
      // Keeps rule order and duplicates, while the maps keep only the last rule for a repeated
      // name, so a repeated name is evaluated twice against that last rule.
      List<String> ruleNameList = new ArrayList<>();

      for (RuleDTO rule : rules) {
        Map<String, AttributeValuesCustomObject> attributeValuesList = rule.getAttributeData();
        List<String> fieldName = new ArrayList<>();
        List<String> datasourceNameList = new ArrayList<>();
        // Reset for each rule, unlike ruleName and queryFunction, so a rule without alertOnData
        // maps to null and never takes an alert branch.
        String alertOnDataValue = null;

        if (attributeValuesList.containsKey("ruleName")) {
          ruleName = attributeValuesList.get("ruleName").getDisplayValue();
          ruleNameList.add(ruleName);
        }

        if (attributeValuesList.containsKey("systemKey")) {
          datasourceNameList.add(attributeValuesList.get("systemKey").getDisplayValue());
        }

        if (attributeValuesList.containsKey("fieldName")) {
          fieldName.add(attributeValuesList.get("fieldName").getDisplayValue());
        }

        if (attributeValuesList.containsKey("queries")) {
          queryFunction = attributeValuesList.get("queries").getDisplayValue();
        }

        if (attributeValuesList.containsKey("alertOnData")) {
          alertOnDataValue = attributeValuesList.get("alertOnData").getDisplayValue();
        }

        ruleWithRuleName.put(ruleName, rule);
        ruleWithDatasourceName.put(ruleName, datasourceNameList);
        ruleWithFieldName.put(ruleName, fieldName);
        ruleWithQuery.put(ruleName, queryFunction);
        alertOnDataKey.put(ruleName, alertOnDataValue);
      }
      ruleDescription.put("ruleWithRuleName", ruleWithRuleName);
      ruleDescription.put("ruleWithDatasourceName", ruleWithDatasourceName);
      ruleDescription.put("ruleWithFieldName", ruleWithFieldName);
      ruleDescription.put("JSQueryFunction", ruleWithQuery);
      ruleDescription.put("ruleNameList", ruleNameList);
      ruleDescription.put("alertOnData", alertOnDataKey);
      return ruleDescription;
    }
    LOG.info(" No rule configured in dashboard ");
    return Collections.emptyMap();
  }
}
