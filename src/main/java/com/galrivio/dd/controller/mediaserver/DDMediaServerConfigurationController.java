package com.galrivio.dd.controller.mediaserver;

import com.galrivio.ap.components.mediaserver.dto.ObjectMediaDTO;
import com.galrivio.ap.components.mediaserver.exception.MediaServerGetClientsException;
import com.galrivio.dd.controller.exception.DDMediaNotFoundException;
import com.galrivio.dd.controller.exception.DDMediaServerConfigurationNotFoundException;
import com.galrivio.dd.controller.exception.MediaServerConfigurationException;
import com.galrivio.dd.controller.exception.MediaServerRetrivalException;
import com.galrivio.dd.controller.exception.MediaServerTrustedLicenseException;
import com.galrivio.dd.dto.mediaserver.MediaServerConnectionDTO;
import com.galrivio.dd.dto.mediaserver.MediaServerDTO;
import com.galrivio.dd.dto.mediaserver.MediaServerResponseDTO;
import com.galrivio.dd.service.mediaserver.IDDMediaServerConfigurationService;
import com.galrivio.dd.util.DDLocalizationUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * This is a RESTFul Web Service class for Dynamic Dashboard Media Server Configuration API's.
 *
 */
@RestController
@RequestMapping("/api/v1/config/media-server")
@Api(tags = "Dynamic Dashboard Media Server Configuration APIs")
public class DDMediaServerConfigurationController {
	
	@Autowired
	private IDDMediaServerConfigurationService mediaServerConfigurationService;
	
	@Autowired
	DDLocalizationUtils localizationUtil;
	
	/**
	 * This method will return all media server configurations.
	 * @param authorization header authorization to authenticate the content
	 * @return returns the ResponseEntity<List<MediaServerDTO>>
	 * @throws MediaServerConfigurationException when reading the configurations fails.
	 */
	@GetMapping(produces = "application/json")
	@PreAuthorize("hasAnyAccess('READ_MSCONFIGURATION') AND hasLicenseFeature('DD_MEDIA_SERVER')")
	@ApiOperation(value = "Lists all Media server configurations", tags = "Dynamic Dashboard Media Server Configuration APIs", notes = "Requires basic authorization and should have READ_MSCONFIGURATION privilege and should be licensed")
	public ResponseEntity<List<MediaServerDTO>> getMediaServer(
			@RequestHeader(value = "Authorization", required = true) String authorization)
			throws MediaServerConfigurationException {
		// The service result is returned unchanged with 200. A MediaServerConfigurationException
		// reaches the advice and becomes a 500.
		return new ResponseEntity<>(mediaServerConfigurationService.readMediaServerConfigurations(), HttpStatus.OK);
	}

	/**
	 * <p>
	 * This method is to create the new record in the media server configuration
	 * entity.
	 * </p>
	 * Requires basic authorization and should have CREATE_MSCONFIGURATION privilege
	 * and should be licensed
	 *
	 * @param authorization,        header authorization to authenticate the
	 *                              content
	 * @param mediaServerDTO        string that contains the input JSON data
	 * @param locale                Locale type
	 * @param errors                binding result
	 * @return Response Entity<MediaServerResponseDTO>
	 * @throws MediaServerConfigurationException
	 * @throws MediaServerTrustedLicenseException 
	 */

	@PostMapping(produces = "application/json", consumes = "application/json")
	@PreAuthorize("hasAnyAccess('CREATE_MSCONFIGURATION') AND hasLicenseFeature('DD_MEDIA_SERVER')")
	@ApiOperation(value = "Given the name, Media server configurations are created", tags = "Dynamic Dashboard Media Server Configuration APIs", notes = "Requires basic authorization and should have CREATE_MSCONFIGURATION privilege and should be licensed")
	public ResponseEntity<MediaServerResponseDTO> createNewMediaServer(
			@RequestHeader(value = "Authorization", required = true) String authorization,
			@ApiParam(value = "Request Body", required = true) @Valid @RequestBody MediaServerDTO mediaServerDTO,
			@RequestParam(value = "locale", required = false, defaultValue = "en-US") String locale,
			BindingResult errors) throws MediaServerConfigurationException, MediaServerTrustedLicenseException {
		
		// Java evaluates arguments left to right, so the success message is resolved before the
		// create call runs. If the create call throws, no success response is built, and either
		// declared exception becomes a 500 in the advice.
		return new ResponseEntity<MediaServerResponseDTO>(
				new MediaServerResponseDTO(HttpStatus.OK, localizationUtil.getLocalizedMessage("mediaServerConfigurationAdded", locale),
						mediaServerConfigurationService.createMediaServerConfiguration(mediaServerDTO,locale)),
				HttpStatus.OK);
	}

