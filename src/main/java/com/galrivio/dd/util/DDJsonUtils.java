/*
 * Reads values from a data source's JSON response with Jayway JsonPath and sorts text into data
 * types. readJsonVariable and the field reader share one private read step, which returns null for
 * every kind of failure, and one asText step that turns the value into text.
 * getDataPersistanceObjectAsSet turns each configured field into a DataPersistenceObject. It
 * reports a missing field through DDHealthStatusUtils and marks it with NOT_AVAILABLE so the store
 * step skips it. getDataType and isValidJson classify text; isValidJson uses a strict Jackson
 * mapper.
 */
package com.galrivio.dd.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.dd.dto.datasource.AccurecyDTO;
import com.galrivio.dd.dto.datasource.PersistFieldDTO;
import com.galrivio.dd.ruleengine.notification.CreateEvents;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.JsonPathException;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads values out of data source responses by JSON path and classifies them.
 */
public final class DDJsonUtils {

	private static final Logger LOG = LoggerFactory.getLogger(DDJsonUtils.class);

	/**
	 * Data type of a field whose value could not be read from the response; DataStoreUtils skips
	 * such fields (the mapping error is already reported).
	 */
	public static final String NOT_AVAILABLE = "<na>";

	private static final String SYSTEM_LEVEL_STATUS = "System Level Status";

	/** OPC and Modbus tags arrive as {"Value": v}; their value is unwrapped. */
	private static final String OPC_MODBUS_VALUE = "Value";

	/**
	 * Optional sign followed by digits only, so "42" and "-7" are integers and "4.0" is not.
	 */
	private static final Pattern INTEGER = Pattern.compile("[-+]?\\d+");
	/**
	 * Also accepts "5.", ".5" and "-3.5e2". It matches every integer as well, which is why
	 * getDataType checks INTEGER first.
	 */
	private static final Pattern DECIMAL = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

