/*
 * Manages per-user dashboard preference records, stored as UTF-8 JSON bytes, plus one global
 * record kept under GUEST_USER_ID. Create, edit and delete calls look the row up through the
 * preferences repository and check the caller's authorities through the user-details service. They
 * then validate the JSON with Jackson, save or delete the row, and record a snapshot in an LRU
 * cache keyed by user id and Operation. The undo methods read that snapshot back: a CREATE
 * snapshot is deleted, while an UPDATE or DELETE snapshot is written back, and then the snapshot
 * is removed. Entities never leave the service; getUserPreferenceObject converts each one to a
 * DDUserPreferences object with the bytes decoded to a String.
 */
package com.galrivio.dd.preference.service;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.ap.cache.ApLRUCache;
import com.galrivio.ap.cache.Operation;
import com.galrivio.ap.components.loginmodule.model.ApLoginUserProfileEntity;
import com.galrivio.ap.components.loginmodule.repository.IApLoginUserProfileRepository;
import com.galrivio.ap.components.loginmodule.settings.configuration.constant.ApLoginUserConstants;
import com.galrivio.ap.components.loginmodule.settings.errors.ApLoginDataIntegrityViolationException;
import com.galrivio.ap.components.loginmodule.settings.security.IApLoginCustomUserDetailsService;
import com.galrivio.dd.preference.model.DDUserPreferencesEntity;
import com.galrivio.dd.preference.repository.IDDUserPreferencesRepository;
import com.galrivio.dd.preference.service.object.DDUserPreferences;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.management.InvalidAttributeValueException;
import javax.persistence.EntityExistsException;
import javax.persistence.EntityNotFoundException;
import javax.validation.ConstraintViolationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * @category Service Class - DDUserPreferenceService.
 *
 */

@Service
@Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
public class DDUserPreferencesService implements IDDUserPreferencesService {

  // instance variables ...

  /** Related DAO class object / instance. */
  private IDDUserPreferencesRepository userPreferenceRepository;
  /**
   * Used only to confirm that a login user profile exists before preferences are created or an
   * undo is applied for that id.
   */
  private IApLoginUserProfileRepository userProfileRepository;
  /**
   * Supplies the logged-in user's name, id and authorities; every permission check in this class
   * goes through it.
   */
  private IApLoginCustomUserDetailsService customUserDetailsService;

  /** Logger */
  private static final Logger LOGGER = LoggerFactory.getLogger(DDUserPreferencesService.class);

  /**
   * Holds the undo snapshots keyed by user id and Operation. It stays null until
   * getUserPreferenceCache first creates it, so read it only through that getter.
   */
  private ApLRUCache<DDUserPreferencesEntity> userPreferenceCache;

  /**
   * User id under which the single global preference row is stored; isGlobalPreference compares
   * against it, and every global method keys both the repository and the cache by it.
   */
  private static final Long GUEST_USER_ID = -99L;

  // methods ...

  /***
   * Method updates the the user preferences for the preference having new parameter 'config' if it
   * doesn't exists.
   * 
   * @throws JSONException will be thrown if invalid JSON is being used.
   */

  @Override
  public final void updatePreferences() throws JSONException {
    // get all user preferences
    List<DDUserPreferencesEntity> users = getUserPreferenceRepository().findAllUserPreferences();
    // Each entity is parsed and saved inside its own try block, so a row with bad JSON or no
    // dashboards key is logged and skipped while the remaining rows are still processed.
    for (DDUserPreferencesEntity entity : users) {
      try {
        JSONObject preferences =
            new JSONObject(new String(entity.getPreferences(), StandardCharsets.UTF_8));
        // get throws JSONException when the dashboards key is missing, and that exception lands in
        // the catch below.
        JSONArray dashes = (JSONArray) preferences.get("dashboards");
        for (int index = 0; index < dashes.length(); index++) {
          JSONObject obj = dashes.getJSONObject(index);
          // check if config object is exists or not
          if (!obj.has("config")) {
            // obj is a live element of the parsed preferences tree, so adding config here changes
            // that tree; for example {"dashboards":[{"id":1}]} becomes
            // {"dashboards":[{"id":1,"config":{}}]}.
            obj.put("config", new JSONObject("{}"));
            // The bytes are re-serialized after every config that is added, so the last write
            // holds all of them; rows where every dashboard already had config keep their original
            // bytes but are still saved.
            entity.setPreferences(preferences.toString().getBytes(StandardCharsets.UTF_8));
          }
        }
        //Update user preferences in database
        getUserPreferenceRepository().save(entity);
      } catch (JSONException e) {
        LOGGER.error("Invalid JSON object: ", e);
      }
    }
  }

