/*
 * Lists every user profile except the logged-in user as JSON of the form {"users": [{"username",
 * "firstName", "lastName", "emailId"}, ...]}. The logged-in name comes from the custom user
 * details service. Any failure while building the list is rethrown as a JSONException that carries
 * only the original message.
 */
package com.galrivio.dd.service;

import com.galrivio.ap.components.loginmodule.service.IApLoginUserProfileService;
import com.galrivio.ap.components.loginmodule.service.object.ApLoginUserProfile;
import com.galrivio.ap.components.loginmodule.settings.security.IApLoginCustomUserDetailsService;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserProfileService implements IUserProfileService {

	@Autowired
	IApLoginUserProfileService apLoginUserProfileService;
	
	@Autowired
	private IApLoginCustomUserDetailsService customUserDetailsService;

	@Override
	public Object getAllUsers() throws JSONException {
		try {
			String loggedInUserName = customUserDetailsService.getLoggedInUserName();
			List<ApLoginUserProfile> usersList = apLoginUserProfileService.getAllUserProfiles();
			JSONObject usersListJSON = new JSONObject();
			JSONArray users = new JSONArray();
			for (ApLoginUserProfile user : usersList) {
				//Dont show currently logged In User in User Management grid
				if(user.getUsername().equals(loggedInUserName))
					continue;
				
				JSONObject temp = new JSONObject();
				temp.put("username", user.getUsername());
				// org.json drops a key whose value is null, so a profile without a first name,
				// last name or email has no such key in its entry.
				temp.put("firstName", user.getFirstName());
				temp.put("lastName", user.getLastName());
				temp.put("emailId", user.getEmail());
				users.put(temp);
			}
			usersListJSON.put("users", users);
			return usersListJSON;

		} catch (Exception e) {
			// The original exception is not attached as the cause. Only its message survives, and
			// a null message stays null.
			throw new JSONException(e.getMessage());
		}

	}

}
