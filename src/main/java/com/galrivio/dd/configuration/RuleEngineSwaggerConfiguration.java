package com.galrivio.dd.configuration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * This class is used to configure the swagger file
 *
 */
@EnableSwagger2
@Configuration
public class RuleEngineSwaggerConfiguration
{
    public static final String APPSETTINGS_TEXT = "SMS/Email Alert";
    public static final String TITLE = "DD-Notification";
    public static final String DESCRIPTION = "Set of api to show Notifications ";
    public static final String SWAGGER_API_VERSION = "1.0";

    /**
     * Provides basic information about the API.
     *
     * @return ApiInfo
     */
    private ApiInfo apiInfo()
    {

        // APPSETTINGS_TEXT goes into the license field, so the API doc shows it as the license
        // text.
        return new ApiInfoBuilder().title(TITLE).description(DESCRIPTION).license(APPSETTINGS_TEXT)
            .version(SWAGGER_API_VERSION).build();

    }

    /**
     * Provides the details of public called APIs by application. i.e, All the API mentioned in this package are documented as per swagger standards and are coming in API doc.
     *
     * @return Docket
     */
    @Bean
    public Docket notificationSubscribeApi()
    {
        // Only handlers under com.galrivio.ap.components.ruleEngine are documented, in the
        // "Notification API" group. Controllers in com.galrivio.dd are left out of this docket.
        return new Docket(DocumentationType.SWAGGER_2).apiInfo(this.apiInfo()).groupName("Notification API").select()
            .apis(RequestHandlerSelectors.basePackage("com.galrivio.ap.components.ruleEngine")).build();

    }

}
