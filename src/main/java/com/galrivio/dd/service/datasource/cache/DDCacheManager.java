package com.galrivio.dd.service.datasource.cache;

import com.galrivio.ap.components.connection.utils.IPoller;
import com.galrivio.ap.components.ruleEngine.cache.IRuleCache;
import com.galrivio.dd.certificate.service.CertificateManagementService;
import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.controller.exception.MediaServerConfigurationException;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.dto.datasource.DataSourceHealthStatusDTO;
import com.galrivio.dd.dto.mediaserver.MediaServerConnectionDTO;
import com.galrivio.dd.mqtt.listener.IListener;
import com.galrivio.dd.service.datasource.DDDataSourceService;
import com.galrivio.dd.service.mediaserver.DDMediaServerConfigurationService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 
 * this is a cache manager class used for maintaing all poller and listeners.
 */

@Component
@Lazy(true)
public class DDCacheManager {

	/**
	 * caches for data sources and datasource listeners.
	 */
	private Map<String, DataSourceDTO> dataSourceCache;
	
	private Map<String, IPoller> dataPollerCache;
	
	private Map<String, IListener> dataListenerCache;
	
	private Map<String, String> dataCache;

	/**
	 * cache for data source health status.
	 */
	public Map<String, DataSourceHealthStatusDTO> dataSourceHealthStatusCache;
	
	/**
	 * cache for media servers.
	 */
	public Map<String, IPoller> mediaServerCache;
	
	/**
	 * cache for media servers health status.
	 */
	public Map<String, MediaServerConnectionDTO> mediaServerHealthStatusCache;

	@Autowired
	CertificateManagementService certificateManagementService;
	
	/**
	 * a instance of the rule engine, which manage the rule engine API calls.
	 */
	@Autowired
	private IRuleCache ruleCache;
	
	/**
	 * lock used to synchronize the cache reload.
	 */
	private static final Object lock = new Object();

	/**
	 * configured temporary cache capacity.
	 */
	@Value("${mqtt.tempCacheSize:100}")
	private Integer cacheCapacity;
	
	/**
	 * intialize the caches.
	 */
	@PostConstruct
	public final void init() {

		// ConcurrentHashMap lets pollers, listeners and the reload use these maps without external
		// locking. It rejects null keys and values with a NullPointerException.
		dataSourceCache = new ConcurrentHashMap<>();
		dataPollerCache = new ConcurrentHashMap<String, IPoller>();
		dataListenerCache = new ConcurrentHashMap<String, IListener>();
		dataCache = new ConcurrentHashMap<String, String>();
		dataSourceHealthStatusCache = new ConcurrentHashMap<String, DataSourceHealthStatusDTO>();
		this.mediaServerCache = new ConcurrentHashMap<String, IPoller>();
		this.mediaServerHealthStatusCache = new ConcurrentHashMap<String, MediaServerConnectionDTO>();
	
	}

	/**
	 * clear and reload the caches from the database.
	 * @param dataSourceService - data source service 
	 * @param mediaServerConfigurationService - media server service
	 * @throws DDDataSourceException when reloading the data sources fails
	 * @throws MediaServerConfigurationException when reloading the media servers fails
	 */
	public void clearAndReloadCache(DDDataSourceService dataSourceService,
			DDMediaServerConfigurationService mediaServerConfigurationService) throws DDDataSourceException,
			MediaServerConfigurationException {
		// The lock is static, so only one reload runs at a time across every instance of this
		// class. The getters do not take it, so readers can see the maps empty or half rebuilt
		// while a reload is in progress.
		synchronized (lock) {
			
			// Event rules are refreshed before anything is cleared. If this call throws, every
			// cache keeps its current content.
			this.ruleCache.refreshEventRules();
			
			// clear() keeps the same map instances, so references that callers got from the
			// getters stay valid and see the rebuilt entries.
			dataSourceCache.clear();
			dataPollerCache.values().forEach(IPoller::stopPolling);
			dataPollerCache.clear();
			dataListenerCache.values().forEach(IListener::stopListening);
			dataListenerCache.clear();
			dataCache.clear();
			dataSourceHealthStatusCache.clear();
			mediaServerCache.values().forEach(IPoller::stopPolling);
			mediaServerCache.clear();
			mediaServerHealthStatusCache.clear();
			// Certificates are re-initialised after the clearing and before either rebuild, so
			// both builds below run after it.
			certificateManagementService.init();

			// repopulate the data source cache.
			dataSourceService.buildDataSourceCachefromDB();
			// Media servers are rebuilt only after the data sources. If the data source build
			// throws, this line is skipped and the media server cache stays empty until the next
			// successful reload.
			mediaServerConfigurationService.buildCachefromDB();
		}
	}

