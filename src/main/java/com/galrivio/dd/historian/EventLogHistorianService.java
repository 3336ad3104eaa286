/*
 * Answers historian queries and builds historian exports. Before each query it fills the search
 * filter with per-data-source field data types and field counts taken from the data source cache,
 * then hands the filter to the event logging repository. For a download it writes the returned
 * events to a CSV whose columns follow the filter's grouping and aggregate functions. When media
 * is requested, it groups event values that end in a supported media suffix by media server and
 * client, fetches each group as a zip into the working directory, packs those zips and the CSV
 * into one zip on the caller's stream, and then deletes them.
 */
package com.galrivio.dd.historian;

import com.opencsv.CSVWriter;
import com.opencsv.bean.ColumnPositionMappingStrategy;
import com.opencsv.bean.StatefulBeanToCsv;
import com.opencsv.bean.StatefulBeanToCsvBuilder;
import com.galrivio.ap.fileutils.APFileUtils;
import com.galrivio.bip.components.el.objects.AggregateFunction;
import com.galrivio.bip.components.el.objects.EventDTO;
import com.galrivio.bip.components.el.objects.EventHistoryFilterDTO;
import com.galrivio.bip.components.el.objects.GroupBy;
import com.galrivio.bip.components.el.objects.HistoryDTO;
import com.galrivio.bip.components.el.repository.HistoryRepositoryImpl;
import com.galrivio.bip.components.el.repository.IEventLogging;
import com.galrivio.dd.controller.exception.MediaServerConfigurationException;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.dto.datasource.PersistFieldDTO;
import com.galrivio.dd.dto.datasource.VariableAction;
import com.galrivio.dd.dto.mediaserver.MediaServerInfoDTO;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;
import com.galrivio.dd.service.mediaserver.IDDMediaServerConfigurationService;
import com.galrivio.dd.util.MediaServerConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * This class is responsible to read/write Historian media details 
 * and its related data.
 */
@Service
public class EventLogHistorianService implements IEventLogHistorianService {

  /**
   * Event logging repository; queries and retention reads and updates are delegated to it.
   */
  @Autowired
  private IEventLogging eInfluxImplementation;
  @Autowired
  private IDDMediaServerConfigurationService mediaServerConfigurationService;
  /**
   * Cache of data source definitions keyed by the name carried in an event's type or the filter's
   * type list.
   */
  @Autowired
  private DDCacheManager dataSourceCacheManger;
  /**
   * Default bucket; getEvents uses it when the filter names no bucket, and fills in field types
   * only when the filter's bucket equals it.
   */
  @Value("${influxdb.bucket:Historian}")
  private String bucket;
  private static final Logger log = LoggerFactory
      .getLogger(EventLogHistorianService.class);

  @Override
  public void downloadHistorian(OutputStream outputStream,
      EventHistoryFilterDTO searchFilter, boolean downloadMedia) {
    
    // The download flag and field types must be set on the filter before the query, because the
    // repository reads them from the filter.
    searchFilter.setDownload(true);
    this.identifyFieldDataTypes(searchFilter);
    List<HistoryDTO> historyEvents = this.eInfluxImplementation.getEvents(searchFilter);

    // Only the first HistoryDTO's events are exported, so the repository must return at least one
    // entry.
    List<EventDTO> events = historyEvents.get(0).getEvents();
    this.writeHistorianDataToCsvWithListObjects(outputStream, events, searchFilter, downloadMedia);

  }
    

  /**
   * Looks up the event's data source and, for each persisted field that has both a media server
   * name and a client name, files the event value under that server and client. It does so when
   * any one of three tests passes: the event's attribute equals the field name, the event's last
   * value has a media suffix, or aggregate functions are present and grouping includes
   * ATTRIBUTE_VALUE. Because && binds tighter than ||, these are three separate alternatives. A
   * value can be added once per matching field.
   */
  private void getHistorianMediaMap(EventDTO event,
      Map<String, Map<String, Map<String, List<String>>>> historianMediaMap,
      List<AggregateFunction> aggregateFunctions, List<GroupBy> groupBy) {
    DataSourceDTO datasourceDTO = this.dataSourceCacheManger.getDataSourceCache()
        .get(event.getType());
    if (datasourceDTO == null) {
      return;
    }

    for (PersistFieldDTO field : datasourceDTO.getPersistDataKeyObject()
        .getDataKey()) {
      if (field.getMediaServerInfo() != null
          && StringUtils
              .isNotBlank(field.getMediaServerInfo().getMediaServerName())
          && StringUtils.isNotBlank(
              field.getMediaServerInfo().getMediaServerClientName())) {

        // Example: an event with attribute "snapshot" matches only the field named "snapshot",
        // unless one of the other two tests also passes.
        if (StringUtils.isNotBlank(event.getAttributeName())
            && event.getAttributeName().equals(field.getFieldName())
            || event.getLast() != null
                && this.hasMediaType(event.getLast().toString())
            || aggregateFunctions != null
                && !aggregateFunctions.isEmpty() && aggregateFunctions.size() > 0
                && groupBy != null && !groupBy.isEmpty()
                && groupBy.size() > 0
                && groupBy.contains(GroupBy.ATTRIBUTE_VALUE)) {

          this.addToHistorianMediaMap(historianMediaMap, event.getType(),
              field.getMediaServerInfo().getMediaServerName(),
              field.getMediaServerInfo().getMediaServerClientName(),
              event.getValue().toString());

        }

      }
    }
  }

