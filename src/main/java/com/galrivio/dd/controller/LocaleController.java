/*
 * Serves two GET endpoints that tell a client which locale to use. The anonymous endpoint takes
 * the global locale from getGlobalLocale, which reads a properties file and, as a side effect,
 * stores the refresh interval in the shared refreshingTimer field. The logged-in endpoint prefers
 * the user's stored preference when its locale is one the i18n service knows, and otherwise falls
 * back to the global locale. Both endpoints use "en_US" when nothing matches or an exception
 * occurs, and both always answer 200 with a success message.
 */
package com.galrivio.dd.controller;

import com.galrivio.ap.services.i18nl10n.controller.service.IAPI18nL10nBIPService;
import com.galrivio.ap.services.loginmodule.controller.service.IUserPreferenceService;
import com.galrivio.bip.components.i18nl10n.exception.ApI18nL10NInvalidDataException;
import com.galrivio.dd.dto.RefereshTimeDTO;
import com.galrivio.dd.dto.UsersSelectedLocaleDTO;
import com.galrivio.dd.service.ValidationComponent;
import com.galrivio.dd.util.GlobalConstants;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@ApiResponses(value = {
	      @ApiResponse(code = 400, message = "Request is not in correct format"),
	      @ApiResponse(code = 401, message = "Unauthorized"),
	      @ApiResponse(code = 200, message = "Success"),
	      @ApiResponse(code = 403, message = "Accessing the resource you were trying to reach is forbidden"),
	      @ApiResponse(code = 404, message = "The resource you were trying to reach is not found"),
	      @ApiResponse(code = 417, message = "Unexpected error"),
	      @ApiResponse(code = 500, message = "Internal server error")
	  })
@RestController
@RequestMapping("/api/v1")
@Api(tags = "User's selected locale")
public class LocaleController {

	public static final Logger LOG = LoggerFactory.getLogger(LocaleController.class);

	@Autowired
	IUserPreferenceService userPreferenceService;

	@Autowired
	private IAPI18nL10nBIPService api18nL10nBIPService;
	
	@Autowired
	private ValidationComponent validationComponent;

	// Only getGlobalLocale writes this field, and only getUserLocale reads it. It is null until
	// getGlobalLocale first reaches its timer step, and after that it keeps the last value stored,
	// across requests.
	private Integer refreshingTimer;
	
	@ApiOperation(value = "Gets the global locale information", tags = "User's selected locale", notes = "Gets the global locale information. Anyone can perform this operation")
	@GetMapping("global/configuration")
	public ResponseEntity<RefereshTimeDTO> getUserLocale() throws ApI18nL10NInvalidDataException {
		RefereshTimeDTO usrSeltedLoclAndRefereshTimeDTO = new RefereshTimeDTO();
		StringBuilder localeForRespMsg = new StringBuilder();
		try {
			LOG.info("get the globl locale.");
			// The map holds only locale codes that equal the configured one, ignoring case. If
			// several match, the last one iterated sets the value and name.
			this.getGlobalLocale().forEach((localeCode, localeName) -> {
				usrSeltedLoclAndRefereshTimeDTO.setValue(localeCode);
				usrSeltedLoclAndRefereshTimeDTO.setLocaleName(localeName);
				localeForRespMsg.append(localeCode);
			});

			// An empty map means no known locale matched. The value falls back to "en_US" and the
			// locale name stays unset.
			if (usrSeltedLoclAndRefereshTimeDTO.getValue() == null
					|| usrSeltedLoclAndRefereshTimeDTO.getValue().equals("")) {
				usrSeltedLoclAndRefereshTimeDTO.setValue("en_US");				
				localeForRespMsg.append("en_US");
			}
		} catch (Exception e) {
			// Reached, for example, when the properties file is missing or SELECTED_LOCALE is
			// absent. The response is the same "en_US" fallback.
			LOG.info("Exception when try to fetch Globle locale");
			if (usrSeltedLoclAndRefereshTimeDTO.getValue() == null
					|| usrSeltedLoclAndRefereshTimeDTO.getValue().equals("")) {
				usrSeltedLoclAndRefereshTimeDTO.setValue("en_US");				
				localeForRespMsg.append("en_US");
			}
		}
		// This reads the interval that getGlobalLocale just stored. If that call threw before its
		// timer step, the value comes from an earlier request or is null.
		usrSeltedLoclAndRefereshTimeDTO.setRefereshTime(refreshingTimer);
		usrSeltedLoclAndRefereshTimeDTO.setCode(String.valueOf(200));
		usrSeltedLoclAndRefereshTimeDTO
				.setMessage("Your request was processed successfully");
		return new ResponseEntity<>(usrSeltedLoclAndRefereshTimeDTO, HttpStatus.OK);
	}