	/**
	 * 
	 * @return data source cache.
	 */
	public Map<String, DataSourceDTO> getDataSourceCache() {
		return dataSourceCache;
	}

	/**
	 * sets the data source cache.
	 * @param dataSourceCache - to set
	 */
	public void setDataSourceCache(Map<String, DataSourceDTO> dataSourceCache) {
		// This replaces the instance that clearAndReloadCache clears and refills. Passing null
		// makes the next reload throw a NullPointerException.
		this.dataSourceCache = dataSourceCache;
	}

	/**
	 * 
	 * @return data pollercache.
	 */
	public Map<String, IPoller> getDataPollerCache() {
		return dataPollerCache;
	}

	/**
	 * sets the data poller cache.
	 * @param dataPollerCache - to set
	 */
	public void setDataPollerCache(Map<String, IPoller> dataPollerCache) {
		this.dataPollerCache = dataPollerCache;
	}

	/**
	 * 
	 * @return data cache
	 */
	public Map<String, String> getDataCache() {
		return dataCache;
	}

	/**
	 * sets the data cache.
	 * @param dataCache - to set
	 */
	public void setDataCache(Map<String, String> dataCache) {
		this.dataCache = dataCache;
	}

	/**
	 * 
	 * @return data source listener cache
	 */
	public Map<String, IListener> getDataListenerCache() {
		return dataListenerCache;
	}

	/**
	 * sets the datasource listener cache.
	 * @param dataListenerCache - to set
	 */
	public void setDataListenerCache(Map<String, IListener> dataListenerCache) {
		this.dataListenerCache = dataListenerCache;
	}

	/**
	 * 
	 * @return data source health status cache.
	 */
	public Map<String, DataSourceHealthStatusDTO> getDataSourceHealthStatusCache() {
		return dataSourceHealthStatusCache;
	}

	/**
	 * sets the data source health status cache.
	 * @param dataSourceHealthStatusCache - to set
	 */
	public void setDataSourceHealthStatusCache(Map<String, DataSourceHealthStatusDTO> dataSourceHealthStatusCache) {
		this.dataSourceHealthStatusCache = dataSourceHealthStatusCache;
	}

	/**
	 * 
	 * @return media server cache
	 */
	public Map<String, IPoller> getMediaServerCache() {
		return mediaServerCache;
	}

	/**
	 * sets the media server cache.
	 * @param mediaServerCache - to set
	 */
	public void setMediaServerCache(Map<String, IPoller> mediaServerCache) {
		this.mediaServerCache = mediaServerCache;
	}

	/**
	 * 
	 * @return media server health status cache.
	 */
	public Map<String, MediaServerConnectionDTO> getMediaServerHealthStatusCache() {
		return mediaServerHealthStatusCache;
	}

	/**
	 * sets the media server health status cache.
	 * @param mediaServerHealthStatusCache - to set.
	 */
	public void setMediaServerHealthStatusCache(Map<String, MediaServerConnectionDTO> mediaServerHealthStatusCache) {
		this.mediaServerHealthStatusCache = mediaServerHealthStatusCache;
	}

	/**
	 * print all the caches.
	 */
	@Override
	public String toString() {
		// Every entry of every cache is printed, so the output grows with the number of data
		// sources and media servers.
		return "DDCacheManager [dataSourceCache=" + dataSourceCache + ", dataPollerCache=" + dataPollerCache
				+ ", dataListenerCache=" + dataListenerCache + ", dataCache=" + dataCache
				+ ", dataSourceHealthStatusCache=" + dataSourceHealthStatusCache + ", mediaServerCache="
				+ mediaServerCache + ", mediaServerHealthStatusCache=" + mediaServerHealthStatusCache
				+ ", cacheCapacity=" + cacheCapacity + "]";
	}


	/**
	 * log event necessary object.
	 */
	public static final Logger LOG = LoggerFactory.getLogger(DDCacheManager.class);
}
