/*
 * Holds the live state of safety systems and the stored settings of their components.
 * updateSafetySystems builds each system from the component ids in a data source's data keys.
 * updateSystemStatus then reads one boolean per registered component from JSON text, using each
 * data key's field path, recomputes the system status and publishes an event when it flips between
 * RUNNING and STOPPED. Component settings are loaded from the repository at startup and written
 * back on each create, update or delete, and a delete also unbinds the component from cached data
 * key definitions and from every system.
 */
package com.galrivio.dd.sma.service;

import org.json.JSONObject;
import com.galrivio.ap.components.loginmodule.settings.security.IApLoginCustomUserDetailsService;
import com.galrivio.bip.components.el.objects.ApELEvent;
import com.galrivio.bip.components.el.services.ApELDatabasePublisherService;
import com.galrivio.dd.dao.entity.sma.SafetyComponentEntity;
import com.galrivio.dd.dao.repository.SafetyComponentRepository;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.dto.datasource.PersistDataKeyDTO;
import com.galrivio.dd.dto.datasource.PersistFieldDTO;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;
import com.galrivio.dd.sma.exception.DDSmaUnknownStatusException;
import com.galrivio.dd.sma.model.DDSafetySystemConfigResponseDto;
import com.galrivio.dd.sma.model.DDSmaComponentInfoDTO;
import com.galrivio.dd.sma.model.DDSmaComponentStatus;
import com.galrivio.dd.sma.model.DDSmaSystem;
import com.galrivio.dd.sma.model.DDSmaSystemStatus;
import com.galrivio.dd.util.DDDateTimeConverterUtil;
import com.galrivio.dd.util.DDLocalizationUtils;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * Keeps two in-memory maps: safety systems keyed by data source name, and component info keyed by
 * component id. Only the component info is written to the repository. The safety systems are
 * rebuilt from data key definitions through updateSafetySystems.
 */
@Service
public class DDDataSourceSmaService {

	@Autowired
	DDLocalizationUtils localizationUtil;

	@Autowired
	SafetyComponentRepository safetyComponentRepository;

	@Autowired
	private IApLoginCustomUserDetailsService apLoginCustomUserDetailsService;

	@Autowired
	DDCacheManager cacheManager;

	@Autowired
	private ApELDatabasePublisherService eventPublisher;

	@Autowired
	DDDateTimeConverterUtil dateTimeConverter;

	/**
	 * Stays null until the first updateSafetySystems call, so each reader checks for null before
	 * use.
	 */
	private Map<String, DDSmaSystem> safetySystems;

	/**
	 * Values here are the stored originals; getAllComponentsInfo hands out reformatted copies,
	 * while updateComponentInfo puts the caller's object in directly.
	 */
	private Map<String, DDSmaComponentInfoDTO> componentInfo;

	public static final Logger LOG = LoggerFactory.getLogger(DDDataSourceSmaService.class);

	/**
	 * Runs once after injection. Entities whose configuration shares a componentId overwrite each
	 * other, and one with no componentId is keyed under the empty string.
	 */
	@PostConstruct
	public void initFromDb() {
		if (componentInfo == null) {
			componentInfo = new HashMap<>();
		}

		List<SafetyComponentEntity> components = safetyComponentRepository.findAll();
		for (SafetyComponentEntity entity : components) {
			DDSmaComponentInfoDTO dto = getDtoFromEntity(entity);
			componentInfo.put(dto.getComponentId(), dto);
		}

	}

	/**
	 * Returns the status stored by the last updateSystemStatus call without recomputing it, and
	 * UNKNOWN when no system has that name.
	 */
	public DDSmaSystemStatus getSystemStatus(String systemName) {
		if (safetySystems != null && safetySystems.containsKey(systemName)) {
			return safetySystems.get(systemName).getStatus();
		} else {
			return DDSmaSystemStatus.UNKNOWN;
		}
	}

