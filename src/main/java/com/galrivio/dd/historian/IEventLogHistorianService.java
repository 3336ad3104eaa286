package com.galrivio.dd.historian;

import com.galrivio.bip.components.el.objects.EventHistoryFilterDTO;
import com.galrivio.bip.components.el.objects.HistoryDTO;
import com.galrivio.dd.controller.exception.MediaServerConfigurationException;
import com.galrivio.dd.dto.mediaserver.MediaServerInfoDTO;

import java.io.OutputStream;
import java.util.List;

/**
 * This class is responsible to read/write Historian media details 
 * and its related data.
 */
public interface IEventLogHistorianService {
  
  /*- Based on the filter  required data to be fetched from the eventLog and write them into the CSV file. 
   */
  
   void downloadHistorian(OutputStream outputStream, 
      EventHistoryFilterDTO searchFilter, boolean downloadMedia);
  
  /**
   * This method is used to get the media server information like
   * MediaServerName and MediaServerClient Name based on the record name passed
   * @param recordName
   * @return {@link MediaServerInfoDTO}
   * @throws MediaServerConfigurationException
   */
  MediaServerInfoDTO getMediaServerDetails(String recordName,
      List<String> mediaServerImages)throws MediaServerConfigurationException;
  
  /**
   * This method is used to check if the passed media string has media type defined
   * in {@link com.galrivio.dd.util.MediaServerConstants}
   * @param media
   * @return {@link Boolean}
   */
  boolean hasMediaType(String media);

  /**
   * Getting Database Type
   * @param locale
   * @return String
   */
  String getDatabaseType(String locale);
  
  /**
   * This Method is used to get the details of EventLogs like Logs details,Log value,Log Date
   * @param searchFilter
   * @param download
   * @return List<HistoryDTO>
   */
  List<HistoryDTO> getEvents(EventHistoryFilterDTO searchFilter, boolean download);
  
  /**
   * Fills the filter's per-data-source field type map and creation dates, and sets its total field
   * count. Must run before a query that relies on those values.
   */
  public void identifyFieldDataTypes(EventHistoryFilterDTO searchFilter);
  
  /**
   * This method is used to update/save the data retention for Pivot EventLogs/History
 * @param retentionSize 
 * @param bucketName 
   * @return long retentionSize
   */
  long updateDataRetentionSize(String locale,long retentionSize, String bucketName);
  
  /**
   * This method is used to get the number of days pivot historian logs will be retained
   * @return long days
   */
  long getDataRetentionDays(String bucketName);
}
