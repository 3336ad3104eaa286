/*
 * Keeps a name-keyed, insertion-ordered cache of media server configurations in step with the
 * repository. Create, update and delete change both together and ask the data collection manager
 * to start, update or stop one collector per server. init fills the cache from the database at
 * startup; reads return clones with dates reformatted to the user's preferences and the username
 * decrypted, while the cached DTOs keep ISO dates and an encrypted username. Connectivity, client,
 * media and package calls build a host URL from a cached server's SSL flag, address and port, and
 * take connection state and the authorization cookie from the cache manager's health status map,
 * which is keyed by IP address. When posting is enabled in a properties file and licensing devices
 * are given, the requested device limits are checked against the platform license and against
 * other servers' trusted licenses, and a new trusted license is posted before the configuration is
 * saved.
 */
package com.galrivio.dd.service.mediaserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.ap.components.loginmodule.settings.security.IApLoginCustomUserDetailsService;
import com.galrivio.ap.components.mediaserver.dto.ObjectMediaDTO;
import com.galrivio.ap.components.mediaserver.dto.v3.ClientDTO;
import com.galrivio.ap.components.mediaserver.dto.v3.MediaServerClientsDTO;
import com.galrivio.ap.components.mediaserver.exception.MediaApiException;
import com.galrivio.ap.components.mediaserver.exception.MediaServerAuthorizationException;
import com.galrivio.ap.components.mediaserver.exception.MediaServerGetClientsException;
import com.galrivio.ap.components.mediaserver.exception.MediaServerNotFoundException;
import com.galrivio.ap.components.mediaserver.services.IMediaServerAuthentication;
import com.galrivio.ap.components.mediaserver.services.IMediaServerCookieService;
import com.galrivio.ap.components.mediaserver.services.IMediaServerLicenseService;
import com.galrivio.ap.components.mediaserver.services.IMediaServerRetrievalService;
import com.galrivio.ap.components.mediaserver.services.v3.IMediaServerClientsService;
import com.galrivio.ap.components.mediaserver.util.MediaUtil;
import com.galrivio.ap.fileutils.APFileUtils;
import com.galrivio.ap.services.decryption.service.IDecryptionService;
import com.galrivio.ap.services.encryption.service.IEncryptionService;
import com.galrivio.dd.controller.exception.DDMediaNotFoundException;
import com.galrivio.dd.controller.exception.MediaServerConfigurationException;
import com.galrivio.dd.controller.exception.MediaServerConfigurationValidationException;
import com.galrivio.dd.controller.exception.MediaServerRetrivalException;
import com.galrivio.dd.controller.exception.MediaServerTrustedLicenseException;
import com.galrivio.dd.dao.entity.mediaserver.MediaServerConfigurationEntity;
import com.galrivio.dd.dao.repository.MediaServerConfigurationRepository;
import com.galrivio.dd.dto.mediaserver.MediaServerConnectionDTO;
import com.galrivio.dd.dto.mediaserver.MediaServerDTO;
import com.galrivio.dd.dto.mediaserver.MediaServerFeatures;
import com.galrivio.dd.dto.mediaserver.MediaServerInfoDTO;
import com.galrivio.dd.service.ILicensePermissionService;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;
import com.galrivio.dd.service.datasource.multiplexer.IDataCollectionManager;
import com.galrivio.dd.util.DDDateTimeConverterUtil;
import com.galrivio.dd.util.DDLocalizationUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.transaction.Transactional;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Spring singleton; DependsOn makes the bean named initLoginData get created before this one, so
 * it exists by the time init builds the cache and starts collectors.
 */
@Service
@DependsOn("initLoginData")
public class DDMediaServerConfigurationService implements IDDMediaServerConfigurationService {

	/**
	 * Maps each device-limit key to itself and is filled in init; the licensing code looks keys up
	 * through it, so each lookup yields the same text as the literal key used elsewhere.
	 */
	Map<String, String> mediaServerDevicesMap = new LinkedHashMap<String, String>();

	/**
	 * Source of truth for configurations; the cache is rebuilt from it at startup and written
	 * through on create, update and delete.
	 */
	@Autowired
	private MediaServerConfigurationRepository mediaServerConfigurationRepository;

	/**
	 * Used both to list a server's clients and to discover servers at an address.
	 */
	@Autowired
	private IMediaServerClientsService mediaServerClientsService;

	/**
	 * In-memory cache which holds all the DD Media server configurations
	 */
	Map<String, MediaServerDTO> mediaServerCache = new LinkedHashMap<String, MediaServerDTO>();

	/**
	 * LOG
	 */
	public static final Logger LOG = LoggerFactory.getLogger(DDMediaServerConfigurationService.class);
	/**
	 * decryption service for decrypting the user name and password
	 */
	@Autowired
	private IDecryptionService decryptionService;

	/**
	 * fetch the login username
	 */
	@Autowired
	private IApLoginCustomUserDetailsService apLoginCustomUserDetailsService;

	/**
	 * Deletes a server's local license and reads or posts trusted licenses, with or without
	 * credentials.
	 */
	@Autowired
	private IMediaServerLicenseService mediaServerLicenseService;

	/**
	 * Fetches single media items and media packages from a server.
	 */
	@Autowired
	private IMediaServerRetrievalService mediaServerRetrievalService;

	/**
	 * Performs the login that yields the Set-Cookie header, and checks whether a stored cookie is
	 * still accepted.
	 */
	@Autowired
	private IMediaServerAuthentication mediaServerAuthenticationService;

	/**
	 * localised message from the external file
	 */
	@Autowired
	DDLocalizationUtils localizationUtil;

	/**
	 * date time conversion
	 */
	@Autowired
	DDDateTimeConverterUtil dateTimeConverter;

	/**
	 * Cookie service to set cookie for media server
	 */
	@Autowired
	private IMediaServerCookieService mediaServerCookieService;

	/**
	 * Holds the health status map keyed by IP address; each entry carries a connection state and
	 * an auth cookie, and whether a server has an entry decides polling, duplicate-IP checks and
	 * client lookups.
	 */
	@Autowired(required = true)
	private DDCacheManager cacheManager;

	/**
	 * Owns the per-server collectors; a collector is created by DTO and stopped by name plus IP
	 * address, so both must match what it was created with.
	 */
	@Autowired
	private IDataCollectionManager dataCollectionManager;

	/**
	 * Supplies the license instance JSON (caps, licensee fields, product names) and generates the
	 * XML license that is posted to servers.
	 */
	@Autowired(required = true)
	private ILicensePermissionService license;

	/**
	 * Gives the default API credentials used when none are entered, and must define the
	 * post-license key for the properties-file value to be read or written.
	 */
	@Autowired
	Environment env;

	/**
	 * Encrypts usernames and license bodies with the platform PEM key; decryptionService reverses
	 * it.
	 */
	@Autowired
	private IEncryptionService encryptionService;

	/**
	 * Reassigned by both property methods on each call; when a read fails the previous object
	 * stays in place.
	 */
	private PropertiesConfiguration propertiesConfiguration;

	/**
	 * Text placed in front of the encrypted license before it is posted.
	 */
	private static final String LICENSE_BODY_PREPEND = "charset=utf-8;base64,";

	/**
	 * initializes media server cache with DB values during startUp
	 */
	@PostConstruct
	private void init() {
		// Seven device types are supported; every licensing routine below handles exactly these
		// keys.
		mediaServerDevicesMap.put("MAX_IPCAM_USERS", "MAX_IPCAM_USERS");
		mediaServerDevicesMap.put("MAX_ICR_USERS", "MAX_ICR_USERS");
		mediaServerDevicesMap.put("MAX_LECTOR_USERS", "MAX_LECTOR_USERS");
		mediaServerDevicesMap.put("MAX_OTHER_FTP_USER", "MAX_OTHER_FTP_USER");
		mediaServerDevicesMap.put("MAX_EVENT_CAM_USERS", "MAX_EVENT_CAM_USERS");
		mediaServerDevicesMap.put("MAX_INSPECTORP_USERS", "MAX_INSPECTORP_USERS");
		mediaServerDevicesMap.put("MAX_THIRD_PARTY_USERS", "MAX_THIRD_PARTY_USERS");
		// A failing rebuild is logged and swallowed so the bean still starts; the cache stays
		// empty because the exception comes before the cache is cleared and filled, and no polling
		// starts.
		try {
			buildCachefromDB();
		} catch (MediaServerConfigurationException e) {
			LOG.error("Error initializing media server cache threw Exception {}", e);
		}
	}

	/**
	 * Creates a medai server configuration
	 * 
	 * @param mediaServerDTO
	 * @param locale
	 * @return
	 * @throws MediaServerConfigurationException
	 * @throws MediaServerTrustedLicenseException
	 */
	@Transactional
	@Override
	public List<MediaServerDTO> createMediaServerConfiguration(MediaServerDTO mediaServerDTO, String locale)
			throws MediaServerConfigurationException, MediaServerTrustedLicenseException {
		// Only when both username and password are entered is the username encrypted; the password
		// is stored as entered. If either is blank, both become the environment defaults, so a
		// username entered with a blank password is replaced.
		if (!StringUtils.isBlank(mediaServerDTO.getHttpUserName())
				&& !StringUtils.isBlank(mediaServerDTO.getHttpPassword())) {
			mediaServerDTO.setHttpUserName(encryptUsernamePassword(mediaServerDTO.getHttpUserName()));
		} else {
			mediaServerDTO.setHttpUserName(env.getProperty("mediaserver.api.username"));
			mediaServerDTO.setHttpPassword(env.getProperty("mediaserver.api.password"));
		}
		// Validation throws instead of returning false, so this block runs whenever no exception
		// occurs; validation may also post a trusted license and rewrite the DTO's licensing
		// devices, which the entity below then stores.
		if (validMediaServerPostDTO(mediaServerDTO, locale)) {
			// One timestamp feeds both dates of the entity and, as an ISO string from toString,
			// both dates of the DTO, so the two agree exactly.
			final LocalDateTime currentTime = LocalDateTime.now();
			mediaServerDTO.setCreatedUser(apLoginCustomUserDetailsService.getLoggedInUserName());
			mediaServerDTO.setUpdatedUser(apLoginCustomUserDetailsService.getLoggedInUserName());
			mediaServerDTO.setCreatedDate(currentTime.toString());
			mediaServerDTO.setLastUpdatedDate(currentTime.toString());
			// The login DTO must be present because its authenticated flag goes into the entity;
			// the username passed here is already encrypted.
			MediaServerConfigurationEntity mediaServerConfigurationEntity = new MediaServerConfigurationEntity(
					mediaServerDTO.getName(), mediaServerDTO.getHttpPort(), mediaServerDTO.getIpAddress(),
					mediaServerDTO.getHttpUserName(), mediaServerDTO.getHttpPassword(), mediaServerDTO.isSslEnabled(),
					currentTime, currentTime, mediaServerDTO.getCreatedUser(), mediaServerDTO.getUpdatedUser(),
					mediaServerDTO.isStrictSsl(), mediaServerDTO.getLicensingDevices(),
					mediaServerDTO.getMediaServerLoginDTO().isHttpAuthenticated());
			// saveToDB entity
			saveToDB(mediaServerConfigurationEntity, mediaServerDTO);
			// The cache takes the very DTO that was saved, after the save returns, and the
			// collector is started from that same object.
			mediaServerCache.put(mediaServerDTO.getName(), mediaServerDTO);
			// start the data collector for the media server
			dataCollectionManager.createDataCollector(mediaServerDTO);
		}
		// The whole cache is returned as formatted clones, not just the new server.
		return convertDateFormatForFrontend(mediaServerCache.values());
	}

	/**
	 * Validate to check the media server details
	 * 
	 * @param mediaServerDTO
	 * @param locale
	 * @return
	 * @throws MediaServerConfigurationValidationException
	 * @throws MediaServerConfigurationException
	 * @throws MediaServerTrustedLicenseException
	 */
	public boolean validMediaServerPostDTO(MediaServerDTO mediaServerDTO, String locale)
			throws MediaServerConfigurationValidationException, MediaServerConfigurationException,
			MediaServerTrustedLicenseException {
		// Name must be non-blank, match the allowed pattern and not already be a cache key; the
		// key check is case-sensitive, so names differing only in case both pass.
		isValidName(mediaServerDTO.getName(), locale, false);
		MediaUtil.validateIP(mediaServerDTO.getIpAddress());
		// Rejects an IP already used by a cached server that also has a health status entry.
		this.validateIpAddressExits(mediaServerDTO.getIpAddress(), locale);
		// Port is converted to text because MediaUtil validates string input.
		MediaUtil.validatePort(String.valueOf(mediaServerDTO.getHttpPort()));

		// To update mediaserver trusted license in media server
		if (StringUtils.isNotBlank(mediaServerDTO.getLicensingDevices())) {
			updateTrustedLicensedDevices(mediaServerDTO, false, locale);
		}
		// Reached only when every check above passed without throwing.
		return true;
	}

	/**
	 * Validate the DTO which getting updated
	 * 
	 * @param mediaServerDTO
	 * @param locale
	 * @return
	 * @throws MediaServerConfigurationValidationException
	 * @throws MediaServerConfigurationException
	 */
	private boolean validateUpdateDTO(MediaServerDTO mediaServerDTO, String locale)
			throws MediaServerConfigurationValidationException, MediaServerConfigurationException {
		// Null DTO is rejected with a localized message before any field access.
		if (mediaServerDTO == null) {
			throw new MediaServerConfigurationValidationException(
					localizationUtil.getLocalizedMessage("mediaServerDoesNotExist", locale));
		}
		// true skips the duplicate-name check, so keeping the current name is allowed.
		isValidName(mediaServerDTO.getName(), locale, true);
		MediaUtil.validateIP(mediaServerDTO.getIpAddress());
		MediaUtil.validatePort(String.valueOf(mediaServerDTO.getHttpPort()));
		return true;

	}

	/**
	 * Validate the name of the media server which getting deleted
	 * 
	 * @param name
	 * @throws MediaServerConfigurationValidationException
	 */
	private void validateDeleteDTO(String name) throws MediaServerConfigurationValidationException {

		// Throws the raw message key, not a localized text.
		if (StringUtils.isBlank(name)) {
			throw new MediaServerConfigurationValidationException("blankName");
		}
	}

	/**
	 * return true if the media server name exists in the MediaServerCache
	 * 
	 * @param name
	 * @return
	 * @throws MediaServerConfigurationException
	 */
	@Override
	public boolean mediaServerRecordExists(String name) throws MediaServerConfigurationException {
		// Exact, case-sensitive key lookup.
		return mediaServerCache.containsKey(name);
	}

	/**
	 * 
	 * returns list of all media server configuration available in the MediaServerCache
	 * 
	 * @return List<MediaServerDTO>
	 */
	@Override
	public List<MediaServerDTO> readMediaServerConfigurations() throws MediaServerConfigurationException {
		// A plain list call also starts collectors for cached servers that have no health entry
		// yet.
		startMediaServerPolling();
		return convertDateFormatForFrontend(mediaServerCache.values());
	}

	/**
	 * this method updates the Media server configurations
	 * 
	 * @param mediaServerDTO
	 * @param mediaServerName
	 * @param locale
	 * @return List<MediaServerDTO>
	 * @throws MediaServerConfigurationException
	 * @throws MediaServerTrustedLicenseException
	 */