	@ApiOperation(value = "Gets the user locale information", tags = "User's selected locale", notes = "Gets the user locale information. Any authenticated user can perform this operation")
	@GetMapping("/user/locale")
	public ResponseEntity<UsersSelectedLocaleDTO> getUserLocaleAfterlogin(@RequestHeader(value = "Authorization") String authorization)
			throws ApI18nL10NInvalidDataException {

		UsersSelectedLocaleDTO usersSelectedLocaleDTO = new UsersSelectedLocaleDTO();
		StringBuilder localeForRespMsg = new StringBuilder();
		try {
			// The preference is a JSON string with "locale" and "localeValue" keys. A missing key
			// or malformed JSON throws, and the catch below then yields "en_US" rather than the
			// global locale.
			String mypreferencesetting = userPreferenceService
					.getTableUserPreference("mypreferencesetting");

			if (mypreferencesetting != null && !mypreferencesetting.isEmpty()) {
				JSONObject jsonObject = new JSONObject(mypreferencesetting);
				List<String> retrieveLocale = api18nL10nBIPService
						.retrieveLocales();
				// The trimmed value is checked against the known locales, but the untrimmed value
				// is returned. For example, " fr_FR" passes the check as "fr_FR" and is sent back
				// with its leading space.
				if (retrieveLocale.contains(jsonObject.getString("localeValue").trim())) {
					usersSelectedLocaleDTO.setLocaleName(jsonObject.getString("locale"));
					usersSelectedLocaleDTO.setValue(jsonObject.getString("localeValue"));
					localeForRespMsg.append(jsonObject.getString("localeValue"));
				} else {
					// This is the same global fallback as in getUserLocale. It also updates
					// refreshingTimer, although this DTO carries no refresh time.
					this.getGlobalLocale().forEach((localeCode, localeName) -> {
						usersSelectedLocaleDTO.setValue(localeCode);
						usersSelectedLocaleDTO.setLocaleName(localeName);
						localeForRespMsg.append(localeCode);
					});
					if (usersSelectedLocaleDTO.getValue() == null
							|| usersSelectedLocaleDTO.getValue().equals("")) {
						usersSelectedLocaleDTO.setValue("en_US");
						localeForRespMsg.append("en_US");
					}
				}
			} else {
				this.getGlobalLocale().forEach((localeCode, localeName) -> {
					usersSelectedLocaleDTO.setValue(localeCode);
					usersSelectedLocaleDTO.setLocaleName(localeName);
					localeForRespMsg.append(localeCode);
				});

				if (usersSelectedLocaleDTO.getValue() == null
						|| usersSelectedLocaleDTO.getValue().equals("")) {
					usersSelectedLocaleDTO.setValue("en_US");
					localeForRespMsg.append("en_US");
				}
			}
		} catch (Exception e) {
			if (usersSelectedLocaleDTO.getValue() == null
					|| usersSelectedLocaleDTO.getValue().equals("")) {
				usersSelectedLocaleDTO.setValue("en_US");				
				localeForRespMsg.append("en_US");
			}
		}
		usersSelectedLocaleDTO.setCode(String.valueOf(200));
		usersSelectedLocaleDTO.setMessage("Your request was processed successfully");
		return new ResponseEntity<>(usersSelectedLocaleDTO, HttpStatus.OK);
	}
	
	
	// Reads config/global_settings.properties, resolved against the working directory, on every
	// call. Returns the entries of the service's locale map whose code matches SELECTED_LOCALE, so
	// the map is empty when nothing matches.
	private Map<String, String> getGlobalLocale() throws IOException {
		
		Map<String, String> globaleMap = new HashMap<String, String>();
				
		FileInputStream in = new FileInputStream("config/global_settings.properties");
		Properties props = new Properties();
		props.load(in);
		in.close();
		String selecetedLocale = props.getProperty("SELECTED_LOCALE");
		

		api18nL10nBIPService.retrieveLocaleMap().forEach((localeCode, localeName) -> {
			// The match ignores case but keeps the service's key. For example, "en_us " in the
			// file matches and returns "en_US". A missing SELECTED_LOCALE makes trim throw as soon
			// as the service map has any entry.
			if (selecetedLocale.trim().equalsIgnoreCase(localeCode)) {
				globaleMap.put(localeCode, localeName);
			}
		});
		
		// The timer is updated only after locale matching succeeds. A value that fails validation
		// is replaced by the default constant and logged as a warning, not thrown.
		if(validationComponent.validateRefreshingTimer(props.getProperty("REFRESHING_TIMER_IN_SECONDS"))) {
			refreshingTimer = Integer.parseInt(props.getProperty("REFRESHING_TIMER_IN_SECONDS"));	
		} else {
			refreshingTimer = GlobalConstants.DEFAULT_TIMER_VALUE_SECONDS;
			LOG.warn("REFRESHING_TIMER_IN_SECONDS in property, validation failed.");
		}		
		
		return globaleMap;

	}

}