	/**
	 * Expects JSON whose top-level keys are IP addresses, each mapping bit names to booleans.
	 * Returns false for unparsable text or an unknown component status, and true otherwise,
	 * including when no system of that name exists, in which case nothing changes. The time is
	 * only used to stamp the event.
	 */
	public boolean updateSystemStatus(String flexiString, String systemName, LocalDateTime time) {
		JSONObject dataObject = null;
		try {
			dataObject = new JSONObject(flexiString);
		} catch (JSONException e) {
			LOG.error(flexiString + " is not a valid json object");
			return false;
		}
		DDSmaSystem currentSystem = safetySystems != null ? safetySystems.get(systemName) : null;

		DDSmaSystemStatus startingStatus = null;
		if (currentSystem != null) {
			// Taken before any component reading changes, so it can be compared with the status
			// computed after the loop.
			startingStatus = currentSystem.updateStatus();
		}

		DataSourceDTO source = cacheManager.getDataSourceCache().get(systemName);
		for (PersistFieldDTO dto : source.getPersistDataKeyObject().getDataKey()) {
			if (dto.getComponentId() != null && !dto.getComponentId().isBlank()) {
				// Only components already registered by updateSafetySystems are updated; data keys
				// naming other ids are skipped.
				if (currentSystem != null && currentSystem.getComponents().containsKey(dto.getComponentId())) {
					try {
						// field path has the form ['<ip address>']['<bit>']
						String[] keys = dto.getFieldPath().replace("[", "").replace("$", "").replace("'", "").split("]");
						String ipAddress = keys[0];
						String bit = keys[1];
						JSONObject bits = dataObject.getJSONObject(ipAddress);
						// A missing address or bit raises JSONException, which is not caught here
						// and reaches the caller.
						Boolean status = bits.getBoolean(bit);
						// The boolean is passed as its text "true" or "false". If getStatus
						// rejects it, the method returns at once: components updated earlier in
						// this loop keep their new values, but the system status is not
						// recomputed.
						currentSystem.getComponents().put(dto.getComponentId(), DDSmaComponentStatus.getStatus(status.toString()));
					} catch (DDSmaUnknownStatusException e) {
						return false;
					}
				}
			}
		}

		if (currentSystem != null) {
			DDSmaSystemStatus currentStatus = currentSystem.updateStatus();
			currentSystem.setStatus(currentStatus);

			ApELEvent event = new ApELEvent();
			event.setAttributeName("System Level Status");
			event.setAttributeValue(currentStatus.toString());
			event.setType(systemName);
			event.setSubtype("");
			event.setAttributeDatatype("string");
			event.setTime(time);

			// Events go out only for RUNNING to STOPPED or STOPPED to RUNNING; any other change,
			// such as to or from UNKNOWN, is stored without an event. At most one of the two
			// branches can match, so the shared event is published once at most.
			if (startingStatus != null && startingStatus == DDSmaSystemStatus.RUNNING && currentStatus == DDSmaSystemStatus.STOPPED) {
				LOG.debug("Publishing System Level event for system: " + systemName + ", Status: " + currentStatus.toString());
				eventPublisher.publish(event);
			}

			if (startingStatus != null && startingStatus == DDSmaSystemStatus.STOPPED && currentStatus == DDSmaSystemStatus.RUNNING) {
				LOG.debug("Publishing System Level event for system: " + systemName + ", Status: " + currentStatus.toString());
				eventPublisher.publish(event);
			}
		}

		return true;
	}

	/**
	 * Removes only the live system; component settings and the repository are left untouched.
	 */
	public boolean deleteSafetySystem(String systemName) {
		if (safetySystems != null && safetySystems.containsKey(systemName)) {
			safetySystems.remove(systemName);
			return true;
		}
		return false;
	}