  /**
   * Creates each level of the data source, server, client map on first use. Repeated file names
   * are kept, since the leaf is a list.
   */
  private void addToHistorianMediaMap(
      Map<String, Map<String, Map<String, List<String>>>> historianMediaMap,
      String dsName, String msName, String msCientName, String mediaFileName) {
    if (!historianMediaMap.containsKey(dsName)) {
      historianMediaMap.put(dsName, new HashMap<>());
    }

    if (!historianMediaMap.get(dsName).containsKey(msName)) {
      historianMediaMap.get(dsName).put(msName, new HashMap<>());
    }

    if (!historianMediaMap.get(dsName).get(msName).containsKey(msCientName)) {
      historianMediaMap.get(dsName).get(msName).put(msCientName,
          new ArrayList<>());
    }

    historianMediaMap.get(dsName).get(msName).get(msCientName)
        .add(mediaFileName);
  }

  /**
   * Flattens the map into one record per data source, server and client triple. The data source
   * key is not copied, so two data sources that use the same server and client give two separate
   * records.
   */
  private List<MediaServerInfoDTO> getMediaServerInfoList(
      Map<String, Map<String, Map<String, List<String>>>> historianMediaMap) {
    List<MediaServerInfoDTO> mediaServerInfoList = new ArrayList<>();
    for (Entry<String, Map<String, Map<String, List<String>>>> dsName : historianMediaMap
        .entrySet()) {
      for (Entry<String, Map<String, List<String>>> msName : historianMediaMap
          .get(dsName.getKey()).entrySet()) {
        for (Entry<String, List<String>> msClientName : historianMediaMap
            .get(dsName.getKey()).get(msName.getKey()).entrySet()) {
          MediaServerInfoDTO record = new MediaServerInfoDTO();
          record.setMediaServerName(msName.getKey());
          record.setMediaServerClientName(msClientName.getKey());
          record.setMediaNames(msClientName.getValue());
          mediaServerInfoList.add(record);
        }
      }
    }
    return mediaServerInfoList;
  }