	@Override
	@Transactional
	public List<MediaServerDTO> updateMediaServerConfiguration(MediaServerDTO mediaServerDTO, String mediaServerName,
			String locale) throws MediaServerConfigurationException, MediaServerTrustedLicenseException {

		// Rename and IP-change flags, with the previous values, decide further down whether the
		// collector is updated in place or stopped and recreated.
		MediaServerConfigurationEntity mediaServerEntity;
		boolean mediaServerNameUpdated = false;
		boolean ipAddressUpdated = false;
		String previousMediaServerName = null;
		String previousIpAddress = null;
		// When the path name is not cached, nothing changes and the current list is returned,
		// though validation still runs first and can throw.
		if (validateUpdateDTO(mediaServerDTO, locale) && mediaServerCache.containsKey(mediaServerName)) {
			// rs.get() throws NoSuchElementException when the name is cached but has no database
			// row.
			Optional<MediaServerConfigurationEntity> rs = mediaServerConfigurationRepository.findByName(mediaServerName);
			// The entity is loaded before anything changes, so the licensing comparison next
			// compares the request with the stored values.
			mediaServerEntity = rs.get();
			// To check licensing devices for mediaserver is changed or not
			boolean updateLicense = validateLicensingDevicesForMs(mediaServerDTO, mediaServerEntity);
			// kept the default user name and password
			if (StringUtils.isBlank(mediaServerDTO.getHttpUserName())) {
				// A blank username becomes the plain environment default and an entered one is
				// encrypted; unlike create, username and password fall back to their defaults
				// separately.
				mediaServerDTO.setHttpUserName(env.getProperty("mediaserver.api.username"));
			} else {
				mediaServerDTO.setHttpUserName(encryptUsernamePassword(mediaServerDTO.getHttpUserName()));
			}
			// kept the default user name and password
			if (StringUtils.isBlank(mediaServerDTO.getHttpPassword())) {
				// The password is kept as entered; only a blank one is replaced.
				mediaServerDTO.setHttpPassword(env.getProperty("mediaserver.api.password"));
			}
			// To update mediaserver trusted license
			if (updateLicense) {
				// Runs before the entity is touched, so a license exception aborts the update with
				// nothing saved; on success it may rewrite the DTO's licensing devices, which are
				// copied into the entity below.
				updateTrustedLicensedDevices(mediaServerDTO, updateLicense, locale);
			}
			// Rename detection ignores case, so a case-only change is not a rename and the entity
			// keeps its stored name, as do the cache entry and the poller below.
			if (StringUtils.isNotBlank(mediaServerEntity.getName())
					&& !mediaServerDTO.getName().equalsIgnoreCase(mediaServerEntity.getName())) {
				// The entity takes the new name; the old cache key is removed after the save.
				mediaServerEntity.setName(mediaServerDTO.getName());
				mediaServerNameUpdated = true;
			} else {
				// The DTO takes the path name, so the cache key stays as it was; this also happens
				// when the stored entity name is blank.
				mediaServerDTO.setName(mediaServerName);
			}
			// The IP change is only flagged here; the duplicate check and the assignment come
			// later, so the old address can be captured first.
			if (StringUtils.isNotBlank(mediaServerEntity.getIpAddress())
					&& !mediaServerDTO.getIpAddress().equalsIgnoreCase(mediaServerEntity.getIpAddress())) {
				ipAddressUpdated = true;
			}
			// A zero or negative new port, or a null stored port, keeps the stored port.
			if (mediaServerEntity.getHttpPort() != null && mediaServerDTO.getHttpPort() > 0
					&& mediaServerDTO.getHttpPort() != mediaServerEntity.getHttpPort()) {
				mediaServerEntity.setHttpPort(mediaServerDTO.getHttpPort());
			}

			// try to decrypt the username from DB. accepts plain username
			String dbHttpUserName = null;
			// Stored usernames may be encrypted or plain: a blank decryption result or an
			// IllegalArgumentException falls back to the raw stored text.
			try {
				dbHttpUserName = decryptUsernamePassword(mediaServerEntity.getHttpUserName());
				if (StringUtils.isBlank(dbHttpUserName)) {
					dbHttpUserName = mediaServerEntity.getHttpUserName();
				}
			} catch (IllegalArgumentException e) {
				LOG.error("Unable to decrypt username {}", e);
				dbHttpUserName = mediaServerEntity.getHttpUserName();
			}
			// The new username is decrypted and compared to the stored one ignoring case, and the
			// encrypted form is written only on a difference; this decryption is outside the try,
			// so its exceptions propagate.
			if (StringUtils.isNotBlank(mediaServerEntity.getHttpUserName())
					&& !decryptUsernamePassword(mediaServerDTO.getHttpUserName()).equalsIgnoreCase(dbHttpUserName)) {

				mediaServerEntity.setHttpUserName(mediaServerDTO.getHttpUserName());
			}
			// The password is compared ignoring case and copied as given; nothing here encrypts
			// it.
			if (StringUtils.isNotBlank(mediaServerEntity.getHttpPassword())
					&& !mediaServerEntity.getHttpPassword().equalsIgnoreCase(mediaServerDTO.getHttpPassword())) {

				mediaServerEntity.setHttpPassword(mediaServerDTO.getHttpPassword());
			}
			// previousIpAddress is read before the entity takes the new IP, so the old collector
			// can be stopped by its old address; the duplicate check runs only for a changed IP.
			if (ipAddressUpdated) {
				previousIpAddress = mediaServerEntity.getIpAddress();
				this.validateIpAddressExits(mediaServerDTO.getIpAddress(), locale);
				mediaServerEntity.setIpAddress(mediaServerDTO.getIpAddress());
			}
			// Audit fields, SSL flags and licensing devices are always copied from the request,
			// changed or not.
			mediaServerEntity.setUpdatedDate(LocalDateTime.now());
			mediaServerEntity.setUpdatedUser(apLoginCustomUserDetailsService.getLoggedInUserName());
			mediaServerEntity.setStrictSsl(mediaServerDTO.isStrictSsl());
			mediaServerEntity.setSslEnabled(mediaServerDTO.isSslEnabled());
			mediaServerEntity.setLicensingDevices(mediaServerDTO.getLicensingDevices());
			// update the entity in databse
			this.saveToDB(mediaServerEntity, mediaServerDTO);
			// After saving, the created and updated data flow back from the entity, so the cached
			// DTO holds the stored creation info and ISO date strings.
			mediaServerDTO.setUpdatedUser(mediaServerEntity.getUpdatedUser());
			mediaServerDTO.setLastUpdatedDate(mediaServerEntity.getUpdatedDate().toString());
			mediaServerDTO.setCreatedDate(mediaServerEntity.getCreatedDate().toString());
			mediaServerDTO.setCreatedUser(mediaServerEntity.getCreatedUser());
			// On rename, the old key is dropped before the new one is inserted, so the renamed
			// server moves to the end of the insertion order.
			if (mediaServerNameUpdated) {
				previousMediaServerName = mediaServerName;
				mediaServerCache.remove(mediaServerName);
			}
			if (!mediaServerNameUpdated && !ipAddressUpdated) {
				mediaServerCache.put(mediaServerDTO.getName(), mediaServerDTO);
				dataCollectionManager
						.updateDataCollector(mediaServerCache.get(mediaServerDTO.getName()));
			} else {
				dataCollectionManager.stopDataCollector(
						mediaServerNameUpdated ? previousMediaServerName : mediaServerDTO.getName(),
						ipAddressUpdated ? previousIpAddress : mediaServerDTO.getIpAddress());
				// When only the IP changed, previousMediaServerName is null, so this removal does
				// nothing and the put replaces the entry under the same name.
				mediaServerCache.remove(previousMediaServerName);
				mediaServerCache.put(mediaServerDTO.getName(), mediaServerDTO);
				dataCollectionManager.createDataCollector(mediaServerCache.get(mediaServerDTO.getName()));
			}
		}
		// Returns the full list, whether or not an update took place.
		return convertDateFormatForFrontend(mediaServerCache.values());
	}

	/**
	 * Persists Media Sever information from MediaServerConfigurationEntity to DB.
	 * 
	 * @param mediaServerEntity
	 * @return true if successful save of MediaServerConfigurationEntity
	 */

	public boolean saveToDB(MediaServerConfigurationEntity mediaServerEntity, MediaServerDTO mediaServerDTO) {
		// Returns true after the save; a failing save throws instead of returning false.
		mediaServerConfigurationRepository.save(mediaServerEntity);
		return true;
	}

	/**
	 * returns a media server with the given name
	 * 
	 * @param name
	 * @return MediaServerDTO
	 */

	@Override
	public MediaServerDTO getMediaServer(String name, boolean exportDashboard)
			throws MediaServerConfigurationException {
		// Case-sensitive lookup; with exportDashboard true, the returned clone also carries
		// decrypted credentials.
		if (mediaServerCache.containsKey(name)) {
			return convertDateFormatForFrontend(mediaServerCache.get(name), exportDashboard);
		} else {
			throw new MediaServerConfigurationException("No Configuration found with given name " + name);
		}
	}

	/**
	 * Converts date format for a mediaServerDTO as per the settings
	 * 
	 * @param mediaServerDTO
	 * @return MediaServerDTO
	 */
	private MediaServerDTO convertDateFormatForFrontend(MediaServerDTO mediaServerDTO, boolean exportDashboard) {
		// The preference is read once and applied to both dates.
		String preferenceSettings = dateTimeConverter.getUserPreferences();
		// Works on a clone so the cached DTO keeps its ISO dates and encrypted values.
		MediaServerDTO processedMediaServer = mediaServerDTO.clone();
		processedMediaServer.setCreatedDate(dateTimeConverter
				.convertDateAndTimeFromLocalDateTimeString(processedMediaServer.getCreatedDate(), preferenceSettings));
		processedMediaServer.setLastUpdatedDate(dateTimeConverter.convertDateAndTimeFromLocalDateTimeString(
				processedMediaServer.getLastUpdatedDate(), preferenceSettings));
		// Only for dashboard export are username and password decrypted, and unlike the list
		// conversion a decryption failure here is not caught.
		if (exportDashboard) {
			processedMediaServer.setHttpUserName(decryptUsernamePassword(processedMediaServer.getHttpUserName()));
			processedMediaServer.setHttpPassword(decryptUsernamePassword(processedMediaServer.getHttpPassword()));
		}
		return processedMediaServer;
	}

	/**
	 * deletes a media server with the specified name
	 * 
	 * @param name
	 * @return successful deleted
	 */
	@Override
	public List<MediaServerDTO> deleteMediaServerConfiguration(String name)
			throws MediaServerConfigurationException {

		// A blank name throws before the repository is touched.
		this.validateDeleteDTO(name);
		// check and delete if exits from the repository
		Optional<MediaServerConfigurationEntity> entity = mediaServerConfigurationRepository.findByName(name);
		// A name found in the database must also be cached, since the collector is stopped with
		// the cached name and IP; the row is deleted before the collector stops.
		if (entity.isPresent() && entity.get() != null) {
			mediaServerConfigurationRepository.delete(entity.get());
			dataCollectionManager.stopDataCollector(mediaServerCache.get(name).getName(),
					mediaServerCache.get(name).getIpAddress());
			// also delete from the cache
			mediaServerCache.remove(name);
		} else {
			// A cache-only entry without a database row is simply dropped, and no collector is
			// stopped for it.
			if (mediaServerCache.containsKey(name)) {
				mediaServerCache.remove(name);
			}
		}

		// The remaining servers are returned as formatted clones.
		return convertDateFormatForFrontend(mediaServerCache.values());
	}

	/**
	 * Rebuilds the media server cache from the media server configurations in the DB.
	 * 
	 * @return true when the cache was rebuilt
	 */
	public boolean buildCachefromDB() throws MediaServerConfigurationException {
		// Entries are built into a separate map, so an entity that fails aborts the rebuild
		// without touching the live cache.
		Map<String, MediaServerDTO> dataCache = new LinkedHashMap<String, MediaServerDTO>();
		LOG.info("(STEP 1/2) refreshing Media server configuration cache with DB Media server configuration ");
		MediaServerDTO mediaServer;
		// An empty repository skips the loop, and the cache is then cleared to empty.
		Iterable<MediaServerConfigurationEntity> entities = mediaServerConfigurationRepository.findAll();
		if (entities != null && entities.iterator().hasNext()) {
			for (final MediaServerConfigurationEntity entity : entities) {
				try {
					// Entities with a null or blank name are logged and skipped.
					if (entity.getName() != null && !entity.getName().isBlank()) {
						mediaServer = new MediaServerDTO();
						mediaServer.setName(entity.getName());
						mediaServer.setIpAddress(entity.getIpAddress());
						mediaServer.setHttpPort(entity.getHttpPort());
						try {
							// username can be decrypted, keep the encrypted username
							if (StringUtils.isNotBlank(decryptUsernamePassword(entity.getHttpUserName()))) {
								mediaServer.setHttpUserName(entity.getHttpUserName());
							} else {
								mediaServer.setHttpUserName(encryptUsernamePassword(entity.getHttpUserName()));
							}
						} catch (IllegalArgumentException exception) {
							// username is not encrypted - set as encrypted
							LOG.error("Error decrypting username for media server {} ", entity.getName());
							mediaServer.setHttpUserName(encryptUsernamePassword(entity.getHttpUserName()));
						}
						// The password is copied as stored, with no decryption or encryption.
						mediaServer.setHttpPassword(entity.getHttpPassword());
						mediaServer.setSslEnabled(entity.isSslEnabled());
						mediaServer.setStrictSsl(entity.isStrictSsl());
						// Stored dates become ISO strings; a null created or updated date throws,
						// and the catch below turns that into a configuration exception that
						// aborts the whole rebuild.
						mediaServer.setCreatedDate(entity.getCreatedDate().toString());
						mediaServer.setLastUpdatedDate(entity.getUpdatedDate().toString());
						mediaServer.setUpdatedUser(entity.getUpdatedUser());
						mediaServer.setCreatedUser(entity.getCreatedUser());
						mediaServer.setLicensingDevices(entity.getLicensingDevices());
						// Keys are names as stored; a later entity with the same name overwrites
						// the earlier value but keeps the earlier insertion position.
						if (mediaServer != null) {
							// put the media server configuration info in the dataCache
							dataCache.put(mediaServer.getName(), mediaServer);
							LOG.info(
									"refreshing Media server cache with DB ( {} ) configuration, Media server  configuration to cache with {}",
									new Object[] { entity.getName(), entity.getIpAddress(), entity.getHttpPort() });
						}
					} else {
						LOG.error(
								"refreshing Media server cache with DB Media server configuration, upading Media server with name {} was blank or null configuration to cache with {}",
								new Object[] { entity.getName(), entity.getIpAddress(), entity.getHttpPort() });
					}
				} catch (Exception e) {
					// Any failure on one entity aborts the rebuild; the message includes the
					// entity's toString and the cause's message.
					throw new MediaServerConfigurationException(
							"Error retrieving media servers configuration " + entity + " to Cache with exception :"
									+ e.getMessage());
				}
			}
		}
		// Clearing and refilling happen only after every entity has succeeded, though the map is
		// briefly empty between the clear and the putAll.
		mediaServerCache.clear();
		LOG.info(
				"(STEP 2/2) refreshing Media server configuration cache with DB Media server configuration, clearing cache. ");
		// put data from dataCache to actual cache
		mediaServerCache.putAll(dataCache);
		// A poller for every stored server from startup (and restore) on, so updates find one.
		startMediaServerPolling();
		// Returns true or throws; false is never returned.
		return true;

	}