	/**
	 * An empty data key list keeps any existing system as it is. Example: keys with ids A, blank
	 * and B create the system from A, add B as UNKNOWN and skip the blank one. A non-empty list
	 * whose ids are all blank removes the system without recreating it.
	 */
	public void updateSafetySystems(PersistDataKeyDTO dataKeyDto, String systemName) {
		if (safetySystems == null) {
			safetySystems = new HashMap<>();
		}

		// The system is named after its data source, as status updates and events look it up. It is
		// dropped first so that stale components and their statuses do not survive.
		if (!dataKeyDto.getDataKey().isEmpty() && safetySystems.containsKey(systemName)) {
			safetySystems.remove(systemName);
		}

		for (PersistFieldDTO dto : dataKeyDto.getDataKey()) {
			if (dto.getComponentId() == null || dto.getComponentId().isBlank()) {
				continue;
			}
			// The first component seen creates the system. Later components join it as UNKNOWN until
			// a status update sets them.
			if (safetySystems.containsKey(systemName)) {
				if (!safetySystems.get(systemName).getComponents().keySet().contains(dto.getComponentId())) {
					safetySystems.get(systemName).getComponents().put(dto.getComponentId(), DDSmaComponentStatus.UNKNOWN);
				}
			} else {
				safetySystems.put(systemName, new DDSmaSystem(dto.getComponentId()));
			}
		}
	}

	/**
	 * Ids are split on commas without trimming, so "a, b" looks up " b". The first unknown id ends
	 * the call with false, and ids before it stay deleted.
	 */
	public boolean deleteComponentInfo(String componentIds) {
		for (String id : componentIds.split(",")) {
			if (!componentInfo.containsKey(id)) {
				return false;
			}

			// Data keys bound to this id lose their component id and binding; the flag records
			// whether any other component id remains in the same data source.
			for (DataSourceDTO dsDto : cacheManager.getDataSourceCache().values()) {
				boolean isSafetySystem = false;
				if (dsDto.getPersistDataKeyObject() != null && dsDto.getPersistDataKeyObject().getDataKey() != null) {
					for (PersistFieldDTO fieldDto : dsDto.getPersistDataKeyObject().getDataKey()) {
						if (fieldDto.getComponentId() == null || fieldDto.getComponentId().isBlank()) {
							continue;
						}

						if (fieldDto.getComponentId().equals(id)) {
							fieldDto.setComponentId("");
							fieldDto.setDataSourceBinding("");
						} else {
							isSafetySystem = true;
						}
					}
				}

				// With no other component left, the "System Level Status" data key is dropped.
				// This also happens for cached data sources that never had a component id.
				if (!isSafetySystem && dsDto.getPersistDataKeyObject() != null && dsDto.getPersistDataKeyObject().getDataKey() != null) {
					// An explicit iterator is used because removing from the list inside a
					// for-each loop would throw ConcurrentModificationException.
					Iterator<PersistFieldDTO> itr = dsDto.getPersistDataKeyObject().getDataKey().iterator();
					while (itr.hasNext()) {
						PersistFieldDTO x = itr.next();
						if (x.getFieldName().equals("System Level Status")) {
							itr.remove();
						}
					}
				}
			}

			// Systems left empty are collected and removed after the loop, since removing from the
			// map while iterating its key set would break the iteration.
			List<String> idsToRemove = new ArrayList<>();
			if (safetySystems != null) {
				for (String sysid : safetySystems.keySet()) {

					DDSmaSystem system = safetySystems.get(sysid);
					if (system.getComponents().keySet().contains(id)) {
						system.getComponents().remove(id);
						if (system.getComponents().isEmpty()) {
							idsToRemove.add(sysid);
						}
					}
				}

				for (String rmId : idsToRemove) {
					safetySystems.remove(rmId);
				}
			}

			// Memory and repository are cleared per id inside the loop, so a later unknown id
			// leaves these deletions in place.
			componentInfo.remove(id);
			safetyComponentRepository.deleteByName(id);

		}
		return true;
	}

