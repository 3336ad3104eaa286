package com.galrivio.dd.service;

import org.json.JSONException;

/**
 * IUserProfileService
 */
public interface IUserProfileService {

    /**
     * getAllUsers returns list of roles and users
     * 
     * {
     * "roles": [
     * "ADMIN",
     * "DASH BUILDER",
     * "CONFIGURATOR",
     * "VIEWER"
     * ],
     * "users": [
     * {
     * "project": "Demo",
     * "userId": "user01",
     * "userName": "Example User",
     * "userActive": true,
     * "role": "ADMIN"
     * } ]
     * }
     * 
     * @return
     * @throws JSONException
     */
    Object getAllUsers() throws JSONException;
    
}