  /**
   * Synchronized on this instance, so exports in one service instance cannot overwrite each
   * other's fixed working file names.
   */
  private synchronized void writeHistorianDataToCsvWithListObjects(
      OutputStream outputStream, List<EventDTO> eventLogData,
      EventHistoryFilterDTO searchFilter, boolean downloadMedia) {

    PrintWriter writer = null;
    List<AggregateFunction> aggregateFunctions = searchFilter.getFunctions();
    List<GroupBy> groupBy = searchFilter.getGroupBy();
    List<MediaServerInfoDTO> mediaServerList = new ArrayList<>();
    List<String> mediaFilenames = new ArrayList<>();
    File msFile = null;
    List<File> msFiles = new ArrayList<>();

    // Media is fetched before the CSV is written, so the zip file names are known when the archive
    // list is built.
    if (downloadMedia) {
      Map<String, Map<String, Map<String, List<String>>>> historianMediaMap = new HashMap<>();
      for (EventDTO event : eventLogData) {
        if (event.getValue() != null
            && this.hasMediaType(event.getValue().toString())) {
          this.getHistorianMediaMap(event, historianMediaMap, aggregateFunctions, groupBy);
        }

      }

      mediaServerList = this.getMediaServerInfoList(historianMediaMap);
      /*
       * Based on the number of media servers involved at least we have to
       * call mediaServerConfigurationService.downloadMediaPackage same
       * number of times.
       */
      if (mediaServerList != null && !mediaServerList.isEmpty()
          && !mediaServerList.isEmpty()) {
        // Each server and client record is downloaded in its own call with a one-element list. A
        // null result is skipped, so that server's zip is left out of the archive.
        for (MediaServerInfoDTO msInfo : mediaServerList) {
          List<MediaServerInfoDTO> tmpmediaServerList = new ArrayList<>();
          tmpmediaServerList.add(msInfo);
          msFile = this.downloadMediaContent(tmpmediaServerList);
          if (msFile != null) {

            msFiles.add(msFile);
            mediaFilenames.add(msFile.getName());
          }

        }
      }
    }

    try {
      // The CSV goes to a relative path in the working directory. It is zipped and deleted below;
      // every export uses this file name, so exports run one at a time.
      writer = new PrintWriter(new OutputStreamWriter(
          new FileOutputStream("historian.csv"), StandardCharsets.UTF_8));
    }catch (FileNotFoundException e1) {
      log.error("writeHistorianDataToCsvWithListObjects ", e1);
    }
    /* Prepare the Header and MapperPositionStrategy. */
    final ArrayList<String> csvHeader = new ArrayList<>();
    // Header labels and column property names are kept in two parallel lists.
    // ColumnPositionMappingStrategy maps position i to property columnMap[i], so every add or
    // remove must be made on both lists. Example: grouping by subtype and value gives [Data Source
    // Name, Field Name, Tag, Value] and [type, attributeName, subtype, value].
    csvHeader.add("Data Source Name");
        csvHeader.add("Field Name");

    if (HistoryRepositoryImpl.isGroupBySubType(searchFilter)) {
      csvHeader.add("Tag");
    }
    if (HistoryRepositoryImpl.isGroupByValue(searchFilter)) {
      csvHeader.add("Value");
    }
    final ArrayList<String> columnMap = new ArrayList<>();
    columnMap.add("type");
    columnMap.add("attributeName");
    if (HistoryRepositoryImpl.isGroupBySubType(searchFilter)) {
      columnMap.add("subtype");
    }
    if (HistoryRepositoryImpl.isGroupByValue(searchFilter)) {
      columnMap.add("value");
    }
    // Each aggregate function adds a column whose label and property are both its enum name.
    // "last" drops the Value column. Example: functions [count, last] with value grouping end as
    // [..., count, last], with no Value column.
    if (aggregateFunctions != null) {

      for (AggregateFunction aggFunction : aggregateFunctions) {
        csvHeader.add(aggFunction.name());
        columnMap.add(aggFunction.name());
        if (aggFunction.name().equalsIgnoreCase(AggregateFunction.last.name())) {
          columnMap.remove("value");
          csvHeader.remove("Value");

        }
      }
    }

    // If any single event lacks an attribute name or subtype, that column is dropped for the whole
    // file. List.remove(Object) does nothing when the entry is already gone, so repeated removals,
    // or removing Tag when it was never added, are harmless.
    for (EventDTO dto : eventLogData) {
      if (dto.getAttributeName() == null) {
        columnMap.remove("attributeName");
        csvHeader.remove("Field Name");
      }
      if (ObjectUtils.isEmpty(dto.getSubtype())) {
    	csvHeader.remove("Tag");
        columnMap.remove("subtype");
      }

    }
    // added table header for timestamp after finished adding values
    if (HistoryRepositoryImpl.isGroupByTime(searchFilter)) {
      this.addDateTime(csvHeader, columnMap);
    }

    String[] csvHeaderArray = Arrays.copyOf(csvHeader.toArray(),
        csvHeader.size(), String[].class);
	// Prepends a UTF-8 byte order mark to the first header cell only, which marks the file's
	// encoding for readers that look for it.
	csvHeaderArray[0] = "\ufeff" + csvHeaderArray[0];
    
    String[] columnMapArray = Arrays.copyOf(columnMap.toArray(),
        columnMap.size(), String[].class);
    /* Now Write into csv file. */
    StatefulBeanToCsv<EventDTO> beanToCsv = null;
    // The header goes through the CSVWriter and the rows through a StatefulBeanToCsv built on the
    // same PrintWriter, so the rows follow the header in the one file.
    try (CSVWriter csvWriter = new CSVWriter(writer, ',', CSVWriter.NO_QUOTE_CHARACTER, '\"', "\n");) {
      csvWriter.writeNext(csvHeaderArray);

      final ColumnPositionMappingStrategy<EventDTO> mappingStrategy = new ColumnPositionMappingStrategy<>();
      mappingStrategy.setType(EventDTO.class);
      mappingStrategy.setColumnMapping(columnMapArray);

      beanToCsv = new StatefulBeanToCsvBuilder<EventDTO>(writer)
          .withMappingStrategy(mappingStrategy).withQuotechar(CSVWriter.NO_QUOTE_CHARACTER).withApplyQuotesToAll(false).build();

      /* Here data converted to the CSV. */

      beanToCsv.write(eventLogData);

      // Closing flushes the CSV to disk before it is read back for zipping.
      if (writer != null) {
        writer.close();
      }

      /* Zip all the files in one step */
      String[] fileNames;
      // The CSV is placed after the media zips. Example: two fetched zips give
      // [srvA_cl1_media.zip, srvB_cl2_media.zip, historian.csv].
      if (downloadMedia && !mediaFilenames.isEmpty()) {
        mediaFilenames.add("historian.csv");
        fileNames = new String[mediaFilenames.size()];
        fileNames = mediaFilenames.toArray(fileNames);
      } else {
        fileNames = new String[1];
        fileNames[0] = "historian.csv";
      }

      if (fileNames != null && fileNames.length > 0) {
        filesToZip(outputStream, fileNames);
      }

      // Every archived file is deleted from the working directory, including the media zips.
      // Files.delete throws if a file is missing, which ends the loop and is logged by the catch
      // below.
      for (String fn : fileNames) {
        File file = new File(fn.toString());
        if (file != null) {
          Files.delete(file.toPath());
        }
      }

    } catch (Exception e) {
      log.error("Exception while writing the csv file - ", e);
    }

  }

