// Replacement for the maker's data acquisition library: gives the (static) TCP socket server
// access to the Spring context that makes its handlers.
package com.galrivio.ap.dataacquisitionandcontrol.configuration;

import com.galrivio.ap.dataacquisitionandcontrol.api.core.ADataParseAndStoreThread;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class DataAcquisitionContext implements ApplicationContextAware {

	private static volatile ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	/**
	 * A new handler from the context (the handler bean is a prototype).
	 */
	public static ADataParseAndStoreThread newDataParseAndStoreThread() {
		if (context == null) {
			throw new IllegalStateException("Spring context not ready for the TCP socket server");
		}
		return context.getBean(ADataParseAndStoreThread.class);
	}
}
