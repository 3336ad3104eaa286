package com.galrivio.dd.util;

import javax.annotation.PostConstruct;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * This utility is for evaluating transform function using graal js engine
 * 
 *
 */
@Service
public class TransformFunctionUtils {

	/**
	 * Transformation failures go to the data source log rather than the class log.
	 */
	private static Logger scriptEngionLogger = LoggerFactory.getLogger("DatasourceLogs");

	private static Logger appLogger = LoggerFactory.getLogger(TransformFunctionUtils.class);

	private ScriptEngine jsEngine;

	/**
	 * Static, so evaluations are serialized across every instance of this class.
	 */
	private static final Object lock = new Object();

	@Autowired
	@Lazy
	private DDHealthStatusUtils healthStatusUtils;

	private static final String SCRIPTING_ENGINE = "graal.js";

	private static final String SCRIPTING_ENGINE_CONSOLE_WARNINGS_PROPERTY = "polyglot.engine.WarnInterpreterOnly";

	private static final String TRANSFORM_FUNCTION_DEFAULT_VALUE = "(x)=>x";

	private static final String ATTRIBUTE_DATA_TYPE_STRING = "STRING";
	
	/**
	 * This method will setup a Javascript engine against Graal VM Language
	 * Interpreter
	 */
	@PostConstruct
	public void init() {

		// Requires the graal.js engine on the classpath. ScriptEngineManager returns null for an
		// unknown engine name.
		appLogger.info("~~~~~~~~~~~~~~~~~~~~~~~~ Starting Script Engine for GraalVM ~~~~~~~~~~~~~~~~~~~~~~~~");

		// Set before the engine is created, so the interpreter-only warning is already off when it
		// starts.
		System.setProperty(SCRIPTING_ENGINE_CONSOLE_WARNINGS_PROPERTY, "false");

		// get engine: Graal JS
		this.jsEngine = new ScriptEngineManager().getEngineByName(SCRIPTING_ENGINE);

		appLogger.info("~~~~~~~~~~~~~~~~~~~~~~~~ Started GraalVM ~~~~~~~~~~~~~~~~~~~~~~~~");

	}

	/**
	 * This method will evaluate the transform function from String
	 * 
	 * @param transformFunction
	 * @param dataSourceName
	 * @param attributeName
	 * @param attributeValue
	 * @param fieldDataType
	 * @return
	 */
	public String evaluateTransformFunctionFromString(String transformFunction, String dataSourceName,
			String attributeName, String attributeValue, String fieldDataType) {

		// Null for an empty function. Only used for the default-function check below.
		String tranformString = !ObjectUtils.isEmpty(transformFunction) ? transformFunction : null;

		// Skip when there is no transform function or it matches the default
		// transform function
		if (ObjectUtils.isEmpty(transformFunction) || ((StringUtils.isNotBlank(tranformString)
				&& tranformString.replaceAll("\\s+", "").equalsIgnoreCase(TRANSFORM_FUNCTION_DEFAULT_VALUE)))) {
			appLogger.debug("No associated transform function or default transform for attribute: {}", attributeName,
					transformFunction);
			appLogger.info("No associated transform function for attribute: {}", attributeName);
			// The input is returned unchanged when the function is empty or equals (x)=>x ignoring
			// whitespace and case, e.g. "( x ) => X".
			return attributeValue;
		}

		// invoke the eval function
		Object result = null;
		try {

			// This makes sure only one thread is allowed to do transformation at a time.
			synchronized (lock) {
				// One engine instance is shared, so evaluation goes through the lock.
				result = jsEngine.eval(generateEvaluationFunction(transformFunction, attributeValue, fieldDataType));
			}

		} catch (ScriptException e) {
			// A script error marks the attribute unhealthy for its data source and leaves result
			// null.
			healthStatusUtils.updateHealthStatusForDataTransformationError(dataSourceName, attributeName);
			scriptEngionLogger.error("Unexpected  error for attribute: {}\nERROR: {}", attributeName, e.getMessage());
		}

		if (ObjectUtils.isEmpty(result)) {
			scriptEngionLogger.error("Unable to transform data for attribute: {} with value: {}", attributeName,
					attributeValue);
			// Null for a script error, a null result or an empty string result.
			return null;
		}

		appLogger.info("Data transformed successfully for attribute: {} with value: {} and transformed value: {}",
				new Object[] { attributeName, attributeValue, result.toString() });

		return result.toString();

	}

	/**
	 * This method will generate evaluation function to be used to invoke javascript
	 * evalution on Java
	 * 
	 * @param transformFunction
	 * @param attributeValue
	 * @param attributeValueType
	 * @return
	 */
	private String generateEvaluationFunction(String transformFunction, Object attributeValue,
			String attributeValueType) {

		StringBuilder stringBuilder = new StringBuilder();
		// Builds new Function("return <fn>")()(<value>). The function is Java-escaped so it stays
		// inside the double-quoted JS string. For example, (x)=>x*2 with INTEGER value 5 gives new
		// Function("return (x)=>x*2")()((function(v){...})('5')), which evaluates to 10.
		stringBuilder.append("new Function(\"return ").append(StringEscapeUtils.escapeJava(transformFunction))
				.append("\")()(");
		// A blank type or STRING in any case passes the value as a single-quoted string literal.
		if (StringUtils.isBlank(attributeValueType) || (StringUtils.isNotBlank(attributeValueType)
				&& attributeValueType.toUpperCase().equals(ATTRIBUTE_DATA_TYPE_STRING))) {
			stringBuilder.append("'");
		}
		// Values are escaped so they stay inside a quoted JS literal; non-string
		// values are passed as a JSON literal and parsed inside the engine
		if (StringUtils.isBlank(attributeValueType)
				|| attributeValueType.toUpperCase().equals(ATTRIBUTE_DATA_TYPE_STRING)) {
			stringBuilder.append(StringEscapeUtils.escapeEcmaScript(String.valueOf(attributeValue)));
		} else {
			// Falls back to the raw string when the value is not valid JSON.
			stringBuilder.append("(function(v){try{return JSON.parse(v);}catch(e){return v;}})('")
					.append(StringEscapeUtils.escapeEcmaScript(String.valueOf(attributeValue))).append("')");
		}
		if (StringUtils.isBlank(attributeValueType) || (StringUtils.isNotBlank(attributeValueType)
				&& attributeValueType.toUpperCase().equals(ATTRIBUTE_DATA_TYPE_STRING))) {
			stringBuilder.append("'");
		}
		stringBuilder.append(")");

		return stringBuilder.toString();
	}

}