	/**
	 * <p>
	 * This method is to update media server configuration using the name,
	 * media server configuration
	 * </p>
	 * Requires basic authorization and should have EDIT_MSCONFIGURATION privilege
	 * and should be licensed
	 *
	 * @param authorization
	 * @param mediaServerDTO
	 * @param mediaServerName
	 * @param locale
	 * @param errors
	 * @return Response Entity<MediaServerResponseDTO>
	 * @throws MediaServerConfigurationException
	 * @throws MediaServerTrustedLicenseException 
	 */
	@PutMapping(produces = MediaType.APPLICATION_JSON_VALUE, consumes = MediaType.APPLICATION_JSON_VALUE)
	@PreAuthorize("hasAnyAccess('EDIT_MSCONFIGURATION') AND hasLicenseFeature('DD_MEDIA_SERVER')")
	@ApiOperation(value = "Given the name, Media server configurations will be updated", tags = "Dynamic Dashboard Media Server Configuration APIs", notes = "Requires basic authorization and should have EDIT_MSCONFIGURATION privilege and should be licensed")
	public ResponseEntity<MediaServerResponseDTO> updateMediaServer(
			@RequestHeader(value = "Authorization", required = true) String authorization,
			@ApiParam(value = "Request Body", required = true) @Valid @RequestBody MediaServerDTO mediaServerDTO,
			@ApiParam(value = "name", required = true) @RequestParam("name") String mediaServerName,
			@RequestParam(value = "locale", required = false, defaultValue = "en-US") String locale,
			BindingResult errors) throws MediaServerConfigurationException, MediaServerTrustedLicenseException {

		// The existence check runs before the update, so an unknown name yields 404 through the
		// advice and the update service is never called.
		if (!mediaServerConfigurationService.mediaServerRecordExists(mediaServerName)) {
			throw new DDMediaServerConfigurationNotFoundException(
					localizationUtil.getLocalizedMessage("nameDoesNotExist", locale));
		}
		
		return new ResponseEntity<MediaServerResponseDTO>(new MediaServerResponseDTO(HttpStatus.OK,
				localizationUtil.getLocalizedMessage("mediaServerConfigurationUpdated", locale),
				mediaServerConfigurationService.updateMediaServerConfiguration(mediaServerDTO, mediaServerName, locale)),
				HttpStatus.OK);
	}

	/**
	 * <p>
	 * This method is used for to delete the record from the media server
	 * configuration entity, using the unique name.
	 * </p>
	 * Requires basic authorization and and should have DELETE_MSCONFIGURATION
	 * privilege and should be licensed
	 *
	 * @param authorization
	 * @param name
	 * @param locale
	 * @return Response Entity<MediaServerResponseDTO>
	 * @throws MediaServerConfigurationException
	 */
	@DeleteMapping(produces = "application/json")
	@PreAuthorize("hasAnyAccess('DELETE_MSCONFIGURATION') AND hasLicenseFeature('DD_MEDIA_SERVER')")
	@ApiOperation(value = "Given the name, Media server configurations will be deleted", tags = "Dynamic Dashboard Media Server Configuration APIs", notes = "Requires basic authorization and and should have DELETE_MSCONFIGURATION privilege and should be licensed")
	public ResponseEntity<MediaServerResponseDTO> deleteMediaServer(
			@RequestHeader(value = "Authorization", required = true) String authorization,
			@RequestParam(name = "name", required = true) String name,
			@RequestParam(value = "locale", required = false, defaultValue = "en-US") String locale) throws MediaServerConfigurationException {

		if (!mediaServerConfigurationService.mediaServerRecordExists(name)) {
			// The requested name is appended directly to the localized text, with no separator
			// added here. For example, a message "Name does not exist: " and the name "ms1" give
			// "Name does not exist: ms1".
			throw new DDMediaServerConfigurationNotFoundException(
					localizationUtil.getLocalizedMessage("nameDoesNotExist", locale) + name);
		}

		// The delete is only reached for a name that passed the existence check above.
		return new ResponseEntity<MediaServerResponseDTO>(new MediaServerResponseDTO(HttpStatus.OK,
				localizationUtil.getLocalizedMessage("mediaServerConfigurationDeleted", locale), mediaServerConfigurationService.deleteMediaServerConfiguration(name)),
				HttpStatus.OK);
	}

