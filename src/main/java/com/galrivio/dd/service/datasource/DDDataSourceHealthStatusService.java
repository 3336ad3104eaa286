/*
 * Answers health status queries for data sources and media servers by reading the health caches
 * held by DDCacheManager. It returns DTOs whose error code, description and resolution are
 * replaced with localized text. Localized messages are fetched once per locale from
 * DDLocalizationUtils and kept in a static map that init() creates, so each query path loads the
 * locale first and then resolves keys through getLocalizedMessage. For data sources it also
 * regrades the overall state from the per-key error percentage before copying. Media servers are
 * found by name through the configuration service and read from the cache by IP address.
 */
package com.galrivio.dd.service.datasource;

import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.controller.exception.DDDataSourceNotFoundException;
import com.galrivio.dd.controller.exception.DDMediaServerConfigurationNotFoundException;
import com.galrivio.dd.controller.exception.MediaServerConfigurationException;
import com.galrivio.dd.dto.datasource.DataSourceHealthStatusDTO;
import com.galrivio.dd.dto.datasource.PersistDataKeyHealthStatusDTO;
import com.galrivio.dd.dto.mediaserver.MediaServerConnectionDTO;
import com.galrivio.dd.dto.mediaserver.MediaServerDTO;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;
import com.galrivio.dd.service.mediaserver.DDMediaServerConfigurationService;
import com.galrivio.dd.util.DDDateTimeConverterUtil;
import com.galrivio.dd.util.DDHealthStatusUtils;
import com.galrivio.dd.util.DDLocalizationUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
public class DDDataSourceHealthStatusService implements IDDDataSourceHealthStatusService {
	
	@Autowired
	private DDCacheManager cacheManager;
	
	@Autowired
	DDLocalizationUtils localizationUtil;
	
	@Autowired
	DDMediaServerConfigurationService mediaServerConfigurationService;
	
	@Autowired
	private DDDateTimeConverterUtil dateTimeConverter;
	
	@Autowired
	DDHealthStatusUtils healthStatusUtils;
	
	/**
	 * Maps each locale to its message key to localized text map. It is static, so every instance
	 * shares it and it is replaced only when init() runs. Entries are added on first use of a
	 * locale and never removed.
	 */
	private static Map<String,Map<String,String>> localizedMessagesMap;
	
	private final static String DEFAULT_CATEGORY = "DD";
	private final static String DEFAULT_HEALTH_STATUS_SUBCATEGORY = "HealthStatus";
	private static final String ALL = "all";
	
	@PostConstruct
	public void init() {
		// Must run before any query, since every lookup path calls containsKey on this map.
		localizedMessagesMap= new ConcurrentHashMap<>();
	}

	@Override
	public Map<String, DataSourceHealthStatusDTO> getDataSourceHealthStatus(String locale, String dsNames) throws DDDataSourceException {
		Map<String,DataSourceHealthStatusDTO> healthStatusResponse=new HashMap<>(); 
		// The literal "all" in any letter case returns every cached data source; otherwise dsNames
		// is read as a comma-separated list.
		if(ALL.equalsIgnoreCase(dsNames)) {			
			healthStatusResponse=getLocalizedHealthStatus(cacheManager.getDataSourceHealthStatusCache(),locale);			
		}else {
			String[] dataSourcesName=dsNames.split(",");
			for(String dsName:dataSourcesName) {
				// Each name is stripped before lookup, so "pumpA, pumpB" finds keys "pumpA" and
				// "pumpB". A single unknown name aborts the whole request with
				// DDDataSourceNotFoundException, even if earlier names matched.
				if(!cacheManager.getDataSourceHealthStatusCache().containsKey(dsName.strip())) {
					throw new DDDataSourceNotFoundException("No datasource found with name: " + dsName + ".");
				}else {
						
					healthStatusResponse.put(dsName.strip(), cacheManager.getDataSourceHealthStatusCache().get(dsName.strip()));
				}
			}
			healthStatusResponse=getLocalizedHealthStatus(healthStatusResponse,locale);
		}
		return healthStatusResponse;
	}
	
