/*
 * Routes each parsed data-source reading to a storage policy and reports the outcome as health
 * status. processResponse is the entry point: it unwraps OPC/Modbus envelopes, builds reading
 * objects through DDJsonUtils and runs each value through its transform function. It then
 * dispatches by VariableAction to processFirstMessage, storeAll, storeValidChanges,
 * storeValidIncrement or monitor, which fire a "response" property-change event for readings to
 * keep. The caller-owned previousPersistObjects map holds the last reading per variable name and
 * is the baseline for change and increment checks. Static state is shared across all calls:
 * liveData keeps the latest transformed values per data source, and mqttConnectionError holds the
 * error name and description last matched by gettingTheDescriptionForErrors, which processResponse
 * later passes to the health reporter.
 */
package com.galrivio.dd.util;

import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DatabindException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.dto.datasource.VariableAction;
import com.galrivio.dd.mqtt.model.MqttStatusCodes;
import com.galrivio.dd.ruleengine.notification.CreateEvents;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ObjectUtils;

public class DataStoreUtils {

    private static Logger LOG = LoggerFactory.getLogger(DataStoreUtils.class);
    /**
     * Latest value per variable name, keyed by data-source name; each addData call replaces a
     * source's whole inner map rather than merging into it, and the same static map is shared by
     * every caller of getLiveData.
     */
    private static Map<String, Map<String,String>> liveData = new HashMap<>();
    private static final String ERROR = "error";
    private static final String DESCRIPTION = "description";
    private static final String OPCDA = "OPCDA";
    private static final String OPCUA = "OPCUA";
    private static final String MODBUSTCP = "MODBUSTCP";
    private static final String MODBUSRTU = "MODBUSRTU";
    /**
     * Written only by gettingTheDescriptionForErrors under the ERROR and DESCRIPTION keys and
     * never cleared, so a read returns whatever error was matched most recently, possibly while
     * scanning an earlier response.
     */
    private static final Map<String,String> mqttConnectionError = new HashMap<>();
    /**
     * One mapper is reused for every read of the status-code file.
     */
    private static final  ObjectMapper objectMapper = new ObjectMapper();


    /**
     * Handles a variable's first reading: it always becomes the baseline, but an event fires only
     * under STORE_ALL or STORE_CHANGE. A null action with both store-only flags false counts as
     * STORE_ALL; any other null action, and the increment and monitor actions, record the baseline
     * without firing.
     */
    public static void processFirstMessage(Map<String, DataPersistenceObject> previousPersistObjects,
                                           DataPersistenceObject obj, PropertyChangeSupport propertyChangeSupport) {
        previousPersistObjects.put(obj.getVariableName(), obj);
        VariableAction variableAction = null;
        if (obj.getVariableAction() == null) {
            if (obj.getStoreOnlyChanges() == false && obj.getStoreOnlyPositiveIncrements() == false) {
                variableAction = VariableAction.STORE_ALL;
            }
        } else {
            variableAction = obj.getVariableAction();
        }
        if (variableAction == VariableAction.STORE_ALL || variableAction == VariableAction.STORE_CHANGE) {

            propertyChangeSupport.firePropertyChange("response", "", obj);
        }
    }

    /**
     * Stores a reading under STORE_CHANGE. It publishes only when EventLogUtils accepts the change
     * given the minus and plus accuracy deltas and the response carries no known error code; the
     * baseline is replaced only then and only if the value fits its declared type, so a mismatch
     * keeps the old baseline. An unchanged value (equal ignoring case) is still reported as
     * successful storage, while a rejected value that differs reports nothing.
     */
    public static void storeValidChanges(Map<String, DataPersistenceObject> previousPersistObjects, DataPersistenceObject pobj,
                                         DataPersistenceObject obj, PropertyChangeSupport propertyChangeSupport, DDHealthStatusUtils healthStatusUtils,
                                         DataSourceDTO datasource, String newResponse) throws StreamReadException, DatabindException, IOException {

        if (EventLogUtils.validateAndGetStoreOnlyChangesValue(obj.getVariableValue(), pobj.getVariableValue(),
                obj.getNumberAccurecyDeltaMinus(), obj.getNumberAccurecyDeltaPlus())
                && !hasMqttErrorStatus(newResponse, datasource, obj)) {
            if(isValueSimilarToDataType(obj)) {
                previousPersistObjects.put(obj.getVariableName(), obj);
                propertyChangeSupport.firePropertyChange("response", "", obj);
                healthStatusUtils.updateHealthStatusForSuccessfulDataStorage(
                        datasource.getDataSourceValidationObject().getName(), obj.getVariableName());
            }else{
                healthStatusUtils.updateHealthStatusForDatatypeMismatch(
                        datasource.getDataSourceValidationObject().getName(), obj.getVariableName());
            }
        } else if(obj.getVariableValue().equalsIgnoreCase(pobj.getVariableValue())){
            healthStatusUtils.updateHealthStatusForSuccessfulDataStorage(
                    datasource.getDataSourceValidationObject().getName(), obj.getVariableName());
        }
    }

