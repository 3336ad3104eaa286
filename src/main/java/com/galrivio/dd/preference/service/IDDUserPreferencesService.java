/*
 * Declares the preference operations the service exposes: create, read, edit and delete for
 * per-user rows and for the single global row, an undo for each change, listing, and a bulk pass
 * through updatePreferences that adds a missing config object to every dashboard. Preferences
 * cross this boundary as JSON strings going in and DDUserPreferences objects coming out. An undo
 * reverses the matching earlier change, and the Operation argument names which kind of change, so
 * the implementation restores the snapshot it recorded under that Operation. Invalid JSON is
 * signalled with InvalidAttributeValueException, while missing rows, duplicate rows and refused
 * permissions surface as unchecked exceptions.
 */
package com.galrivio.dd.preference.service;

import com.galrivio.ap.cache.Operation;
import com.galrivio.ap.components.loginmodule.settings.errors.ApLoginDataIntegrityViolationException;
import com.galrivio.dd.preference.service.object.DDUserPreferences;

import java.util.List;

import javax.management.InvalidAttributeValueException;

import org.json.JSONException;

/**
 * Interface class for preference service.
 */
public interface IDDUserPreferencesService {

    /**
     * Update the user preferences.
     */
    void updatePreferences() throws JSONException;
  
    /**
     *
     * @param userPreferences the preferences of user.
     * @param userId the requested user id.
     * @return the created user preferences.
     * @throws InvalidAttributeValueException the preference exception will be thrown.
     */
    DDUserPreferences createUserPreferences(String userPreferences, long userId)
        throws InvalidAttributeValueException;

    /**
     *
     * @param userId the user id
     * @return the created user previous history.
     * @throws InvalidAttributeValueException the preference exception will be thrown.
     */
    DDUserPreferences undoCreateUserPreferences(long userId) throws InvalidAttributeValueException;

    /**
     * Deletes the user preferences.
     *
     * @param userId The Id of user whose preferences are to be deleted.
     */
    void deleteUserPreferences(long userId);

    /**
     * Undo delete or edit the user preferences.
     *
     * @param userId the user identity.
     * @param operation the cache operation enum.
     * @return the re previous history after undo.
     * @throws InvalidAttributeValueException the preference exception will be thrown.
     */
    DDUserPreferences undoDeleteOrEditUserPreferences(long userId, Operation operation)
        throws InvalidAttributeValueException;

    /**
     * Modify the user preferences for particular user.
     *
     * @param userId the user identity.
     * @param userPreference the updated preferences.
     * @return DDUserPreferences.
     * @throws InvalidAttributeValueException Invalid input exception.
     */
    DDUserPreferences editUserPreference(String userPreference, long userId)
        throws InvalidAttributeValueException;
    
    /**
     * @param userId the user identity.
     * @return DDUserPreferences
     * @throws InvalidAttributeValueException InvalidAttributeValueException.
     */
    DDUserPreferences getPreferences(long userId) throws InvalidAttributeValueException;

    /**
     * @return GlobalPreferences
     * @throws InvalidAttributeValueException InvalidAttributeValueException.
     */
    DDUserPreferences getGlobalPreferences() throws InvalidAttributeValueException;

    /**
     * Creates the global preferences.
     *
     * @param globalPreferences global preference.
     * @return the global preference details after creation.
     * @throws InvalidAttributeValueException when the JSON is invalid.
     */
    DDUserPreferences createGlobalPreferences(String globalPreferences)
        throws InvalidAttributeValueException;

    /**
     * This method undo the previously created global preference.
     *
     * @return the undo preferences.
     * @throws InvalidAttributeValueException this exception is thrown when attribute
     *                                        value is invalid.
     */
    DDUserPreferences undoCreateGlobalPreferences() throws InvalidAttributeValueException;

    /**
     * This method edit the global preferences.
     *
     * @param globalPreference the global preference.
     * @return The edited global preferences.
     * @throws InvalidAttributeValueException              thrown when the userPreferences has invalid json.
     * @throws ApLoginDataIntegrityViolationException
     *                                        this exception is thrown when a constraint is violated.
     */
    DDUserPreferences editGlobalPreference(String globalPreference)
        throws InvalidAttributeValueException, ApLoginDataIntegrityViolationException;

    /**
     * This method deletes the global preferences.
     */
    void deleteGlobalPreferences();

    /**
     * Undo delete or edit the global preferences.
     *
     * @param operation the cache operation enum.
     * @return The undo preferences.
     * see above undoDeleteOrEditUserPreferences(long userId, Operation operation) method for details.
     * @throws InvalidAttributeValueException the preference exception will be thrown.
     */
    DDUserPreferences undoDeleteOrEditGlobalPreferences(Operation operation)
        throws InvalidAttributeValueException;

    /**
     * This method returns all the user preferences.
     * @throws InvalidAttributeValueException
     */
    List<DDUserPreferences> getAllPreferences()
        throws InvalidAttributeValueException;

	/**
	 * Replaces a user's preference JSON in the same way as editUserPreference. In the
	 * implementation shown, it applies the same row lookup, JSON validation and global-row
	 * authority check, but it skips the default-user check and records no undo snapshot, so
	 * undoDeleteOrEditUserPreferences has nothing saved for this change. It throws
	 * InvalidAttributeValueException for invalid JSON, EntityNotFoundException when the user has
	 * no row, and AccessDeniedException when the global row is targeted without FULL_ACCESS.
	 */
	DDUserPreferences editUserTablePreference(String userPreference, long userId)
			throws InvalidAttributeValueException;  
}
