/*
 * Registers the injected PubSubBridgeInterceptor with Spring MVC, and because no path patterns are
 * given it runs for every mapped request.
 */
package com.galrivio.dd.configuration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
public class DDConfigureInterceptor extends WebMvcConfigurerAdapter{
	
	@Autowired
	PubSubBridgeInterceptor interceptor;

	public void addInterceptors(InterceptorRegistry registry) {
		registry.addInterceptor(interceptor);
	    }

}
