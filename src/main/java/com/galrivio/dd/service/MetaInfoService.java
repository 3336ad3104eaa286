/*
 * Returns a subset of the application jar's manifest attributes: the five keys in
 * META_INFO_KEY_ARRAY. If reading the manifest fails, it logs the error and returns an empty map.
 */
package com.galrivio.dd.service;

import com.galrivio.ap.fileutils.APFileUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class MetaInfoService implements IMetaInfoService {

	private static final String[] META_INFO_KEY_ARRAY = { "Manifest-Version", "Implementation-Title",
			"Implementation-Version", "Implementation-Vendor-Id", "Implementation-Vendor" };

	public static final Logger LOG = LoggerFactory.getLogger(MetaInfoService.class);

	@Override
	public Map<String, String> getMetaInfo() {
		Map<String, String> extractedMetaInfo = new HashMap<>();
		Map<String, String> metaInfo;
		try {
			metaInfo = APFileUtils.getJarMetaInfo();
		} catch (IOException e) {
			if (LOG.isErrorEnabled()) {
				LOG.error("error reading mata info", e);
			}

			// A read failure yields an empty map, never null, so callers can iterate without
			// checks.
			return extractedMetaInfo;
		}

		for (String requiredKey : META_INFO_KEY_ARRAY) {
			// Keys missing from the manifest are left out of the result instead of being mapped to
			// null.
			if (metaInfo.containsKey(requiredKey)) {
				extractedMetaInfo.put(requiredKey, metaInfo.get(requiredKey));
			}
		}

		return extractedMetaInfo;

	}
}
