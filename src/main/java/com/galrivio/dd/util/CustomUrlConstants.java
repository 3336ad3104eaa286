/*
 * Holds, for each of eleven widget types, three JavaScript and JSON text constants. The first is
 * an empty transformData(output) template that returns an empty filteredData object. The second is
 * a JSON shape that maps each field name to a type-name string. The third is a default template
 * where customValues marks the spot for per-widget content. Nothing here is computed: every value
 * is a compile-time string literal, so all the text can be read directly in the source. The three
 * strings for a widget share its name prefix and differ only by the _TRANS_FUNC, _DTO or
 * _DEFAULT_TRANS_FUNC suffix.
 */
package com.galrivio.dd.util;

public class CustomUrlConstants
{

	/**
	 * The private constructor stops instantiation, because the class only carries static string
	 * constants.
	 */
	private CustomUrlConstants()
	{
	}

	/*
	 * Per widget type: an empty transform function template, the expected data DTO (JSON)
	 * and a default transform function with a customValues placeholder
	 */
	public static final String GAUGE_TRANS_FUNC = "function transformData (output)\n{" + 
            "//implement your function here\n" + 
            "	var filteredData = {}\n" + 
            "\n" + 
            "\n" + 
            "	return filteredData;\n" + 
            "}";
	
	/**
	 * The DTO strings are JSON whose leaf values are type names rather than data. Here the gauge's
	 * single value field is declared "integer", while the thermometer uses "double" and the
	 * speedometer uses "number" for the same key.
	 */
	public static final String GAUGE_DTO = "{\"value\":\"integer\"}";
	
	/**
	 * The concatenation puts the opening brace and the //implement line together, giving
	 * "{//implement your function here", and the line comment ends at the following \n. The
	 * placeholder customValues stands as the right-hand side of the assignment to the 'value' key,
	 * so it sits in expression position.
	 */
	public static final String GAUGE_DEFAULT_TRANS_FUNC = "function transformData (output)\n" + 
			"{" + 
			"//implement your function here\n" + 
			"	var filteredData = {}\n" + 
			"	filteredData['value'] = customValues;\n" + 
			"	return filteredData;\n" + 
			"}";
	
	/**
	 * This text is character-for-character identical to every other _TRANS_FUNC constant in the
	 * class. Editing one widget's empty template does not change the others.
	 */
	public static final String LIVE_TEXT_TRANS_FUNC = "function transformData (output)\n{" + 
            "//implement your function here\n" + 
            "	var filteredData = {}\n" + 
            "\n" + 
            "\n" + 
            "	return filteredData;\n" + 
            "}";
	
	public static final String LIVE_TEXT_DTO = "{\"state\":\"string\",\"value\": \"string\"}";

	/**
	 * The same customValues placeholder is assigned to both keys that LIVE_TEXT_DTO declares,
	 * value and state.
	 */
	public static final String LIVE_TEXT_DEFAULT_TRANS_FUNC = "function transformData (output)\n" + 
            "{" + 
            "//implement your function here\n" + 
            "	var filteredData = {}\n" + 
            "	filteredData['value'] = customValues;\n" + 
            "	filteredData['state'] = customValues;\n" + 
            "	return filteredData;\n" + 
            "}";
	
	public static final String SPEEDOMETER_TRANS_FUNC = "function transformData (output)\n{" + 
            "//implement your function here\n" + 
            "	var filteredData = {}\n" + 
            "\n" + 
            "\n" + 
            "	return filteredData;\n" + 
            "}";
	
	/**
	 * The speedometer pairs a numeric value with a gaugeUnits string, and its default template
	 * below assigns customValues to exactly those two keys.
	 */
	public static final String SPEEDOMETER_DTO = "{\"value\":\"number\",\"gaugeUnits\": \"string\"}";

	public static final String SPEEDOMETER_DEFAULT_TRANS_FUNC = "function transformData (output)\n" + 
            "{" + 
            "//implement your function here\n" + 
            "	var filteredData = {}\n" + 
            "	filteredData['value'] = customValues;\n" + 
            "	filteredData['gaugeUnits'] = customValues;\n" + 
            "	return filteredData;\n" + 
            "}";
	
	public static final String THERMOMETER_TRANS_FUNC = "function transformData (output)\n{" + 
            "//implement your function here\n" + 
            "	var filteredData = {}\n" + 
            "\n" + 
            "\n" + 
            "	return filteredData;\n" + 
            "}";
	
	/**
	 * The thermometer declares only a "double" value, matching the single assignment in its
	 * default template.
	 */
	public static final String THERMOMETER_DTO = "{\"value\":\"double\"}";