	/**
	 * <p>
	 * This method is used for discovering single or multiple media server from provided single ip address or range of ip address
	 * </p>
	 * Requires basic authorization and should have CREATE_MSCONFIGURATION
	 * privilege and should be licensed
	 *
	 * @param authorization
	 * @param ipAddress
	 * @param port
	 * @param locale
	 * @return Response Entity<List<MediaServerDTO>>
	 * @throws Exception 
	 */
	@GetMapping(value = "/discover-mediaserver", produces = "application/json")
	@PreAuthorize("hasAnyAccess('CREATE_MSCONFIGURATION') AND hasLicenseFeature('DD_MEDIA_SERVER')")
	@ApiOperation(value = "Auto Discover media server based on provided Ip address or system Ip address or range of Ip address", tags = "Dynamic Dashboard Media Server Configuration APIs", notes = "Requires basic authorization and should have READ_MSCONFIGURATION privilege and should be licensed")
	public ResponseEntity<List<MediaServerDTO>> discoverMediaServer(
			@RequestHeader(value = "Authorization", required = true) String authorization,
			@ApiParam(value = "Ip address", required = false) @RequestParam(value = "ip", required = false) String ipAddress,
			@ApiParam(value = "port", required = true) @RequestParam("port") String port,
			@RequestParam(value = "locale", required = false, defaultValue = "en-US") String locale) throws Exception {
					
		// Both ip and port are passed through as raw strings. Any parsing, including single
		// addresses versus ranges, is left to the service.
		return new ResponseEntity<List<MediaServerDTO>>(mediaServerConfigurationService.discoverMediaServer(ipAddress, port),
				HttpStatus.OK);
	}
	
	/**
	 * <p>
	 * This method is used for checking the connection state of media server reside in database
	 * </p>
	 * Requires basic authorization and should have READ_MSCONFIGURATION
	 * privilege and should be licensed
	 *
	 * @param authorization
	 * @param mediaServerNames
	 * @param locale
	 * @return Response Entity<List<MediaServerConnectionDTO>>
	 * @throws Exception
	 */
	@GetMapping(value = "/connectionstate", produces = "application/json")
	@PreAuthorize("hasAnyAccess('READ_MSCONFIGURATION') AND hasLicenseFeature('DD_MEDIA_SERVER')")
	@ApiOperation(value = "Get media server connection state if the media server is connected or not connection or unavailable", tags = "Dynamic Dashboard Media Server Configuration APIs", notes = "Requires basic authorization and should have READ_MSCONFIGURATION privilege and should be licensed")
	public ResponseEntity<List<MediaServerConnectionDTO>> mediaServerHealth(
			@RequestHeader(value = "Authorization", required = true) String authorization,
			@ApiParam(value = "mediaServerName", required = false) @RequestParam("name") List<String> mediaServerNames,
			@RequestParam(value = "locale", required = false, defaultValue = "en-US") String locale) throws Exception {
	
		// The names list is passed to the service as bound from the request, together with the
		// locale.
		List<MediaServerConnectionDTO> mediaServersConnectionState = mediaServerConfigurationService.mediaServerConnectivity(mediaServerNames, locale);
		return new ResponseEntity<List<MediaServerConnectionDTO>>(mediaServersConnectionState,
				HttpStatus.OK);
	}
	
	
	/**
	 * <p>
	 * This method is used to make authentication call to media server reside in database
	 * </p>
	 * Requires basic authorization and should have READ_MSCONFIGURATION
	 * privilege and should be licensed
	 *
	 * @param authorization
	 * @param mediaServerName
	 * @return Response Entity<MediaServerConnectionDTO>
	 * @throws MediaServerConfigurationException 
	 */
	@PostMapping(value = "/connection", produces = "application/json")
	@PreAuthorize("hasAnyAccess('READ_MSCONFIGURATION') AND hasLicenseFeature('DD_MEDIA_SERVER')")
	@ApiOperation(value = "Get latest authentication cookie from media server", tags = "Dynamic Dashboard Media Server Configuration APIs", notes = "Requires basic authorization and should have READ_MSCONFIGURATION privilege and should be licensed")
	public ResponseEntity<MediaServerConnectionDTO> mediaServerAuthentication(
			@RequestHeader(value = "Authorization", required = true) String authorization,
			@ApiParam(value = "mediaServerName", required = false) @RequestParam("name") String mediaServerName) throws MediaServerConfigurationException {

		// Only the name is passed. This endpoint takes no locale parameter, unlike the others.
		MediaServerConnectionDTO mediaServersConnectionDTO = mediaServerConfigurationService.mediaServerAuthentication(mediaServerName);
		return new ResponseEntity<MediaServerConnectionDTO>(mediaServersConnectionDTO,
				HttpStatus.OK);
	}