	/**
	 * This method decrypts the encrypted string with the platform PEM key
	 * 
	 * @param encryptedString string to be decrypted
	 * @return the plain string
	 */
	private String decryptUsernamePassword(String encryptedString) {
		// Callers in this class catch IllegalArgumentException from this call to spot a value that
		// was never encrypted.
		return decryptionService.decryptTextUsingPlatformPEMKey(encryptedString);
	}

	/**
	 * This method will encrypt the plain string
	 * 
	 * @param plainString string to be encrypted
	 */
	private String encryptUsernamePassword(String plainString) {
		// Also encrypts license bodies, not only usernames.
		return encryptionService.encryptTextUsingPlatformPEMKey(plainString);
	}

	/**
	 * Retrieve clients from an media server
	 * 
	 * @param msDto
	 * @return
	 * @throws MediaServerGetClientsException
	 * @throws MediaServerNotFoundException
	 * @throws MediaApiException
	 */
	private MediaServerClientsDTO getMediaServerClients(MediaServerDTO msDto)
			throws MediaServerGetClientsException, MediaServerNotFoundException, MediaApiException {
		// The four client exceptions are logged and swallowed, so a failed call yields a
		// placeholder instead of an error.
		MediaServerClientsDTO mediaClientsDTO = null;
		try {
			mediaClientsDTO = mediaServerClientsService.getClients(msDto.getIpAddress(), msDto.getHttpUserName(),
					msDto.getHttpPassword(), msDto.getHttpPort(), msDto.isSslEnabled(), msDto.isStrictSsl(), 3);
		} catch (MediaServerNotFoundException | MediaServerGetClientsException | MediaApiException
				| MediaServerAuthorizationException e) {
			LOG.error("Exception retieving clients: " + e);
		}
		if (mediaClientsDTO != null) {
			// Only active clients are kept; a returned DTO must carry a non-null client list.
			mediaClientsDTO.setClients(mediaClientsDTO.getClients().stream().filter(k -> k.isActive())
					.collect(Collectors.toList()));
		} else {
			// The placeholder is marked not validated and has empty clients, device types and
			// protocols, so callers can iterate without null checks.
			mediaClientsDTO = new MediaServerClientsDTO();
			mediaClientsDTO.setValidated(false);
			mediaClientsDTO.setClients(new ArrayList<ClientDTO>());
			mediaClientsDTO.setDeviceTypes(new ArrayList<>());
			mediaClientsDTO.setProtocols(new ArrayList<>());
		}
		return mediaClientsDTO;
	}

	/**
	 * Discovers media servers for the given address and port
	 * 
	 * @param ipAddress
	 * @param port
	 * @return discovered media servers
	 */
	@Override
	public List<MediaServerDTO> discoverMediaServer(String ipAddress, String port) throws Exception {
		// A blank port is sent as 0; a non-numeric port throws NumberFormatException from
		// Integer.valueOf.
		List<MediaServerDTO> autoDiscoveredMediaServers = new ArrayList<MediaServerDTO>();
		MediaServerDTO mediaServerDTO = null;
		JSONObject discoverMsJson = mediaServerClientsService.discoverMediaServer(ipAddress,
				StringUtils.isNotBlank(port) ? Integer.valueOf(port) : 0);
		// The response must hold an ipAddress array and a numeric port, or a JSONException is
		// thrown.
		JSONArray ipJsonArray = discoverMsJson.getJSONArray("ipAddress");
		long httpPort = discoverMsJson.getLong("port");
		for (int i = 0; i < ipJsonArray.length(); i++) {
			mediaServerDTO = new MediaServerDTO();
			mediaServerDTO.setName(ipJsonArray.getString(i) + ":" + httpPort);
			mediaServerDTO.setIpAddress(ipJsonArray.getString(i));
			// Port 8084 clears SSL and 443 sets it; any other port keeps the DTO's default.
			if (httpPort == 8084) {
				mediaServerDTO.setSslEnabled(false);
			} else if (httpPort == 443) {
				mediaServerDTO.setSslEnabled(true);
			}
			mediaServerDTO.setHttpPort(httpPort);
			autoDiscoveredMediaServers.add(mediaServerDTO);
		}

		return autoDiscoveredMediaServers;
	}

	/**
	 * Retrieve all media server connection status/version
	 * 
	 * @param mediaServerNames
	 * @param locale
	 * @return list
	 * @throws MediaServerConfigurationValidationException
	 */
	@Override
	public List<MediaServerConnectionDTO> mediaServerConnectivity(List<String> mediaServerNames, String locale)
			throws MediaServerConfigurationValidationException {
		MediaServerDTO mediaServerDTO;
		List<MediaServerConnectionDTO> mediaServerConnectionList = new ArrayList<MediaServerConnectionDTO>();
		MediaServerConnectionDTO mediaServerConnectionDTO = null;
		// Polling starts only when the cache manager's media server cache is null or empty while
		// servers are configured.
		if (ObjectUtils.isEmpty(cacheManager.getMediaServerCache()) && mediaServerCache.size() > 0) {
			startMediaServerPolling();
		}
		for (String mediaServerName : mediaServerNames) {
			mediaServerConnectionDTO = new MediaServerConnectionDTO();
			// Unknown names throw, but a cached server with no health entry is left out, so the
			// result can be shorter than the input.
			mediaServerDTO = mediaServerCache.get(mediaServerName);
			if (mediaServerDTO != null) {
				mediaServerConnectionDTO = cacheManager.getMediaServerHealthStatusCache()
						.get(mediaServerDTO.getIpAddress());
				if (mediaServerConnectionDTO != null) {
					mediaServerConnectionList.add(mediaServerConnectionDTO);
				}
			} else {
				throw new MediaServerConfigurationValidationException(
						localizationUtil.getLocalizedMessage("mediaServerDoesNotExist", locale));
			}
		}

		return mediaServerConnectionList;
	}

	/**
	 * Authenticate a media server
	 * 
	 * @param msDto
	 * @return
	 * @throws MediaServerNotFoundException
	 * @throws MediaApiException
	 */
	private ResponseEntity<String> authenticateMediaServer(MediaServerDTO msDto)
			throws MediaServerNotFoundException, MediaApiException {
		ResponseEntity<String> response = null;
		String mediaServerHost = getMediaServerHost(msDto.isSslEnabled() ? "https://" : "http://",
				msDto.getIpAddress(), msDto.getHttpPort());
		response = mediaServerAuthenticationService.postMediaServerAuth(mediaServerHost, msDto.getHttpUserName(),
				msDto.getHttpPassword(), msDto.isStrictSsl(), 3);
		// Only a 2xx response stores the first Set-Cookie value for this host through the cookie
		// service; any other response is returned unchanged.
		if (response != null && response.getStatusCode().is2xxSuccessful()) {
			response.getHeaders().getFirst("Set-Cookie");
			mediaServerCookieService.setCookie(mediaServerHost, response.getHeaders().getFirst("Set-Cookie"));
		}
		return response;
	}

	/**
	 * Returns media server host
	 * 
	 * @param protocol
	 * @param ipAddress
	 * @param port
	 * @return
	 */
	private String getMediaServerHost(String protocol, String ipAddress, long port) {
		StringBuilder builder = new StringBuilder();
		builder.append(protocol).append(ipAddress).append(":").append(port).append("/");
		return builder.toString();
	}

	/**
	 * Authenticate a media server
	 * 
	 * @param mediaServerName
	 * @return mediaServerConnectionDTO
	 * @throws MediaServerConfigurationValidationException
	 */
	@Override
	public MediaServerConnectionDTO mediaServerAuthentication(String mediaServerName)
			throws MediaServerConfigurationValidationException {
		MediaServerDTO mediaServerDTO;
		MediaServerConnectionDTO mediaServerConnectionDTO = new MediaServerConnectionDTO();
		// Both checks throw raw message keys, not localized text.
		if (StringUtils.isBlank(mediaServerName)) {
			throw new MediaServerConfigurationValidationException("blankName");
		}
		if (!mediaServerCache.containsKey(mediaServerName)) {
			throw new MediaServerConfigurationValidationException("nameDoesNotExist");
		}
		try {
			// Always true here because the name was found in the cache; it starts collectors for
			// servers that have no health entry yet.
			if (mediaServerCache.size() > 0) {
				startMediaServerPolling();
			}
			mediaServerDTO = mediaServerCache.get(mediaServerName);
			// Returns the health entry for the server's IP, or null when no collector has reported
			// yet.
			mediaServerConnectionDTO = cacheManager.getMediaServerHealthStatusCache()
					.get(mediaServerDTO.getIpAddress());
		} catch (MediaServerNotFoundException e) {
			LOG.error(e.getMessage(), mediaServerName);
			mediaServerConnectionDTO.setErrorMessage(e.getMessage());
		}
		return mediaServerConnectionDTO;
	}

	/**
	 * Retrieve clients from an media server
	 * 
	 * @param mediaServerName
	 * @param locale
	 * @return MediaServerClientsDTO objects
	 * @throws MediaServerConfigurationValidationException
	 * @throws MediaServerGetClientsException
	 */
	@Override
	public MediaServerClientsDTO mediaServerClients(String mediaServerName, String locale)
			throws MediaServerConfigurationValidationException, MediaServerGetClientsException {
		// Blank or unknown names throw raw message keys.
		if (StringUtils.isBlank(mediaServerName)) {
			throw new MediaServerConfigurationValidationException("blankName");
		}
		if (!mediaServerCache.containsKey(mediaServerName)) {
			throw new MediaServerConfigurationValidationException("nameDoesNotExist");
		}
		// health status is unhealthy
		if (cacheManager.getMediaServerHealthStatusCache().containsKey(mediaServerCache.get(mediaServerName).getIpAddress())) {
			if (!(cacheManager.getMediaServerHealthStatusCache()
					.get(mediaServerCache.get(mediaServerName).getIpAddress())).getConnectionState()
							.equalsIgnoreCase(HttpStatus.OK.getReasonPhrase())) {
				throw new MediaServerConfigurationValidationException("InvalidMediaServerConfiguration");
			}
		}
		try {
			MediaServerDTO mediaServerDTO = mediaServerCache.get(mediaServerName);
			// This second check also fails when there is no health entry and compares
			// case-sensitively; being inside the try, its localized exception is replaced by the
			// generic mediaServerGetClientsFail.
			if (!cacheManager.getMediaServerHealthStatusCache().containsKey(mediaServerDTO.getIpAddress()) || (!(cacheManager
					.getMediaServerHealthStatusCache().get(mediaServerDTO.getIpAddress())).getConnectionState()
							.equals(HttpStatus.OK.getReasonPhrase()))) {
				throw new MediaServerGetClientsException(localizationUtil
						.getLocalizedMessage("InvalidMediaServerConfiguration", locale, mediaServerDTO));
			}

			// Client call failures are already swallowed inside getMediaServerClients, so this
			// returns a placeholder instead of throwing.
			return getMediaServerClients(mediaServerDTO);
		} catch (MediaServerNotFoundException | MediaServerGetClientsException | MediaApiException mediaServerException) {
			LOG.error("Media server get clients failed for MS " + mediaServerName + mediaServerException.getMessage());
			throw new MediaServerGetClientsException("mediaServerGetClientsFail");
		}

	}

	/**
	 * Get media retrieve URL for the client
	 * 
	 * @param mediaServerName
	 * @param mediaServerClientName
	 * @return return media download url string
	 * @throws MediaServerConfigurationValidationException
	 */
	@Override
	public String getMediaServerMediaUrl(String mediaServerName, String mediaServerClientName)
			throws MediaServerConfigurationValidationException {
		MediaServerDTO mediaServerDTO;
		String mediaUrl = null;
		// Blank or unknown names throw raw message keys.
		if (StringUtils.isBlank(mediaServerName)) {
			throw new MediaServerConfigurationValidationException("blankName");
		}
		if (!mediaServerCache.containsKey(mediaServerName)) {
			LOG.info("Media server with" + mediaServerName + "does not exists");
			throw new MediaServerConfigurationValidationException("nameDoesNotExist");
		}
		mediaServerDTO = mediaServerCache.get(mediaServerName);
		if (mediaServerDTO != null) {
			mediaUrl = getMediaServerHost(mediaServerDTO.isSslEnabled() ? "https://" : "http://",
					mediaServerDTO.getIpAddress(), mediaServerDTO.getHttpPort())
					+ "2.0/media/" + mediaServerClientName;
		}
		return mediaUrl;
	}

	/**
	 * Deletes the local license on the media server and posts the trusted license
	 * 
	 * @return true if the license was posted
	 */
	private boolean postMediaServerLicense(MediaServerDTO mediaServerLicense, String licenseType,
			String licenseExpiration, boolean authenticateApi, String fullName, String email, String companyName,
			String productName) {
		// The local license must be deleted before a new one is posted; a failed delete returns
		// false without posting.
		boolean licenseAdded = false;
		String mediaServerHost = getMediaServerHost(mediaServerLicense.isSslEnabled() ? "https://" : "http://",
				mediaServerLicense.getIpAddress(), mediaServerLicense.getHttpPort());
		try {
			// With authenticateApi, the credentialed calls are used with the cached cookie;
			// otherwise the overloads that take only the host and SSL flag.
			if (authenticateApi) {
				if (mediaServerLicenseService.deleteLocalLicense(mediaServerHost,
						mediaServerLicense.getHttpUserName(), mediaServerLicense.getHttpPassword(),
						getAuthorizationCookie(mediaServerLicense.getName(), mediaServerLicense.getIpAddress()),
						mediaServerLicense.isSslEnabled())) {
					LOG.info("Media server Post license Deleted before post" + mediaServerHost);
					// If license generation failed, licenseBody is null and is passed on as such.
					String licenseBody = getLicense(licenseType, licenseExpiration, fullName, email, companyName,
							productName);
					licenseAdded = mediaServerLicenseService.postTrustedLicense(mediaServerHost, licenseBody,
							mediaServerLicense.getHttpUserName(), mediaServerLicense.getHttpPassword(),
							getAuthorizationCookie(mediaServerLicense.getName(), mediaServerLicense.getIpAddress()),
							mediaServerLicense.isSslEnabled());
					if (licenseAdded) {
						LOG.info("Media server Post license Success for" + mediaServerHost);
					} else {
						LOG.info("Unable to add license for" + mediaServerHost + "with name"
								+ mediaServerLicense.getName());
					}
				}
			} else {
				if (mediaServerLicenseService.deleteLocalLicense(mediaServerHost, mediaServerLicense.isSslEnabled())) {
					LOG.info("Media server Post license Deleted before post" + mediaServerHost);
					String licenseBody = getLicense(licenseType, licenseExpiration, fullName, email, companyName,
							productName);
					licenseAdded = mediaServerLicenseService.postTrustedLicense(mediaServerHost, licenseBody,
							mediaServerLicense.isSslEnabled());
					if (licenseAdded) {
						LOG.info("Media server Post license Success for" + mediaServerHost);
					} else {
						LOG.info("Unable to add license for" + mediaServerHost + "with name"
								+ mediaServerLicense.getName());
					}
				}
			}
		} catch (Exception e) {
			// Any exception is logged at info level and reported as false.
			LOG.info("Media server Post license failed with exception" + e.getMessage() + "for media server"
					+ mediaServerHost + "with name" + mediaServerLicense.getName());
		}
		return licenseAdded;
	}