  /**
   * @param userPreferences the preferences of user.
   * @param loggedInUserId the requested user id.
   * @return created preference.
   * @throws InvalidAttributeValueException thrown when the userPreferences has invalid json.
   */
  @Override
  public final DDUserPreferences createUserPreferences(String userPreferences, long loggedInUserId)
      throws InvalidAttributeValueException {

    DDUserPreferencesEntity savedPreference = null;
    DDUserPreferencesEntity preference = new DDUserPreferencesEntity();

    // Checks run in a fixed order: the user profile must exist, and then no preference row may
    // exist yet, so a second create for the same id fails with EntityExistsException instead of
    // overwriting.
    if (!isUserIdExist(loggedInUserId)) {
      throw new EntityNotFoundException("USER_NOT_FOUND");
    }
    if (isPreferenceExist(loggedInUserId)) {
      throw new EntityExistsException("USER_PREFERENCES_EXIST");
    }
    preference.setUserId(loggedInUserId);
    preference.setCreatedAt(new Date());
    preference.setCreatedBy(String.valueOf(loggedInUserId));
    preference.setPreferences(userPreferences.getBytes(StandardCharsets.UTF_8));
    // Throws AccessDeniedException before anything is saved when a caller without FULL_ACCESS
    // targets a default user other than itself.
    checkForDefaultUser(loggedInUserId);
    // An empty input string encodes to zero bytes and is rejected here, before JSON parsing.
    if (preference.getPreferences().length == 0) {
      throw new InvalidAttributeValueException("USER_PREFERENCES_CREATE_FAILED");
    }

    // Validation of JSON string
    Boolean result = isValidJSON(
        new String(preference.getPreferences(), StandardCharsets.UTF_8));

    if (result) {
      savedPreference = getUserPreferenceRepository().save(preference);
      if (savedPreference == null) {
        throw new EntityExistsException("USER_PREFERENCES_CREATE_FAILED");
      }
      // Recording the saved entity under CREATE is what lets undoCreateUserPreferences find and
      // delete it later.
      getUserPreferenceCache().put(loggedInUserId, savedPreference, Operation.CREATE);
      return getUserPreferenceObject(savedPreference);
    }
    // Reached only when isValidJSON returned false.
    throw new InvalidAttributeValueException("INVALID_JSON");
  }

  /**
   * This method deletes the user preferences.
   */
  @Override
  public final void deleteUserPreferences(long userId) {
    DDUserPreferencesEntity userPreferences =
        getUserPreferenceRepository().findByUserId(userId);
    String loggedInUserName = getCustomUserDetailsService().getLoggedInUserName();
    boolean isLoggedInUserSuperAdmin = getCustomUserDetailsService()
        .userHasAuthority("FULL_ACCESS", loggedInUserName);
    if (userPreferences == null) {
      throw new EntityNotFoundException("USER_PREFERENCES_NOT_FOUND");
    }
    // Through this user-level path, only FULL_ACCESS holders may delete the global row; other rows
    // go on to the default-user check.
    if (isGlobalPreference(userPreferences) && !isLoggedInUserSuperAdmin) {
      throw new AccessDeniedException("GLOBAL_PREFERENCES_DELETE_FAILED");
    }
    checkForDefaultUser(userId);
    // The snapshot is cached before the row is deleted, so undoDeleteOrEditUserPreferences with
    // DELETE can save this same entity back.
    getUserPreferenceCache().put(userId, userPreferences, Operation.DELETE);
    getUserPreferenceRepository().delete(userPreferences);
  }