    /**
     * True only for OPC UA/DA or Modbus TCP/RTU sources whose response contains a value matching a
     * configured status-code name; other protocols never count as errored here. The obj argument
     * is not consulted, so every reading of one response gets the same answer.
     */
    private static boolean hasMqttErrorStatus(String newResponse, DataSourceDTO datasource,
                                              DataPersistenceObject obj) throws StreamReadException, DatabindException, IOException {
        if (!datasource.getDataSourceValidationObject().getCommunicationProtocol().isBlank() && isOpcModBusProtocol(datasource)) {
            if (checkingErrorMessageFromResponse(newResponse)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores a reading under STORE_INCREMENTS, where storeValue is the increment computed by the
     * caller; an empty value means the pair was rejected and is reported as a datatype mismatch.
     * Otherwise storage is reported successful whether or not an event fires.
     */
    public static void storeValidIncrement(String storeValue, DataPersistenceObject obj,
                                           DataPersistenceObject pobj, Map<String, DataPersistenceObject> previousPersistObjects,
                                           PropertyChangeSupport propertyChangeSupport, DDHealthStatusUtils healthStatusUtils,
                                           DataSourceDTO datasource, String newResponse) throws StreamReadException, DatabindException, IOException {

        if (!ObjectUtils.isEmpty(storeValue)) {
            // When called from processResponse, pobj is the object held in previousPersistObjects,
            // so this moves the baseline forward to the raw reading before obj is overwritten with
            // the increment.
            pobj.setVariableValue(obj.getVariableValue());
            obj.setVariableValue(storeValue);
            // The comparison is numeric, so "0", "0.0" and "-0" all suppress the event; a
            // non-numeric storeValue would throw NumberFormatException here.
            if (Float.valueOf(storeValue) != 0) {
                obj.setIncrements(storeValue);
                propertyChangeSupport.firePropertyChange("response", "", obj);
            }

            healthStatusUtils.updateHealthStatusForSuccessfulDataStorage(
                    datasource.getDataSourceValidationObject().getName(), obj.getVariableName());
        } else {
                healthStatusUtils.updateHealthStatusForDatatypeMismatch(
                        datasource.getDataSourceValidationObject().getName(), obj.getVariableName());
            LOG.warn("Non-numeric data type for store increment in datasource {}", datasource.getDataSourceValidationObject().getName());
        }
    }

    /**
     * Stores every reading under STORE_ALL: the baseline is replaced before the type check, so
     * even a mismatched value becomes the next comparison point, but only a value fitting its
     * declared type fires an event and counts as successful storage.
     */
    public static void storeAll(Map<String, DataPersistenceObject> previousPersistObjects, DataPersistenceObject obj,
                                PropertyChangeSupport propertyChangeSupport, DDHealthStatusUtils healthStatusUtils,
                                DataSourceDTO datasource, String newResponse) throws StreamReadException, DatabindException, IOException {
        previousPersistObjects.put(obj.getVariableName(), obj);
        if(isValueSimilarToDataType(obj)) {
            propertyChangeSupport.firePropertyChange("response", "", obj);
            healthStatusUtils.updateHealthStatusForSuccessfulDataStorage(datasource.getDataSourceValidationObject().getName(),
                    obj.getVariableName());
        }else{
            healthStatusUtils.updateHealthStatusForDatatypeMismatch(
                    datasource.getDataSourceValidationObject().getName(), obj.getVariableName());
        }
    }

    /**
     * Records successful storage for MONITOR readings without firing an event or touching the
     * baseline; the map, listener and response arguments are not used.
     */
    public static void monitor(Map<String, DataPersistenceObject> previousPersistObjects, DataPersistenceObject obj,
                               PropertyChangeSupport propertyChangeSupport, DDHealthStatusUtils healthStatusUtils,
                               DataSourceDTO datasource, String newResponse) throws StreamReadException, DatabindException, IOException {

            healthStatusUtils.updateHealthStatusForSuccessfulDataStorage(
                    datasource.getDataSourceValidationObject().getName(), obj.getVariableName());
    }

    /**
     * Entry point for one raw response. A source named PubSubHealthStatus carries health data and
     * takes the last branch; every other source is unwrapped if OPC/Modbus and then, when
     * persistence is enabled, split into readings and dispatched, or otherwise only produces a
     * health update.
     */
    public static void processResponse(Map<String, DataPersistenceObject> previousPersistObjects,
                                       PropertyChangeSupport propertyChangeSupport, DDHealthStatusUtils healthStatusUtils,
                                       DataSourceDTO datasource, String newResponse, TransformFunctionUtils transformFunctionUtils, CreateEvents createEvent) throws StreamReadException, DatabindException, IOException {
        if (!datasource.getDataSourceValidationObject().getName().equals("PubSubHealthStatus")) {
            if(isOpcModBusProtocol(datasource)) {
                // From here on, including hasMqttErrorStatus inside the loop, error checks see
                // only this Payload text, not the whole envelope.
                newResponse = extractOPCMODBUSPayload(newResponse).get("Payload").toString();
            }
        Map<String, String> storeDataKeyValue = new HashMap<>();
        if (datasource.getIsPersistEnabled()) {
            // Set once any reading passes the transform and error check; after that, failing
            // readings are reported as transformation errors instead of server errors.
            boolean hasError = false;
            // The returned value is discarded; only the call itself happens here, before
            // createEvent is handed to DDJsonUtils.
            if(!ObjectUtils.isEmpty(createEvent)){
                    createEvent.getRuleData();
            }
            Set<DataPersistenceObject> persistObjects = DDJsonUtils.getDataPersistanceObjectAsSet(newResponse,
                    datasource.getPersistDataKeyObject().getDataKey(), healthStatusUtils, createEvent, datasource.getDataSourceValidationObject().getBucketName(), datasource.getDataSourceValidationObject().getCommunicationProtocol());
                    // Stays null unless some reading passes; if none does, addData stores the
                    // empty map under a null key and createDDNotification receives null.
                    String datasourceName = null;
            for (DataPersistenceObject obj : persistObjects) {
                String transformedValue = transformFunctionUtils.evaluateTransformFunctionFromString(obj.getTransformFunction(),
                        datasource.getDataSourceValidationObject().getName(),
                        obj.getVariableName(),
                        obj.getVariableValue(),
                        obj.getVariableDataType());
                // A null transform result or a matched error code skips storage for this reading
                // and falls through to the reporting branches below.
                if (transformedValue != null && !hasMqttErrorStatus(newResponse, datasource, obj)) {
                        hasError = true;
                        obj.setVariableValue(transformedValue);
                        storeDataKeyValue.put(obj.getVariableName(), obj.getVariableValue());
                        datasourceName = datasource.getDataSourceValidationObject().getName();
                        // No baseline for this variable yet: processFirstMessage records it,
                        // success is reported and the action dispatch is skipped, so a first
                        // reading is never type-checked by storeAll or storeValidChanges.
                        if (ObjectUtils.isEmpty(previousPersistObjects.get(obj.getVariableName()))) {
                            processFirstMessage(previousPersistObjects, obj, propertyChangeSupport);
                            healthStatusUtils.updateHealthStatusForSuccessfulDataStorage(
                                    datasource.getDataSourceValidationObject().getName(), obj.getVariableName());
                            continue;
                        }
                        DataPersistenceObject pobj = previousPersistObjects.get(obj.getVariableName());
                        // With no action set and both store-only flags false, this falls back to
                        // STORE_ALL as for the first reading. Any other null action matches none
                        // of the branches below.
                        VariableAction variableAction = obj.getVariableAction();
                        if (variableAction == null && obj.getStoreOnlyChanges() == false
                                && obj.getStoreOnlyPositiveIncrements() == false) {
                            variableAction = VariableAction.STORE_ALL;
                        }
                        if (variableAction == VariableAction.STORE_ALL) {
                            storeAll(previousPersistObjects, obj, propertyChangeSupport, healthStatusUtils, datasource, newResponse);
                        }

                        if (variableAction == VariableAction.STORE_CHANGE) {

                            storeValidChanges(previousPersistObjects, pobj, obj, propertyChangeSupport, healthStatusUtils, datasource, newResponse);
                        }

                        if (variableAction == VariableAction.STORE_INCREMENTS) {
                            // Both readings are trimmed, so surrounding whitespace never reaches
                            // EventLogUtils.
                            String storeValue = EventLogUtils.validateAndGetStoreOnlyIncrementalValue(obj.getVariableValue().trim(),
                                    pobj.getVariableValue().trim());
                            storeValidIncrement(storeValue, obj, pobj, previousPersistObjects,
                                    propertyChangeSupport, healthStatusUtils, datasource, newResponse);
                        }
                        // Signed variant of the increment path: it skips storeValidIncrement's
                        // empty check and always reports success, moving the baseline pobj to the
                        // raw reading and firing an event only for a non-zero result.
                        if (variableAction == VariableAction.STORE_INCREMENTS_SIGNED) {
                            String storeValue = EventLogUtils
                                    .StoreSignedValue(obj.getVariableValue().trim(), pobj.getVariableValue().trim());
                            pobj.setVariableValue(obj.getVariableValue());
                            obj.setVariableValue(storeValue);
                            if (Float.valueOf(storeValue) != 0) {
                                obj.setIncrements(storeValue);
                                propertyChangeSupport.firePropertyChange("response", "", obj);
                            }
                            healthStatusUtils.updateHealthStatusForSuccessfulDataStorage(
                                    datasource.getDataSourceValidationObject().getName(), obj.getVariableName());
                        }
                        if (variableAction == VariableAction.MONITOR) {
                            monitor(previousPersistObjects, obj, propertyChangeSupport, healthStatusUtils, datasource, newResponse);
                        }
                } else if (obj.getVariableName() != null && obj.getVariableName().equals("System Level Status")) {
                    monitor(previousPersistObjects, obj, propertyChangeSupport, healthStatusUtils, datasource, newResponse);
                } else if (!hasError && !obj.getVariableDataType().equals("<na>")) {
                    healthStatusUtils.updateHealthStatusForMqttServerErrors(datasource.getDataSourceValidationObject().getName(),
                            obj.getVariableName(),
                            mqttConnectionError.get(ERROR), mqttConnectionError.get(DESCRIPTION));
                } else if (!obj.getVariableDataType().equals("<na>")) {
                    healthStatusUtils.updateHealthStatusForDataTransformationError(
                            datasource.getDataSourceValidationObject().getName(),
                            obj.getVariableName());
                    LOG.warn("No data after transform function for datasource {}",
                            datasource.getDataSourceValidationObject().getName());
                }
            }
            // Replaces this source's live values with only the readings that passed in this
            // response.
            addData(datasourceName,storeDataKeyValue);
            if(!ObjectUtils.isEmpty(createEvent)){
                createEvent.createDDNotification(datasourceName);
            }
        } else if(datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(MODBUSRTU)
                || (datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(MODBUSTCP))){
            boolean hasErrors =checkingErrorMessageFromResponse(newResponse);
            if(hasErrors){
                healthStatusUtils.updateHealthStatusForConnectionError(datasource,"unreachable");

            }else{
                healthStatusUtils.updateSuccessFulhealthStatusForMODBUSDevices(datasource);
                healthStatusUtils.updateHealthStatusForSuccessfulDataProcessing(datasource.getDataSourceValidationObject().getName());
            }
        }else {
            healthStatusUtils.updateHealthStatusForSuccessfulDataProcessing(datasource.getDataSourceValidationObject().getName());
        }
    } else if(isOpcModBusProtocol(datasource)){
            String response = extractOPCMODBUSPayload(newResponse).get("HealthPayload").toString();
            JSONObject jsonObject = new JSONObject(response);
            for (String key : jsonObject.keySet()) {
                Object value = jsonObject.get(key);

                if (value instanceof JSONObject) {
                    // Value is already a JSON object
                    JSONObject innerObject = (JSONObject) value;
                    healthStatusUtils.updateHealthStatusForOpcModBusProtocols(innerObject, key);
                } else if (value instanceof String) {
                    // Try parsing the string as JSON
                    try {
                        // Text that does not parse as a JSON object is only logged and the loop
                        // moves on to the next key.
                        JSONObject parsedValue = new JSONObject((String) value);
                        healthStatusUtils.updateHealthStatusForOpcModBusProtocols(parsedValue, key);
                    } catch (Exception e) {
                        // If parsing fails, treat it as a plain string
                        LOG.warn("Key {} contains plain string value: {}", key, value);
                    }
                } else {
                    // Handle unexpected types
                    LOG.warn("Key {} contains unsupported type: {}", key, value.getClass().getSimpleName());
                }
            }
    }
    }

    /**
     * A null datasourceName is accepted because HashMap permits a null key.
     */
    public static void addData(String datasourceName, Map<String, String> storeDataKeyWithValue) {

        liveData.put(datasourceName,storeDataKeyWithValue);
    }
    /**
     * Returns the live static map itself, not a copy, so callers see later updates and can change
     * the stored values.
     */
    public static Map<String, Map<String, String>> getLiveData() {
        return liveData;
    }

    /**
     * Scans every node of the JSON: AS_PATH_LIST makes the deep wildcard $..* return path strings,
     * and each value is read back and its toString compared with the status-code names; empty
     * values are skipped. For {"a":{"b":"X"}} the paths are $['a'] and $['a']['b'], so both the
     * object text and "X" are compared. The loop does not stop at a hit, so mqttConnectionError
     * ends with the match from the last matching path.
     */
    public static boolean  checkingErrorMessageFromResponse(String newResponse) throws StreamReadException, DatabindException, IOException {

        boolean status = false;
        Configuration configuration = Configuration.builder().options(Option.AS_PATH_LIST).build();
        List<String> pathList = JsonPath.using(configuration).parse(newResponse).read(JsonPath.compile("$..*"));
        for(String path : pathList){
          Object jsonPath =  JsonPath.read(newResponse, path);
            if(!ObjectUtils.isEmpty(jsonPath) && gettingTheDescriptionForErrors(JsonPath.read(newResponse, path).toString())){
                   status = true;
            }
        }
       return status;
    }

    /**
     * Reads ./config/configprops.json, resolved against the working directory, as an array of
     * MqttStatusCodes on every call, and checks each trimmed name for an exact, case-sensitive
     * match. Every match overwrites mqttConnectionError, so with duplicate names the last in the
     * file wins; a missing or malformed file throws to the caller.
     */
    public static boolean gettingTheDescriptionForErrors(String errorName) throws StreamReadException, DatabindException, IOException {
        File file = new File("./config/configprops.json");
        boolean hasError = false;
        MqttStatusCodes[] readValues = objectMapper.readValue(file, MqttStatusCodes[].class);
        for(MqttStatusCodes status : readValues){
            if(status.getName().trim().equals(errorName)){
                mqttConnectionError.put(DESCRIPTION,status.getDescription());
                mqttConnectionError.put(ERROR,status.getName());
                hasError = true;
            }

        }
        return hasError;
    }

    /**
     * The protocol is compared ignoring case, so "opcua" and "ModbusTcp" both qualify.
     */
    public static boolean isOpcModBusProtocol(DataSourceDTO datasource){
        return datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(OPCUA)
                || datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(OPCDA)
                || datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(MODBUSRTU)
                || datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(MODBUSTCP);
    }

    /**
     * Expects a top-level Messages array and returns its first element; org.json throws
     * JSONException when Messages is absent or empty, and a non-array or non-object value fails
     * the cast.
     */
    private static JSONObject extractOPCMODBUSPayload(String newResponse) {
        JSONObject responseJson = new JSONObject(newResponse);
        JSONArray messages = (JSONArray) responseJson.get("Messages");
        return (JSONObject) messages.get(0);
    }

    /**
     * Checks the reading against its declared type: a blank type accepts anything, Number uses
     * NumberUtils.isNumber, boolean accepts only true or false ignoring case, String accepts
     * anything, and any other declared type, such as Integer, is rejected.
     */
    private static boolean isValueSimilarToDataType(DataPersistenceObject obj) {
        boolean validField = false;
        if (StringUtils.isNotBlank(obj.getVariableDataType())) {
                if (obj.getVariableDataType().equalsIgnoreCase("Number")) {
                    try {
                        validField = NumberUtils.isNumber(obj.getVariableValue());
                    } catch (NumberFormatException e) {
                        LOG.error("Field value doesnot match with fieldDataType {}{}", obj.getVariableValue(), obj.getVariableDataType());
                    }
                } else if (obj.getVariableDataType().equalsIgnoreCase("boolean")) {
                    if (obj.getVariableValue().equalsIgnoreCase("true") || obj.getVariableValue().equalsIgnoreCase("false")) {
                        validField = true;
                    }
                } else if (obj.getVariableDataType().equalsIgnoreCase("String")) {
                    if (obj.getVariableDataType() != null) {
                        validField = true;
                    }
                }
            } else {
                validField = true;
            }
            return validField;
        }

}