	/**
	 * 
	 * @param licenseType
	 * @return
	 */
	private String getLicense(String licenseType, String licenseExpiration, String fullName, String email,
			String companyName, String productName) {
		// A failure in generation or encryption is logged and yields null.
		String licenseString = null;
		try {
			licenseString = this.license.generateXmlLicense(licenseType, licenseExpiration, fullName, email,
					companyName, productName);
			// Stored as the prefix followed by the encrypted XML.
			licenseString = encryptLicense(licenseString);
		} catch (Exception e) {
			LOG.error("Unable to read license file , license cannot be propagated to media server");
		}
		return licenseString;
	}

	/**
	 * This method encrypts the license
	 * 
	 * @param licenseBody
	 * @return
	 */
	private String encryptLicense(String licenseBody) {
		// Carriage returns are removed, so CRLF line endings turn into LF before encryption.
		licenseBody = StringUtils.remove(licenseBody, "\r");
		if (LOG.isDebugEnabled()) {
			LOG.debug("License Before Encryption : {}", licenseBody);
		}
		// Uses the same platform-key encryption as usernames.
		String encryptedLicense = encryptUsernamePassword(licenseBody);
		// For example, encrypted text X becomes charset=utf-8;base64,X.
		encryptedLicense = LICENSE_BODY_PREPEND + encryptedLicense;
		return encryptedLicense;
	}

	/**
	 * Retrieve media from an media server
	 * 
	 * @param mediaServerName
	 * @param ftpUser
	 * @param mediaName
	 * @param locale
	 * @return
	 * @throws DDMediaNotFoundException
	 * @throws MediaServerRetrivalException
	 */
	@Override
	public ObjectMediaDTO retireveMedia(String mediaServerName, String ftpUser, String mediaName, String locale)
			throws DDMediaNotFoundException, MediaServerRetrivalException {

		MediaServerDTO mediaServer = null;
		ObjectMediaDTO objMedia;
		try {
			// Returns a clone whose username is still encrypted, and those stored credentials are
			// passed on as they are.
			mediaServer = getMediaServer(mediaServerName, false);
			String mediaServerHost = getMediaServerHost(mediaServer.isSslEnabled() ? "https://" : "http://",
					mediaServer.getIpAddress(), mediaServer.getHttpPort());
			// Sends the SSL flag as the last argument, together with the cookie cached for the
			// server's IP.
			objMedia = mediaServerRetrievalService.getMedia(mediaServerHost, ftpUser, mediaName,
					mediaServer.getHttpUserName(), mediaServer.getHttpPassword(),
					getAuthorizationCookie(mediaServerName, mediaServer.getIpAddress()), mediaServer.isSslEnabled());
		} catch (MediaServerConfigurationException | MediaApiException e) {
			// An exception whose message is exactly the text 404 becomes a localized not-found;
			// any other becomes a retrieval exception carrying the message.
			if (e.getMessage().equals(String.valueOf(HttpStatus.NOT_FOUND.value()))) {
				LOG.error(e.getMessage());
				throw new DDMediaNotFoundException(localizationUtil.getLocalizedMessage("mediaDoesNotExist", locale));
			} else {
				throw new MediaServerRetrivalException(e.getMessage());

			}
		}
		return objMedia;
	}

	/**
	 * Downloads the media package from the first matching media server
	 * 
	 * @param mediaServerInfo
	 * @return
	 */
	@Override
	public byte[] downloadMediaPackage(List<MediaServerInfoDTO> mediaServerInfo) {
		// Only the first entry with media names and a cached server is used, and its result is
		// returned at once, even null after a failure; later entries are ignored.
		MediaServerDTO mediaServer = null;
		byte[] mediaByteType = null;
		for (MediaServerInfoDTO mediaInfo : mediaServerInfo) {
			// Entries without media names are skipped, so an empty or all-empty list returns null.
			if (mediaInfo.getMediaNames().isEmpty()) {
				LOG.debug("skipping download of {}", mediaInfo);
				continue;
			}
			// An unknown server is logged and the loop moves on; mediaServer is still null then,
			// because a found server always returns.
			try {
				mediaServer = getMediaServer(mediaInfo.getMediaServerName(), false);
			} catch (MediaServerConfigurationException exception) {
				LOG.error(exception.getMessage());
			}
			if (mediaServer != null) {
				// convert mediaNames to unique String
				JSONObject json = buildRequestBody(new ArrayList<String>(new HashSet<String>(mediaInfo.getMediaNames())));
				String mediaServerHost = getMediaServerHost(mediaServer.isSslEnabled() ? "https://" : "http://",
						mediaServer.getIpAddress(), mediaServer.getHttpPort());
				try {
					// Any download failure is logged and null is returned for this entry.
					mediaByteType = mediaServerRetrievalService.downloadMediaPackage(mediaServerHost,
							mediaInfo.getMediaServerClientName(), json, mediaServer.getHttpUserName(),
							mediaServer.getHttpPassword(),
							getAuthorizationCookie(mediaServer.getName(), mediaServer.getIpAddress()),
							mediaServer.isStrictSsl());
				} catch (Exception e) {
					LOG.error("Unable retrive media package from MS {} ", mediaServer.getName(), e);
				}
				return mediaByteType;
			}
		}
		return null;
	}

	/**
	 * Build request body
	 * 
	 * @param fileTypes
	 * @return
	 */
	private JSONObject buildRequestBody(List<String> fileTypes) {

		// Produces {"files":[{"name":"a.jpg"},{"name":"b.png"}]}; a null or empty list leaves the
		// root object without a files key.
		JSONObject jsonRootObject = new JSONObject();
		JSONObject jsonTempObject = null;
		JSONArray jsonArray = new JSONArray();
		try {
			if (fileTypes != null) {
				for (String fileType : fileTypes) {
					jsonTempObject = new JSONObject();
					jsonTempObject.put("name", fileType);
					jsonArray.put(jsonTempObject);
					jsonRootObject.put("files", jsonArray);
				}
			}

		} catch (Exception e) {
			// Any JSON error logs only the license prefix text and returns what was built so far.
			LOG.error(LICENSE_BODY_PREPEND);
		}
		return jsonRootObject;
	}