  /**
   * Streams each named file into a zip entry named by the same relative path, in 1024-byte chunks.
   * A file that fails is logged and skipped, and the rest continue. Closing the ZipOutputStream
   * writes the archive's end records and also closes the caller's stream.
   */
  public static void filesToZip(OutputStream outputStream, String[] files)
      throws IOException {

    byte[] buf = new byte[1024];

    ZipOutputStream out = new ZipOutputStream(outputStream);

    for (int i = 0; i < files.length; i++) {

      try (FileInputStream in = new FileInputStream(files[i]);) {

        out.putNextEntry(new ZipEntry(files[i]));

        int len;

        while ((len = in.read(buf)) > 0) {

          out.write(buf, 0, len);

        }

        out.closeEntry();

      } catch (Exception e) {
        log.error("Exception while creating the zip file - ", e);

      }

    }

    out.close();

  }

  /**
   * Scans the data source's persisted fields in order and returns the media info of the first one
   * that has a server name and a client name and whose server record exists, after setting the
   * given media names on it. Returns null when the data source is not cached or no field
   * qualifies.
   */
  @Override
  public MediaServerInfoDTO getMediaServerDetails(String dataSourceType,
      List<String> mediaServerImages) throws MediaServerConfigurationException {

    DataSourceDTO datasourceDTO = this.dataSourceCacheManger.getDataSourceCache()
        .get(dataSourceType);

    if (datasourceDTO != null) {
      List<PersistFieldDTO> persistDto = datasourceDTO
          .getPersistDataKeyObject().getDataKey();
      for (PersistFieldDTO persist : persistDto) {
        if (persist.getMediaServerInfo() != null
            && StringUtils.isNotBlank(
                persist.getMediaServerInfo().getMediaServerName())
            && StringUtils.isNotBlank(
                persist.getMediaServerInfo().getMediaServerClientName())) {
          boolean msExists = this.mediaServerConfigurationService
              .mediaServerRecordExists(
                  persist.getMediaServerInfo().getMediaServerName());

          if (msExists) {
            persist.getMediaServerInfo().setMediaNames(mediaServerImages);
            return persist.getMediaServerInfo();
          }
        }
      }
    }

    return null;

  }

  private File downloadMediaContent(
      List<MediaServerInfoDTO> listMediaServers) {

    // The returned zip is named after the first record's server and client, for example
    // srvA_cl1_media.zip. Callers pass one record per call.
    if (listMediaServers != null && !listMediaServers.isEmpty()
        && listMediaServers.size() > 0) {
      byte[] mediaFilesInZip = this.mediaServerConfigurationService
          .downloadMediaPackage(listMediaServers);
      if (mediaFilesInZip != null) {
        return createFile(mediaFilesInZip,
            listMediaServers.get(0).getMediaServerName() + "_"
                + listMediaServers.get(0).getMediaServerClientName()
                + "_media.zip");
      }
    }

    return null;

  }