	/**
	 * <p>
	 * This method is used to get clients from media server reside in database
	 * </p>
	 * Requires basic authorization and should have READ_MSCONFIGURATION
	 * privilege and should be licensed
	 *
	 * @param authorization
	 * @param mediaServerName
	 * @param locale
	 * @return Response Entity<MediaServerResponseDTO>
	 * @throws MediaServerConfigurationException 
	 * @throws MediaServerGetClientsException 
	 */
	@GetMapping(value = "/clients", produces = "application/json")
	@PreAuthorize("hasAnyAccess('READ_MSCONFIGURATION') AND hasLicenseFeature('DD_MEDIA_SERVER')")
	@ApiOperation(value = "Get latest authentication cookie from media server", tags = "Dynamic Dashboard Media Server Configuration APIs", notes = "Requires basic authorization and should have READ_MSCONFIGURATION privilege and should be licensed")
	public ResponseEntity<MediaServerResponseDTO> mediaServerClients(
			@RequestHeader(value = "Authorization", required = true) String authorization,
			@ApiParam(value = "mediaServerName", required = true) @RequestParam("mediaServerName") String mediaServerName,
			@RequestParam(value = "locale", required = false, defaultValue = "en-US") String locale) throws MediaServerConfigurationException, MediaServerGetClientsException {

		// The status is stored as its int value (200), and the message is the reason phrase "OK".
		// The clients list comes from the service.
		MediaServerResponseDTO mediaServerResponseDTO = new MediaServerResponseDTO();
		mediaServerResponseDTO.setStatus(HttpStatus.OK.value());
		mediaServerResponseDTO.setResponseMessage(HttpStatus.OK.getReasonPhrase());
		mediaServerResponseDTO.setMediaServerClientsDTO(mediaServerConfigurationService.mediaServerClients(mediaServerName, locale));
		return new ResponseEntity<MediaServerResponseDTO>(mediaServerResponseDTO,
				HttpStatus.OK);
	}
	
	
	/**
	 * Retrieves a media file from the media server and returns its bytes with a content type
	 * derived from the media name or the reported format.
	 */
	@GetMapping(value = "/retrieveMedia")
	@PreAuthorize("hasAnyAccess('READ_MSCONFIGURATION') AND hasLicenseFeature('DD_MEDIA_SERVER')")
	@ApiOperation(value = "Get latest authentication cookie from media server", tags = "Dynamic Dashboard Media Server Configuration APIs", notes = "Requires basic authorization and should have READ_MSCONFIGURATION privilege and should be licensed")
	public ResponseEntity<byte[]> retriveMedia(
			@RequestHeader(value = "Authorization", required = true) String authorization,
			@ApiParam(value = "mediaServerName", required = true) @RequestParam("mediaServerName") String mediaServerName,
			@ApiParam(value = "ftpUser", required = true) @RequestParam("ftpUser") String ftpUser,
			@ApiParam(value = "mediaName", required = true) @RequestParam("mediaName") String mediaName,
			@RequestParam(value = "locale", required = false, defaultValue = "en-US") String locale) throws DDMediaNotFoundException, MediaServerRetrivalException {
		
		ObjectMediaDTO objDTO = mediaServerConfigurationService.retireveMedia(  mediaServerName,  ftpUser,  mediaName, locale);
		if (objDTO != null) {
			HttpHeaders httpheadrs = new HttpHeaders();
			// The type is chosen by substring after upper-casing, so "clip.mp4" and "CLIP.Mp4"
			// both match. MP4 is tested before MKV, so a name containing both gets video/mp4.
			if (mediaName.toUpperCase().contains("MP4")) {
				httpheadrs.setContentType(MediaType.valueOf("video/mp4"));
			}else if (mediaName.toUpperCase().contains("MKV")) {
				httpheadrs.setContentType(MediaType.valueOf("video/x-matroska"));
			}else{
				// For other names, the format reported by the media server must parse as a media
				// type once surrounding whitespace is stripped, for example " image/jpeg " becomes
				// image/jpeg.
				httpheadrs.setContentType(MediaType.valueOf(objDTO.getFormat().strip()));
			}
			// getData must hold a byte array for this cast to succeed. The bytes are sent as the
			// body with the chosen content type.
			return ResponseEntity.ok().headers(httpheadrs).body((byte[]) objDTO.getData()); 
		}	
		// A null result from the service gives 400 with an empty body.
		return new ResponseEntity<byte[]>(HttpStatus.BAD_REQUEST);
	}