  /** 
   * This method get the existing user preference and validate it. 
   */
  private DDUserPreferencesEntity getExistingUserPreferencesAndValidation(String userPreference,
      long userId) throws InvalidAttributeValueException {

    DDUserPreferencesEntity existingUserPreferences = null;

    // Finding the user preferences/global preferences in database for the given identity
    existingUserPreferences =
        getUserPreferenceRepository().findByUserId(userId);
    String loggedInUserName = getCustomUserDetailsService().getLoggedInUserName();
    boolean isLoggedInUserSuperAdmin = getCustomUserDetailsService()
        .userHasAuthority("FULL_ACCESS", loggedInUserName);

    // Failures are reported in this order: missing row, then invalid JSON, then a global row
    // edited without FULL_ACCESS. Both edit methods rely on this shared sequence and receive the
    // entity back to modify in place.
    if (existingUserPreferences == null) {
      throw new EntityNotFoundException("USER_PREFERENCES_NOT_FOUND");
    }
    if (!isValidJSON(userPreference)) {
      throw new InvalidAttributeValueException("INVALID_JSON");
    }
    if (isGlobalPreference(existingUserPreferences) && !isLoggedInUserSuperAdmin) {
      throw new AccessDeniedException("GLOBAL_PREFERENCES_MODIFY_FAILED");
    }
    return existingUserPreferences;
  }

  /**
   * This method update the user preferences.
   */
  @Override
  public final DDUserPreferences editUserPreference(String userPreference, long userId)
      throws InvalidAttributeValueException {

    // The default-user check runs first, so an unauthorized caller is refused before the row
    // lookup or JSON validation happen.
    checkForDefaultUser(userId);
    DDUserPreferencesEntity existingUserPreferences = getExistingUserPreferencesAndValidation(userPreference, userId);
    // The snapshot is a separate entity built before the setters below modify
    // existingUserPreferences, so the cache keeps the pre-edit bytes for an undo with UPDATE.
    DDUserPreferencesEntity previousUserPreference = getCopyOfUserPreference(existingUserPreferences);

    // Put previous preference into the cache
    getUserPreferenceCache().put(userId, previousUserPreference, Operation.UPDATE);

    // Modifying the user preference in database
    existingUserPreferences.setPreferences(userPreference.getBytes(StandardCharsets.UTF_8));
    existingUserPreferences.setUpdatedAt(new Date());
    existingUserPreferences.setCreatedBy(String.valueOf(userId));
    return getUserPreferenceObject(getUserPreferenceRepository().save(existingUserPreferences));
  }
  
  /**
   * This method update the user table preference.
   */
  @Override
  public final DDUserPreferences editUserTablePreference(String userPreference, long userId)
      throws InvalidAttributeValueException {

    // Shares the lookup, JSON and global-row checks with editUserPreference, but runs no
    // default-user check and caches no snapshot for this change.
    DDUserPreferencesEntity existingUserPreferences = getExistingUserPreferencesAndValidation(userPreference, userId);
    existingUserPreferences.setPreferences(userPreference.getBytes(StandardCharsets.UTF_8));
    return getUserPreferenceObject(getUserPreferenceRepository().save(existingUserPreferences));
  }

  /**
   * This method create the copy of existing preference.
   */
  private DDUserPreferencesEntity getCopyOfUserPreference(DDUserPreferencesEntity existingUserPreferences)
      throws InvalidAttributeValueException {

    // Copies every field except id; undoDeleteOrEditUserPreferences takes only the preferences
    // bytes from it when the user's row still exists.
    DDUserPreferencesEntity userPreferenceEntity = new DDUserPreferencesEntity(existingUserPreferences.getPreferences());
    userPreferenceEntity.setUserId(existingUserPreferences.getUserId());
    userPreferenceEntity.setCreatedAt(existingUserPreferences.getCreatedAt());
    userPreferenceEntity.setCreatedBy(existingUserPreferences.getCreatedBy());
    userPreferenceEntity.setEnabled(existingUserPreferences.getEnabled());
    userPreferenceEntity.setIsDeleted(existingUserPreferences.getIsDeleted());
    userPreferenceEntity.setUpdatedAt(existingUserPreferences.getUpdatedAt());
    userPreferenceEntity.setUpdatedBy(existingUserPreferences.getUpdatedBy());

    return userPreferenceEntity;
  }

  /**
   * This method get the user preferences.
   */
  @Override
  public final DDUserPreferences getPreferences(long loggedInUserId) throws InvalidAttributeValueException {

    DDUserPreferencesEntity preference;
    preference = getUserPreferenceRepository().findByUserId(loggedInUserId);
    // Returns null rather than throwing when the user has no row.
    if (preference != null) {
      return getUserPreferenceObject(preference);
    }
    return null;
  }

