/*
 * Publishes one Swagger 2 documentation group. The widgetApi bean builds a Docket whose header
 * metadata comes from apiInfo, which is assembled from the constants below. Its endpoint set is
 * every request handler in either of two base packages.
 */
package com.galrivio.dd.configuration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * Swagger2 configuration class
 */
@Configuration
@EnableSwagger2
public class ApWidgetSwaggerConfiguration {
	
	public static final String SWAGGER_API_VERSION = "1.1.0";
	public static final String LICENSE_TEXT = "FOr Examplecorp internal use only.";

	// API Info
	public static final String TITLE = "Dynamic Dashboard";
	public static final String DESCRIPTION = "A comprehensive set of APIs used in Dynamic Dashboard";
	public static final String GROUP_NAME = "Dyamic Dashboard";
	
	@Value("${server.domain.address}")
	private String serverDomainAddress;
	

	/**
	 * Combines the title, description, license and version constants into the metadata shown at
	 * the top of the generated documentation.
	 */
	private ApiInfo apiInfo() {
		return new ApiInfoBuilder().title(TITLE)
				.description(DESCRIPTION)
				.license(LICENSE_TEXT)
				.version(SWAGGER_API_VERSION).build();
	}

	@Bean
	public Docket widgetApi() {
		// The or-combination of the two basePackage predicates documents a handler when its class
		// lies under either package; handlers in other packages, including framework endpoints,
		// stay out of this group.
		return new Docket(DocumentationType.SWAGGER_2).apiInfo(apiInfo())
				.groupName(GROUP_NAME)
		        .select().apis(RequestHandlerSelectors.basePackage("com.galrivio.dd").
		        		or(RequestHandlerSelectors.basePackage("com.galrivio.ut")))
		        .build();
	}

}