  /**
   * Overwrites any file of that name in the working directory. An IOException is only logged, and
   * the File is returned either way.
   */
  private static File createFile(byte[] response, String filename) {
    File file = new File(filename);
    try (FileOutputStream writer = new FileOutputStream(file, false)) {
      writer.write(response);
      writer.close();
    } catch (IOException e) {
      log.error("Unable to create the zip file for media" + e);
    }

    return file;
  }

  /**
   * Lower-cases the value and tests it against each supported suffix, returning at the first
   * match. Example: a value ending in upper-case letters still matches a listed lower-case suffix.
   * Blank or null input gives false.
   */
  @Override
  public boolean hasMediaType(String media) {
    boolean mediaTypeExists = false;
    if (StringUtils.isNotBlank(media)) {
      for (String mediaTypes : MediaServerConstants.SUPPORTED_MEDIA_TYPES) {
        mediaTypeExists = media.toLowerCase().endsWith(mediaTypes);
        if (mediaTypeExists) {
          return mediaTypeExists;
        }
      }
    }

    return mediaTypeExists;
  }

  /**
   * Returns true when any of the six aggregate functions is requested and grouping does not
   * include ATTRIBUTE_VALUE. aggregateFunctions must be non-null; a null or empty groupBy counts
   * as no value grouping.
   */
  private boolean removeValueForAggregateFunction(
      List<AggregateFunction> aggregateFunctions, List<GroupBy> groupBy) {
    boolean hasGroupByValue = false;
    if (groupBy != null && !groupBy.isEmpty()
        && groupBy.contains(GroupBy.ATTRIBUTE_VALUE))
      hasGroupByValue = true;
    if (aggregateFunctions.contains(AggregateFunction.count)
        && !hasGroupByValue)
      return true;
    if (aggregateFunctions.contains(AggregateFunction.min)
        && !hasGroupByValue)
      return true;
    if (aggregateFunctions.contains(AggregateFunction.max)
        && !hasGroupByValue)
      return true;
    if (aggregateFunctions.contains(AggregateFunction.sum)
        && !hasGroupByValue)
      return true;
    if (aggregateFunctions.contains(AggregateFunction.avg)
        && !hasGroupByValue)
      return true;
    if (aggregateFunctions.contains(AggregateFunction.last)
        && !hasGroupByValue)
      return true;

    return false;
  }

  /**
   * Adds the timestamp label and the bean's date property together, keeping both lists aligned.
   */
  private void addDateTime(ArrayList<String> csvHeader,
      ArrayList<String> columnMap) {
    csvHeader.add("Date/Timestamp");
    columnMap.add("date");
  }

  /**
   * Removes the first column pair, label and property together.
   */
  private void removeSourceName(ArrayList<String> csvHeader,
      ArrayList<String> columnMap) {
    csvHeader.remove("Data Source Name");
    columnMap.remove("type");
  }

  /**
   * Reads use.database from a properties file under the working directory's config folder. If
   * loading fails, it falls back to "mysql". An absent key yields null.
   */
  @Override
  public String getDatabaseType(String locale) {
	  String db = null;
      try {
          PropertiesConfiguration propertiesConfiguration = APFileUtils.getPropertiesConfigurationBuilder("./config/application.properties");
          db = propertiesConfiguration.getString("use.database");
      } catch (Exception e) {
    	  log.error(e.getMessage(),e);
    	  db = "mysql";
      }
      
      return db;
  }

  @Override
  public List<HistoryDTO> getEvents(EventHistoryFilterDTO searchFilter, boolean download) {
    // A blank bucket name is replaced by the default bucket, so the equality test below is only
    // false for an explicitly named other bucket.
    if(StringUtils.isBlank(searchFilter.getBucketName()))
    {
        searchFilter.setBucketName(bucket);
    }
	if(searchFilter.getBucketName().equals(bucket)) {
		identifyFieldDataTypes(searchFilter);
	}
  	return eInfluxImplementation.getEvents(searchFilter);
  }