	/**
	 * Each entry is copied with its dates reformatted to the user's preference settings, which are
	 * read once per call; the stored entries keep their raw strings. Returns a new empty list when
	 * nothing is stored.
	 */
	public List<DDSmaComponentInfoDTO> getAllComponentsInfo() {
		if (componentInfo != null && !componentInfo.isEmpty()) {
			String preferenceSettings = dateTimeConverter.getUserPreferences();
			List<DDSmaComponentInfoDTO> returnList = new ArrayList<>();
			for (DDSmaComponentInfoDTO dto : componentInfo.values()) {
				DDSmaComponentInfoDTO returnDTO = new DDSmaComponentInfoDTO(dto.getComponentId(), dto.getPartNumber(), dto.getProductFamily(),
						dto.getInterruptMessage(), dto.getImageData(), dto.getNormallyOpen());

				if (dto.getCreatedDate() != null && !dto.getCreatedDate().isEmpty()) {
					returnDTO.setCreatedDate(
							dateTimeConverter.convertDateAndTimeFromLocalDateTimeString(dto.getCreatedDate().toString(), preferenceSettings));
				}

				if (dto.getModifiedDate() != null && !dto.getModifiedDate().isEmpty()) {
					returnDTO.setModifiedDate(
							dateTimeConverter.convertDateAndTimeFromLocalDateTimeString(dto.getModifiedDate().toString(), preferenceSettings));
				}

				if (dto.getCreatedBy() != null && !dto.getCreatedBy().isEmpty()) {
					returnDTO.setCreatedBy(dto.getCreatedBy());
				}

				if (dto.getModifiedBy() != null && !dto.getModifiedBy().isEmpty()) {
					returnDTO.setModifiedBy(dto.getModifiedBy());
				}

				returnList.add(returnDTO);
			}

			return returnList;
		}
		return new ArrayList<>();
	}

	/**
	 * The list is a snapshot, so changing it does not affect the stored ids.
	 */
	public List<String> getAllComponentsIds() {
		if (componentInfo != null && !componentInfo.isEmpty()) {
			return new ArrayList<>(componentInfo.keySet());
		}
		return new ArrayList<>();
	}

	/**
	 * The JSON built from the incoming values becomes the stored configuration, and its keys are
	 * the ones getDtoFromEntity reads back. A known id takes the update path and keeps its
	 * creator; an unknown id creates a new entity.
	 */
	public DDSafetySystemConfigResponseDto updateComponentInfo(DDSmaComponentInfoDTO compInfo, String locale) {
		if (componentInfo == null) {
			componentInfo = new HashMap<>();
		}

		JSONObject jsonObj = new JSONObject();
		jsonObj.put("componentId", compInfo.getComponentId());
		jsonObj.put("partNumber", compInfo.getPartNumber());
		jsonObj.put("productFamily", compInfo.getProductFamily());
		jsonObj.put("interruptMessage", compInfo.getInterruptMessage());
		jsonObj.put("imageId", compInfo.getImageData());
		jsonObj.put("normallyOpen", compInfo.getNormallyOpen());

		if (componentInfo.containsKey(compInfo.getComponentId())) {
			LocalDateTime currentTime = getCurrentTime();
			// addUserDetails copies the creator fields from the entry still in the map, so it has
			// to run before the put below replaces that entry.
			compInfo = addUserDetails(compInfo, true, currentTime);
			componentInfo.put(compInfo.getComponentId(), compInfo);

			// Assumes a repository row exists for every id in the map; Optional.get throws
			// NoSuchElementException if none is found.
			SafetyComponentEntity entity = safetyComponentRepository.findByName(compInfo.getComponentId()).get();
			entity.setConfiguration(jsonObj.toString());
			entity.setUpdatedUser(compInfo.getModifiedBy());
			entity.setUpdatedDate(currentTime);
			safetyComponentRepository.save(entity);

			return new DDSafetySystemConfigResponseDto(
					localizationUtil.getLocalizedMessage("SAFETY_COMPONENT_CONFIG_UPDATED", locale), HttpStatus.OK.value());
		}

		LocalDateTime currentTime = getCurrentTime();
		compInfo = addUserDetails(compInfo, false, currentTime);
		componentInfo.put(compInfo.getComponentId(), compInfo);

		safetyComponentRepository.save(new SafetyComponentEntity(compInfo.getComponentId(), jsonObj.toString(), currentTime, null,
				apLoginCustomUserDetailsService.getLoggedInUserName(), null));

		return new DDSafetySystemConfigResponseDto(
				localizationUtil.getLocalizedMessage("SAFETY_COMPONENT_CONFIG_CREATED", locale), HttpStatus.OK.value());
	}