  /**
   * @return the global user preferences.
   * @throws InvalidAttributeValueException throws when the JSON is invalid.
   */
  @Override
  public final DDUserPreferences getGlobalPreferences() throws InvalidAttributeValueException {

    DDUserPreferencesEntity preference;
    // getUserPreferenceObject maps a missing global row to null, so this returns null when no
    // global row exists.
    preference = getUserPreferenceRepository().findByUserId(GUEST_USER_ID);
    return getUserPreferenceObject(preference);
  }

  /**
   * Creates the global preferences.
   *
   * @param globalPreferences global preference.
   * @return the created global preferences.
   * @throws InvalidAttributeValueException when the JSON is invalid.
   */
  @Override
  public final DDUserPreferences createGlobalPreferences(String globalPreferences)
      throws InvalidAttributeValueException {
    DDUserPreferencesEntity savedPreference = null;
    DDUserPreferencesEntity preference = new DDUserPreferencesEntity();

    // Unlike createUserPreferences, this sets only the user id and the bytes, and it makes no
    // user-profile, default-user or authority check.
    preference.setUserId(GUEST_USER_ID);
    preference.setPreferences(globalPreferences.getBytes(StandardCharsets.UTF_8));

    // Checks run in this order: empty input, then an existing global row, then JSON validity.
    if (preference.getPreferences().length == 0) {
      throw new InvalidAttributeValueException("GLOBAL_PREFERENCES_CREATE_FAILED");
    }
    if (isPreferenceExist(GUEST_USER_ID)) {
      throw new EntityExistsException("GLOBAL_PREFERENCES_EXIST");
    }
    // Validation of JSON string
    Boolean result =
        isValidJSON(new String(preference.getPreferences(), StandardCharsets.UTF_8));
    if (result) {
      // A ConstraintViolationException from save is reported as EntityExistsException; the cache
      // is written only after save returns.
      try {
        savedPreference = getUserPreferenceRepository().save(preference);
        getUserPreferenceCache().put(GUEST_USER_ID, savedPreference, Operation.CREATE);
      } catch (ConstraintViolationException e) {
        throw new EntityExistsException("GLOBAL_PREFERENCES_CREATE_FAILED");
      }
      return getUserPreferenceObject(savedPreference);
    }
    throw new InvalidAttributeValueException("INVALID_JSON");
  }

  /**
   * This method edit the global preferences.
   */
  @Override
  public final DDUserPreferences editGlobalPreference(String globalPreference)
      throws InvalidAttributeValueException, ApLoginDataIntegrityViolationException {
    DDUserPreferencesEntity existingUserPreferences = null;

    // Finding the user preferences/global preferences in database for the given identity
    existingUserPreferences =
        getUserPreferenceRepository().findByUserId(GUEST_USER_ID);
    String loggedInUserName = getCustomUserDetailsService().getLoggedInUserName();
    boolean isLoggedInUserSuperAdmin = getCustomUserDetailsService()
        .userHasAuthority("FULL_ACCESS", loggedInUserName);
    boolean isLoggedInUserHasPriviledge = getCustomUserDetailsService()
        .userHasAuthority("MODIFY_GLOBALPREFERENCE", loggedInUserName);

    if (existingUserPreferences == null) {
      throw new EntityNotFoundException("GLOBAL_PREFERENCES_NOT_FOUND");
    }
    // Either FULL_ACCESS or MODIFY_GLOBALPREFERENCE allows the edit. This check comes before JSON
    // validation, so a caller without rights gets AccessDeniedException even for malformed input.
    if (isGlobalPreference(existingUserPreferences) && !isLoggedInUserSuperAdmin
        && !isLoggedInUserHasPriviledge) {
      throw new AccessDeniedException("GLOBAL_PREFERENCES_MODIFY_FAILED");
    }

    Boolean result = isValidJSON(globalPreference);
    if (result) {
      // The UPDATE snapshot is cached only after validation passes, so rejected input caches
      // nothing.
      DDUserPreferencesEntity previousUserPreferencesEntity =
          getCopyOfUserPreference(existingUserPreferences);

      // Put previous global preference into the cache
      getUserPreferenceCache().put(GUEST_USER_ID, previousUserPreferencesEntity, Operation.UPDATE);

      try {
        // Modifying the global preference in database
        existingUserPreferences.setPreferences(globalPreference.getBytes(StandardCharsets.UTF_8));
      } catch (ConstraintViolationException e) {
        throw new ApLoginDataIntegrityViolationException("USER_PREFERENCES_CREATE_FAILED", new Object[] {});
      }
      return getUserPreferenceObject(getUserPreferenceRepository().save(existingUserPreferences));
    }
    throw new InvalidAttributeValueException("INVALID_JSON");

  }