  /**
   * Recomputes the field count, then builds a data source to field to data type map from every
   * persist-enabled cached data source. A field's type is its transform result type when both a
   * transform function and that type are set, and its declared type otherwise. MONITOR fields are
   * skipped. A data source appears in the map only if it has at least one non-MONITOR field, but
   * its creation date is recorded either way. When pivoting without functions, each map also gains
   * "Note" of type String, which needs a non-null function list.
   */
  @Override
	public void identifyFieldDataTypes(EventHistoryFilterDTO searchFilter) {
		Map<String, Map<String, String>> dsMapFieldToDataType = new HashMap<String, Map<String, String>>();
		Map<String, String> dataSourceCreateDate = new HashMap<String, String>();
		getFieldCount(searchFilter);
		this.dataSourceCacheManger.getDataSourceCache().forEach((key, value) -> {
			if (ObjectUtils.isNotEmpty(value) && value.getIsPersistEnabled()) {
				List<PersistFieldDTO> persistDto = value.getPersistDataKeyObject().getDataKey();
				if (ObjectUtils.isNotEmpty(persistDto)) {
					dataSourceCreateDate.put(key, value.getCreatedDate());
					Map<String, String> fieldToDataType = new HashMap<String, String>();
					for (PersistFieldDTO persist : persistDto) {
						if (ObjectUtils.isNotEmpty(persist.getVariableAction()) && persist.getVariableAction() == VariableAction.MONITOR) {
							continue;
						}
						if (StringUtils.isNotBlank(persist.getTransformFunction())
								&& StringUtils.isNotBlank(persist.getTransformResultDataType())) {
							fieldToDataType.put(persist.getFieldName(), persist.getTransformResultDataType());
						} else {
							fieldToDataType.put(persist.getFieldName(), persist.getFieldDataType());
						}
						if (searchFilter.isPivoting() && searchFilter.getFunctions().isEmpty()) {
							fieldToDataType.put("Note", "String");
						}

						dsMapFieldToDataType.put(key, fieldToDataType);
					}
				}
			}
		});

		searchFilter.setFieldDataTypes(dsMapFieldToDataType);
		searchFilter.setDataSourceCreationDates(dataSourceCreateDate);
	}

	/**
	 * Sums persisted field counts onto the filter's existing total. With no type and no name, it
	 * adds every persist-enabled data source. With names, it sets the total to the number of
	 * names. With one type, it sets that data source's count. With several types, it adds each
	 * cached, enabled one. Example: types [A, B] with 3 and 4 fields, starting from 0, give 7.
	 * Counts include MONITOR fields.
	 */
	private void getFieldCount(EventHistoryFilterDTO searchFilter) {
		if (ObjectUtils.isEmpty(searchFilter.getType())) {
			if (ObjectUtils.isEmpty(searchFilter.getName())) {
				this.dataSourceCacheManger.getDataSourceCache().entrySet().forEach(entry -> {
					if (entry.getValue().getIsPersistEnabled()) {
						int count = searchFilter.getTotalFieldCount()
								+ entry.getValue().getPersistDataKeyObject().getDataKey().size();
						searchFilter.setTotalFieldCount(count);
					}
				});
			} else if (ObjectUtils.isNotEmpty(searchFilter.getName())) {
				searchFilter.setTotalFieldCount(searchFilter.getName().size());
			}
		} else if (ObjectUtils.isNotEmpty(searchFilter.getType())) {
			if (searchFilter.getType().size() == 1) {
				DataSourceDTO dataSourceDTO = this.dataSourceCacheManger.getDataSourceCache()
						.get(searchFilter.getType().get(0));
				if (ObjectUtils.isNotEmpty(dataSourceDTO) && dataSourceDTO.getIsPersistEnabled()) {
					searchFilter.setTotalFieldCount(dataSourceDTO.getPersistDataKeyObject().getDataKey().size());
				}
			} else {
				searchFilter.getType().forEach(datasourceName -> {
					DataSourceDTO dsDto = this.dataSourceCacheManger.getDataSourceCache()
							.get(datasourceName);
					if (dsDto != null && dsDto.getIsPersistEnabled()) {
						int count = searchFilter.getTotalFieldCount()
								+ dsDto.getPersistDataKeyObject().getDataKey().size();
						searchFilter.setTotalFieldCount(count);
					}
				});
			}
		}
	}

	/**
	 * Delegates to the repository; the locale is not passed on.
	 */
	@Override
    public long updateDataRetentionSize(String locale,long retentionSize,String bucketName) {
    	
    return eInfluxImplementation.updateDataRetentionSize(retentionSize,bucketName);
    	
    }
  
  /**
   * Delegates the retention lookup for the named bucket to the repository.
   */
  @Override
    public long getDataRetentionDays(String bucketName) {
    	
    return eInfluxImplementation.getDataRetentionDays(bucketName);
    	
    }
}