	/**
	 * To check and update DD MediaServer license in MS
	 * 
	 * @param mediaServerNames
	 * @param updateLicensedDevices
	 * @param currentMediaServerDTO
	 * @param locale
	 * @return
	 * @throws MediaServerConfigurationException
	 * @throws MediaServerTrustedLicenseException
	 */
	public boolean hasMsTrustedLicense(List<String> mediaServerNames, boolean updateLicensedDevices,
			MediaServerDTO currentMediaServerDTO, String locale)
			throws MediaServerConfigurationException, MediaServerTrustedLicenseException {
		// Collects each other server's features from its trusted license, keyed by name; used as a
		// fallback for limits this request leaves blank.
		MediaServerFeatures mediaServerFeatures = null;
		Map<String, MediaServerFeatures> msList = new LinkedHashMap<String, MediaServerFeatures>();
		// For each device type: sum is the total of the other servers' limits (and later that
		// total plus this request), licensed is the platform cap, remaining is the cap minus the
		// others' total, and count and the text hold this server's request.
		long sumOfIcrCount = 0;
		long sumOfIpDevices = 0;
		long sumOfLectorDevices = 0;
		long sumOfEventCamDevices = 0;
		long sumOfInspectorPDevices = 0;
		long sumOfThirdPartyDevices = 0;
		long sumOfOtherFtpDevices = 0;
		long licensedIcrDevices = 0;
		long licensedIpDevices = 0;
		long licensedLectorDevices = 0;
		long licensedEventCamDevices = 0;
		long licensedInspectorPDevices = 0;
		long licensedThirdPartyDevices = 0;
		long licensedOtherFtpUserDevices = 0;
		long totalIcrremaining = 0;
		long totalIpcamremaining = 0;
		long totalLectorUsersremaining = 0;
		long totalEventCamremaining = 0;
		long totalInspectorPremaining = 0;
		long totalThirdPartyremaining = 0;
		long totalOtherFtpUsersremaining = 0;
		JSONObject type = null;
		// Each per-type list is created only when this server requests that type, so a null list
		// means not requested.
		List<Long> icrCounts = null;
		List<Long> ipDeviceCounts = null;
		List<Long> lectorDevices = null;
		List<Long> eventCamDevices = null;
		List<Long> inspectorPDevices = null;
		List<Long> thirdPartyDevices = null;
		List<Long> otherFTPuserDevices = null;
		long icrCount = 0;
		long ipCamCount = 0;
		long lectorCount = 0;
		long eventCamCount = 0;
		long inspectorPCount = 0;
		long thirdPartyDevicesCount = 0;
		long otherFTPUsersCount = 0;
		JSONObject licensingDevicesJsonList = null;
		boolean postTrustedLicenseSucess = false;
		boolean calculateLicense = false;
		String icrDevices = null;
		String ipDevices = null;
		String inspectorP = null;
		String lector = null;
		String eventCam = null;
		String thirdParty = null;
		String otherFtpUsers = null;
		// The license JSON must hold a type object with a features object, or a JSONException
		// escapes this method; mediaServerFeatures is optional.
		JSONObject licensInstanceJson = license.getLincenseInstance();
		JSONObject jsonType = licensInstanceJson.getJSONObject("type");
		JSONObject jsonLicenseTypeforCurrentMS = jsonType.has("mediaServerFeatures")
				? jsonType.getJSONObject("mediaServerFeatures")
				: null;
		// A missing DD_MEDIA_SERVER flag counts as false.
		boolean hasMediaServerLicense = jsonType.getJSONObject("features").has("DD_MEDIA_SERVER")
				? jsonType.getJSONObject("features").getBoolean("DD_MEDIA_SERVER")
				: false;
		// Without the feature flag, license limits or licensing devices on the DTO, nothing
		// happens and false is returned.
		if (hasMediaServerLicense && jsonLicenseTypeforCurrentMS != null
				&& StringUtils.isNotBlank(currentMediaServerDTO.getLicensingDevices())) {
			licensingDevicesJsonList = new JSONObject(currentMediaServerDTO.getLicensingDevices());

			// A key whose value is the text null counts as not requested; otherwise the value must
			// parse as a long, for example "5" gives 5, and a non-numeric value throws
			// NumberFormatException, which is not caught below.
			if (licensingDevicesJsonList.has(mediaServerDevicesMap.get("MAX_ICR_USERS")) && !licensingDevicesJsonList
					.getString(mediaServerDevicesMap.get("MAX_ICR_USERS")).equals("null")) {
				calculateLicense = true;
				icrDevices = licensingDevicesJsonList.getString(mediaServerDevicesMap.get("MAX_ICR_USERS"));
				icrCount = Long.valueOf(icrDevices);
				icrCounts = new ArrayList<Long>();
			}
			if (licensingDevicesJsonList.has(mediaServerDevicesMap.get("MAX_LECTOR_USERS")) && !licensingDevicesJsonList
					.getString(mediaServerDevicesMap.get("MAX_LECTOR_USERS")).equals("null")) {
				lector = licensingDevicesJsonList.getString(mediaServerDevicesMap.get("MAX_LECTOR_USERS"));
				lectorCount = Long.valueOf(lector);
				calculateLicense = true;
				lectorDevices = new ArrayList<Long>();
			}
			if (licensingDevicesJsonList.has(mediaServerDevicesMap.get("MAX_IPCAM_USERS")) && !licensingDevicesJsonList
					.getString(mediaServerDevicesMap.get("MAX_IPCAM_USERS")).equals("null")) {
				ipDevices = licensingDevicesJsonList.getString(mediaServerDevicesMap.get("MAX_IPCAM_USERS"));
				ipCamCount = Long.valueOf(ipDevices);
				calculateLicense = true;
				ipDeviceCounts = new ArrayList<Long>();
			}
			if (licensingDevicesJsonList.has(mediaServerDevicesMap.get("MAX_EVENT_CAM_USERS")) && !licensingDevicesJsonList
					.getString(mediaServerDevicesMap.get("MAX_EVENT_CAM_USERS")).equals("null")) {
				eventCam = licensingDevicesJsonList.getString(mediaServerDevicesMap.get("MAX_EVENT_CAM_USERS"));
				eventCamCount = Long.valueOf(eventCam);
				calculateLicense = true;
				eventCamDevices = new ArrayList<Long>();
			}
			if (licensingDevicesJsonList.has(mediaServerDevicesMap.get("MAX_INSPECTORP_USERS")) && !licensingDevicesJsonList
					.getString(mediaServerDevicesMap.get("MAX_INSPECTORP_USERS")).equals("null")) {
				inspectorP = licensingDevicesJsonList.getString(mediaServerDevicesMap.get("MAX_INSPECTORP_USERS"));
				inspectorPCount = Long.valueOf(inspectorP);
				calculateLicense = true;
				inspectorPDevices = new ArrayList<Long>();
			}
			if (licensingDevicesJsonList.has(mediaServerDevicesMap.get("MAX_THIRD_PARTY_USERS")) && !licensingDevicesJsonList
					.getString(mediaServerDevicesMap.get("MAX_THIRD_PARTY_USERS")).equals("null")) {
				thirdParty = licensingDevicesJsonList.getString("MAX_THIRD_PARTY_USERS");
				thirdPartyDevicesCount = Long.valueOf(thirdParty);
				calculateLicense = true;
				thirdPartyDevices = new ArrayList<Long>();
			}
			if (licensingDevicesJsonList.has(mediaServerDevicesMap.get("MAX_OTHER_FTP_USER")) && !licensingDevicesJsonList
					.getString(mediaServerDevicesMap.get("MAX_OTHER_FTP_USER")).equals("null")) {
				otherFtpUsers = licensingDevicesJsonList.getString("MAX_OTHER_FTP_USER");
				calculateLicense = true;
				otherFTPUsersCount = Long.valueOf(otherFtpUsers);
				otherFTPuserDevices = new ArrayList<Long>();
			}
			try {
				// This server is authenticated first, which also stores its cookie; a non-OK
				// reason phrase skips the calculation and returns false.
				if (calculateLicense && authenticateMediaServer(currentMediaServerDTO).getStatusCode().getReasonPhrase()
						.equalsIgnoreCase(HttpStatus.OK.getReasonPhrase())) {
					// These license fields and at least one product name must exist, or the
					// JSONException goes to the catch below.
					String licenseExpiration = licensInstanceJson.getString("licenseExpirationDate");
					String fullName = licensInstanceJson.getString("licenseeName");
					String email = licensInstanceJson.getString("licensedCompanyContactName");
					String companyName = licensInstanceJson.getString("licensedCompanyName");
					String productName = licensInstanceJson.getJSONArray("productNames").getString(0);
					boolean hasIcrDevices = jsonLicenseTypeforCurrentMS
							.has(mediaServerDevicesMap.get("MAX_ICR_USERS"));
					boolean hasIpCamDevices = jsonLicenseTypeforCurrentMS
							.has(mediaServerDevicesMap.get("MAX_IPCAM_USERS"));
					boolean hasLectorDevices = jsonLicenseTypeforCurrentMS
							.has(mediaServerDevicesMap.get("MAX_LECTOR_USERS"));
					boolean hasEventCamDevices = jsonLicenseTypeforCurrentMS
							.has(mediaServerDevicesMap.get("MAX_EVENT_CAM_USERS"));
					boolean hasThirdPartyDevices = jsonLicenseTypeforCurrentMS
							.has(mediaServerDevicesMap.get("MAX_THIRD_PARTY_USERS"));
					boolean hasInspectorPDevices = jsonLicenseTypeforCurrentMS
							.has(mediaServerDevicesMap.get("MAX_INSPECTORP_USERS"));
					boolean hasOtherFtpUsers = jsonLicenseTypeforCurrentMS
							.has(mediaServerDevicesMap.get("MAX_OTHER_FTP_USER"));
					// A cap missing from the license stays 0; the checks below then reject some
					// positive requests, as traced there.
					if (hasIcrDevices) {
						licensedIcrDevices = jsonLicenseTypeforCurrentMS.getLong("MAX_ICR_USERS");
					}
					if (hasIpCamDevices) {
						licensedIpDevices = jsonLicenseTypeforCurrentMS.getLong("MAX_IPCAM_USERS");
					}
					if (hasLectorDevices) {
						licensedLectorDevices = jsonLicenseTypeforCurrentMS.getLong("MAX_LECTOR_USERS");
					}
					if (hasEventCamDevices) {
						licensedEventCamDevices = jsonLicenseTypeforCurrentMS.getLong("MAX_EVENT_CAM_USERS");
					}
					if (hasInspectorPDevices) {
						licensedInspectorPDevices = jsonLicenseTypeforCurrentMS.getLong("MAX_INSPECTORP_USERS");
					}
					if (hasThirdPartyDevices) {
						licensedThirdPartyDevices = jsonLicenseTypeforCurrentMS.getLong("MAX_THIRD_PARTY_USERS");
					}
					if (hasOtherFtpUsers) {
						licensedOtherFtpUserDevices = jsonLicenseTypeforCurrentMS.getLong("MAX_OTHER_FTP_USER");
					}
					LOG.info("Licensed icr devices for media server " + licensedIcrDevices
							+ " Licensed ip devices for media server " + licensedIpDevices
							+ " Licensed Lector devices for media server " + licensedLectorDevices);
					// Reads every cached server's trusted license, skipping the one being updated
					// when updateLicensedDevices is set; names are compared ignoring case.
					for (String mediaServerName : mediaServerNames) {
						boolean ignoreReadMslicense = false;
						if (updateLicensedDevices
								&& (currentMediaServerDTO.getName().equalsIgnoreCase(mediaServerName))) {
							ignoreReadMslicense = true;
						}
						if (!ignoreReadMslicense) {
							MediaServerDTO mDto = mediaServerCache.get(mediaServerName);
							// Once any health status exists, servers whose state is not OK are
							// skipped, so their limits are not counted.
							if (!(cacheManager.getMediaServerHealthStatusCache().isEmpty()) && (!(cacheManager
									.getMediaServerHealthStatusCache().get(mDto.getIpAddress())).getConnectionState()
											.equalsIgnoreCase(HttpStatus.OK.getReasonPhrase()))) {
								continue;
							}
							try {
								// The license is fetched with the stored credentials and cookie,
								// with strictSsl as the last argument.
								String licenseBody = mediaServerLicenseService.getTrustedLicense(
										getMediaServerHost(mDto.isSslEnabled() ? "https://" : "http://",
												mDto.getIpAddress(), mDto.getHttpPort()),
										mDto.getHttpUserName(), mDto.getHttpPassword(),
										getAuthorizationCookie(mDto.getName(), mDto.getIpAddress()),
										mDto.isStrictSsl());
								if (StringUtils.isNotBlank(licenseBody)) {
									licenseBody = StringUtils.remove(licenseBody, "\r");
									// getBytes uses the platform default charset.
									InputStream is = new ByteArrayInputStream(licenseBody.getBytes());

									/* Create a new factory for the parser */
									DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
									// DOCTYPE declarations are refused, so such a body fails to
									// parse and is only logged by the catch below.
									dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
									/* Use that factory to create the XML parser */
									DocumentBuilder db = dbf.newDocumentBuilder();
									/* Do the parse and we have a document */
									Document d = db.parse(is);
									// Searches the root element's grandchildren for nodes named
									// type; the last one found wins, and its text must be JSON
									// holding a mediaServerFeatures object.
									NodeList childList = d.getDocumentElement().getChildNodes();
									String jsonNodeChild = null;
									for (int i = 0; i < childList.getLength(); i++) {
										Node child = childList.item(i);
										NodeList children = child.getChildNodes();
										if (children.getLength() > 0) {
											for (int j = 0; j < children.getLength(); j++) {
												Node child2 = children.item(j);
												if (child2.getNodeName().toString().equals("type")) {
													jsonNodeChild = child2.getTextContent();
												}
											}
										}
									}
									type = new JSONObject(jsonNodeChild);
									mediaServerFeatures = convertJsonToObject(
											type.getJSONObject("mediaServerFeatures").toString());
									msList.put(mediaServerName, mediaServerFeatures);
									// Adds this server's limit for each type the current request
									// asks for, except during an update when only one server is
									// cached.
									if (mediaServerCache.size() >= 1) {
										if ((icrCounts != null) && (!updateLicensedDevices
												|| (mediaServerCache.size() > 1))) {
											icrCounts.add(mediaServerFeatures.getMaxIcrUsers());
										}
										if ((ipDeviceCounts != null) && (!updateLicensedDevices
												|| (mediaServerCache.size() > 1))) {
											ipDeviceCounts.add(mediaServerFeatures.getMaxIpcamUsers());
										}
										if ((lectorDevices != null) && (!updateLicensedDevices
												|| (mediaServerCache.size() > 1))) {
											lectorDevices.add(mediaServerFeatures.getMaxLectorUsers());
										}
										if ((eventCamDevices != null) && (!updateLicensedDevices
												|| (mediaServerCache.size() > 1))) {
											eventCamDevices.add(mediaServerFeatures.getMaxEventCamUsers());
										}
										if ((inspectorPDevices != null) && (!updateLicensedDevices
												|| (mediaServerCache.size() > 1))) {
											inspectorPDevices.add(mediaServerFeatures.getMaxInspectorPUsers());
										}
										if ((thirdPartyDevices != null) && (!updateLicensedDevices
												|| (mediaServerCache.size() > 1))) {
											thirdPartyDevices.add(mediaServerFeatures.getMaxThirdPartyUsers());
										}
										if ((otherFTPuserDevices != null) && (!updateLicensedDevices
												|| (mediaServerCache.size() > 1))) {
											otherFTPuserDevices.add(mediaServerFeatures.getMaxOtherFtpUser());
										}
									}

									LOG.info("mediaServerName:" + mediaServerName + ",icrcount:"
											+ mediaServerFeatures.getMaxIcrUsers() + ",ipCamUsers:"
											+ mediaServerFeatures.getMaxIpcamUsers() + ",lectorUsers:"
											+ mediaServerFeatures.getMaxLectorUsers() + ", eventcamusers"
											+ mediaServerFeatures.getMaxEventCamUsers() + ", inspectorP"
											+ mediaServerFeatures.getMaxInspectorPUsers() + ", otherFTP"
											+ mediaServerFeatures.getMaxOtherFtpUser());
								}
							} catch (Exception e) {
								LOG.info(mDto.getName() + ":" + e.getMessage());
							}

						}
					}
					// Example for ICR: cap 10, other servers at 3 and 4, request 2 gives sum 7,
					// remaining 10-7=3, then sum 9. With no other servers, remaining is 10-2=8 and
					// sum stays 0.
					if (StringUtils.isNotBlank(icrDevices) && licensedIcrDevices > 0) {
						if (icrCounts != null && !icrCounts.isEmpty()) {
							sumOfIcrCount = icrCounts.stream().reduce(0L, Long::sum);
							totalIcrremaining = (licensedIcrDevices - sumOfIcrCount);
							sumOfIcrCount = sumOfIcrCount + icrCount;
						} else {
							totalIcrremaining = licensedIcrDevices - icrCount;
						}
					}
					// Same calculation for the types below; a cap of 0 leaves remaining and sum at
					// 0.
					if (StringUtils.isNotBlank(ipDevices) && licensedIpDevices > 0) {
						if (ipDeviceCounts != null && !ipDeviceCounts.isEmpty()) {
							sumOfIpDevices = ipDeviceCounts.stream().reduce(0L, Long::sum);
							totalIpcamremaining = licensedIpDevices - sumOfIpDevices;
							sumOfIpDevices = sumOfIpDevices + ipCamCount;
						} else {
							totalIpcamremaining = licensedIpDevices - ipCamCount;
						}
					}
					if (StringUtils.isNotBlank(lector) && licensedLectorDevices > 0) {
						if (lectorDevices != null && !lectorDevices.isEmpty()) {
							sumOfLectorDevices = lectorDevices.stream().reduce(0L, Long::sum);
							totalLectorUsersremaining = licensedLectorDevices - sumOfLectorDevices;
							sumOfLectorDevices = sumOfLectorDevices + lectorCount;
						} else {
							totalLectorUsersremaining = licensedLectorDevices - lectorCount;
						}
					}
					if (StringUtils.isNotBlank(eventCam) && licensedEventCamDevices > 0) {
						if (eventCamDevices != null && !eventCamDevices.isEmpty()) {
							sumOfEventCamDevices = eventCamDevices.stream().reduce(0L, Long::sum);
							totalEventCamremaining = licensedEventCamDevices - sumOfEventCamDevices;
							sumOfEventCamDevices = sumOfEventCamDevices + eventCamCount;
						} else {
							totalEventCamremaining = licensedEventCamDevices - eventCamCount;
						}
					}
					if (StringUtils.isNotBlank(inspectorP) && licensedInspectorPDevices > 0) {
						if (inspectorPDevices != null && !inspectorPDevices.isEmpty()) {
							sumOfInspectorPDevices = inspectorPDevices.stream().reduce(0L, Long::sum);
							totalInspectorPremaining = licensedInspectorPDevices - sumOfInspectorPDevices;
							sumOfInspectorPDevices = sumOfInspectorPDevices + inspectorPCount;
						} else {
							totalInspectorPremaining = licensedInspectorPDevices - inspectorPCount;
						}
					}
					if (StringUtils.isNotBlank(thirdParty) && licensedThirdPartyDevices > 0) {
						if (thirdPartyDevices != null && !thirdPartyDevices.isEmpty()) {
							sumOfThirdPartyDevices = thirdPartyDevices.stream().reduce(0L, Long::sum);
							totalThirdPartyremaining = licensedThirdPartyDevices - sumOfThirdPartyDevices;
							sumOfThirdPartyDevices = sumOfThirdPartyDevices + thirdPartyDevicesCount;
						} else {
							totalThirdPartyremaining = licensedThirdPartyDevices - thirdPartyDevicesCount;
						}
					}
					if (StringUtils.isNotBlank(otherFtpUsers) && licensedOtherFtpUserDevices > 0) {
						if (otherFTPuserDevices != null && !otherFTPuserDevices.isEmpty()) {
							sumOfOtherFtpDevices = otherFTPuserDevices.stream().reduce(0L, Long::sum);
							totalOtherFtpUsersremaining = licensedOtherFtpUserDevices - sumOfOtherFtpDevices;
							sumOfOtherFtpDevices = sumOfOtherFtpDevices + otherFTPUsersCount;
						} else {
							totalOtherFtpUsersremaining = licensedOtherFtpUserDevices - otherFTPUsersCount;
						}
					}
					// With one cached server, the request is compared directly to the cap: cap 10
					// and request 12 throws maxIcrCount.
					if (mediaServerCache.size() == 1 && icrCount > licensedIcrDevices) {
						throw new MediaServerTrustedLicenseException(
								localizationUtil.getLocalizedMessage("maxIcrCount", locale));
					}
					// Rejects when the request alone or the others' total plus the request exceeds
					// the cap: cap 10 with sum 9 passes, while others at 9 plus request 2 gives
					// sum 11 and throws.
					if (licensedIcrDevices != 0
							&& (licensedIcrDevices < icrCount || licensedIcrDevices < sumOfIcrCount)) {
						LOG.error("Max icr count for media server " + currentMediaServerDTO.getName());
						throw new MediaServerTrustedLicenseException(
								localizationUtil.getLocalizedMessage("maxIcrCount", locale));
					}
					// If the license lists the ICR key with value 0, any ICR request, even "0",
					// reaches this rejection unless an earlier check threw.
					if (hasIcrDevices && StringUtils.isNotBlank(icrDevices) && licensedIcrDevices == 0) {
						LOG.error("Doesnot Have license for ICR Devices " + currentMediaServerDTO.getName());
						throw new MediaServerTrustedLicenseException(
								localizationUtil.getLocalizedMessage("invalidIcrLicense", locale));
					}
					// IP cameras follow the same three checks as ICR.
					if (mediaServerCache.size() == 1 && ipCamCount > licensedIpDevices) {
						throw new MediaServerTrustedLicenseException(
								localizationUtil.getLocalizedMessage("maxIPCount", locale));
					}

					if (licensedIpDevices != 0 && (licensedIpDevices < ipCamCount || licensedIpDevices < sumOfIpDevices)) {
						LOG.error("Max IpDevices count for media server " + currentMediaServerDTO.getName());
						throw new MediaServerTrustedLicenseException(
								localizationUtil.getLocalizedMessage("maxIPCount", locale));
					}
					if (hasIpCamDevices && StringUtils.isNotBlank(ipDevices) && licensedIpDevices == 0) {
						LOG.error("Doesnot Have license for IP Devices " + currentMediaServerDTO.getName());
						throw new MediaServerTrustedLicenseException(
								localizationUtil.getLocalizedMessage("invalidIpLicense", locale));
					}

					// InspectorP follows the same three checks as ICR.
					if (mediaServerCache.size() == 1 && inspectorPCount > licensedInspectorPDevices) {
						throw new MediaServerTrustedLicenseException(
								localizationUtil.getLocalizedMessage("maxInspectorpCount", locale));
					}

					if (licensedInspectorPDevices != 0 && (licensedInspectorPDevices < inspectorPCount
							|| licensedInspectorPDevices < sumOfInspectorPDevices)) {
						LOG.error("Max IpDevices count for media server " + currentMediaServerDTO.getName());
						throw new MediaServerTrustedLicenseException(
								localizationUtil.getLocalizedMessage("maxInspectorpCount", locale));
					}
					if (hasInspectorPDevices && StringUtils.isNotBlank(inspectorP) && licensedInspectorPDevices == 0) {
						LOG.error("Doesnot Have license for IP Devices " + currentMediaServerDTO.getName());
						throw new MediaServerTrustedLicenseException(
								localizationUtil.getLocalizedMessage("invalidInspectorpLicense", locale));
					}

					// Lector, event cam, third party and other FTP compare the request to the cap
					// whatever the cache size, so with the cap missing from the license any
					// positive request is rejected.
					if (lectorCount > licensedLectorDevices) {
						throw new MediaServerTrustedLicenseException(
								localizationUtil.getLocalizedMessage("maxLectorCount", locale));
					}

					if (licensedLectorDevices != 0
							&& (licensedLectorDevices < lectorCount || licensedLectorDevices < sumOfLectorDevices)) {
						LOG.error("Max Lector count for media server " + currentMediaServerDTO.getName());
						throw new MediaServerTrustedLicenseException(
								localizationUtil.getLocalizedMessage("maxLectorCount", locale));
					}
					if (hasLectorDevices && StringUtils.isNotBlank(lector) && licensedLectorDevices == 0) {
						LOG.error("Doesnot Have license for lector Devices " + currentMediaServerDTO.getName());
						throw new MediaServerTrustedLicenseException(
								localizationUtil.getLocalizedMessage("invalidLectorLicense", locale));
					}

					// Same three checks for event cam devices.
					if (eventCamCount > licensedEventCamDevices) {
						throw new MediaServerTrustedLicenseException(
								localizationUtil.getLocalizedMessage("maxEventCamCount", locale));
					}

					if (licensedEventCamDevices != 0 && (licensedEventCamDevices < eventCamCount
							|| licensedEventCamDevices < sumOfEventCamDevices)) {
						LOG.error("Max Eventcam count for media server " + currentMediaServerDTO.getName());
						throw new MediaServerTrustedLicenseException(
								localizationUtil.getLocalizedMessage("maxEventCamCount", locale));
					}
					if (hasEventCamDevices && StringUtils.isNotBlank(eventCam) && licensedEventCamDevices == 0) {
						LOG.error("Doesnot Have license for Event cam Devices " + currentMediaServerDTO.getName());
						throw new MediaServerTrustedLicenseException(
								localizationUtil.getLocalizedMessage("invalidEventCamLicense", locale));
					}

					// Same three checks for third-party devices.
					if (thirdPartyDevicesCount > licensedThirdPartyDevices) {
						throw new MediaServerTrustedLicenseException(
								localizationUtil.getLocalizedMessage("maxThirdPartyCount", locale));
					}

					if (licensedThirdPartyDevices != 0 && (licensedThirdPartyDevices < thirdPartyDevicesCount
							|| licensedThirdPartyDevices < sumOfThirdPartyDevices)) {
						LOG.error("Max thirdparty devices count for media server " + currentMediaServerDTO.getName());
						throw new MediaServerTrustedLicenseException(
								localizationUtil.getLocalizedMessage("maxThirdPartyCount", locale));
					}
					if (hasThirdPartyDevices && StringUtils.isNotBlank(thirdParty) && licensedThirdPartyDevices == 0) {
						LOG.error("Doesnot Have license for Third Party Devices " + currentMediaServerDTO.getName());
						throw new MediaServerTrustedLicenseException(
								localizationUtil.getLocalizedMessage("invalidThirdPartyLicense", locale));
					}

					// Same three checks for other FTP users.
					if (otherFTPUsersCount > licensedOtherFtpUserDevices) {
						throw new MediaServerTrustedLicenseException(
								localizationUtil.getLocalizedMessage("maxOtherFtpUserCount", locale));
					}

					if (licensedOtherFtpUserDevices != 0 && (licensedOtherFtpUserDevices < otherFTPUsersCount
							|| licensedOtherFtpUserDevices < sumOfOtherFtpDevices)) {
						LOG.error("Max Lector count for media server " + currentMediaServerDTO.getName());
						throw new MediaServerTrustedLicenseException(
								localizationUtil.getLocalizedMessage("maxOtherFtpUserCount", locale));
					}
					if (hasOtherFtpUsers && StringUtils.isNotBlank(otherFtpUsers)
							&& licensedOtherFtpUserDevices == 0) {
						LOG.error("Doesnot Have license for lector Devices " + currentMediaServerDTO.getName());
						throw new MediaServerTrustedLicenseException(
								localizationUtil.getLocalizedMessage("invalidOtherFtpUserLicense", locale));
					}

					try {
						// Starts from the platform license's features and replaces each MAX value
						// with the limit to post for this server.
						MediaServerFeatures msf1 = convertJsonToObject(jsonLicenseTypeforCurrentMS.toString());
						int mediaServerCount = mediaServerCache.size();
						// With lector configured and requested: cap 0 posts 0; otherwise the
						// request is posted. One cached server, cap 5, request 3 with no other
						// values gives remaining 2 < 3, the inner branch runs, and since 3 fits
						// within 5, 3 is posted; remaining 0 only logs and keeps the license
						// value.
						if (msf1.isConfigLector() && StringUtils.isNotBlank(lector)) {
							if (licensedLectorDevices == 0) {
								msf1.setMaxLectorUsers(licensedLectorDevices);
							} else if (totalLectorUsersremaining < lectorCount && (lectorDevices.isEmpty() || lectorCount <= 0)
									&& (mediaServerCount != 0 || lectorCount <= 0)) {
								if (totalLectorUsersremaining == 0) {
									LOG.error("Max icr count for media server " + currentMediaServerDTO.getName());
								} else if (lectorCount <= licensedLectorDevices
										&& sumOfLectorDevices <= licensedLectorDevices
										&& sumOfLectorDevices + lectorCount <= licensedLectorDevices) {
									msf1.setMaxLectorUsers(lectorCount);
								} else {
									msf1.setMaxLectorUsers(totalLectorUsersremaining);
								}
							} else {
								msf1.setMaxLectorUsers(lectorCount);
							}

						} else if (StringUtils.isBlank(lector) && msList.get(currentMediaServerDTO.getName()) != null) {
							msf1.setMaxLectorUsers(msList.get(currentMediaServerDTO.getName()).getMaxLectorUsers());
						} else {
							msf1.setMaxLectorUsers(lectorCount);
						}
						// Same selection for IP cameras.
						if (msf1.isConfigIpCam() && StringUtils.isNotBlank(ipDevices)) {
							if (licensedIpDevices == 0) {
								msf1.setMaxIpcamUsers(licensedIpDevices);
							} else if (totalIpcamremaining < ipCamCount && (ipDeviceCounts.isEmpty() || ipCamCount <= 0)
									&& (mediaServerCount != 0 || ipCamCount <= 0)) {
								if (totalIpcamremaining == 0) {
									LOG.error("Max lector count for media server " + currentMediaServerDTO.getName());
								} else if (ipCamCount <= licensedIpDevices && sumOfIpDevices <= licensedIpDevices
										&& sumOfIpDevices + ipCamCount <= licensedIpDevices) {
									msf1.setMaxIpcamUsers(ipCamCount);
								} else {
									msf1.setMaxIpcamUsers(totalIpcamremaining);
								}
							} else {
								msf1.setMaxIpcamUsers(ipCamCount);
							}

						} else if (StringUtils.isBlank(ipDevices)
								&& msList.get(currentMediaServerDTO.getName()) != null) {
							msf1.setMaxIpcamUsers(msList.get(currentMediaServerDTO.getName()).getMaxIpcamUsers());
						} else {
							msf1.setMaxIpcamUsers(ipCamCount);
						}
						// Same selection for ICR.
						if (msf1.isConfigIcr() && StringUtils.isNotBlank(icrDevices)) {
							if (licensedIcrDevices == 0) {
								msf1.setMaxIcrUsers(licensedIcrDevices);
							} else if (totalIcrremaining < icrCount && (icrCounts.isEmpty() || icrCount <= 0)
									&& (mediaServerCount != 0 || icrCount <= 0)) {
								if (totalIcrremaining == 0) {
									LOG.error("Max totalIcrremaining count for media server "
											+ currentMediaServerDTO.getName());
								} else if (icrCount <= licensedIcrDevices && sumOfIcrCount <= licensedIcrDevices
										&& sumOfIcrCount + icrCount <= licensedIcrDevices) {
									msf1.setMaxIcrUsers(icrCount);
								} else {
									msf1.setMaxIcrUsers(totalIcrremaining);
								}
							} else {
								msf1.setMaxIcrUsers(icrCount);
							}
						} else if (StringUtils.isBlank(icrDevices)
								&& msList.get(currentMediaServerDTO.getName()) != null) {
							msf1.setMaxIcrUsers(msList.get(currentMediaServerDTO.getName()).getMaxIcrUsers());
						} else {
							msf1.setMaxIcrUsers(icrCount);
						}
						// Same selection for event cams, with an extra null check on the list.
						if (msf1.isConfigEventCam() && StringUtils.isNotBlank(eventCam)) {
							if (licensedEventCamDevices == 0) {
								msf1.setMaxEventCamUsers(licensedEventCamDevices);
							} else if (totalEventCamremaining < eventCamCount
									&& (eventCamDevices == null || eventCamDevices.isEmpty() || eventCamCount <= 0)
									&& (mediaServerCount != 0 || eventCamCount <= 0)) {
								if (totalEventCamremaining == 0) {
									LOG.error("Max totalEventCamremaining count for media server "
											+ currentMediaServerDTO.getName());
								} else if (eventCamCount <= licensedEventCamDevices
										&& sumOfEventCamDevices <= licensedEventCamDevices
										&& sumOfEventCamDevices + eventCamCount <= licensedEventCamDevices) {
									msf1.setMaxEventCamUsers(eventCamCount);
								} else {
									msf1.setMaxEventCamUsers(totalEventCamremaining);
								}
							} else {
								msf1.setMaxEventCamUsers(eventCamCount);
							}

						} else if (StringUtils.isBlank(eventCam) && msList.get(currentMediaServerDTO.getName()) != null) {
							msf1.setMaxEventCamUsers(msList.get(currentMediaServerDTO.getName()).getMaxEventCamUsers());
						} else {
							msf1.setMaxEventCamUsers(eventCamCount);
						}
						// Same selection for InspectorP, also with a null-list check.
						if (msf1.isConfigInspectorP() && StringUtils.isNotBlank(inspectorP)) {
							if (licensedInspectorPDevices == 0) {
								msf1.setMaxInspectorPUsers(licensedInspectorPDevices);
							} else if (totalInspectorPremaining < inspectorPCount
									&& (inspectorPDevices == null || inspectorPDevices.isEmpty() || inspectorPCount <= 0)
									&& (mediaServerCount != 0 || inspectorPCount <= 0)) {
								if (totalInspectorPremaining == 0) {
									LOG.error("Max totalInspectorPremaining count for media server "
											+ currentMediaServerDTO.getName());
								} else if (inspectorPCount <= licensedInspectorPDevices
										&& sumOfInspectorPDevices <= licensedInspectorPDevices
										&& sumOfInspectorPDevices + inspectorPCount <= licensedInspectorPDevices) {
									msf1.setMaxInspectorPUsers(inspectorPCount);
								} else {
									msf1.setMaxInspectorPUsers(totalInspectorPremaining);
								}
							} else {
								msf1.setMaxInspectorPUsers(inspectorPCount);
							}

						} else if (StringUtils.isBlank(inspectorP)
								&& msList.get(currentMediaServerDTO.getName()) != null) {
							msf1.setMaxInspectorPUsers(
									msList.get(currentMediaServerDTO.getName()).getMaxInspectorPUsers());
						} else {
							msf1.setMaxInspectorPUsers(inspectorPCount);
						}
						// Same selection for third-party devices.
						if (msf1.isConfigThirdParty() && StringUtils.isNotBlank(thirdParty)) {
							if (licensedThirdPartyDevices == 0) {
								msf1.setMaxThirdPartyUsers(licensedThirdPartyDevices);
							} else if (totalThirdPartyremaining < thirdPartyDevicesCount
									&& (thirdPartyDevices == null || thirdPartyDevices.isEmpty()
											|| thirdPartyDevicesCount <= 0)
									&& (mediaServerCount != 0 || thirdPartyDevicesCount <= 0)) {
								if (totalThirdPartyremaining == 0) {
									LOG.error("Max totalThirdPartyremaining count for media server "
											+ currentMediaServerDTO.getName());
								} else if (thirdPartyDevicesCount <= licensedThirdPartyDevices
										&& sumOfThirdPartyDevices <= licensedThirdPartyDevices
										&& sumOfThirdPartyDevices + thirdPartyDevicesCount <= licensedThirdPartyDevices) {
									msf1.setMaxThirdPartyUsers(thirdPartyDevicesCount);
								} else {
									msf1.setMaxThirdPartyUsers(totalThirdPartyremaining);
								}
							} else {
								msf1.setMaxThirdPartyUsers(thirdPartyDevicesCount);
							}
						} else if (StringUtils.isBlank(thirdParty)
								&& msList.get(currentMediaServerDTO.getName()) != null) {
							msf1.setMaxThirdPartyUsers(
									msList.get(currentMediaServerDTO.getName()).getMaxThirdPartyUsers());
						} else {
							msf1.setMaxThirdPartyUsers(thirdPartyDevicesCount);
						}
						// Same selection for other FTP users, except that the inner test checks
						// the list size rather than the request count.
						if (msf1.isConfigOtherFtpUser() && StringUtils.isNotBlank(otherFtpUsers)) {
							if (licensedOtherFtpUserDevices == 0) {
								msf1.setMaxOtherFtpUser(licensedOtherFtpUserDevices);
							} else if (totalOtherFtpUsersremaining < otherFTPUsersCount
									&& (otherFTPuserDevices == null || otherFTPuserDevices.isEmpty()
											|| otherFTPuserDevices.size() <= 0)
									&& (mediaServerCount != 0 || otherFTPUsersCount <= 0)) {
								if (totalOtherFtpUsersremaining == 0) {
									LOG.error("Max total Other ftp users remaining count for media server "
											+ currentMediaServerDTO.getName());
								} else if (otherFTPUsersCount <= licensedOtherFtpUserDevices
										&& sumOfOtherFtpDevices <= licensedOtherFtpUserDevices
										&& sumOfOtherFtpDevices + otherFTPUsersCount <= licensedOtherFtpUserDevices) {
									msf1.setMaxOtherFtpUser(otherFTPUsersCount);
								} else {
									msf1.setMaxOtherFtpUser(totalOtherFtpUsersremaining);
								}
							} else {
								msf1.setMaxOtherFtpUser(otherFTPUsersCount);
							}
						} else if (StringUtils.isBlank(otherFtpUsers)
								&& msList.get(currentMediaServerDTO.getName()) != null) {
							msf1.setMaxOtherFtpUser(msList.get(currentMediaServerDTO.getName()).getMaxOtherFtpUser());
						} else {
							msf1.setMaxOtherFtpUser(otherFTPUsersCount);
						}
						// Only requested types (non-null list) are written back, as the chosen
						// limit in text form; for example a request of "3" capped to a remaining 2
						// becomes "2".
						if (icrCounts != null) {
							licensingDevicesJsonList.remove("MAX_ICR_USERS");
							licensingDevicesJsonList.put("MAX_ICR_USERS",
									StringUtils.isNotBlank(icrDevices) ? String.valueOf(msf1.getMaxIcrUsers())
											: String.valueOf(icrDevices));
						}
						if (lectorDevices != null) {
							licensingDevicesJsonList.remove("MAX_LECTOR_USERS");
							licensingDevicesJsonList.put("MAX_LECTOR_USERS",
									StringUtils.isNotBlank(lector) ? String.valueOf(msf1.getMaxLectorUsers())
											: String.valueOf(lector));
						}
						if (ipDeviceCounts != null) {
							licensingDevicesJsonList.remove("MAX_IPCAM_USERS");
							licensingDevicesJsonList.put("MAX_IPCAM_USERS",
									StringUtils.isNotBlank(ipDevices) ? String.valueOf(msf1.getMaxIpcamUsers())
											: String.valueOf(ipDevices));
						}
						if (eventCamDevices != null) {
							licensingDevicesJsonList.remove("MAX_EVENT_CAM_USERS");
							licensingDevicesJsonList.put("MAX_EVENT_CAM_USERS",
									StringUtils.isNotBlank(eventCam) ? String.valueOf(msf1.getMaxEventCamUsers())
											: String.valueOf(eventCam));
						}
						if (inspectorPDevices != null) {
							licensingDevicesJsonList.remove("MAX_INSPECTORP_USERS");
							licensingDevicesJsonList.put("MAX_INSPECTORP_USERS",
									StringUtils.isNotBlank(inspectorP) ? String.valueOf(msf1.getMaxInspectorPUsers())
											: String.valueOf(inspectorP));
						}
						if (thirdPartyDevices != null) {
							licensingDevicesJsonList.remove("MAX_THIRD_PARTY_USERS");
							licensingDevicesJsonList.put("MAX_THIRD_PARTY_USERS",
									StringUtils.isNotBlank(thirdParty) ? String.valueOf(msf1.getMaxThirdPartyUsers())
											: thirdParty);
						}
						if (otherFTPuserDevices != null) {
							licensingDevicesJsonList.remove("MAX_OTHER_FTP_USER");
							licensingDevicesJsonList.put("MAX_OTHER_FTP_USER",
									StringUtils.isNotBlank(otherFtpUsers) ? String.valueOf(msf1.getMaxOtherFtpUser())
											: String.valueOf(otherFtpUsers));
						}
						// The caller then saves the DTO's licensing devices, so the adjusted
						// limits reach the entity and the cache.
						currentMediaServerDTO.setLicensingDevices(licensingDevicesJsonList.toString());
						// The license type object is changed in place to hold the new features,
						// and its text is posted as the license type.
						jsonType.remove("mediaServerFeatures");
						jsonType.put("mediaServerFeatures", generateJsonFromObject(msf1));
						// set postTrustedLicense
						postTrustedLicenseSucess = postMediaServerLicense(currentMediaServerDTO, jsonType.toString(),
								licenseExpiration, msf1.isAuthenticateApi(), fullName, email, companyName, productName);
						// Logged as posted even when postMediaServerLicense returned false.
						LOG.info(
								"License posted successfully for media server " + currentMediaServerDTO.getName());
					} catch (IOException e) {
						LOG.error("Exception for " + currentMediaServerDTO.getName() + ":" + e.getMessage());
					}
				}
			} catch (MediaServerNotFoundException | MediaApiException | JSONException e) {
				// On an authentication or JSON failure, each listed key present is overwritten
				// with the platform cap, which is still 0 if the caps were not read yet, and the
				// DTO's licensing devices are replaced.
				if (licensingDevicesJsonList.has("MAX_ICR_USERS")) {
					licensingDevicesJsonList.put("MAX_ICR_USERS", String.valueOf(licensedIcrDevices));
				}
				if (licensingDevicesJsonList.has("MAX_LECTOR_USERS")) {
					licensingDevicesJsonList.put("MAX_LECTOR_USERS", String.valueOf(licensedLectorDevices));
				}
				if (licensingDevicesJsonList.has("MAX_IPCAM_USERS")) {
					licensingDevicesJsonList.put("MAX_IPCAM_USERS", String.valueOf(licensedIpDevices));
				}
				if (licensingDevicesJsonList.has("MAX_EVENT_CAM_USERS")) {
					licensingDevicesJsonList.put("MAX_EVENT_CAM_USERS", String.valueOf(licensedEventCamDevices));
				}
				if (licensingDevicesJsonList.has("MAX_INSPECTORP_USERS")) {
					licensingDevicesJsonList.put("MAX_INSPECTORP_USERS", String.valueOf(licensedInspectorPDevices));
				}
				if (licensingDevicesJsonList.has("MAX_THIRD_PARTY_USERS")) {
					licensingDevicesJsonList.put("MAX_THIRD_PARTY_USERS", String.valueOf(licensedThirdPartyDevices));
				}
				if (licensingDevicesJsonList != null) {
					currentMediaServerDTO.setLicensingDevices(licensingDevicesJsonList.toString());
				}
				LOG.error("Connection unsuccessful for " + currentMediaServerDTO.getName() + e.getMessage());
			}
		}
		// True only when the delete and post both succeeded.
		return postTrustedLicenseSucess;
	}