  /**
   * This method deletes the global preferences.
   */
  @Override
  public final void deleteGlobalPreferences() {
    DDUserPreferencesEntity existingGlobalPreferences =
        getUserPreferenceRepository().findByUserId(GUEST_USER_ID);
    IApLoginCustomUserDetailsService service = getCustomUserDetailsService();
    String loggedInUserName = service.getLoggedInUserName();
    // Deleting the global row here needs FULL_ACCESS or DELETE_GLOBALPREFERENCE, whereas
    // deleteUserPreferences accepts only FULL_ACCESS for the same row.
    boolean hasPrivilege =
        service.userHasAuthority("FULL_ACCESS", loggedInUserName)
        || service.userHasAuthority("DELETE_GLOBALPREFERENCE", loggedInUserName);
    if (existingGlobalPreferences == null) {
      throw new EntityNotFoundException("GLOBAL_PREFERENCES_NOT_FOUND");
    }
    if (isGlobalPreference(existingGlobalPreferences) && !hasPrivilege) {
      throw new AccessDeniedException("GLOBAL_PREFERENCES_DELETE_FAILED");
    }
    // The same entity instance that is about to be deleted is cached under DELETE, so
    // undoDeleteOrEditGlobalPreferences with DELETE can save it back.
    getUserPreferenceCache().put(GUEST_USER_ID, existingGlobalPreferences, Operation.DELETE);
    getUserPreferenceRepository().delete(existingGlobalPreferences);
  }

  /**
   * @category method-Checks if preferences are of global or not.
   * @param preference- The user preference that is to be checked.
   * @return booleanIsGlobalPreferences
   */

  public final boolean isGlobalPreference(DDUserPreferencesEntity preference) {
    boolean isGlobalPreference = false;
    // Compares as long values, so only a stored user id equal to GUEST_USER_ID counts as global.
    if (preference.getUserId() == GUEST_USER_ID.longValue()) {
      isGlobalPreference = true;
    }
    return isGlobalPreference;
  }

  /**
   * This method validate the JSON.
   */
  public final boolean isValidJSON(final String json) {
    boolean valid = false;
    try {
      // readTree serves only as a parse check and the tree is discarded; any IOException,
      // including its subclass JsonParseException, yields false.
      ObjectMapper objMapper = new ObjectMapper();
      objMapper.readTree(json);
      valid = true;
    } catch (JsonParseException jpe) {
      valid = false;
    } catch (IOException e) {
      valid = false;
    }
    return valid;
  }

  /**
   * This method return all the user preferences.
   */
  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public final List<DDUserPreferences> getAllPreferences() throws InvalidAttributeValueException {
    List<DDUserPreferencesEntity> pref = getUserPreferenceRepository()
        .findAllUserPreferences();
    List<DDUserPreferences> userPreferences = new ArrayList();
    // A null repository result returns null, while an empty list returns an empty list; each
    // entity is converted in the order the repository returned it.
    if (pref != null) {
      Iterator<DDUserPreferencesEntity> itr = pref.iterator();
      while (itr.hasNext()) {
        userPreferences.add(getUserPreferenceObject(itr.next()));
      }
    } else {
      userPreferences = null;
    }
    return userPreferences;
  }

  /**
   * @param id- the id of the user whose existence is to be checked.
   * @return boolean
   */
  public final boolean isUserIdExist(long id) {
    ApLoginUserProfileEntity userProfile = getUserProfileRepository().findByUserId(id);
    // True when a login profile row exists for the id; creation and both undo paths require this.
    return (userProfile == null) ? false : true;
  }