	/**
	 * Returns whether the product can post its license to the media server.
	 */
	@GetMapping(value = "/postlicensestatus", produces = MediaType.APPLICATION_JSON_VALUE)
	@PreAuthorize("hasAnyAccess('READ_MSCONFIGURATION') AND hasLicenseFeature('DD_MEDIA_SERVER')")
	@ApiOperation(value = "Api to find if product can post license to media server", tags = "Dynamic Dashboard Media Server Configuration APIs", notes = "Requires basic authorization and should have READ_MSCONFIGURATION privilege and should be licensed")
	public ResponseEntity<String> readMediaServerPostLicense(
			@RequestHeader(value = "Authorization", required = true) String authorization,
			@RequestParam(value = "locale", required = false, defaultValue = "en-US") String locale)
			throws MediaServerConfigurationException, MediaServerGetClientsException {
		// The service returns the stored setting as a string. Null or blank means the setting
		// could not be found.
		String postLicenseEnabled = mediaServerConfigurationService.isMediaServerPostLicenseEnabled(locale);

		// Only a non-blank value is wrapped as {"postmediaserverlicense": value}. The value is
		// kept as a string, for example "true" becomes {"postmediaserverlicense":"true"}.
		if(StringUtils.isNotBlank(postLicenseEnabled)) {
			JSONObject json = new JSONObject();
			json.put("postmediaserverlicense", postLicenseEnabled);
			return new ResponseEntity<>(json.toString(), HttpStatus.OK);
		} else {
			// This error is plain text, not JSON, even though the mapping declares a JSON
			// response.
			String error = "Cannot find property to post media server license, product cannot post license to media server";
			return new ResponseEntity<>(error, HttpStatus.BAD_REQUEST);
		}
	}

	/**
	 * Updates whether the product can post its license to the media server; accepts only "true" or "false".
	 */
	@PutMapping(value = "/postlicensestatus", produces = MediaType.APPLICATION_JSON_VALUE)
	@PreAuthorize("hasAnyAccess('EDIT_MSCONFIGURATION') AND hasLicenseFeature('DD_MEDIA_SERVER')")
	@ApiOperation(value = "Api to update property to check if product can post license to media server", tags = "Dynamic Dashboard Media Server Configuration APIs", notes = "Requires basic authorization and should have EDIT_MSCONFIGURATION privilege and should be licensed")
	public ResponseEntity<String> updateMediaServerPostLicense(
			@RequestHeader(value = "Authorization", required = true) String authorization,
			@RequestParam(value = "locale", required = false, defaultValue = "en-US") String locale,
			@RequestParam(value = "postLicenseToMs", required = true, defaultValue = "en-US") String postLicenseToMs)
			throws MediaServerConfigurationException, MediaServerGetClientsException {

		// Only the exact lowercase strings "true" and "false" pass, so "TRUE" or "yes" get 412.
		// Because the parameter declares a default value, a request without postLicenseToMs
		// receives "en-US", which also fails here.
		if(StringUtils.isBlank(postLicenseToMs) || (StringUtils.isNotBlank(postLicenseToMs) && !List.of("true", "false").contains(postLicenseToMs))) {
			return new ResponseEntity<>("Please provide valid value to update media server post license status", HttpStatus.PRECONDITION_FAILED);
		}

		// The service receives the already checked value and returns the stored setting after the
		// update. Blank means the update did not take effect.
		String postLicenseEnabled = mediaServerConfigurationService.updatedMediaServerPostLicenseProperty(locale, postLicenseToMs);

		// As with the read endpoint, success is JSON and failure is plain text with 400.
		if(StringUtils.isNotBlank(postLicenseEnabled)) {
			JSONObject json = new JSONObject();
			json.put("postmediaserverlicense", postLicenseEnabled);
			return new ResponseEntity<>(json.toString(), HttpStatus.OK);
		} else {
			String errorMessage = "Cannot update property to post license for media server";
			return new ResponseEntity<>(errorMessage, HttpStatus.BAD_REQUEST);
		}
	}
}