	/**
	 * 
	 * @param msf1
	 * @return
	 */
	private JSONObject generateJsonFromObject(MediaServerFeatures msf1) {
		// licesnse features to string
		StringBuilder mediaServerFeaturesJson = new StringBuilder();
		// Builds JSON text by hand with unquoted keys, which org.json's parser accepts; booleans
		// and numbers are appended as text.
		mediaServerFeaturesJson.append("{");
		mediaServerFeaturesJson.append("CONFIG_LICENSE").append(":").append(msf1.isConfigLicense()).append(",");
		mediaServerFeaturesJson.append("CONFIG_IPCAM").append(":").append(msf1.isConfigIpCam()).append(",");
		mediaServerFeaturesJson.append("CONFIG_ICR").append(":").append(msf1.isConfigIcr()).append(",");
		mediaServerFeaturesJson.append("CONFIG_LECTOR").append(":").append(msf1.isConfigLector()).append(",");
		mediaServerFeaturesJson.append("CONFIG_OTHER_FTP_USER").append(":").append(msf1.isConfigOtherFtpUser())
				.append(",");
		mediaServerFeaturesJson.append("CONFIG_EVENT_CAM").append(":").append(msf1.isConfigEventCam()).append(",");
		mediaServerFeaturesJson.append("CONFIG_INSPECTORP").append(":").append(msf1.isConfigInspectorP()).append(",");
		mediaServerFeaturesJson.append("CONFIG_THIRD_PARTY").append(":").append(msf1.isConfigThirdParty()).append(",");

		// MAX entries are written only for configured types, so an unconfigured type's limit is
		// dropped from the posted license.
		if (msf1.isConfigIpCam()) {
			mediaServerFeaturesJson.append("MAX_IPCAM_USERS").append(":").append(msf1.getMaxIpcamUsers())
					.append(",");
		}
		if (msf1.isConfigIcr()) {
			mediaServerFeaturesJson.append("MAX_ICR_USERS").append(":").append(msf1.getMaxIcrUsers()).append(",");
		}
		if (msf1.isConfigLector()) {
			mediaServerFeaturesJson.append("MAX_LECTOR_USERS").append(":").append(msf1.getMaxLectorUsers())
					.append(",");
		}
		if (msf1.isConfigOtherFtpUser()) {
			mediaServerFeaturesJson.append("MAX_OTHER_FTP_USER").append(":").append(msf1.getMaxOtherFtpUser())
					.append(",");
		}
		if (msf1.isConfigEventCam()) {
			mediaServerFeaturesJson.append("MAX_EVENT_CAM_USERS").append(":").append(msf1.getMaxEventCamUsers())
					.append(",");
		}
		if (msf1.isConfigInspectorP()) {
			mediaServerFeaturesJson.append("MAX_INSPECTORP_USERS").append(":").append(msf1.getMaxInspectorPUsers())
					.append(",");
		}
		if (msf1.isConfigThirdParty()) {
			mediaServerFeaturesJson.append("MAX_THIRD_PARTY_USERS").append(":").append(msf1.getMaxThirdPartyUsers())
					.append(",");
		}

		mediaServerFeaturesJson.append("CONFIG_IPCAM_1TXTFILEMODE").append(":").append(msf1.isConfigIpcam1TxtFilemode())
				.append(",");
		mediaServerFeaturesJson.append("CONFIG_IPCAM_2TXTFILEMODE").append(":").append(msf1.isConfigIpcam2TxtFilemode())
				.append(",");
		mediaServerFeaturesJson.append("CONFIG_IPCAM_UDSMODE").append(":").append(msf1.isConfigIpcamUdsmode())
				.append(",");
		// Arrays.toString gives text like [a, b] with unquoted elements, which org.json reads as
		// strings; a null array gives null.
		mediaServerFeaturesJson.append("SUPPORTED_MEDIA_TYPES").append(":").append(
                Arrays.toString(msf1.getSupportedMediaTypes())).append(",");
		mediaServerFeaturesJson.append("FTPS").append(":").append(msf1.isFtps()).append(",");
		mediaServerFeaturesJson.append("SFTP").append(":").append(msf1.isSftp()).append(",");
		mediaServerFeaturesJson.append("HTTPS").append(":").append(msf1.isHttps()).append(",");
		mediaServerFeaturesJson.append("HTTP").append(":").append(msf1.isHttp()).append(",");
		mediaServerFeaturesJson.append("FTP").append(":").append(msf1.isFtp()).append(",");
		mediaServerFeaturesJson.append("FILE_SYNC").append(":").append(msf1.isFileSync()).append(",");
		mediaServerFeaturesJson.append("HEARTBEAT").append(":").append(msf1.isHeartbeat()).append(",");
		// The last entry has no trailing comma, so the object closes as valid text.
		mediaServerFeaturesJson.append("AUTHENTICATE_API").append(":").append(msf1.isAuthenticateApi());

		mediaServerFeaturesJson.append("}");
		return new JSONObject(mediaServerFeaturesJson.toString());
	}