  /**
   * @param id A long value of user id.
   * @return boolean
   */
  public final boolean isPreferenceExist(Long id) {
    DDUserPreferencesEntity userPreferences =
        getUserPreferenceRepository().findByUserId(id);
    // Used by both create methods to refuse a second row for the same id.
    return (userPreferences == null) ? false : true;
  }

  /**
   * @param userPreferenceEntity user preference data.
   * @return user preference object
   * @throws InvalidAttributeValueException InvalidInput.
   */
  private DDUserPreferences getUserPreferenceObject(DDUserPreferencesEntity userPreferenceEntity)
      throws InvalidAttributeValueException {

    DDUserPreferences userPreference = null;
    // A null entity maps to null and writes a debug log, so callers can pass repository lookups
    // straight in.
    if (userPreferenceEntity != null) {
      userPreference = new DDUserPreferences();
      userPreference.setId(userPreferenceEntity.getId());
      // The bytes are decoded as UTF-8, matching the encoding used on every write in this class.
      userPreference
          .setPreferences(new String(userPreferenceEntity.getPreferences(), StandardCharsets.UTF_8));
      userPreference.setEnabled(userPreferenceEntity.getEnabled());
      userPreference.setIsDeleted(userPreferenceEntity.getIsDeleted());
      userPreference.setUserId(userPreferenceEntity.getUserId());
      userPreference.setCreatedAt(userPreferenceEntity.getCreatedAt());
      userPreference.setCreatedBy(userPreferenceEntity.getCreatedBy());
      userPreference.setUpdatedAt(userPreferenceEntity.getUpdatedAt());
      userPreference.setUpdatedBy(userPreferenceEntity.getUpdatedBy());
    } else if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("com.galrivio.ap.components.loginmodule"
          + ".service.DDUserPreferencesService.getUserPreferenceObject(null); returning empty preferences");
    }