	public static final String THERMOMETER_DEFAULT_TRANS_FUNC = "function transformData (output)\n" + 
            "{" + 
            "//implement your function here\n" + 
            "	var filteredData = {}\n" + 
            "	filteredData['value'] = customValues;\n" + 
            "	return filteredData;\n" + 
            "}";
	
	public static final String CHART_TRANS_FUNC = "function transformData (output)\n{" + 
            "//implement your function here\n" + 
            "	var filteredData = {}\n" + 
            "\n" + 
            "\n" + 
            "	return filteredData;\n" + 
            "}";
	
	/**
	 * The shape is chartData.Statistics, a list of named series, and each series holds a data list
	 * of points with color, x, xLabel and y. Array entries give one element as the shape of every
	 * item. LIVE_CHART_DTO has the same text.
	 */
	public static final String CHART_DTO = "{\"chartData\": {\"Statistics\": [{\"data\": [{\"color\": \"string\",\"x\": \"double\",\"xLabel\": \"string\",\"y\": \"double\"}],\"name\": \"string\"}]}}";

	/**
	 * Unlike the scalar widgets above, the placeholder here stands alone on its own line between
	 * the declaration and the return, so it is in statement position rather than on the right of
	 * an assignment. This exact text is shared by the pie/donut, polar, table, circular heat,
	 * schematic and live chart defaults.
	 */
	public static final String CHART_DEFAULT_TRANS_FUNC = "function transformData (output)\n" + 
            "{" + 
            "//implement your function here\n" + 
            "	var filteredData = {}\n" + 
            "customValues\n" + 
            "	return filteredData;\n" + 
            "}";
	
	public static final String PIE_DONUT_CHART_TRANS_FUNC = "function transformData (output)\n{" + 
			"//implement your function here\n" + 
			"	var filteredData = {}\n" + 
			"\n" + 
			"\n" + 
			"	return filteredData;\n" + 
			"}";

	/**
	 * The pie/donut shape is a values array of objects, each with one numeric value field.
	 */
	public static final String PIE_DONUT_CHART_DTO = "{\"values\": [{\"value\": \"number\"}]}";

	public static final String PIE_DONUT_CHART_DEFAULT_TRANS_FUNC = "function transformData (output)\n" + 
			"{" + 
			"//implement your function here\n" + 
			"	var filteredData = {}\n" + 
			"customValues\n" + 
			"	return filteredData;\n" + 
			"}";
	
	public static final String POLAR_CHART_TRANS_FUNC = "function transformData (output)\n{" + 
			"//implement your function here\n" + 
			"	var filteredData = {}\n" + 
			"\n" + 
			"\n" + 
			"	return filteredData;\n" + 
			"}";
		
		/**
		 * The polar chart extends the pie/donut shape with a text label per entry and declares
		 * value as "integer" instead of "number".
		 */
		public static final String POLAR_CHART_DTO = "{\"values\": [{\"value\": \"integer\",\"text\": \"string\"}]}";

		public static final String POLAR_CHART_DEFAULT_TRANS_FUNC = "function transformData (output)\n" + 
				"{" + 
				"//implement your function here\n" + 
				"	var filteredData = {}\n" + 
				"customValues\n" + 
				"	return filteredData;\n" + 
				"}";
	public static final String TABLE_TRANS_FUNC = "function transformData (output)\n{" + 
			"//implement your function here\n" + 
			"	var filteredData = {}\n" + 
			"\n" + 
			"\n" + 
			"	return filteredData;\n" + 
			"}";
	
	/**
	 * No "\n" is concatenated here, so the result is a single line whose spaces are indentation
	 * only, and JSON ignores that whitespace. Empty objects such as date, level and subColumnData
	 * declare no fields, and cellData.value is an array of strings.
	 */
	public static final String TABLE_DTO = "{" + 
			"  \"id\": \"string\"," + 
			"  \"rowCount\": \"integer\"," + 
			"  \"rows\": [" + 
			"    {" + 
			"      \"canCollapseDown\": \"boolean\"," + 
			"      \"canDelete\": \"boolean\"," + 
			"      \"canEdit\": \"boolean\"," + 
			"      \"chartEnable\": \"boolean\"," + 
			"      \"chartOpen\": \"boolean\"," + 
			"      \"columnData\": [" + 
			"        {" + 
			"          \"cellData\": {" + 
			"            \"colorName\": \"string\"," + 
			"            \"colorValue\": \"integer\"," + 
			"            \"dataType\": \"string\"," + 
			"            \"date\": {}," + 
			"            \"frontEndSort\": \"boolean\"," + 
			"            \"href\": \"string\"," + 
			"            \"id\": \"string\"," + 
			"            \"level\": {}," + 
			"            \"metaData\": \"string\"," + 
			"            \"sortAttribute\": \"string\"," + 
			"            \"type\": \"string\"," + 
			"            \"value\": [" + 
			"              \"string\"" + 
			"            ]" + 
			"          }," + 
			"          \"hasSubColumns\": \"boolean\"," + 
			"          \"id\": \"string\"," + 
			"          \"subColumnData\": {}" + 
			"        }" + 
			"      ]," + 
			"      \"deleteEnable\": \"boolean\"," + 
			"      \"editEnable\": \"boolean\"," + 
			"      \"rowId\": \"string\"," + 
			"      \"rowName\": \"string\"" + 
			"    }" + 
			"  ]" + 
			"}";
	