	private static final Configuration JSON_PATH = Configuration.defaultConfiguration();
	/**
	 * FAIL_ON_TRAILING_TOKENS makes text such as "{} {}" or "[1]x" fail, instead of the parser
	 * stopping after the first value.
	 */
	private static final ObjectMapper STRICT_MAPPER = new ObjectMapper()
			.enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);

	private DDJsonUtils() {
	}

	/**
	 * The value at the JSON path as text: strings as they are, numbers and booleans in JSON form,
	 * objects and arrays as JSON. Returns defaultValue when the document cannot be read, the path
	 * is invalid or absent, or the value is JSON null.
	 */
	public static String readJsonVariable(String json, String path, String defaultValue) {
		Object value = read(json, path);
		// The default is used both for a failed read and for JSON null, because read returns null
		// in both cases.
		return value == null ? defaultValue : asText(value);
	}

	/**
	 * INTEGER or DOUBLE for numeric text, JSON for an object or array, XML for text in angle
	 * brackets, otherwise STRING (also for null).
	 */
	public static DataType getDataType(String value) {
		if (value == null) {
			return DataType.STRING;
		}
		String text = value.trim();
		// The order matters: "12" would also match DECIMAL and would wrongly become DOUBLE if that
		// check came first.
		if (INTEGER.matcher(text).matches()) {
			return DataType.INTEGER;
		}
		if (DECIMAL.matcher(text).matches()) {
			return DataType.DOUBLE;
		}
		// Text that starts with a brace or bracket but does not parse, such as "{a", drops through
		// to the XML and STRING checks.
		if ((text.startsWith("{") || text.startsWith("[")) && isValidJson(text)) {
			return DataType.JSON;
		}
		// Only the first and last characters are checked; the text in between is not parsed as
		// XML.
		if (text.startsWith("<") && text.endsWith(">")) {
			return DataType.XML;
		}
		return DataType.STRING;
	}

	/**
	 * True when the text is one JSON object or array.
	 */
	public static boolean isValidJson(String text) {
		if (StringUtils.isBlank(text)) {
			return false;
		}
		try {
			JsonNode node = STRICT_MAPPER.readTree(text);
			return node != null && (node.isObject() || node.isArray());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * One object per configured field with the value, type and subtype read from the response
	 * (each either literal or, when flagged, a JSON path). A field whose value, type or subtype
	 * path is not in the response gets a data mapping error in the health status of its type (the
	 * data source name) and data type {@link #NOT_AVAILABLE}. For OPC UA, OPC DA and Modbus
	 * sources a tag value of the form {"Value": v} gives v. createEvent is not needed for reading.
	 */
	public static Set<DataPersistenceObject> getDataPersistanceObjectAsSet(String json, List<PersistFieldDTO> fields,
			DDHealthStatusUtils healthStatusUtils, CreateEvents createEvent, String bucketName, String protocol) {
		Set<DataPersistenceObject> objects = new LinkedHashSet<>();
		if (fields == null) {
			return objects;
		}
		// A null protocol matches none of the names, so the value is not unwrapped.
		boolean unwrapValue = StringUtils.equalsAnyIgnoreCase(protocol, "OPCUA", "OPCDA", "MODBUSTCP", "MODBUSRTU");
		for (PersistFieldDTO field : fields) {
			Object raw = read(json, field.getFieldPath());
			// Only a map with a "Value" key is unwrapped. {"Value": 3} gives 3, while {"v": 3}
			// stays a JSON object.
			if (unwrapValue && raw instanceof Map && ((Map<?, ?>) raw).containsKey(OPC_MODBUS_VALUE)) {
				raw = ((Map<?, ?>) raw).get(OPC_MODBUS_VALUE);
			}
			String value = raw == null ? null : asText(raw);
			boolean typeIsPath = Boolean.TRUE.equals(field.getIsTypeValuePath());
			boolean subtypeIsPath = Boolean.TRUE.equals(field.getIsSubTypeValuePath());
			String type = typeIsPath ? readJsonVariable(json, field.getTypeValue(), null) : field.getTypeValue();
			String subtype = subtypeIsPath ? readJsonVariable(json, field.getSubTypeValue(), null)
					: field.getSubTypeValue();

			DataPersistenceObject obj = new DataPersistenceObject(type, subtype, field.getFieldName(), value,
					field.getVariableAction());
			// An empty AccurecyDTO is used when no range is configured, which gives its default
			// plus and minus values.
			AccurecyDTO accuracy = field.getAccurecyRange() != null ? field.getAccurecyRange() : new AccurecyDTO();
			obj.setNumberAccurecyDeltaPlus(accuracy.getPlus());
			obj.setNumberAccurecyDeltaMinus(accuracy.getMinus());
			obj.setStoreOnlyChanges(field.getStoreOnlyChanges());
			obj.setStoreOnlyPositiveIncrements(field.getStoreOnlyPositiveIncrements());
			obj.setTransformFunction(field.getTransformFunction());
			obj.setVariableDataType(field.getFieldDataType() != null ? field.getFieldDataType() : "");
			obj.setTransformResultDataType(field.getTransformResultDataType());
			obj.setBucketName(bucketName);

			// A field is marked as not available when its value is missing, or when a type or
			// subtype that should come from a path did not resolve. A literal null type does not
			// count as missing.
			if (value == null || (typeIsPath && type == null) || (subtypeIsPath && subtype == null)) {
				// Nothing to transform or store for this field.
				obj.setTransformFunction(null);
				obj.setVariableDataType(NOT_AVAILABLE);
				if (!SYSTEM_LEVEL_STATUS.equals(field.getFieldName())) {
					// When the type path did not resolve, the configured type value, which is the
					// path text itself, is reported as the data source name.
					reportMappingError(healthStatusUtils, type != null ? type : field.getTypeValue(), field);
				}
			}
			objects.add(obj);
		}
		return objects;
	}

	private static void reportMappingError(DDHealthStatusUtils healthStatusUtils, String dataSourceName,
			PersistFieldDTO field) {
		LOG.warn("Data source {}: field {} not found in the response (path {})", dataSourceName, field.getFieldName(),
				field.getFieldPath());
		// With no health status utils the error is only logged.
		if (healthStatusUtils == null) {
			return;
		}
		// A failing health status update is logged at debug level and ignored, so one field cannot
		// stop the reading of the others.
		try {
			healthStatusUtils.updateHealthStatusForDataMappingError(dataSourceName, field.getFieldName());
		} catch (RuntimeException e) {
			LOG.debug("No health status for data source {} field {}", dataSourceName, field.getFieldName());
		}
	}

	/**
	 * The value at the path, or null. An indefinite path that matches nothing also gives null.
	 */
	private static Object read(String json, String path) {
		// Blank JSON or a blank path gives null without calling the parser.
		if (StringUtils.isBlank(json) || StringUtils.isBlank(path)) {
			return null;
		}
		try {
			Object value = JsonPath.using(JSON_PATH).parse(json).read(path);
			// An indefinite path such as "$..x" gives an empty list when nothing matches, and that
			// becomes null here. A definite path to an empty array, such as "$.list" with "list":
			// [], keeps the empty list and reads as "[]".
			if (value instanceof Collection && ((Collection<?>) value).isEmpty() && !JsonPath.compile(path).isDefinite()) {
				return null;
			}
			return value;
		} catch (JsonPathException | IllegalArgumentException e) {
			LOG.debug("Unable to read path {}: {}", path, e.getMessage());
			return null;
		}
	}

	private static String asText(Object value) {
		if (value instanceof String) {
			return (String) value;
		}
		// Parsed objects and arrays are written back as JSON by the same provider that read them.
		// Numbers and booleans use String.valueOf, so 3 becomes "3" and true becomes "true".
		if (value instanceof Map || value instanceof List) {
			return JSON_PATH.jsonProvider().toJson(value);
		}
		return String.valueOf(value);
	}
}