	private Map<String, DataSourceHealthStatusDTO> getLocalizedHealthStatus(Map<String, DataSourceHealthStatusDTO> healthStatus,
			String locale){
		// Loads the locale's messages on first use; getLocalizedMessage below relies on this entry
		// being present.
		if(!localizedMessagesMap.containsKey(locale)) {			
			localizedMessagesMap.put(locale, localizationUtil.getLocalisedMessagesForSubcategory(locale,DEFAULT_CATEGORY,DEFAULT_HEALTH_STATUS_SUBCATEGORY));
		}
		Map<String,DataSourceHealthStatusDTO> resultSet=new HashMap<>();
		String userPreferences=dateTimeConverter.getUserPreferences();
		for(Map.Entry<String, DataSourceHealthStatusDTO> entry: healthStatus.entrySet()) {
			String dataSourceName=entry.getKey();
			DataSourceHealthStatusDTO healthStatusDTO=entry.getValue();
			Map<String,PersistDataKeyHealthStatusDTO> persistKeyMap=new HashMap<>();
			// Without per-key statuses, the state, code, description and resolution stay as cached
			// and persistKeyMap stays empty.
			if(healthStatusDTO.getPersistDataKeyHealthStatus()!=null) {
				for(Map.Entry<String, PersistDataKeyHealthStatusDTO> e:healthStatusDTO.getPersistDataKeyHealthStatus().entrySet()) {
					String fieldName=e.getKey();
					PersistDataKeyHealthStatusDTO persistKeyHealth=e.getValue();
					persistKeyMap.put(fieldName,new PersistDataKeyHealthStatusDTO(fieldName, persistKeyHealth.getTag(), persistKeyHealth.getHealthState(), getLocalizedMessage(persistKeyHealth.getErrorCode(),locale), getLocalizedMessage(persistKeyHealth.getErrorDescription(),locale), getLocalizedMessage(persistKeyHealth.getErrorResolution(),locale)));
				}
				// A data source in the not-connected state keeps its cached state; only the others
				// are regraded by the per-key error percentage.
				if(!healthStatusDTO.getHealthState().equals("UNKNOWN / NOT CONNECTED")) {
					float errorPercent = healthStatusUtils.getPersistDataKeyErrorPercentage(healthStatusDTO.getPersistDataKeyHealthStatus());
					// Grades against the source's own threshold. For example, with threshold 20: 0
					// gives OK with "-" texts, 10 gives WARNING, and 50 gives ERROR. 100 or more
					// falls to the last branch, which gives ERROR with the connection error
					// description and resolution.
					if (errorPercent==0){
						healthStatusDTO.setErrorCode(getLocalizedMessage("-", locale));
						healthStatusDTO.setHealthState("OK");
						healthStatusDTO.setErrorDescription(getLocalizedMessage("-", locale));
						healthStatusDTO.setErrorResolution(getLocalizedMessage("-",locale));
					} else if (errorPercent > 0 && errorPercent < healthStatusDTO.getPersistDataKeyErrorThreshold()) {
						healthStatusDTO.setErrorCode(getLocalizedMessage("DATA_PROCESSING_ERRORS",locale));
						healthStatusDTO.setHealthState("WARNING");
						healthStatusDTO.setErrorDescription(getLocalizedMessage("DATA_PROCESSING_ERRORS_DESCRIPTION",
								locale));
						healthStatusDTO.setErrorResolution(getLocalizedMessage("DATA_PROCESSING_ERRORS_RESOLUTION",
								locale));
					} else if (errorPercent>= healthStatusDTO.getPersistDataKeyErrorThreshold() && errorPercent < 100) {
						healthStatusDTO.setErrorCode(getLocalizedMessage("DATA_PROCESSING_ERRORS",locale));
						healthStatusDTO.setHealthState("ERROR");
						healthStatusDTO.setErrorDescription(getLocalizedMessage("DATA_PROCESSING_ERRORS_DESCRIPTION",
								locale));
						healthStatusDTO.setErrorResolution(getLocalizedMessage("DATA_PROCESSING_ERRORS_RESOLUTION",
								locale));
					} else {
						healthStatusDTO.setErrorCode(getLocalizedMessage("DATA_PROCESSING_ERRORS",locale));
						healthStatusDTO.setHealthState("ERROR");
						healthStatusDTO.setErrorDescription(getLocalizedMessage("CONNECTION_ERROR_UNEXPECTED_ERROR_DESCPRPTION",
								locale));
						healthStatusDTO.setErrorResolution(getLocalizedMessage("CONNECTION_ERROR_RESOLUTION",
								locale));
					}
				}
			}
			
			// The codes set above are already localized and pass through getLocalizedMessage
			// again, which returns them unchanged unless the text is itself a message key. The
			// last update time is converted with the user preferences read once before the loop.
			resultSet.put(dataSourceName,new DataSourceHealthStatusDTO(dataSourceName, healthStatusDTO.getHealthState(), getLocalizedMessage(healthStatusDTO.getErrorCode(),locale), 
					getLocalizedMessage(healthStatusDTO.getErrorDescription(),locale), getLocalizedMessage(healthStatusDTO.getErrorResolution(),locale), 
					persistKeyMap, healthStatusDTO.getPersistDataKeyErrorThreshold(), 
					dateTimeConverter.convertDateAndTimeFromLocalDateTimeString(healthStatusDTO.getLastUpdateTime(), userPreferences),
					dateTimeConverter.convertDateAndTimeFromLocalDateTimeString(healthStatusDTO.getLastUpdateTime(), userPreferences),
					healthStatusDTO.getHealthStatusCount()));	
		}
		return resultSet;
	}
	
