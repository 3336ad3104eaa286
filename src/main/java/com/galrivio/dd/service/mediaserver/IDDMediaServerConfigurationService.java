package com.galrivio.dd.service.mediaserver;

import com.galrivio.ap.components.mediaserver.dto.ObjectMediaDTO;
import com.galrivio.ap.components.mediaserver.dto.v3.MediaServerClientsDTO;
import com.galrivio.ap.components.mediaserver.exception.MediaApiException;
import com.galrivio.ap.components.mediaserver.exception.MediaServerGetClientsException;
import com.galrivio.ap.components.mediaserver.exception.MediaServerNotFoundException;
import com.galrivio.dd.controller.exception.DDMediaNotFoundException;
import com.galrivio.dd.controller.exception.MediaServerConfigurationException;
import com.galrivio.dd.controller.exception.MediaServerConfigurationValidationException;
import com.galrivio.dd.controller.exception.MediaServerRetrivalException;
import com.galrivio.dd.controller.exception.MediaServerTrustedLicenseException;
import com.galrivio.dd.dto.mediaserver.MediaServerConnectionDTO;
import com.galrivio.dd.dto.mediaserver.MediaServerDTO;
import com.galrivio.dd.dto.mediaserver.MediaServerInfoDTO;

import java.util.List;

import org.springframework.http.ResponseEntity;

/**
 * This service is to perform media server application operations :a. create media server b. read
 * media servers c. update media server d. delete media server configurations
 *
 */
public interface IDDMediaServerConfigurationService {

  /**
   * To create media server configuration
   *
   * @param mediaServer <code> MediaServerDTO</code> mediaserver object
   * @param channelId <code> String</code> channel id to the media server
   * @return List<MediaServerDTO> list of media server objects
   * @throws MediaServerConfigurationException
   */
  public List<MediaServerDTO> createMediaServerConfiguration(
      MediaServerDTO mediaServer, String channelId)
      throws MediaServerConfigurationException, MediaServerTrustedLicenseException;

  /**
   * This is to get all the media servers
   *
   * @return List<MediaServerDTO> list fo all media servers
   * @throws MediaServerConfigurationException
   */
  public List<MediaServerDTO> readMediaServerConfigurations()
      throws MediaServerConfigurationException;

  /**
   * This is the service to update exsisting media server object
   *
   * @param mediaServer <code>MediaServerDTO</code> mediaserver object
   * @param oldName <code>String</code> old name of the mediaserver object
   * @param channelId <code> String</code> channel id to the media server
   * @return List<MediaServerDTO> list of media server objects
   * @throws MediaServerConfigurationException
   */
  public List<MediaServerDTO> updateMediaServerConfiguration(
      MediaServerDTO mediaServer, String oldName, String channelId)
      throws MediaServerConfigurationException, MediaServerTrustedLicenseException;

  /**
   * Helper service
   *
   * @param name <code>String</code> name of the media server
   * @return boolean true if record exists, oetherwise false
   * @throws MediaServerConfigurationException
   */
  public boolean mediaServerRecordExists(String name) throws MediaServerConfigurationException;

  /**
   * Helper Service
   *
   * @param name <code>String</code> name of the media server
   * @param updateHealthStatus <code> boolean</code> true if need to update health of the provided
   *     media server name , otherwise false
   * @return MediaServerDTO mediaserver object
   * @throws MediaServerConfigurationException
   */
  public MediaServerDTO getMediaServer(String name, boolean updateHealthStatus)
      throws MediaServerConfigurationException;

  /**
   * Service to delete a media server object
   *
   * @param name <code> String</code> name of the media server object to be deleted
   * @return List<MediaServerDTO> remaining list of available media servers
   * @throws MediaServerConfigurationException
   */
  public List<MediaServerDTO> deleteMediaServerConfiguration(String name)
      throws MediaServerConfigurationException;

  /**
   * Service to discover the media servers from the given ip & port location
   *
   * @param ipAddress <code> String</code> IP address to find the media servers
   * @param faPort <code>String</code> Port to find the media servers
   * @return List<MediaServerDTO> list of discovered media server objects
   */
  public List<MediaServerDTO> discoverMediaServer(String ipAddress, String faPort) throws Exception;

  /**
   * Service to test connectivity to a list of media server objects
   *
   * @param names <code> List of Strings</code> list of media server short names to check the
   *     connectivity
   * @param channelId <code>String</code> channel id to communicate with the media server
   * @return List<MediaServerConnectionDTO> list of all media server objects with connection
   *     validity in the property
   * @throws MediaServerConfigurationValidationException
   */
  public List<MediaServerConnectionDTO> mediaServerConnectivity(
      List<String> names, String channelId) throws MediaServerConfigurationValidationException;

  /**
   * Service to authenticate client to the media server
   *
   * @param mediaServer <code>String</code> media server name for which the client is to be
   *     authenticates
   * @throws MediaServerConfigurationValidationException
   */
  public MediaServerConnectionDTO mediaServerAuthentication(String mediaServer)
      throws MediaServerConfigurationValidationException;

  /**
   * Service to get media server subscribed sensors
   *
   * @param mediaServer <code> String </code>media server name to fetch subscribed sensors
   * @param channelId <code>String</code> channelid to communicate with the media server
   * @return MediaServerClientsDTO object contaning list of sensor ids
   * @throws MediaServerConfigurationValidationException
   */
  public MediaServerClientsDTO mediaServerClients(String mediaServer, String channelId)
      throws MediaServerConfigurationValidationException, MediaServerGetClientsException;

  /**
   * Service to get media URls to test them
   *
   * @param mediaServerName <code> String</code> name of the media server in which to check the
   *     media
   * @param channelId <code>String</code> channelid to communicate with the media server
   * @return <code> String</code> media url to preview the media
   * @throws MediaServerConfigurationValidationException
   */
  public String getMediaServerMediaUrl(String mediaServerName, String channelId)
      throws MediaServerConfigurationValidationException;

  /**
   * Service to retrive media content of MediaServer object
   *
   * @param userName <code>String</code> user name for the media server
   * @param password <code>String</code> password for the media server
   * @param url <code>String</code> url of the media
   * @param channelId <code>String</code> channelid to communicate with the media server
   * @return ObjectMediaDTO media content
   * @throws DDMediaNotFoundException
   * @throws MediaServerRetrivalException
   */
  public ObjectMediaDTO retireveMedia(
      String userName, String password, String url, String channelId)
      throws DDMediaNotFoundException, MediaServerRetrivalException;

  /**
   * Service to Download media package in zip format
   *
   * @param media <code> List<MediaServerInfoDTO></code> list of media objects along with the media
   *     server details of their existence
   * @return byte[] bytearray content of the zip file
   */
  public byte[] downloadMediaPackage(List<MediaServerInfoDTO> media);

  /**
   * This is to fetch media server status
   *
   * @param mediaServer <code> MediaServerDTO </code> media server object for which to get the
   *     status
   * @param locale <code> String </code> language locale to localize the status
   * @return ResponseEntity<String> media server status in string format
   * @throws MediaServerNotFoundException
   * @throws MediaApiException
   */
  public ResponseEntity<String> getMediaServerStatus(MediaServerDTO mediaServer, String locale)
      throws MediaServerNotFoundException, MediaApiException;

  /** To read whether PostLicenseEnabled is set for MediaServers */
  public String isMediaServerPostLicenseEnabled(String channelId);

  /**
   * To update PostLicenseEnabled for MediaServers
   *
   * @param channelId
   * @param productId
   * @return String result of the update
   */
  public String updatedMediaServerPostLicenseProperty(String channelId, String productId);
}
