/*
 * Builds the editor description of a widget's custom URL filter. getFiltersCustUrl fetches the URL
 * through the injected RestOperations and packs the body, with the fixed transform function, data
 * DTO and default transform function, into the single value of a twelve-column editor. A failing
 * or non-http URL yields empty response text instead of an exception.
 */
package com.galrivio.dd.service;

import com.galrivio.dd.dto.WidgetAddFilterCustUrlServiceObject;
import com.galrivio.dd.dto.WidgetAddFilterCustUrlValServiceObject;
import com.galrivio.dd.util.GlobalConstants;

import java.net.URI;
import java.util.ArrayList;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestOperations;

/**
 * The custom URL data filter of one widget family: an editor holding the family's empty transform
 * function, its data DTO, the response of the custom URL and its default transform function. The
 * beans, one per family, are declared in WidgetFilterCustUrlServiceConfiguration.
 */
public class WidgetFilterCustUrlService implements IWidgetFilterCustUrlService {

	public static final Logger LOG = LoggerFactory.getLogger(WidgetFilterCustUrlService.class);

	private static final String LABEL = "Transform Function";

	private static final int COLS = 12;

	private final RestOperations restOps;
	private final String transFunc;
	private final String dto;
	private final String defaultTransFunc;
	/**
	 * Not final because the constructor assigns it through setServiceName, which the interface
	 * declares.
	 */
	private String serviceName;

	public WidgetFilterCustUrlService(RestOperations restOps, String transFunc, String dto, String defaultTransFunc) {
		this.restOps = restOps;
		this.transFunc = transFunc;
		this.dto = dto;
		this.defaultTransFunc = defaultTransFunc;
		setServiceName();
	}

	/**
	 * fetchValues is the custom URL the user entered; its response body becomes "resp" so the
	 * transform function can be written against it.
	 */
	@Override
	public WidgetAddFilterCustUrlServiceObject getFiltersCustUrl(String fetchValues) throws JSONException {
		ArrayList<WidgetAddFilterCustUrlValServiceObject> value = new ArrayList<>();
		value.add(new WidgetAddFilterCustUrlValServiceObject(transFunc, dto, fetchResponse(fetchValues), defaultTransFunc));
		return new WidgetAddFilterCustUrlServiceObject(COLS, GlobalConstants.CUST_URL_KEY, LABEL, serviceName,
				GlobalConstants.EDITOR_TYPE, value);
	}

	@Override
	public void setServiceName() {
		this.serviceName = GlobalConstants.CUST_URL_NAME;
	}

	/**
	 * Answers the body of an absolute http(s) URL, or "" when the URL is not one or cannot be read.
	 */
	private String fetchResponse(String url) {
		try {
			URI uri = URI.create(url.trim());
			if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
				LOG.debug("Custom URL {} is not an absolute http(s) URL, no response fetched", url);
				return "";
			}
			String body = restOps.getForObject(uri, String.class);
			// getForObject may return null for an empty body; it becomes "" like the failure
			// cases.
			return body == null ? "" : body;
		} catch (RuntimeException e) {
			// Covers a null url, a malformed URI and client errors alike, since all of them are
			// RuntimeExceptions.
			LOG.warn("Could not fetch the custom URL {}: {}", url, e.getMessage());
			return "";
		}
	}
}
