/*
 * Builds pivoted historian tables and exports them as a zip holding a CSV and, optionally, media
 * packages. In pivotHistorianTableData, events are grouped into rows, then sorted and cut to one
 * page, and the column set is derived from the rows' keys. getEventsInPivoting fetches pivoted
 * rows from the event-logging repository and swaps media file values for media-server URLs.
 * downloadHistorian writes the rows to a CSV file in the working directory, may fetch media zips
 * per media-server client, zips everything into the caller's stream and then deletes the temporary
 * files. The download and media paths resolve media bindings through the cached data-source
 * definitions.
 */
package com.galrivio.dd.historian;

import com.opencsv.CSVWriter;
import com.galrivio.bip.components.el.objects.AggregateFunction;
import com.galrivio.bip.components.el.objects.EventDTO;
import com.galrivio.bip.components.el.objects.EventHistoryFilterDTO;
import com.galrivio.bip.components.el.objects.GroupBy;
import com.galrivio.bip.components.el.objects.HistoryDTO;
import com.galrivio.bip.components.el.objects.PivotHistoryDTO;
import com.galrivio.bip.components.el.objects.PivotHistoryTableDTO;
import com.galrivio.bip.components.el.objects.SortAttribute;
import com.galrivio.bip.components.el.objects.SortType;
import com.galrivio.bip.components.el.repository.IEventLogging;
import com.galrivio.dd.controller.EventLogController;
import com.galrivio.dd.controller.exception.MediaServerConfigurationException;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.dto.datasource.PersistFieldDTO;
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
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class PivotHistorianTableService implements IPivotHistorianTableService {
	
	private static final Logger log = LoggerFactory.getLogger(PivotHistorianTableService.class);
	
	@Autowired
	private DDCacheManager dataSourceCacheManger;
	
	@Autowired
	private IDDMediaServerConfigurationService mediaServerService;
	
	@Autowired
	private IEventLogHistorianService eventLogHistorianService;

	@Autowired
	private IEventLogging eInfluxImplementation;
	
	/**
	 * Default bucket from the influxdb.bucket property, or "Historian" when the property is unset;
	 * field data types are only identified for queries on this bucket.
	 */
	@Value("${influxdb.bucket:Historian}")
    private String bucket;
	
	@Override
	public PivotHistoryTableDTO pivotHistorianTableData(List<HistoryDTO> history, EventHistoryFilterDTO searchFilter,
			boolean downloadMedia, boolean generateMediaUrl, HttpServletRequest request, int count,
			final int totalRecordsDisplayCountInPage, int pagNo) {
		
		PivotHistoryTableDTO result = new PivotHistoryTableDTO();
		result.setTotalRows((long) count);
		
		// Rows left from this page's start, used to cap the page size on the last page: count 45,
		// page number 2 and 20 per page give 45 - 40 = 5, so displayCount becomes 5.
		int lastcount = count - (pagNo * totalRecordsDisplayCountInPage);
		boolean isAggrigation = (searchFilter.getFunctions() != null && !searchFilter.getFunctions().isEmpty());
		
		// Aggregate keys carry the attribute name only when grouping by attribute name; otherwise
		// they are bare function names.
		boolean groupByAttribute = searchFilter.getGroupBy() != null && searchFilter.getGroupBy().contains(GroupBy.ATTRIBUTE_NAME);
		boolean isAsc = searchFilter.getSortType() != null && searchFilter.getSortType().equals(SortType.asc);

		Comparator<PivotHistoryDTO> sortByType = Comparator.comparing(PivotHistoryDTO::getDsName);
		Comparator<PivotHistoryDTO> sortBysubtype = Comparator.comparing(PivotHistoryDTO::getTag);
		Comparator<PivotHistoryDTO> sortByDate = Comparator.comparing(PivotHistoryDTO::getDateTime);

		MediaServerInfoDTO mediaServerInfoDTO = null;
		Map<String, List<String>> dsMediaMap = new LinkedHashMap<>();
		List<String> mediaList = new ArrayList<>();
		List<MediaServerInfoDTO> mediaServerList = new ArrayList<>();

		for (HistoryDTO historyDto : history) {
			List<EventDTO> eventData = historyDto.getEvents();
			// Groups each history's events by event time, then type, then subtype; each innermost
			// list becomes one pivot row. The collectors build hash maps, so row order is
			// unspecified until the sort below.
			Map<String, Map<String, Map<String, List<EventDTO>>>> groupByMap = eventData.stream().parallel()
					.collect(
							Collectors.groupingBy(EventDTO::getEventTime,
									Collectors.groupingBy(EventDTO::getType,
											Collectors.groupingBy(EventDTO::getSubtype,
													Collectors.filtering(Objects::nonNull, Collectors.toList())))));

			for (Map.Entry<String, Map<String, Map<String, List<EventDTO>>>> date : groupByMap.entrySet()) {
				for (Map.Entry<String, Map<String, List<EventDTO>>> type : date.getValue().entrySet()) {
					for (Map.Entry<String, List<EventDTO>> subtype : type.getValue().entrySet()) {
						// dsMediaMap and mediaList are shared across every call and collect media
						// values only when downloadMedia is true.
						PivotHistoryDTO pivotHistoryRow = pivotHistorianPivotRow(subtype.getValue(), searchFilter,
								isAggrigation, groupByAttribute, downloadMedia, generateMediaUrl, request, dsMediaMap,
								mediaList);
						if (pivotHistoryRow != null) {
							result.getRows().add(pivotHistoryRow);
						}

					}
				}
			}
		}
		// Looks up media-server details for each collected data-source type. When the lookup
		// throws, the empty DTO created just before is still added to the list.
		for (Map.Entry<String, List<String>> dsName : dsMediaMap.entrySet()) {
			mediaServerInfoDTO = new MediaServerInfoDTO();
			try {
				mediaServerInfoDTO = eventLogHistorianService.getMediaServerDetails(dsName.getKey(), dsName.getValue());
			} catch (MediaServerConfigurationException e) {
				log.error("Unable to retrieve Media server information for dataSource : {} MediaServer : {} ",
						dsName.getKey(), mediaServerInfoDTO.getMediaServerName());
			}
			mediaServerList.add(mediaServerInfoDTO);
		}
		if (downloadMedia && mediaServerList != null && !mediaServerList.isEmpty()) {
			// Passes every collected server to a single media package download; the returned file
			// is not used here.
			downloadMediaContent(mediaServerList);
		}

		SortAttribute sortAttribute = searchFilter.getSortAttribute();
		List<PivotHistoryDTO> dto = null;

		// When the sort attribute matches none of type, subtype or date, dto stays null and the
		// result ends with no rows.
		if (sortAttribute.equals(SortAttribute.type)) {
			// Sort based on type
			dto = (List<PivotHistoryDTO>) result.getRows().stream().sorted(isAsc ? sortByType : sortByType.reversed())
					.collect(Collectors.toList());
		}
		if (sortAttribute.equals(SortAttribute.subtype)) {
			// Sort based on subtype
			dto = (List<PivotHistoryDTO>) result.getRows().stream()
					.sorted(isAsc ? sortBysubtype : sortBysubtype.reversed()).collect(Collectors.toList());
		}
		if (sortAttribute.equals(SortAttribute.date)) {
			// Sort based on date
			dto = (List<PivotHistoryDTO>) result.getRows().stream().sorted(isAsc ? sortByDate : sortByDate.reversed())
					.collect(Collectors.toList());
		}
		// Clear event history data
		result.getRows().clear();

		int displayCount = lastcount < totalRecordsDisplayCountInPage ? lastcount : totalRecordsDisplayCountInPage;

		// Display requests get at most displayCount rows, while downloads keep every sorted row.
		if (!searchFilter.isDownload()) {
			result.getRows().addAll(
					dto != null ? dto.stream().limit(displayCount).collect(Collectors.toList()) : new ArrayList<>());
		} else {
			result.getRows().addAll(dto != null ? dto.stream().collect(Collectors.toList()) : new ArrayList<>());
		}
		// Columns come from the sorted list, so on a display page they also include keys from rows
		// that were cut off.
		result.getColumns().addAll(pivotHistorianTableColumns(dto));

		return result;

	}
	
	/*
	 * Pivoted history table row level data
	 */
	private PivotHistoryDTO pivotHistorianPivotRow(List<EventDTO> events, EventHistoryFilterDTO searchFilter,
			boolean isAggrigation, boolean groupByAttribute, boolean downloadMedia, boolean generateMediaUrl,
			HttpServletRequest request, Map<String, List<String>> dsMediaMap, List<String> mediaList) {

		// Builds one row from events that share time, type and subtype, and returns null for an
		// empty list. The first event supplies the row's time, data source and tag. Every
		// attribute adds its value, or its requested aggregates, to the row's key map.
		PivotHistoryDTO pivotHistoryRow = null;
		Map<String, Object> keyValues = new HashMap<>();
		if (!events.isEmpty()) {
			// The event time's space is replaced with "T" so LocalDateTime.parse accepts it as
			// ISO-8601; toString then yields the ISO form.
			pivotHistoryRow = new PivotHistoryDTO(
					LocalDateTime.parse(events.get(0).getEventTime().replace(" ", "T")).toString(),
					events.get(0).getType(), events.get(0).getSubtype());

			for (EventDTO event : events) {
				// Skips attributes that are null or hold the literal text "null" in any case.
				if (event.getAttributeName() != null && !event.getAttributeName().equalsIgnoreCase("null")) {
					if (!downloadMedia) {

						// Outside media download, a media value may be replaced in place on the
						// event by its media-server URL before it is copied into the row.
						retieveMediaServerContent(event, event.getType(), generateMediaUrl, request, searchFilter);

					} else {

						if (event.getValue() != null
								&& eventLogHistorianService.hasMediaType(event.getValue().toString())) {

							mediaList.add(event.getValue().toString());
							// The list stored for this type is the distinct content of the whole
							// shared list so far, so it can also hold media values first seen
							// under other types.
							dsMediaMap.put(event.getType(), mediaList.stream().distinct().collect(Collectors.toList()));

						}
					}

					if (isAggrigation) {
						// With attribute "temp" and functions min and max, the keys are "temp
						// (min)" and "temp (max)". Without attribute grouping they are just "min"
						// and "max", so later events in the same row overwrite earlier ones.
						String attributeName = groupByAttribute ? event.getAttributeName() : "";
						if (searchFilter.getFunctions().contains(AggregateFunction.min)) {
							keyValues.put(attributeName.isBlank() ? "min" : attributeName + " (min)", event.getMin());
						}
						if (searchFilter.getFunctions().contains(AggregateFunction.max)) {
							keyValues.put(attributeName.isBlank() ? "max" : attributeName + " (max)", event.getMax());
						}
						if (searchFilter.getFunctions().contains(AggregateFunction.avg)) {
							keyValues.put(attributeName.isBlank() ? "avg" : attributeName + " (avg)", event.getAvg());
						}
						if (searchFilter.getFunctions().contains(AggregateFunction.count)) {
							keyValues.put(attributeName.isBlank() ? "count" : attributeName + " (count)",
									event.getCount());
						}
						if (searchFilter.getFunctions().contains(AggregateFunction.sum)) {
							keyValues.put(attributeName.isBlank() ? "sum" : attributeName + " (sum)", event.getSum());
						}
						if (searchFilter.getFunctions().contains(AggregateFunction.last)) {
							keyValues.put(attributeName.isBlank() ? "last" : attributeName + " (last)", event.getLast());
						}
					}
					// Without aggregation, each attribute name maps to its raw value, and a
					// repeated attribute keeps the last value.
					if (event.getValue() != null && !isAggrigation) {
						keyValues.put(event.getAttributeName(), event.getValue());
					}
				}
			}
			pivotHistoryRow.setKeyValues(keyValues);
			return pivotHistoryRow;
		} else {
			return null;
		}
	}

	/*
	 * Distinct column names for historian pivot table
	 */
	@Override
	public Set<String> pivotHistorianTableColumns(List<PivotHistoryDTO> history) {
		// A TreeSet keeps column names unique and in natural string order, which is also the CSV
		// column order.
		Set<String> columns = new TreeSet<>();
		for (PivotHistoryDTO historyObj : history) {
			columns.addAll(historyObj.getKeyValues().keySet());
		}
		return columns;
	}

	/*
	 * Maintain a data source - media server - media client - media names hierarchy.
	 */
	private void getHistorianMediaMap(String attributeName, String attributeValue,
			Map<String, Map<String, Map<String, List<String>>>> historianMediaMap, String dsName) {

		// Records a media value under data source, then media server, then client, but only when a
		// field of that data source has the same name as the attribute and has both a media-server
		// name and a client name. Unknown data sources are ignored.
		DataSourceDTO dataSource = dataSourceCacheManger.getDataSourceCache().get(dsName);
		if (dataSource == null) {
			return;
		}
	
		for (PersistFieldDTO field : dataSource.getPersistDataKeyObject().getDataKey()) {
			// Check if field has valid media server binding
			
			if (field.getMediaServerInfo() != null && StringUtils.isNotBlank(field.getMediaServerInfo().getMediaServerName())) {
				if(StringUtils.isNotBlank(field.getMediaServerInfo().getMediaServerClientName())) {
					if (StringUtils.isNotBlank(attributeName)) {
						if (attributeName.equals(field.getFieldName())) {
							addToHistorianMediaMap(historianMediaMap, dsName,
									field.getMediaServerInfo().getMediaServerName(),
									field.getMediaServerInfo().getMediaServerClientName(), attributeValue);
						}
					}
				}
			}
		}
	}
	private void addToHistorianMediaMap(Map<String, Map<String, Map<String, List<String>>>> historianMediaMap, String dsName,
			String msName, String msCientName, String mediaFileName) {
		// Creates each missing level of the nested map before appending; the same file name can be
		// appended more than once.
		if (!historianMediaMap.containsKey(dsName)) {
			historianMediaMap.put(dsName, new HashMap<>());
		}
		if (!historianMediaMap.get(dsName).containsKey(msName)) {
			historianMediaMap.get(dsName).put(msName, new HashMap<>());
		}
		if (!historianMediaMap.get(dsName).get(msName).containsKey(msCientName)) {
			historianMediaMap.get(dsName).get(msName).put(msCientName, new ArrayList<>());
		}
		historianMediaMap.get(dsName).get(msName).get(msCientName).add(mediaFileName);
	}
	/*
	 * Convert history map data to mediaServerInfoList along with information
	 * msName,msClientName,mediaFileNames
	 */
	private List<MediaServerInfoDTO> getMediaServerInfoList(Map<String, Map<String, Map<String, List<String>>>> historianMediaMap) {
		// Flattens the nested map into one record per server and client pair within each data
		// source. The data-source name is not carried into the record.
		List<MediaServerInfoDTO> mediaServerInfoList = new ArrayList<>();
		for (Map.Entry<String, Map<String, Map<String, List<String>>>> dsName : historianMediaMap.entrySet()) {
			for (Map.Entry<String, Map<String, List<String>>> msName : historianMediaMap.get(dsName.getKey()).entrySet()) {
				for (Map.Entry<String, List<String>> msClientName : historianMediaMap.get(dsName.getKey()).get(msName.getKey())
						.entrySet()) {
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
	
	/*
	 * Check attribute value is a media type or not
	 */
	public boolean hasMediaType(String media) {
		// Lower-cases the value and checks whether it ends with any supported extension, returning
		// on the first match; blank values are never media.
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
	
	/*
	 * Method to write pivot table historian data to CSV file
	 */
	@Override
	public synchronized void downloadHistorian(OutputStream outputStream, PivotHistoryTableDTO pvData,EventHistoryFilterDTO searchFilter,boolean downloadMedia) {
		// Synchronized because each call writes and deletes files with fixed names in the working
		// directory, such as historian.csv. Concurrent calls on this instance would otherwise
		// share those files.
		PrintWriter writer = null;
		boolean generateMediaUrlForDownload = false;
		List<MediaServerInfoDTO> mediaServerList = new ArrayList<>();
		List<String> mediaFilenames = new ArrayList<>();
		List<File> msFiles = new ArrayList<File>();
		try {
			writer = new PrintWriter(
					new OutputStreamWriter(new FileOutputStream("historian.csv"), StandardCharsets.UTF_8));

		} catch (FileNotFoundException e1) {
			log.error("writeHistorianDataToCsvWithListObjects ", e1);
		}
		List<String> header = new ArrayList<>();

		// Timestamp and tag columns appear only when no aggregate functions are requested, or when
		// the grouping includes time or subtype.
		if (includeTimeStamp(searchFilter)) {
			header.add("Date/Timestamp");
		}
		header.add("Data Source Name");
		if (includeTag(searchFilter)) {
			header.add("Tag");
		}
		header.addAll(pvData.getColumns());

		String[] csvHeaderArray = Arrays.copyOf(header.toArray(), header.size(), String[].class);

		List<String[]> data = new ArrayList<>();
		boolean hasSubType = false;
		boolean hasTimeStamp = false;

		for (PivotHistoryDTO pvdto : pvData.getRows()) {

			List<String> row = new ArrayList<>();
			if (includeTimeStamp(searchFilter)) {
				row.add(pvdto.getDateTime());
			}
			row.add(pvdto.getDsName());
			if (includeTag(searchFilter)) {
				row.add(pvdto.getTag());
			}
			for (String str : pvData.getColumns()) {
				Object value = pvdto.getKeyValues().get(str);
				// A missing value is written as a single space so every row keeps as many cells as
				// the header.
				row.add(value == null ? " " : value.toString());
			}

			data.add(Arrays.copyOf(row.toArray(), row.size(), String[].class));
		}

		csvHeaderArray = Arrays.copyOf(header.toArray(), header.size(), String[].class);
		// using custom delimiter and quote character
		try (CSVWriter csvWriter = new CSVWriter(writer, ',', CSVWriter.NO_QUOTE_CHARACTER,
				CSVWriter.DEFAULT_ESCAPE_CHARACTER, CSVWriter.DEFAULT_LINE_END)) {

			csvWriter.writeNext(csvHeaderArray);

			csvWriter.writeAll(data);

			// Closing the writer here flushes historian.csv to disk before it is read back for
			// zipping.
			if (writer != null) {
				writer.close();
			}
			if (downloadMedia) {
				Map<String, Map<String, Map<String, List<String>>>> historianMediaMap = new HashMap<>();
				// Collects media values per data source, server and client from the exported rows.
				// A separate media package is then downloaded for each server and client pair, and
				// each becomes its own zip file.
				for (PivotHistoryDTO pivotRow : pvData.getRows()) {
					for (Map.Entry<String, Object> historyEvents : pivotRow.getKeyValues().entrySet()) {
						if(historyEvents.getValue() != null && hasMediaType(historyEvents.getValue().toString()))
						getHistorianMediaMap(historyEvents.getKey(), historyEvents.getValue().toString(),
								historianMediaMap, pivotRow.getDsName());
					}
				}
				mediaServerList = getMediaServerInfoList(historianMediaMap);
				if (mediaServerList != null && !mediaServerList.isEmpty()) {
					if (!mediaServerList.isEmpty()) {
						for (MediaServerInfoDTO msInfo : mediaServerList) {
							List<MediaServerInfoDTO> tmpmediaServerList = new ArrayList<>();
							tmpmediaServerList.add(msInfo);
							File msFile = downloadMediaContent(tmpmediaServerList);
							if (msFile != null) {
								msFiles.add(msFile);
								mediaFilenames.add(msFile.getName());
							}
						}
					}
				}
			}
			String[] fileNames;
			// historian.csv goes last in the archive, after any media zips.
			if (downloadMedia && !mediaFilenames.isEmpty()) {
				mediaFilenames.add("historian.csv");
				fileNames = mediaFilenames.toArray(new String[mediaFilenames.size()]);

			} else {
				fileNames = new String[] { "historian.csv" };
			}
			if (fileNames != null && fileNames.length > 0) {
				filesToZip(outputStream, fileNames);
			}
			// Deletes each temporary file after zipping; Files.delete throws IOException if a file
			// is already gone, and that exception is caught and logged below.
			for (String fn : fileNames) {
				File file = new File(fn.toString());
				if (file != null) {
					Files.delete(file.toPath());
				}
			}

		} catch (FileNotFoundException e) {
			log.error("FileNotFoundException writePVHistorianDataToCsv ", e);
		} catch (IOException e1) {
			log.error("IOException writePVHistorianDataToCsv ", e1);
		}

	}
	private boolean includeTag(EventHistoryFilterDTO searchFilter) {
		return  ObjectUtils.isEmpty(searchFilter.getFunctions()) || (ObjectUtils.isNotEmpty(searchFilter.getFunctions()) && isGroupBySubtype(searchFilter));
	}

	private boolean includeTimeStamp(EventHistoryFilterDTO searchFilter) {
		return  ObjectUtils.isEmpty(searchFilter.getFunctions()) || (ObjectUtils.isNotEmpty(searchFilter.getFunctions()) && isGroupByTime(searchFilter));
	}
	
	public static void filesToZip(OutputStream outputStream, final String[] files) throws IOException {
		// Copies each named file into a zip entry of the same name in 1 KB chunks. A file that
		// fails is logged and skipped while the others continue. Closing the zip stream also
		// closes the caller's stream.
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
	
	private String getMediaServerMediaUrl(String fieldName, String dataSourceType, String mediaName, String serverName,
			int port) throws MediaServerConfigurationException {
		// Looks for fields named like the attribute, ignoring case, whose binding is
		// "mediaServerDataBinding" and which carry media-server info. When several fields match,
		// the last match's URL wins; null is returned when none match.
		DataSourceDTO datasourceDTO = dataSourceCacheManger.getDataSourceCache().get(dataSourceType);
		String mediaServerURL = null;
		if (datasourceDTO != null) {
			List<PersistFieldDTO> persistDto = datasourceDTO.getPersistDataKeyObject().getDataKey();
			for (PersistFieldDTO persist : persistDto) {
				if (persist.getFieldName().equalsIgnoreCase(fieldName)
						&& StringUtils.isNotBlank(persist.getDataSourceBinding())
						&& persist.getDataSourceBinding().equalsIgnoreCase("mediaServerDataBinding")
						&& persist.getMediaServerInfo() != null) {
					mediaServerURL = EventLogController.getMediaServerUrl(mediaName, serverName, port, persist,
							mediaServerService);
				} else {
					log.debug("Media server Object is null for datasource {}", dataSourceType);
				}
			}
		}
		return mediaServerURL;
	}
	
    private File downloadMediaContent(List<MediaServerInfoDTO> listMediaServers) {
        
        // Asks the media-server service for a zipped package. The local file name uses the first
        // entry's server and client names, so server "ms1" with client "camA" gives
        // "ms1_camA_media.zip".
        if (listMediaServers != null && !listMediaServers.isEmpty() && listMediaServers.size()>0) {
            
            byte[] mediaFilesInZip = mediaServerService.downloadMediaPackage(listMediaServers);
            
            if (mediaFilesInZip != null) {
                return createFile(mediaFilesInZip,
                        listMediaServers.get(0).getMediaServerName() + "_" + listMediaServers.get(0).getMediaServerClientName() + "_media.zip");
            }
        }
        return null;
    }
	
	private static File createFile(byte[] response, String filename) {
		File file = new File(filename);
		// Overwrites any existing file of that name; the File is returned even when the write
		// failed.
		try (FileOutputStream writer = new FileOutputStream(file,false);){
			writer.write(response);
			writer.close();
		} catch (IOException e) {
			log.error("Unable to create the zip file for media" + e);
		}
		return file;
	}
	private void retieveMediaServerContent(EventDTO histData, String dataSourceName, boolean generateMediaUrl,
			HttpServletRequest request, EventHistoryFilterDTO searchFilter) {
		
		// Only acts when URL generation is requested and the value looks like a media file. The
		// value, and also the last aggregate when "last" is requested and holds media, are
		// replaced by the URL.
		if (StringUtils.isNotBlank(dataSourceName) && histData.getValue() != null && generateMediaUrl && eventLogHistorianService.hasMediaType(histData.getValue().toString())) {	
			try {
				String mediaUrl = getMediaServerMediaUrl(histData.getAttributeName(), dataSourceName,
						String.valueOf(histData.getValue()), request.getServerName(), request.getServerPort());
				if (StringUtils.isNotBlank(mediaUrl)) {
					histData.setValue(mediaUrl);

					if (searchFilter != null && searchFilter.getFunctions() != null
							&& searchFilter.getFunctions().contains(AggregateFunction.last)
							&& histData.getLast() != null
							&& eventLogHistorianService.hasMediaType(histData.getLast().toString())) {
						histData.setLast(mediaUrl);
					}
				}
			} catch (MediaServerConfigurationException e) {
				if (log.isInfoEnabled()) {
					log.info("unable to generate media server url for datasource {}", dataSourceName);
				}
				if (log.isDebugEnabled()) {
					log.debug("unable to generate media server url for datasource {}", dataSourceName);
				}
			}
		}
	}
	
	@Override
	public PivotHistoryTableDTO getEventsInPivoting(EventHistoryFilterDTO searchFilter, HttpServletRequest request) {
		// A blank bucket name falls back to the configured default bucket before the query runs.
		if(StringUtils.isBlank(searchFilter.getBucketName())) {
			searchFilter.setBucketName(bucket);
		}
		if(searchFilter.getBucketName().equals(bucket)) {
			eventLogHistorianService.identifyFieldDataTypes(searchFilter);
		}
		PivotHistoryTableDTO pivotHistoryTableDTO = eInfluxImplementation.getPivotEvents(searchFilter);

		// For display, media values in each row are swapped for media-server URLs through the map
		// entry's setValue; downloads keep the raw file names that the media lookup in
		// downloadHistorian matches against.
		if (!searchFilter.isDownload()) {
			for (PivotHistoryDTO pivotRow : pivotHistoryTableDTO.getRows()) {
				for (Map.Entry<String, Object> historyEvents : pivotRow.getKeyValues().entrySet()) {
					if (historyEvents.getValue() != null && hasMediaType(historyEvents.getValue().toString())) {					
						try {
							String mediaUrl = getMediaServerMediaUrl(historyEvents.getKey(), pivotRow.getDsName(),
									String.valueOf(historyEvents.getValue().toString()), request.getServerName(),
									request.getServerPort());
							if (StringUtils.isNotBlank(mediaUrl)) {
								historyEvents.setValue(mediaUrl);
							}
						} catch (MediaServerConfigurationException e) {
							log.error("exception while formail mediaeserver URL for datasource {}",
									pivotRow.getDsName(), e);
						}					
					}
				}
			}
		}
		
		return pivotHistoryTableDTO;
	}
	
	/*
	 * Method to write pivot table historian data to CSV file
	 */
	@Override
	public void downloadHistorian(OutputStream outputStream,EventHistoryFilterDTO searchFilter,boolean downloadMedia) {
		// Fetches the pivot rows without URL substitution and delegates to the export overload.
		downloadHistorian(outputStream, eInfluxImplementation.getPivotEvents(searchFilter), searchFilter, downloadMedia);
	}
	private static boolean isGroupByTime(EventHistoryFilterDTO searchFilter) {
		// True when any requested grouping is a time grouping; a null or empty grouping gives
		// false.
		boolean groupbyTime = false;
		if (searchFilter.getGroupBy() != null && !searchFilter.getGroupBy().isEmpty()) {
			for (GroupBy groupBy : searchFilter.getGroupBy()) {
				if (groupBy.isTimeGroup()) {
					groupbyTime = true;
					break;
				}
			}
		}
		return groupbyTime;
	}
	
	private static boolean isGroupBySubtype(EventHistoryFilterDTO searchFilter) {
		// True when the requested grouping includes subtype, which is what adds the tag column to
		// aggregated exports.
		boolean isGroupByTag = false;
		if (searchFilter.getGroupBy() != null && !searchFilter.getGroupBy().isEmpty()) {
			for (GroupBy group : searchFilter.getGroupBy()) {
				if (group.equals(GroupBy.SUBTYPE)) {
					isGroupByTag = true;
					break;
				}
			}
		}
		return isGroupByTag;
	}

}