	/**
	 * 
	 * @param mediaServerFeaturesJsonString
	 * @return
	 * @throws IOException
	 */
	private MediaServerFeatures convertJsonToObject(String mediaServerFeaturesJsonString) throws IOException {
		// A new mapper per call; Jackson reports mapping failures as IOException subclasses, which
		// callers here catch.
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.readValue(mediaServerFeaturesJsonString.toString(), MediaServerFeatures.class);
	}

	/**
	 * 
	 * @param msFeatures
	 * @return
	 * @throws IOException
	 */
	private String convertObjectToJson(MediaServerFeatures msFeatures) throws IOException {
		// A new mapper per call; Jackson write failures surface as IOException.
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.writeValueAsString(msFeatures);
	}

	/**
	 * 
	 * @param mediaServerDto
	 * @param updateMSlicense
	 * @param locale
	 * @throws MediaServerConfigurationException
	 * @throws MediaServerTrustedLicenseException
	 */
	private void updateTrustedLicensedDevices(MediaServerDTO mediaServerDto, boolean updateMSlicense, String locale)
			throws MediaServerConfigurationException, MediaServerTrustedLicenseException {
		// The name list is taken before the license check, so the servers read are those cached at
		// this point.
		List<String> msNames = new ArrayList<String>(mediaServerCache.keySet());
		PropertiesConfiguration mediaServerConfigurationProperty = null;
		try {
			// The path is relative to the process working directory; a read failure is logged and
			// leaves posting off.
			mediaServerConfigurationProperty = APFileUtils
					.readProperties("./config/mediaserverconfiguration.properties");
		} catch (ConfigurationException exception) {
			LOG.error("Unable to read property file /config/mediaserverconfiguration.properties files",
					exception.fillInStackTrace());
		}
		// A missing or false flag skips the license check, so no device limits are validated or
		// posted.
		if ((mediaServerConfigurationProperty != null)
				&& mediaServerConfigurationProperty.containsKey("mediaserver.api.post.license")
				&& mediaServerConfigurationProperty.getBoolean("mediaserver.api.post.license")) {
			hasMsTrustedLicense(msNames, updateMSlicense, mediaServerDto, locale);
		}
	}

	/**
	 * 
	 * @param ipAddress
	 * @param locale
	 * @throws MediaServerConfigurationValidationException
	 */
	private void validateIpAddressExits(String ipAddress, String locale)
			throws MediaServerConfigurationValidationException {
		// Matches the IP exactly among cached servers; serverExists is thrown only when such a
		// server exists and the health cache also has that IP, so a duplicate whose collector has
		// not reported yet passes.
		MediaServerDTO msDTO = mediaServerCache.values().stream()
				.filter(mediaServerDTO -> ipAddress.equals(mediaServerDTO.getIpAddress())).findAny().orElse(null);
		if (cacheManager.getMediaServerHealthStatusCache().containsKey(ipAddress) && msDTO != null) {
			throw new MediaServerConfigurationValidationException(
					localizationUtil.getLocalizedMessage("serverExists", locale));
		}
	}