	private String getLocalizedMessage(String key,String locale) {
		// Falls back to the key itself when the locale has no text, or only empty text, for it, so
		// unknown keys and plain values such as "-" come back as given. The locale's map must
		// already be loaded, or get(locale) returns null.
		return ObjectUtils.isEmpty(localizedMessagesMap.get(locale).get(key))?key:localizedMessagesMap.get(locale).get(key);
	}

	@Override
	public Map<String, DataSourceHealthStatusDTO> getMediaServerHealthStatus(String locale, String dsNames)
			throws MediaServerConfigurationException {
		Map<String,DataSourceHealthStatusDTO> healthStatusResponse=new HashMap<>(); 
		if(ALL.equalsIgnoreCase(dsNames)) {			
			healthStatusResponse=getLocalizedHealthStatusMS(cacheManager.getMediaServerHealthStatusCache(),locale,dsNames);			
		}else {
			// Loaded up front here because the per-name branch calls getDataSourceHealthDto
			// directly instead of going through getLocalizedHealthStatusMS, which does its own
			// loading.
			if(!localizedMessagesMap.containsKey(locale)) {
				localizedMessagesMap.put(locale, localizationUtil.
						getLocalisedMessagesForSubcategory(locale,DEFAULT_CATEGORY,DEFAULT_HEALTH_STATUS_SUBCATEGORY));
			}
			String[] dataSourcesName=dsNames.split(",");
			for(String dsName:dataSourcesName) {
				// Names are not stripped on this path, unlike the data source query, so spaces
				// after commas become part of the name that is looked up.
				MediaServerDTO msDTO = mediaServerConfigurationService.getMediaServer(dsName, false);
				if(msDTO == null) {
					throw new DDMediaServerConfigurationNotFoundException("No MediaServer Found found with name: " + dsName + ".");
				}else {
					
					// The health cache is keyed by the media server's IP address, not its name.
					// The response is keyed by the configured name, while the DTO carries the name
					// as it was requested.
					healthStatusResponse.put(msDTO.getName(), this.getDataSourceHealthDto(cacheManager.getMediaServerHealthStatusCache().get(msDTO.getIpAddress()),locale,dsName));
				}
			}
		}
		return healthStatusResponse;
	}
	
	private Map<String, DataSourceHealthStatusDTO> getLocalizedHealthStatusMS(Map<String, MediaServerConnectionDTO> mediaConnectionMap,
			String locale, String dsNames) {
		
		if(!localizedMessagesMap.containsKey(locale)) {			
			localizedMessagesMap.put(locale, localizationUtil.
					getLocalisedMessagesForSubcategory(locale,DEFAULT_CATEGORY,DEFAULT_HEALTH_STATUS_SUBCATEGORY));
		}
		Map<String, DataSourceHealthStatusDTO> msHealthResultSet = new HashMap<>();
		// Keys the result by each connection's name, so two addresses that report the same name
		// leave only the one visited last.
		mediaConnectionMap.forEach((msIpAddress,healthList ) -> msHealthResultSet.put(healthList.getName(), getDataSourceHealthDto(healthList,locale,healthList.getName())));
		
		return msHealthResultSet;
	}
	
	private DataSourceHealthStatusDTO getDataSourceHealthDto(MediaServerConnectionDTO mediaConnectionDto,
			String locale, String msname) {
		DataSourceHealthStatusDTO msHealthStatusDTO = new DataSourceHealthStatusDTO();

		msHealthStatusDTO.setDataSourceName(msname);
		// The connection state is copied as it is, without localization, and the error code is
		// taken from the connection's error message.
		msHealthStatusDTO.setHealthState(mediaConnectionDto.getConnectionState());
		msHealthStatusDTO.setErrorDescription(getLocalizedMessage(mediaConnectionDto.getErrorDescription(), locale));
		msHealthStatusDTO.setErrorCode(getLocalizedMessage(mediaConnectionDto.getErrorMessage(), locale));
		msHealthStatusDTO.setErrorResolution(getLocalizedMessage(mediaConnectionDto.getErrorResolution(), locale));

		return msHealthStatusDTO;
	}
}
