/*
 * Builds one custom URL filter service bean per widget family. Every bean gets the same shared
 * RestOperations and three constants of its own family from CustomUrlConstants: the transform
 * function, the DTO and the default transform function. Spring creates the beans at startup, and
 * the names given here are the names callers look them up by. To add a widget family, add one more
 * method of the same form with its own three constants and a bean name that matches the map the
 * callers use.
 */
package com.galrivio.dd.service;

import com.galrivio.dd.util.CustomUrlConstants;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestOperations;

/**
 * One custom URL filter bean per widget family, named as GlobalConstants.CUSTOM_URL_FILTER_MAP
 * gives them.
 */
@Configuration
public class WidgetFilterCustUrlServiceConfiguration {

	/**
	 * Looked up by the qualifier because the context holds more than one RestOperations, and every
	 * bean below is handed this one instance.
	 */
	@Autowired
	@Qualifier("ddRestTemplateOperations")
	private RestOperations restOps;

	/**
	 * The bean name must match the name that callers use for the gauge family. A typo here leaves
	 * that family without a filter service and does not cause a compile error.
	 */
	@Bean(name = "gaugeFilterCustomUrlService")
	public IWidgetFilterCustUrlService gaugeFilterCustomUrlService() {
		// The three constants are passed in the order transform function, DTO, default transform
		// function. Mixing the order between families would compile but give the wrong behaviour.
		return new WidgetFilterCustUrlService(restOps, CustomUrlConstants.GAUGE_TRANS_FUNC,
				CustomUrlConstants.GAUGE_DTO, CustomUrlConstants.GAUGE_DEFAULT_TRANS_FUNC);
	}

	/**
	 * Built the same way as the gauge bean, with the live text constants.
	 */
	@Bean(name = "liveTextFilterCustomUrlService")
	public IWidgetFilterCustUrlService liveTextFilterCustomUrlService() {
		return new WidgetFilterCustUrlService(restOps, CustomUrlConstants.LIVE_TEXT_TRANS_FUNC,
				CustomUrlConstants.LIVE_TEXT_DTO, CustomUrlConstants.LIVE_TEXT_DEFAULT_TRANS_FUNC);
	}

	@Bean(name = "thermometerFilterCustomUrlService")
	public IWidgetFilterCustUrlService thermometerFilterCustomUrlService() {
		return new WidgetFilterCustUrlService(restOps, CustomUrlConstants.THERMOMETER_TRANS_FUNC,
				CustomUrlConstants.THERMOMETER_DTO, CustomUrlConstants.THERMOMETER_DEFAULT_TRANS_FUNC);
	}

	@Bean(name = "speedometerFilterCustomUrlService")
	public IWidgetFilterCustUrlService speedometerFilterCustomUrlService() {
		return new WidgetFilterCustUrlService(restOps, CustomUrlConstants.SPEEDOMETER_TRANS_FUNC,
				CustomUrlConstants.SPEEDOMETER_DTO, CustomUrlConstants.SPEEDOMETER_DEFAULT_TRANS_FUNC);
	}

	/**
	 * The pie/donut, polar, circular heat and live chart families each have a bean of their own
	 * rather than sharing this one, so each keeps its own DTO and transform functions.
	 */
	@Bean(name = "chartFilterCustomUrlService")
	public IWidgetFilterCustUrlService chartFilterCustomUrlService() {
		return new WidgetFilterCustUrlService(restOps, CustomUrlConstants.CHART_TRANS_FUNC,
				CustomUrlConstants.CHART_DTO, CustomUrlConstants.CHART_DEFAULT_TRANS_FUNC);
	}

	@Bean(name = "pieDonutChartFilterCustomUrlService")
	public IWidgetFilterCustUrlService pieDonutChartFilterCustomUrlService() {
		return new WidgetFilterCustUrlService(restOps, CustomUrlConstants.PIE_DONUT_CHART_TRANS_FUNC,
				CustomUrlConstants.PIE_DONUT_CHART_DTO, CustomUrlConstants.PIE_DONUT_CHART_DEFAULT_TRANS_FUNC);
	}

	@Bean(name = "polarChartFilterCustomUrlService")
	public IWidgetFilterCustUrlService polarChartFilterCustomUrlService() {
		return new WidgetFilterCustUrlService(restOps, CustomUrlConstants.POLAR_CHART_TRANS_FUNC,
				CustomUrlConstants.POLAR_CHART_DTO, CustomUrlConstants.POLAR_CHART_DEFAULT_TRANS_FUNC);
	}

	@Bean(name = "tableFilterCustomUrlService")
	public IWidgetFilterCustUrlService tableFilterCustomUrlService() {
		return new WidgetFilterCustUrlService(restOps, CustomUrlConstants.TABLE_TRANS_FUNC,
				CustomUrlConstants.TABLE_DTO, CustomUrlConstants.TABLE_DEFAULT_TRANS_FUNC);
	}

	@Bean(name = "circularHeatChartFilterCustomUrlService")
	public IWidgetFilterCustUrlService circularHeatChartFilterCustomUrlService() {
		return new WidgetFilterCustUrlService(restOps, CustomUrlConstants.CIRCULAR_HEAT_CHART_TRANS_FUNC,
				CustomUrlConstants.CIRCULAR_HEAT_CHART_DTO, CustomUrlConstants.CIRCULAR_HEAT_CHART_DEFAULT_TRANS_FUNC);
	}

	/**
	 * The constant names for this family carry an extra WIDGET part, unlike the other families.
	 */
	@Bean(name = "schematicFilterCustomUrlService")
	public IWidgetFilterCustUrlService schematicFilterCustomUrlService() {
		return new WidgetFilterCustUrlService(restOps, CustomUrlConstants.SCHEMATIC_WIDGET_TRANS_FUNC,
				CustomUrlConstants.SCHEMATIC_WIDGET_DTO, CustomUrlConstants.SCHEMATIC_WIDGET_DEFAULT_TRANS_FUNC);
	}

	@Bean(name = "liveChartFilterCustomUrlService")
	public IWidgetFilterCustUrlService liveChartFilterCustomUrlService() {
		return new WidgetFilterCustUrlService(restOps, CustomUrlConstants.LIVE_CHART_TRANS_FUNC,
				CustomUrlConstants.LIVE_CHART_DTO, CustomUrlConstants.LIVE_CHART_DEFAULT_TRANS_FUNC);
	}
}