	/**
	 * On update, the creator fields come from the stored entry; on create, the modified fields are
	 * left as the caller sent them. The same object is changed and returned.
	 */
	private DDSmaComponentInfoDTO addUserDetails(DDSmaComponentInfoDTO dto, boolean updating, LocalDateTime currentTime) {
		if (updating) {
			dto.setModifiedBy(apLoginCustomUserDetailsService.getLoggedInUserName());
			dto.setModifiedDate(currentTime.toString());

			dto.setCreatedBy(componentInfo.get(dto.getComponentId()).getCreatedBy());
			dto.setCreatedDate(componentInfo.get(dto.getComponentId()).getCreatedDate());
		} else {
			dto.setCreatedBy(apLoginCustomUserDetailsService.getLoggedInUserName());
			dto.setCreatedDate(currentTime.toString());
		}
		return dto;
	}

	/**
	 * Returns the live map, so changes made by a caller change the service's state; the empty map
	 * handed out while none exists is new each time and not kept.
	 */
	public Map<String, DDSmaSystem> getAllSystems() {
		if (safetySystems != null) {
			return safetySystems;

		} else {
			return new HashMap<String, DDSmaSystem>();
		}
	}

	/**
	 * Each configuration key that is missing or unreadable defaults to the empty string, so
	 * normallyOpen ends up false unless a boolean true is stored. Missing audit fields also become
	 * empty strings, which getAllComponentsInfo skips.
	 */
	private DDSmaComponentInfoDTO getDtoFromEntity(SafetyComponentEntity entity) {
		// Configuration text that is not a JSON object throws here uncaught, which stops
		// initFromDb.
		JSONObject config = new JSONObject(entity.getConfiguration());

		String componentId;
		try {
			componentId = config.getString("componentId");
		} catch (JSONException e) {
			componentId = "";
		}

		String partNumber;
		try {
			partNumber = config.getString("partNumber");
		} catch (JSONException e) {
			partNumber = "";
		}

		String productFamily;
		try {
			productFamily = config.getString("productFamily");
		} catch (JSONException e) {
			productFamily = "";
		}

		String interruptMessage;
		try {
			interruptMessage = config.getString("interruptMessage");
		} catch (JSONException e) {
			interruptMessage = "";
		}

		String imageId;
		try {
			imageId = config.getString("imageId");
		} catch (JSONException e) {
			imageId = "";
		}

		String normallyOpen;
		try {
			normallyOpen = String.valueOf(config.getBoolean("normallyOpen"));
		} catch (JSONException e) {
			normallyOpen = "";
		}

		String createdUser;
		if (entity.getCreatedUser() != null) {
			createdUser = entity.getCreatedUser();
		} else {
			createdUser = "";
		}

		String createdDate;
		if (entity.getCreatedDate() != null) {
			createdDate = entity.getCreatedDate().toString();
		} else {
			createdDate = "";
		}

		String updatedUser;
		if (entity.getUpdatedUser() != null) {
			updatedUser = entity.getUpdatedUser();
		} else {
			updatedUser = "";
		}

		String updatedDate;
		if (entity.getUpdatedDate() != null) {
			updatedDate = entity.getUpdatedDate().toString();
		} else {
			updatedDate = "";
		}

		DDSmaComponentInfoDTO dto = new DDSmaComponentInfoDTO(componentId, partNumber, productFamily, interruptMessage, imageId,
				normallyOpen.equals("true"), createdUser, createdDate, updatedUser, updatedDate);
		return dto;
	}

	private LocalDateTime getCurrentTime() {
		// The result equals LocalDateTime.now() in the system's default zone; attaching UTC and
		// then dropping it does not shift the value.
		return ZonedDateTime.of(LocalDateTime.now(), ZoneOffset.UTC).toLocalDateTime();
	}

}