    return userPreference;
  }

  /**
   * Undo the creation of the user preferences.
   *
   * @param userId the user id
   * @return the created user previous history.
   * @throws InvalidAttributeValueException the preference exception will be thrown.
   */
  @Override
  public DDUserPreferences undoCreateUserPreferences(long userId)
      throws InvalidAttributeValueException {
    // The profile check also applies on the global path, so undoCreateGlobalPreferences needs a
    // profile for GUEST_USER_ID or it throws EntityNotFoundException.
    if (!isUserIdExist(userId)) {
      throw new EntityNotFoundException("USER_NOT_FOUND");
    }
    DDUserPreferencesEntity userPreferencesEntity =
        getUserPreferenceCache().get(userId, Operation.CREATE);
    // When there is no CREATE snapshot, for example because an earlier undo already removed it,
    // this returns null without touching the database.
    if (userPreferencesEntity == null) {
      return null;
    }
    checkForDefaultUser(userId);
    // The cached entity is deleted first and the snapshot dropped afterwards, so repeating the
    // undo returns null.
    getUserPreferenceRepository().delete(userPreferencesEntity);
    getUserPreferenceCache().remove(userId, Operation.CREATE);
    return getUserPreferenceObject(userPreferencesEntity);
  }

  /**
   * Undo delete or edit the user preferences.
   *
   * @param userId the user identity.
   * @param operation the cache operation enum.
   * @return the re previous history after undo.
   */
  @Override
  public DDUserPreferences undoDeleteOrEditUserPreferences(long userId, Operation operation)
      throws InvalidAttributeValueException {
    if (!isUserIdExist(userId)) {
      throw new EntityNotFoundException("USER_NOT_FOUND");
    }
    DDUserPreferencesEntity cachedPreferencesEntity =
        getUserPreferenceCache().get(userId, operation);
    if (cachedPreferencesEntity == null) {
      return null;
    }
    checkForDefaultUser(userId);
    DDUserPreferencesEntity savedPreferencesEntity;
    DDUserPreferencesEntity existingPreferenceEntity =
        getUserPreferenceRepository().findByUserId(userId);
    // If the row still exists, only its bytes are replaced and its other fields are left alone; if
    // it was deleted, the cached entity is saved. For example, editing bytes A to B caches A under
    // UPDATE, and the undo finds the row holding B, sets A, saves, and removes the snapshot.
    if (existingPreferenceEntity != null) {
      existingPreferenceEntity.setPreferences(cachedPreferencesEntity.getPreferences());
    } else {
      existingPreferenceEntity = cachedPreferencesEntity;
    }
    savedPreferencesEntity = getUserPreferenceRepository().save(existingPreferenceEntity);
    getUserPreferenceCache().remove(userId, operation);
    return getUserPreferenceObject(savedPreferencesEntity);
  }

  /***
   * This method undo the previously created global preference.
   * 
   * @return the undo preferences.
   * @exception InvalidAttributeValueException this exception is thrown when attribute
   *            value is invalid.
   */
  @Override
  public DDUserPreferences undoCreateGlobalPreferences() throws InvalidAttributeValueException {
    // Delegates with GUEST_USER_ID, so the same profile and default-user checks apply to the
    // global row.
    return undoCreateUserPreferences(this.GUEST_USER_ID);
  }

  /**
   * This method undoes the delete or edit of the global preferences.
   * @param operation the cache operation enum.
   * @return The undo preferences.
   * see above undoDeleteOrEditUserPreferences(long userId, Operation operation) method for details. 
   */
  @Override
  public DDUserPreferences undoDeleteOrEditGlobalPreferences(Operation operation)
      throws InvalidAttributeValueException {
    // operation must match what was cached for the global row: UPDATE by editGlobalPreference, or
    // DELETE by deleteGlobalPreferences.
    return undoDeleteOrEditUserPreferences(this.GUEST_USER_ID, operation);
  }

  // property getters / setters ... 

  /**
   * @return user preference
   */
  public IDDUserPreferencesRepository getUserPreferenceRepository() {
    return userPreferenceRepository;
  }

  /**
   * @param userPreferenceRepository the userPreferenceRepository to set
   */
  @Autowired
  public void setUserPreferenceRepository(
      IDDUserPreferencesRepository userPreferenceRepository) {
    // Spring injects all three collaborators through these @Autowired setters; until that happens,
    // the getters return null.
    this.userPreferenceRepository = userPreferenceRepository;
  }

  /**
   * @return the userProfileRepository
   */
  public IApLoginUserProfileRepository getUserProfileRepository() {
    return userProfileRepository;
  }

  /**
   * @param userProfileRepository the userProfileRepository to set
   */
  @Autowired
  public void setUserProfileRepository(IApLoginUserProfileRepository userProfileRepository) {
    this.userProfileRepository = userProfileRepository;
  }

  public IApLoginCustomUserDetailsService getCustomUserDetailsService() {
    return customUserDetailsService;
  }

  @Autowired
  public void setCustomUserDetailsService(
      IApLoginCustomUserDetailsService customUserDetailsService) {
    this.customUserDetailsService = customUserDetailsService;
  }

  /**
   * @return the userPreferenceCache, created on first use
   */
  public ApLRUCache<DDUserPreferencesEntity> getUserPreferenceCache() {
    // Creates the cache on first access and assigns it to the field, so every later call shares
    // the same snapshots; setUserPreferenceCache swaps in another instance, and the snapshots it
    // holds come with it.
    return userPreferenceCache = (userPreferenceCache == null) ? new ApLRUCache<DDUserPreferencesEntity>()
        : userPreferenceCache;
  }

  /**
   * @param userPreferenceCache the userPreferenceCache to set
   */
  public void setUserPreferenceCache(ApLRUCache<DDUserPreferencesEntity> userPreferenceCache) {
    this.userPreferenceCache = userPreferenceCache;
  }

  /**
   * Throws AccessDeniedException only when all three conditions hold: the caller lacks
   * FULL_ACCESS, userId is in DEFAULT_USER_ID_LIST, and userId differs from the caller's own id,
   * so a default user may still act on itself. Create, user edit, user delete and both undo
   * methods call it before changing the database.
   */
  private void checkForDefaultUser(Long userId) {
    String loggedInUserName = getCustomUserDetailsService().getLoggedInUserName();
    boolean isLoggedInUserSuperAdmin = getCustomUserDetailsService()
        .userHasAuthority("FULL_ACCESS", loggedInUserName);
    long loggedInUserId = getCustomUserDetailsService().getLoggedInUserId();
    if (!isLoggedInUserSuperAdmin
        && ApLoginUserConstants.DEFAULT_USER_ID_LIST.contains(userId)
        && loggedInUserId != userId) {
      throw new AccessDeniedException("ACTION_NOT_AUTHORIZED");
    }
  }
}