	/**
	 * 
	 * @param mediaServerDTO
	 * @param mediaServerEntity
	 * @return
	 */
	private boolean validateLicensingDevicesForMs(MediaServerDTO mediaServerDTO,
			MediaServerConfigurationEntity mediaServerEntity) {
		// True when posting is enabled and the request differs from what is stored: no stored
		// JSON, a stored value of null, or a different number for a key that both hold.
		boolean updateMsDeviceLicense = false;
		JSONObject licensedDevices = null;
		// The property value must equal true, ignoring case; null counts as disabled.
		if ("true".equalsIgnoreCase(isMediaServerPostLicenseEnabled(null))
				&& (StringUtils.isNotBlank(mediaServerDTO.getLicensingDevices())
						&& !mediaServerDTO.getLicensingDevices().equals("null"))) {
			JSONObject licensingDevicesJsonList = new JSONObject(mediaServerDTO.getLicensingDevices());
			if (StringUtils.isNotBlank(mediaServerEntity.getLicensingDevices())
					&& !mediaServerEntity.getLicensingDevices().equals("null")) {
				licensedDevices = new JSONObject(mediaServerEntity.getLicensingDevices());
			}
			// Nothing stored yet means any request needs a license update.
			if (licensedDevices == null) {
				updateMsDeviceLicense = true;
			} else {
				// For example, stored ICR 5 and requested "6" gives true; with both at 5, the flag
				// is set only if the request has a non-negative lector value that the stored JSON
				// lacks.
				if (licensingDevicesJsonList.has(mediaServerDevicesMap.get("MAX_ICR_USERS"))
						&& licensedDevices.has(mediaServerDevicesMap.get("MAX_ICR_USERS"))
						&& !licensingDevicesJsonList.getString(mediaServerDevicesMap.get("MAX_ICR_USERS"))
								.equals("null")) {
					if (licensedDevices.get("MAX_ICR_USERS").toString().equals("null")) {
						updateMsDeviceLicense = true;
					} else if (Long.valueOf(licensingDevicesJsonList.getString("MAX_ICR_USERS")) != licensedDevices
							.getLong("MAX_ICR_USERS")) {
						updateMsDeviceLicense = true;
					} else if (licensingDevicesJsonList.has(mediaServerDevicesMap.get("MAX_LECTOR_USERS"))
							&& !licensedDevices.has(mediaServerDevicesMap.get("MAX_LECTOR_USERS"))
							&& Long.valueOf(licensingDevicesJsonList.getString("MAX_LECTOR_USERS")) >= 0) {
						updateMsDeviceLicense = true;
					}
				}
				// Lector uses getLong on the requested value, so a text value like "4" must be
				// convertible by org.json.
				if (licensingDevicesJsonList.has(mediaServerDevicesMap.get("MAX_LECTOR_USERS"))
						&& licensedDevices.has(mediaServerDevicesMap.get("MAX_LECTOR_USERS"))
						&& !licensingDevicesJsonList.getString(mediaServerDevicesMap.get("MAX_LECTOR_USERS"))
								.equals("null")) {
					if (licensedDevices.get("MAX_LECTOR_USERS").toString().equals("null")) {
						updateMsDeviceLicense = true;
					} else if (licensingDevicesJsonList.getLong("MAX_LECTOR_USERS") != licensedDevices
							.getLong("MAX_LECTOR_USERS")) {
						updateMsDeviceLicense = true;
					} else if (licensingDevicesJsonList.has(mediaServerDevicesMap.get("MAX_LECTOR_USERS"))
							&& !licensedDevices.has(mediaServerDevicesMap.get("MAX_LECTOR_USERS"))
							&& Long.valueOf(licensingDevicesJsonList.getString("MAX_LECTOR_USERS")) >= 0) {
						updateMsDeviceLicense = true;
					}
				}
				// A type present in the request but missing from the stored JSON is not compared
				// in this block or those below.
				if (licensingDevicesJsonList.has(mediaServerDevicesMap.get("MAX_IPCAM_USERS"))
						&& licensedDevices.has(mediaServerDevicesMap.get("MAX_IPCAM_USERS"))
						&& !licensingDevicesJsonList.getString(mediaServerDevicesMap.get("MAX_IPCAM_USERS"))
								.equals("null")) {
					if (licensedDevices.get("MAX_IPCAM_USERS").toString().equals("null")) {
						updateMsDeviceLicense = true;
					} else if (Long.valueOf(licensingDevicesJsonList.getString("MAX_IPCAM_USERS")) != licensedDevices
							.getLong("MAX_IPCAM_USERS")) {
						updateMsDeviceLicense = true;
					} else if (licensingDevicesJsonList.has(mediaServerDevicesMap.get("MAX_IPCAM_USERS"))
							&& !licensedDevices.has(mediaServerDevicesMap.get("MAX_IPCAM_USERS"))
							&& Long.valueOf(licensingDevicesJsonList.getString("MAX_IPCAM_USERS")) >= 0) {
						updateMsDeviceLicense = true;
					}
				}
				if (licensingDevicesJsonList.has(mediaServerDevicesMap.get("MAX_EVENT_CAM_USERS"))
						&& licensedDevices.has(mediaServerDevicesMap.get("MAX_EVENT_CAM_USERS"))
						&& !licensingDevicesJsonList.getString(mediaServerDevicesMap.get("MAX_EVENT_CAM_USERS"))
								.equals("null")) {
					if (licensedDevices.get("MAX_EVENT_CAM_USERS").toString().equals("null")) {
						updateMsDeviceLicense = true;
					} else if (Long.valueOf(licensingDevicesJsonList.getString("MAX_EVENT_CAM_USERS")) != licensedDevices
							.getLong("MAX_EVENT_CAM_USERS")) {
						updateMsDeviceLicense = true;
					} else if (licensingDevicesJsonList.has(mediaServerDevicesMap.get("MAX_EVENT_CAM_USERS"))
							&& !licensedDevices.has(mediaServerDevicesMap.get("MAX_EVENT_CAM_USERS"))
							&& Long.valueOf(licensingDevicesJsonList.getString("MAX_EVENT_CAM_USERS")) >= 0) {
						updateMsDeviceLicense = true;
					}
				}
				if (licensingDevicesJsonList.has(mediaServerDevicesMap.get("MAX_INSPECTORP_USERS"))
						&& licensedDevices.has(mediaServerDevicesMap.get("MAX_INSPECTORP_USERS"))
						&& !licensingDevicesJsonList.getString(mediaServerDevicesMap.get("MAX_INSPECTORP_USERS"))
								.equals("null")) {
					if (licensedDevices.get("MAX_INSPECTORP_USERS").toString().equals("null")) {
						updateMsDeviceLicense = true;
					} else if (Long.valueOf(licensingDevicesJsonList.getString("MAX_INSPECTORP_USERS")) != licensedDevices
							.getLong("MAX_INSPECTORP_USERS")) {
						updateMsDeviceLicense = true;
					} else if (licensingDevicesJsonList.has(mediaServerDevicesMap.get("MAX_INSPECTORP_USERS"))
							&& !licensedDevices.has(mediaServerDevicesMap.get("MAX_INSPECTORP_USERS"))
							&& Long.valueOf(licensingDevicesJsonList.getString("MAX_INSPECTORP_USERS")) >= 0) {
						updateMsDeviceLicense = true;
					}
				}
				if (licensingDevicesJsonList.has(mediaServerDevicesMap.get("MAX_THIRD_PARTY_USERS"))
						&& licensedDevices.has(mediaServerDevicesMap.get("MAX_THIRD_PARTY_USERS")) && !licensingDevicesJsonList
								.getString(mediaServerDevicesMap.get("MAX_THIRD_PARTY_USERS")).equals("null")) {
					if (licensedDevices.get("MAX_THIRD_PARTY_USERS").toString().equals("null")) {
						updateMsDeviceLicense = true;
					} else if (Long.valueOf(licensingDevicesJsonList.getString("MAX_THIRD_PARTY_USERS")) != licensedDevices
							.getLong("MAX_THIRD_PARTY_USERS")) {
						updateMsDeviceLicense = true;
					} else if (licensingDevicesJsonList.has(mediaServerDevicesMap.get("MAX_THIRD_PARTY_USERS"))
							&& !licensedDevices.has(mediaServerDevicesMap.get("MAX_THIRD_PARTY_USERS"))
							&& Long.valueOf(licensingDevicesJsonList.getString("MAX_THIRD_PARTY_USERS")) >= 0) {
						updateMsDeviceLicense = true;
					}
				}
				if (licensingDevicesJsonList.has(mediaServerDevicesMap.get("MAX_OTHER_FTP_USER"))
						&& licensedDevices.has(mediaServerDevicesMap.get("MAX_OTHER_FTP_USER"))
						&& !licensingDevicesJsonList.getString(mediaServerDevicesMap.get("MAX_OTHER_FTP_USER"))
								.equals("null")) {
					if (licensedDevices.get("MAX_OTHER_FTP_USER").toString().equals("null")) {
						updateMsDeviceLicense = true;
					} else if (Long.valueOf(licensingDevicesJsonList.getString("MAX_OTHER_FTP_USER")) != licensedDevices
							.getLong("MAX_OTHER_FTP_USER")) {
						updateMsDeviceLicense = true;
					} else if (licensingDevicesJsonList.has(mediaServerDevicesMap.get("MAX_OTHER_FTP_USER"))
							&& !licensedDevices.has(mediaServerDevicesMap.get("MAX_OTHER_FTP_USER"))
							&& Long.valueOf(licensingDevicesJsonList.getString("MAX_OTHER_FTP_USER")) >= 0) {
						updateMsDeviceLicense = true;
					}
				}
			}
		}
		// Returns false when posting is disabled or the requested licensing devices are blank or
		// the text null.
		return updateMsDeviceLicense;
	}

	/**
	 * @param mediaServerDTO
	 * @param locale
	 * @return
	 * @throws MediaServerNotFoundException
	 * @throws MediaApiException
	 */
	@Override
	public ResponseEntity<String> getMediaServerStatus(MediaServerDTO mediaServerDTO, String locale)
			throws MediaServerNotFoundException, MediaApiException {
		// Verifies an existing cookie when one is cached; otherwise a fresh login is performed.
		ResponseEntity<String> responseString = null;
		String mediaServerHost;
		MediaServerConnectionDTO mediaserverConnectionDTOCache = cacheManager.getMediaServerHealthStatusCache()
				.get(mediaServerDTO.getIpAddress());
		if (mediaserverConnectionDTOCache != null
				&& StringUtils.isNotBlank(mediaserverConnectionDTOCache.getAuthCookie())) {

			mediaServerHost = getMediaServerHost(mediaServerDTO.isSslEnabled() ? "https://" : "http://",
					mediaServerDTO.getIpAddress(), mediaServerDTO.getHttpPort());
			try {
				responseString = mediaServerAuthenticationService.verifyActiveMediaServer(mediaServerHost,
						mediaserverConnectionDTOCache.getAuthCookie());
				// A non-OK verification is returned unchanged; an OK one falls through and is
				// returned at the end.
				if (responseString.getStatusCodeValue() != HttpStatus.OK.value()) {
					return responseString;
				}
			} catch (Exception e) {
				// Any verification exception falls back to a fresh login, which stores a new
				// cookie on success.
				responseString = authenticateMediaServer(mediaServerDTO);
				return responseString;
			}

		} else {
			responseString = authenticateMediaServer(mediaServerDTO);
			return responseString;
		}
		return responseString;
	}

	/**
	 * Starts data collectors for media servers without a health status
	 */
	private void startMediaServerPolling() {
		// With an empty health map, a collector is created for every cached server; otherwise only
		// for servers whose IP has no entry, so servers sharing an IP count as covered once either
		// reports.
		List<String> mediaServerNames = new ArrayList<>(mediaServerCache.keySet());
		// no health status yet, start collectors for all media servers
		if (cacheManager.getMediaServerHealthStatusCache().isEmpty()
				&& cacheManager.getMediaServerHealthStatusCache().size() <= 0) {
			mediaServerCache.forEach((k, v) -> dataCollectionManager.createDataCollector(v));
		} else if (!cacheManager.getMediaServerHealthStatusCache().isEmpty() && mediaServerNames.size() >= 0) {
			for (String name : mediaServerNames) {
				if (!cacheManager.getMediaServerHealthStatusCache()
						.containsKey(mediaServerCache.get(name).getIpAddress())) {
					dataCollectionManager.createDataCollector(mediaServerCache.get(name));
				}
			}
		}
	}

	/**
	 * Returns the cached authorization cookie of the media server
	 * 
	 * @param mediaServerName
	 * @param ipAddress
	 * @return
	 */
	private String getAuthorizationCookie(String mediaServerName, String ipAddress) {

		// The cookie is looked up by IP only; null comes back when there is no entry.
		if (cacheManager.getMediaServerHealthStatusCache() != null
				&& cacheManager.getMediaServerHealthStatusCache().get(ipAddress) != null) {
			return cacheManager.getMediaServerHealthStatusCache().get(ipAddress).getAuthCookie();
		}
		return null;

	}

	/**
	 * Converts date format for all the mediaServerDTO in dataCache as per the settings
	 * 
	 * @param mediaServers
	 * @return MediaServerDTO
	 */
	private List<MediaServerDTO> convertDateFormatForFrontend(Collection<MediaServerDTO> mediaServers) {
		// Clones each DTO so the cached values keep ISO dates and encrypted usernames; a username
		// that fails to decrypt is returned as stored, and passwords are not decrypted.
		String preferenceSettings = dateTimeConverter.getUserPreferences();
		MediaServerDTO processedMediaServer;
		List<MediaServerDTO> processedMediaServersList = new ArrayList<MediaServerDTO>();
		for (MediaServerDTO mediaServer : mediaServers) {
			processedMediaServer = mediaServer.clone();
			processedMediaServer.setCreatedDate(dateTimeConverter.convertDateAndTimeFromLocalDateTimeString(
					processedMediaServer.getCreatedDate(), preferenceSettings));
			processedMediaServer.setLastUpdatedDate(dateTimeConverter.convertDateAndTimeFromLocalDateTimeString(
					processedMediaServer.getLastUpdatedDate(), preferenceSettings));
			try {
				processedMediaServer.setHttpUserName(decryptUsernamePassword(processedMediaServer.getHttpUserName()));
			} catch (IllegalArgumentException e) {
				LOG.error("Exception while decrypting username for media server " + mediaServer.getName());
			}
			processedMediaServersList.add(processedMediaServer);
		}
		return processedMediaServersList;
	}

	/**
	 * Check if validation failed for the media server name or not
	 * 
	 * @param name
	 * @param locale
	 * @param updateMediaServer
	 * @return
	 * @throws MediaServerConfigurationValidationException
	 * @throws MediaServerConfigurationException
	 */
	private boolean isValidName(String name, String locale, boolean updateMediaServer)
			throws MediaServerConfigurationValidationException, MediaServerConfigurationException {
		// Order: a blank name fails with blankName, then the pattern check, then, on create only,
		// the duplicate-name check.
		if (StringUtils.isBlank(name)) {
			throw new MediaServerConfigurationValidationException(
					localizationUtil.getLocalizedMessage("blankName", locale));
		}
		if (StringUtils.isNotBlank(name)) {
			if (!isValidName(name)) {
				throw new MediaServerConfigurationValidationException(
						localizationUtil.getLocalizedMessage("nameInvalid", locale));
			}
			if (!updateMediaServer && mediaServerRecordExists(name)) {
				throw new MediaServerConfigurationValidationException(
						localizationUtil.getLocalizedMessage("nameExists", locale));
			}
		}
		return true;
	}

	/**
	 * check to see if the name consist of specified patterns
	 * 
	 * @param mediaServerName
	 * @return
	 */
	private boolean isValidName(String mediaServerName) {
		// return false if the name does not match the pattern
		boolean match = mediaServerName.matches("^[a-zA-Z0-9_-]+( +[a-zA-Z0-9_-]+)*$");
		// Words of letters, digits, underscore and hyphen separated by one or more spaces, with no
		// leading or trailing space: "Server 1" and "ms_a-2" pass, "ms.1" and " ms" fail.
		return match;
	}

	/**
	 * If the media server post license feature is enabled to check and post traed license to the media server
	 * 
	 * @param locale
	 * @return the property value, or null if it is not available
	 */
	@Override
	public String isMediaServerPostLicenseEnabled(String locale) {
		// Re-reads the file on each call; on failure the field keeps whatever an earlier call
		// loaded.
		try {
			propertiesConfiguration = APFileUtils
					.readProperties("./config/mediaserverconfiguration.properties");
		} catch (ConfigurationException exception) {
			LOG.error(
					"To check if product can post trusted license, FA is unable to read property file /config/mediaserverconfiguration.properties file",
					exception.fillInStackTrace());
		}
		// The file's value is returned only when the Spring environment also defines the key; the
		// environment's own value is not returned.
		if (env.containsProperty("mediaserver.api.post.license") && propertiesConfiguration != null) {
			return propertiesConfiguration.getString("mediaserver.api.post.license");
		}
		return null;
	}

	/**
	 * Update the property file to enable or disable post media server license
	 * 
	 * @param locale
	 * @param postLicenseToMs
	 * @return
	 */
	@Override
	public String updatedMediaServerPostLicenseProperty(String locale, String postLicenseToMs) {
		// Loads a writable configuration, sets the key and writes the file, returning the new
		// value.
		try {
			propertiesConfiguration = APFileUtils
					.getPropertiesConfigurationBuilder("./config/mediaserverconfiguration.properties");
		} catch (ConfigurationException | IOException exception) {
			LOG.error(
					"FA is unable to read property file /config/mediaserverconfiguration.properties file to update property",
					exception.fillInStackTrace());
		}
		// Returns null when the environment lacks the key or reading or writing fails; in that
		// case the file may be unchanged.
		if (env.containsProperty("mediaserver.api.post.license") && propertiesConfiguration != null) {
			propertiesConfiguration.setProperty("mediaserver.api.post.license", postLicenseToMs);
			try {
				APFileUtils.writeProperties(propertiesConfiguration);
				return propertiesConfiguration.getString("mediaserver.api.post.license");
			} catch (ConfigurationException | IOException exception) {
				LOG.error(
						"FA is unable to read property file /config/mediaserverconfiguration.properties file to update property",
						exception.fillInStackTrace());
			}
		}
		return null;
	}

}