	public static final String TABLE_DEFAULT_TRANS_FUNC = "function transformData (output)\n" + 
            "{" + 
            "//implement your function here\n" + 
            "	var filteredData = {}\n" + 
            "customValues\n" + 
            "	return filteredData;\n" + 
            "}";
	
	public static final String CIRCULAR_HEAT_CHART_TRANS_FUNC = "function transformData (output)\n{" + 
            "//implement your function here\n" + 
            "	var filteredData = {}\n" + 
            "\n" + 
            "\n" + 
            "	return filteredData;\n" + 
            "}";
	
	/**
	 * The shape lists circumference and radial labels as string arrays, a minValue and maxValue
	 * pair of doubles, and a flat array of double values.
	 */
	public static final String CIRCULAR_HEAT_CHART_DTO = "{" + 
            "  \"circumferenceLabel\": [" + 
            "    \"string\"" + 
            "  ]," + 
            "  \"maxValue\":\"double\"," + 
            "  \"minValue\": \"double\"," + 
            "  \"radialLabel\": [" + 
            "    \"string\"" + 
            "  ]," + 
            "  \"value\": [" + 
            "    \"double\"" + 
            "  ]" + 
            "}";

	public static final String CIRCULAR_HEAT_CHART_DEFAULT_TRANS_FUNC = "function transformData (output)\n" + 
            "{" + 
            "//implement your function here\n" + 
            "	var filteredData = {}\n" + 
            "customValues\n" + 
            "	return filteredData;\n" + 
            "}";
	
	public static final String SCHEMATIC_WIDGET_TRANS_FUNC = "function transformData (output)\n{" + 
            "//implement your function here\n" + 
            "	var filteredData = {}\n" + 
            "\n" + 
            "\n" + 
            "	return filteredData;\n" + 
            "}";
	
	/**
	 * The shape is a systemId plus a list of components, each carrying an id, tooltip text and
	 * URL, an open flag, numeric xAxis and yAxis positions, and a color string.
	 */
	public static final String SCHEMATIC_WIDGET_DTO = "{" + 
            "  \"systemId\": \"string\"," + 
            "  \"components\": [" + 
            "       {" + 
            "           \"componentId\": \"string\"," + 
            "           \"tooltip\": \"string\"," + 
            "           \"tooltipOpen\": \"boolean\"," + 
            "           \"tooltipUrl\": \"string\"," + 
            "           \"xAxis\": \"number\"," + 
            "           \"yAxis\": \"number\"," + 
            "           \"color\": \"string\"" + 
            "       }" + 
            "  ]" + 
            "}";

	public static final String SCHEMATIC_WIDGET_DEFAULT_TRANS_FUNC = "function transformData (output)\n" + 
            "{" + 
            "//implement your function here\n" + 
            "	var filteredData = {}\n" + 
            "customValues\n" + 
            "	return filteredData;\n" + 
            "}";
	
	public static final String LIVE_CHART_TRANS_FUNC = "function transformData (output)\n{" + 
            "//implement your function here\n" + 
            "	var filteredData = {}\n" + 
            "\n" + 
            "\n" + 
            "	return filteredData;\n" + 
            "}";

	/**
	 * This is the same text as CHART_DTO, so a change to the chart shape has to be made in both
	 * constants to keep them equal.
	 */
	public static final String LIVE_CHART_DTO = "{\"chartData\": {\"Statistics\": [{\"data\": [{\"color\": \"string\",\"x\": \"double\",\"xLabel\": \"string\",\"y\": \"double\"}],\"name\": \"string\"}]}}";

	public static final String LIVE_CHART_DEFAULT_TRANS_FUNC = "function transformData (output)\n" + 
            "{" + 
            "//implement your function here\n" + 
            "	var filteredData = {}\n" + 
            "customValues\n" + 
            "	return filteredData;\n" + 
            "}";
	
}
