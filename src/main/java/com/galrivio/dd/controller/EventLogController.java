/*
 * Exposes the event-log and historian REST endpoints, passing queries to the retrieval service or
 * the historian service and shaping their results into response objects. History endpoints pick a
 * backend from the use.database setting. For table or widget queries, each value the historian
 * service recognizes as media is replaced with a retrieval link, built from the cached data source
 * definition and the caller's host and port. Download endpoints set attachment headers first and
 * then stream a zip or CSV to the servlet response. Retention endpoints read and write per-bucket
 * retention through the historian service, and also record the requested days in the properties
 * that init loads at startup.
 */
package com.galrivio.dd.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.opencsv.CSVWriter;
import com.opencsv.bean.ColumnPositionMappingStrategy;
import com.opencsv.bean.StatefulBeanToCsv;
import com.opencsv.bean.StatefulBeanToCsvBuilder;
import com.galrivio.ap.fileutils.APFileUtils;
import com.galrivio.bip.components.el.dao.entity.ApELEventsEntity;
import com.galrivio.bip.components.el.objects.AggregateFunction;
import com.galrivio.bip.components.el.objects.AggregateListDTO;
import com.galrivio.bip.components.el.objects.ApELEvent;
import com.galrivio.bip.components.el.objects.EvenLogFilterDTO;
import com.galrivio.bip.components.el.objects.EventDTO;
import com.galrivio.bip.components.el.objects.EventHistoryDeleteDTO;
import com.galrivio.bip.components.el.objects.EventHistoryFilterDTO;
import com.galrivio.bip.components.el.objects.EventLogHistoryFilterDTO;
import com.galrivio.bip.components.el.objects.GroupBy;
import com.galrivio.bip.components.el.objects.GroupByDTO;
import com.galrivio.bip.components.el.objects.HistoryDTO;
import com.galrivio.bip.components.el.objects.HistoryDataDTO;
import com.galrivio.bip.components.el.objects.QueryType;
import com.galrivio.bip.components.el.repository.IEventLogging;
import com.galrivio.bip.components.el.services.ApELDataConversionService;
import com.galrivio.bip.components.el.services.IApELEventRetrievalService;
import com.galrivio.bip.components.influx.client.InfluxDBClientService;
import com.galrivio.dd.configuration.EventLoggingProperties;
import com.galrivio.dd.controller.exception.DDReportException;
import com.galrivio.dd.controller.exception.DDReportNotFoundException;
import com.galrivio.dd.controller.exception.MediaServerConfigurationException;
import com.galrivio.dd.dto.EventHistoryDTO;
import com.galrivio.dd.dto.ResponseDTO;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.dto.datasource.PersistFieldDTO;
import com.galrivio.dd.dto.report.ReportConfigurationDTO;
import com.galrivio.dd.dto.report.ReportDTO;
import com.galrivio.dd.historian.IEventLogHistorianService;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;
import com.galrivio.dd.service.mediaserver.IDDMediaServerConfigurationService;
import com.galrivio.dd.service.report.IDDReportService;
import com.galrivio.dd.util.DDLocalizationUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.management.InvalidAttributeValueException;
import javax.management.JMException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.oauth2.common.exceptions.InvalidRequestException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @ClassName EventLogController
 * @Description Event Log controller class
 *
 */
@Api(tags = "Event Log controller")
@RestController
@RequestMapping(value = "/api/v1/el")
@Validated
public class EventLogController {

	/**
	 * Localization keys for the retention update message: the success key is resolved with the
	 * retention days as its argument, the failure key with no argument.
	 */
	private static final String DATA_RETENTION_UPDATE_SUCCESS = "dataRetentionUpdateSuccess";
	private static final String DATA_RETENTION_UPDATE_FAILED = "dataRetentionUpdateFailure";
	/**
	 * Retrieval service chosen by qualifier. It serves the event-log page queries, the type,
	 * subtype, column and attribute lists, the deprecated history endpoints, and the history path
	 * taken when the database setting is mysql.
	 */
	@Autowired
	@Qualifier("apELEventRetrievalService")
	private IApELEventRetrievalService eventRetrievalService;
	@Autowired
	private ApELDataConversionService apELDataConversionService;
	@Autowired
	private EventLoggingProperties eventLoggingProperties;

	@Autowired
	private IDDReportService reportService;
	
	/**
	 * Cache of data source definitions keyed by data source type. getMediaServerMediaUrl reads the
	 * persisted field list from it to find media server details.
	 */
	@Autowired
    private DDCacheManager dataSourceCacheManger;
	
	@Autowired
	private IDDMediaServerConfigurationService mediaServerService;

	@Autowired
	private IEventLogHistorianService eventLogHistorianService;

	/**
	 * Event logging repository, used only to list buckets and to delete historical events.
	 */
	@Autowired
	private IEventLogging eInfluxImplementation;
	
	@Autowired
	DDLocalizationUtils localizationUtil;

	/**
	 * Assigned once in init from ./config/application.properties. setDataRetentionDays records the
	 * requested retention days in it.
	 */
	private PropertiesConfiguration elProperties;

	@Autowired
	InfluxDBClientService bipInfluxDBClientService;

	/**
	 * Selects the history backend in getHistoryData. The value 'influx' is the default when the
	 * property is absent and is matched exactly, while 'mysql' is compared ignoring case; any
	 * other value leaves that endpoint's result null.
	 */
	@Value("${use.database:influx}")
	private String database;

	 /**
	  * Shared Jackson mapper, passed into getDatasourceConfigReport to parse a report's stored
	  * JSON configuration.
	  */
	 ObjectMapper mapper = new ObjectMapper();

	Logger log = LoggerFactory.getLogger(EventLogController.class);

	/**
	 * getEventLogs - Get the events matching the given filter
	 * 
	 * @param authorization - Authorization header of the client
	 * @param evenLogFilter - filtering parameter
	 * @return the matching events and their total count
	 */
	@ApiOperation(value = "Gets the events based on search filter", tags = "eventlog", notes = "Any client with VIEW_EVENTLOGS privilege can invoke /eventlog and get the events back based on the search filter")
	@PreAuthorize("hasAnyAccess('VIEW_HISTORIAN')")
	@GetMapping(value = "/event/eventlog", produces = MediaType.APPLICATION_JSON_VALUE)
	public EventHistoryDTO getEventLogs(@RequestHeader("Authorization") String authorization,
			EvenLogFilterDTO evenLogFilter) {
		// The service returns a page, so getTotalElements gives the full match count while the
		// content holds only the current page's entities.
		Page<ApELEventsEntity> entityEvents = eventRetrievalService.getEvents(evenLogFilter);
		// Each entity is converted to the API event object; Stream.toList yields an unmodifiable
		// list.
		List<ApELEvent> events = entityEvents.stream()
				.map(entity -> apELDataConversionService.getApELEventInstance(entity))
				.toList();
		EventHistoryDTO eventHistoryDTO= new EventHistoryDTO();
		eventHistoryDTO.setTotalRows(entityEvents.getTotalElements());
		eventHistoryDTO.setData(events);
		return eventHistoryDTO;
	}

	@ApiOperation(value = "Gets the events based on search filter", tags = "History", notes = "Any client with VIEW_EVENTLOGS privilege can invoke /eventlog and get the events back based on the search filter")
	@PreAuthorize("hasAnyAccess('VIEW_HISTORIAN')")
	@GetMapping(value = "/event/history", produces = MediaType.APPLICATION_JSON_VALUE)
	@Deprecated
	public List<HistoryDTO> getHistoryEvents(@RequestHeader("Authorization") String authorization,
			@Valid EventLogHistoryFilterDTO searchFilter, BindingResult errors) throws InvalidAttributeValueException {
		// With @Valid, validation results arrive in BindingResult instead of being thrown, so the
		// first field error's message is rethrown as an InvalidAttributeValueException.
		if (errors.hasErrors()) {
			throw new InvalidAttributeValueException(errors.getFieldError().getDefaultMessage());
		}
		// Always uses the retrieval service, whatever the database setting is, and rewrites no
		// media values.
		return eventRetrievalService.getHistoryEvents(searchFilter,false);
	}

	@Deprecated
	@ApiOperation(value = "Gets the events based on search filter", tags = "History", notes = "Any client with VIEW_EVENTLOGS privilege can invoke /eventlog and get the events back based on the search filter")
	@PreAuthorize("hasAnyAccess('VIEW_HISTORIAN')")
	@GetMapping(value = "/event/view_history", produces = MediaType.APPLICATION_JSON_VALUE)
	public List<HistoryDTO> getHistory(HttpServletRequest request,@RequestHeader("Authorization") String authorization,
									   @Valid EventHistoryFilterDTO searchFilter, BindingResult errors) throws InvalidAttributeValueException {

		if (errors.hasErrors()) {
			throw new InvalidAttributeValueException(errors.getFieldError().getDefaultMessage());
		}
		List<HistoryDTO> eventHistoryDto = eventRetrievalService.getHistoryEvents(searchFilter,false);
		for(HistoryDTO historyDto : eventHistoryDto) {
			// Media links are rewritten only for TABLE queries; rows for other query types are
			// returned exactly as the service produced them.
			if(searchFilter.getQueryType() == QueryType.TABLE) {
				processEvents(request,searchFilter,historyDto);
			}
		}
		return eventHistoryDto;
	}
	/**
	 * Normalizes one history row for a table response. An empty result becomes null events with a
	 * total of zero; otherwise each event whose value the historian service recognizes as media
	 * gets a retrieval link in place of its value.
	 */
	private void processEvents(HttpServletRequest request, @Valid EventHistoryFilterDTO searchFilter, HistoryDTO historyDto) {
		List<EventDTO> eventslist = historyDto.getEvents();
		if(isEventsListEmpty(eventslist)) {
			historyDto.setEvents(null);
			historyDto.setTotalRows((long) 0);
		}else {
			for(EventDTO event : eventslist) {
				// The value is tested through toString, so a non-null value of any type can be
				// checked for a media type.
				if(event.getValue() != null && eventLogHistorianService.hasMediaType(event.getValue().toString())) {
					setMediaUrl(request,searchFilter, event);
				}
			}
		}
	}

	/**
	 * Builds the media link for one table event from the event's attribute name and type and the
	 * server name and port of the incoming request. A blank link leaves the event untouched. Any
	 * exception is logged at info level and swallowed, so one event that cannot be resolved does
	 * not fail the whole response.
	 */
	private void setMediaUrl(HttpServletRequest request, @Valid EventHistoryFilterDTO searchFilter, EventDTO event) {
		try {
			String mediaUrl = getMediaServerMediaUrl(searchFilter,event.getAttributeName(), event.getType(), event.getValue().toString(),request.getServerName(),request.getServerPort());
			if(StringUtils.isNotBlank(mediaUrl)) {
				event.setValue(mediaUrl);
				// When the last aggregate was requested and the event's last value is also media,
				// it receives the same link as the value, because only one link is built per
				// event.
				if(searchFilter.getFunctions().contains(AggregateFunction.last) && event.getLast()!=null && eventLogHistorianService.hasMediaType(event.getLast().toString())) {
					event.setLast(mediaUrl);
				}
			}
		} catch (Exception e) {
			log.info("Unable to generate url for media based on provided datasource and media server Name: {}", e.getMessage());
		}
	}
	@ApiOperation(value = "Gets the events based on search filter", tags = "History", notes = "Any client with VIEW_EVENTLOGS privilege can invoke /eventlog and get the events back based on the search filter")
	@PostMapping(value = "/event/view_history_events", produces = MediaType.APPLICATION_JSON_VALUE)
	public List<HistoryDTO> getHistoryData(HttpServletRequest request,@RequestHeader("Authorization") String authorization,
									   @Valid @RequestBody EventHistoryFilterDTO searchFilter, BindingResult errors) throws InvalidAttributeValueException {

		if (errors.hasErrors()) {
			throw new InvalidAttributeValueException(errors.getFieldError().getDefaultMessage());
		}
		// Pivoting is forced off, whatever the request body contained.
		searchFilter.setPivoting(false);

		List<HistoryDTO> eventHistoryDto =null;
		// Influx queries go through the historian service and mysql queries through the retrieval
		// service; both receive the same filter.
		if(database.equals("influx")) {
			eventHistoryDto = eventLogHistorianService.getEvents(searchFilter,false);
		} else if(database.equalsIgnoreCase("mysql")) {
			eventHistoryDto = eventRetrievalService.getHistoryEvents(searchFilter,false);
		}
		if (eventHistoryDto != null) {
			for (HistoryDTO historyDto : eventHistoryDto) {
				if (searchFilter.getQueryType() == QueryType.TABLE) {
					processEvents(request, searchFilter, historyDto);
				} else if (searchFilter.getQueryType() == QueryType.WIDGET) {
					List<HistoryDataDTO> eventslist = historyDto.getData();
					// An empty data list is reported as null data with zero rows, as in the table
					// case.
					if (eventslist.isEmpty()) {
						historyDto.setData(null);
						historyDto.setTotalRows((long) 0);
					} else {
						for (HistoryDataDTO event : eventslist) {
							if (event.getValue() != null && eventLogHistorianService.hasMediaType(event.getValue().toString())) {
								try {
									// Passing WIDGET as the field name makes
									// getMediaServerMediaUrl accept any persisted field that has
									// media server info, instead of matching one field by name.
									String mediaUrl = getMediaServerMediaUrl(searchFilter, QueryType.WIDGET.toString(), historyDto.getType(), event.getValue().toString(), request.getServerName(), request.getServerPort());
									if (StringUtils.isNotBlank(mediaUrl)) {
										event.setValue(mediaUrl);
										// The last value lives on the row, not on the data point,
										// so it is checked and replaced at row level.
										if (searchFilter.getFunctions().contains(AggregateFunction.last) && historyDto.getLast() != null && eventLogHistorianService.hasMediaType(historyDto.getLast().toString())) {
											historyDto.setLast(mediaUrl);
										}
									}
								} catch (Exception e) {
									log.info("Unable to generate url for media based on provided datasource and media server Name: {}", e.getMessage());
								}

							}
						}
					}
				}
			}
		}
		return eventHistoryDto;
	}

	/**
	 * Builds a history filter from a stored report's configuration and runs it through the
	 * retrieval service with pivoting off; queryType defaults to WIDGET.
	 */
	@GetMapping(value = "/{name}", produces = MediaType.APPLICATION_JSON_VALUE)
	@PreAuthorize("hasAnyAccess('READ_REPORT')")
	@ApiOperation(value = "Given name of report, returns datasources configuration details if exists.", tags = "Dynamic Dashboard Historian Report Configuration APIs", notes = "Requires authorized user to have \"READ_REPORT\" permission.")
	public List<HistoryDTO> getReport(@RequestHeader(value = "Authorization") String authorization,
			@ApiParam(value = "Report name", required = true) @NotNull @NotEmpty @PathVariable("name") String name,
			@ApiParam(value = "Query Type", defaultValue = "WIDGET") @RequestParam(value = "queryType", defaultValue = "WIDGET") QueryType queryType)
			throws DDReportException, IOException {
		EventHistoryFilterDTO searchFilter = new EventHistoryFilterDTO();
		getDatasourceConfigReport(name, queryType, reportService, mapper,searchFilter);
		searchFilter.setPivoting(false);
		return eventRetrievalService.getHistoryEvents(searchFilter,false);
	}

	/**
	 * Fills the given filter in place from a named report: time range, functions, group-by, name,
	 * type and subtype from the parsed configuration, plus the caller's query type. It is static
	 * and takes the report service and mapper as arguments rather than using instance fields.
	 */
	public static void getDatasourceConfigReport(
			@PathVariable("name") @ApiParam(value = "Report name", required = true) @NotNull @NotEmpty String name,
			@PathVariable("queryType") @ApiParam(value = "Query Type", defaultValue = "WIDGET") QueryType queryType,
			IDDReportService reportService, ObjectMapper mapper, EventHistoryFilterDTO searchFilter)
			throws DDReportException, JsonProcessingException {
		// Boolean.FALSE.equals means only an explicit false throws; a null answer from the service
		// lets the read go ahead.
		if (Boolean.FALSE.equals(reportService.reportExists(name))) {
			throw new DDReportNotFoundException("Report name " + name + " not found or not exist");
		}

		ReportDTO reportDto = reportService.readReport(name);
		ReportConfigurationDTO reportConfig = mapper.readValue(reportDto.getConfiguration(),
				ReportConfigurationDTO.class);
		searchFilter.setStartDate(reportConfig.timeFilter.getStartDate());
		searchFilter.setEndDate(reportConfig.timeFilter.getEndDate());
		searchFilter.setFunctions(reportConfig.getDataFilter().getFunctions());
		List<GroupBy> groupByList = new ArrayList<>();
		// A single groupBy takes precedence. The list form is copied only when it is null, so a
		// configuration holding both uses only the single value.
		if (reportConfig.getDataFilter().getGroupBy() != null) {
			groupByList.add(reportConfig.getDataFilter().getGroupBy());
		} else {
			groupByList.addAll(reportConfig.getDataFilter().getGroupByList());
		}
		searchFilter.setGroupBy(groupByList);
		searchFilter.setName(reportConfig.getDataFilter().getName());
		searchFilter.setType(reportConfig.getDataFilter().getType());
		searchFilter.setSubType(reportConfig.getDataFilter().getSubType());
		searchFilter.setQueryType(queryType);
	}
	/**
	 * getEventLogTypes - Get the available event types
	 * 
	 * @param authorization - Authorization header of the client
	 * @return the distinct event types
	 */
	@ApiOperation(value = "Gets the available event types", tags = "eventlog")
	@GetMapping(value = "/event/eventlog/types", produces = MediaType.APPLICATION_JSON_VALUE)
	public List<String> getEventLogTypes(@RequestHeader("Authorization") String authorization) {
		// Passed straight through; the Authorization header is required but not otherwise used
		// here.
		return eventRetrievalService.findAllDistinctTypes();
	}

	/**
	 * getAggregateList - Get the available aggregate functions with localized names
	 * 
	 * @param authorization - Authorization header of the client
	 * @param locale        - locale used for the localized names
	 * @return the aggregate function list
	 */
	@ApiOperation(value = "Gets the available aggregate list", tags = "eventlog")
	@GetMapping(value = "/event/eventlog/aggregate-list", produces = MediaType.APPLICATION_JSON_VALUE)
	public List<AggregateListDTO> getAggregateList(@RequestHeader("Authorization") String authorization,
			@RequestParam(value = "locale", required = false, defaultValue = "en-US") String locale) {
		// Each entry's name is used as a message key for localization with the Platform and
		// Historian arguments. Its group collapses to one of two localized labels: the aggregation
		// label when the group is 'Aggregation function' in any letter case, the data-filtering
		// label for every other group.
		List<AggregateListDTO> aggregateFunctionlList = eventRetrievalService.getAggregateList();
		for (AggregateListDTO aggFuncName : aggregateFunctionlList) {
			aggFuncName.setLocalizedName(localizationUtil.getLocalizedMessage(aggFuncName.getName(), locale, "Platform",
					"Historian"));
				if (aggFuncName.getGroupName().equalsIgnoreCase("Aggregation function")) {
					aggFuncName.setGroupName(localizationUtil.getLocalizedMessage("AGGREGATION_FUNCTION", locale,
							"Platform", "Historian"));
				} else {
					aggFuncName.setGroupName(localizationUtil.getLocalizedMessage("DATA_FILTERING_FUNCTION", locale,
							"Platform", "Historian"));
			}
			
		}
		return aggregateFunctionlList;

	}

	/**
	 * getColumns - Get the available column list
	 * 
	 * @param authorization - Authorization header of the client
	 * @return the available columns
	 */
	@ApiOperation(value = "Gets the available column list", tags = "eventlog")
	@GetMapping(value = "/event/eventlog/columns", produces = MediaType.APPLICATION_JSON_VALUE)
	public GroupByDTO getColumns(@RequestHeader("Authorization") String authorization) {
		return eventRetrievalService.getColumns();
	}

	/**
	 * getAttributeNames - Get the available attributeName list
	 * 
	 * @param authorization - Authorization header of the client
	 * @return the available attribute names
	 */
	@ApiOperation(value = "Gets the available attributeName list", tags = "eventlog")
	@GetMapping(value = "/event/eventlog/attributeNames", produces = MediaType.APPLICATION_JSON_VALUE)
	public List<String> getAttributeNames(@RequestHeader("Authorization") String authorization) {
		return eventRetrievalService.getAttributeNames();
	}

	/**
	 * setDataRetentionDays - Sets the number of retention days for event logging
	 * 
	 * @param authorization - Authorization header of the client
	 * @param retention     - The number of days
	 * @param locale        - locale used for the response message
	 * @param bucket        - name of the bucket to update
	 * @return ResponseEntity with success or failure message
	 */
	@ApiOperation(value = "Sets the number of retention days for event logging", tags = "eventlog")
	@PutMapping(value = "/event/eventlog/set-data-retention", produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<ResponseDTO> setDataRetentionDays(@RequestHeader("Authorization") String authorization,
			@RequestParam(name = "retention-days") @Min(value = 1, message = "Retention days should be at least 1 day") @Max(value = 9999, message = "Retention days should not be more than 9999") int retention,
			@RequestParam(value = "locale", required = false, defaultValue = "en-US") String locale,
			@RequestParam(value = "bucketName", required = false, defaultValue = "Historian") String bucket) {
		ResponseDTO response = new ResponseDTO();
		// The requested days are written to the loaded properties before the historian update, so
		// they are recorded even when that update does not succeed.
		elProperties.setProperty("event-logging.partitioning.data-retention-days", retention);
		// Success means the historian service reported back exactly the requested number of days.
		// Any other return value yields a 500 response that still echoes the requested days in
		// data.
		if (eventLogHistorianService.updateDataRetentionSize(locale, retention, bucket) == retention) {
			response.setCode(String.valueOf(HttpStatus.OK.value()));
			response.setId(null);
			response.setMessage(
					localizationUtil.getLocalizedMessage(DATA_RETENTION_UPDATE_SUCCESS, locale, Integer.valueOf(retention)));
			response.setData(retention);
			return new ResponseEntity<>(response, HttpStatus.OK);
		} else {
			log.error("Unable to save retention days");
			response.setCode(String.valueOf(HttpStatus.INTERNAL_SERVER_ERROR.value()));
			response.setId(null);
			response.setData(retention);
			response.setMessage(localizationUtil.getLocalizedMessage(DATA_RETENTION_UPDATE_FAILED, locale));
			return new ResponseEntity<>(response, HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	@ApiOperation(value = "Gets the number of retention days configured for event logging", tags = "eventlog")
	@GetMapping(value = "/event/eventlog/get-data-retention", produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<ResponseDTO> getDataRetentionDays(@RequestHeader("Authorization") String authorization,
			@RequestParam(value = "bucketName", required = false, defaultValue = "Historian") String bucket) {
		ResponseDTO response = new ResponseDTO();
		// Reads the current retention for the bucket, Historian by default, from the historian
		// service; this endpoint always answers 200 and carries the days in both the message and
		// data.
		long days = eventLogHistorianService.getDataRetentionDays(bucket);
		response.setCode(String.valueOf(HttpStatus.OK.value()));
		response.setId(null);
		response.setMessage("Data retention days to " + days + " days.");
		response.setData(days);
		return new ResponseEntity<>(response, HttpStatus.OK);
	}

	/**
	 * getEventLogSubtypes - Get the available event subtypes
	 * 
	 * @param authorization - Authorization header of the client
	 * @return the distinct event subtypes
	 */
	@ApiOperation(value = "Gets the available event subtypes", tags = "eventlog")
	@GetMapping(value = "/event/eventlog/subtypes", produces = MediaType.APPLICATION_JSON_VALUE)
	public List<String> getEventLogSubtypes(@RequestHeader("Authorization") String authorization) {
		return eventRetrievalService.findAllDistinctSubTypes();
	}

	@ApiOperation(value = "Download Historian Log")
	@GetMapping(value = "/download/historian")
	@PreAuthorize("hasAnyAccess('VIEW_HISTORIAN')")
	@Deprecated
	public void downloadHistorianLog(HttpServletResponse response, @RequestHeader("Authorization") String authorization,
			EventLogHistoryFilterDTO searchFilter, BindingResult errors) throws InvalidRequestException, IOException, JMException {
		// Validation errors are thrown before any header is set. Otherwise the response is marked
		// as a binary attachment whose zip file name ends with the current time in epoch
		// milliseconds.
		if (errors.hasErrors()) {
			throw new InvalidAttributeValueException(errors.getFieldError().getDefaultMessage());
		} else {
			response.setContentType("application/force-download");
	        response.setHeader("Content-Transfer-Encoding", "binary");
	        response.setHeader("Content-Disposition", "attachment; filename=historian"+ Calendar.getInstance().getTimeInMillis() + ".zip");	
	        // Downloads always use the TABLE query type, overriding the request.
	        searchFilter.setQueryType(QueryType.TABLE);
			eventRetrievalService.downloadHistorian(response.getOutputStream(), searchFilter);
			// flushBuffer pushes the headers and any buffered zip bytes to the client after the
			// service has written to the output stream.
			response.flushBuffer();
		}
	}

	@Deprecated
	@ApiOperation(value = "Download Historian Log")
	@GetMapping(value = "/download/historian_log")
	@PreAuthorize("hasAnyAccess('VIEW_HISTORIAN')")
	public void downloadHistorian(HttpServletRequest request, HttpServletResponse response, @RequestHeader("Authorization") String authorization,
								  EventHistoryFilterDTO searchFilter, @RequestParam(value = "downloadMedia", required = false, defaultValue = "false") boolean downloadMedia,BindingResult errors) throws InvalidRequestException, IOException, JMException {
		// Headers and query type are set by prepareResponseForDownload before anything is written.
		// Here downloadMedia comes from a query parameter, while the POST variant reads it from
		// the body.
		prepareResponseForDownload(response, searchFilter, errors);
		searchFilter.setPivoting(false);
		eventLogHistorianService.downloadHistorian(response.getOutputStream(), searchFilter,downloadMedia);
		response.flushBuffer();
	}

	/**
	 * Shared by both historian download endpoints. It throws on the first validation error;
	 * otherwise it sets attachment headers with a timestamped zip name and forces TABLE. It has to
	 * run before the output stream is written, because headers cannot change once the response is
	 * committed.
	 */
	public static void prepareResponseForDownload(HttpServletResponse response, EventHistoryFilterDTO searchFilter, BindingResult errors) throws InvalidAttributeValueException {
		if (errors.hasErrors()) {
			throw new InvalidAttributeValueException(errors.getFieldError().getDefaultMessage());
		} else {
			response.setContentType("application/force-download");
			response.setHeader("Content-Transfer-Encoding", "binary");
			response.setHeader("Content-Disposition", "attachment; filename=historian" + Calendar.getInstance().getTimeInMillis() + ".zip");
			searchFilter.setQueryType(QueryType.TABLE);
		}
	}

	@ApiOperation(value = "Download Log")
	@GetMapping(value = "/download/eventlog.CSV")
	public void downloadLog(HttpServletResponse response, @RequestHeader("Authorization") String authorization, EvenLogFilterDTO evenLogFilter) throws InvalidRequestException  {
		// The file name is fixed as eventLog.csv, unlike the timestamped historian zips.
		response.setContentType("application/force-download");
		response.setHeader("Content-Transfer-Encoding", "binary");
		response.setHeader("Content-Disposition", "attachment; filename=eventLog.csv");
		// The filter is marked as a download before the same paged query that getEventLogs uses
		// runs.
		evenLogFilter.setDownload(true);
		Page<ApELEventsEntity> entityEvents = eventRetrievalService.getEvents(evenLogFilter);
		List<ApELEvent> events = entityEvents.stream()
				.map(entity -> apELDataConversionService.getApELEventInstance(entity))
				.toList();
		// An IOException from getWriter is only logged, so the request still completes without an
		// error status.
		try {
			writeDataToCsvWithListObjects(response.getWriter(), events);
		} catch (IOException e) {
			log.info("Unable to download the results - ", e);
		}
	}
	/**
	 * Writes a header row through CSVWriter, then the events through a StatefulBeanToCsv built on
	 * the same PrintWriter, both with no quote character. ColumnPositionMappingStrategy maps names
	 * to columns by position, so the header array also serves as the column-to-property mapping.
	 * Closing the CSVWriter in try-with-resources flushes and closes the underlying writer; any
	 * exception is logged at info level.
	 */
	public void writeDataToCsvWithListObjects(PrintWriter writer, List<ApELEvent> eventLogData) {
		String[] csvHeader = { "Subtype", "AttributeName", "AttributeValue", "Time", "Type" };
		try (CSVWriter csvWriter = new CSVWriter(writer, CSVWriter.DEFAULT_SEPARATOR, CSVWriter.NO_QUOTE_CHARACTER,
				CSVWriter.DEFAULT_ESCAPE_CHARACTER, "\n")) {
			csvWriter.writeNext(csvHeader);
			ColumnPositionMappingStrategy<ApELEvent> mappingStrategy = new ColumnPositionMappingStrategy<>();
			mappingStrategy.setType(ApELEvent.class);
			mappingStrategy.setColumnMapping(csvHeader);
			StatefulBeanToCsv<ApELEvent> beanToCsv = new StatefulBeanToCsvBuilder<ApELEvent>(writer)
					.withMappingStrategy(mappingStrategy).withQuotechar(CSVWriter.NO_QUOTE_CHARACTER).build();
			beanToCsv.write(eventLogData);
		} catch (Exception e) {
			log.info("Exception while writing the csv file - ", e);
		}
	}
	/**
	 * Runs once after injection. A load failure is logged with its stack trace only when debug
	 * logging is on, otherwise as a one-line error, and startup continues.
	 */
	@PostConstruct
	public void init() {
		try {
			elProperties = APFileUtils.getPropertiesConfigurationBuilder("./config/application.properties");
		} catch (ConfigurationException | IOException e) {
			if (log.isDebugEnabled()) {
				log.debug("Unable to initialize event logging properties - " + e.getMessage(), e);
			} else {
				log.error("Unable to initialize event logging properties - {}", e.getMessage());
			}
		}

	}

	/**
	 * Scans the persisted fields of the data source cached under dataSourceType. A field qualifies
	 * when a field name is given, the field has media server info, and the name is WIDGET or
	 * matches the field's name ignoring case. It also qualifies when functions were requested and
	 * the field has media server info and a mediaServerDataBinding binding. Each qualifying field
	 * rebuilds the URL, so the last one wins; an uncached type or no match returns null.
	 */
	private String getMediaServerMediaUrl(EventHistoryFilterDTO searchFilter, String fieldName, String dataSourceType,
			String mediaName, String serverName, int serverPort) throws MediaServerConfigurationException {
		DataSourceDTO datasourceDTO = dataSourceCacheManger.getDataSourceCache().get(dataSourceType);
		String mediaServerURL = null;
		if (datasourceDTO != null) {
			List<PersistFieldDTO> persistDto = datasourceDTO.getPersistDataKeyObject().getDataKey();
			for (PersistFieldDTO persist : persistDto) {
				if ((StringUtils.isNotBlank(fieldName) && persist.getMediaServerInfo() != null
						&& (fieldName.equalsIgnoreCase(QueryType.WIDGET.toString()) || persist.getFieldName().equalsIgnoreCase(fieldName)))
						|| (searchFilter.getFunctions() != null && !searchFilter.getFunctions().isEmpty()
						&& StringUtils.isNotBlank(persist.getDataSourceBinding())
						&& persist.getDataSourceBinding().equalsIgnoreCase("mediaServerDataBinding")
						&& persist.getMediaServerInfo() != null)) {
					mediaServerURL = getMediaServerUrl(mediaName, serverName, serverPort, persist, mediaServerService);
				}
			}
		}
		return mediaServerURL;
	}

	/**
	 * Returns null unless the named media server record exists. Otherwise it builds an https link
	 * to this host's retrieveMedia endpoint, passing the media server name, its client name as
	 * ftpUser and the media name; for server M1, client c1 and media a.png the query string reads
	 * mediaServerName=M1&ftpUser=c1&mediaName=a.png.
	 */
	public static String getMediaServerUrl(String mediaName, String serverName, int serverPort, PersistFieldDTO persist,
			IDDMediaServerConfigurationService mediaServerService) throws MediaServerConfigurationException {
		String mediaServerURL = null;
		boolean msExists = mediaServerService.mediaServerRecordExists(persist.getMediaServerInfo().getMediaServerName());
		if (msExists) {
			StringBuilder mediaUrlStringBuilder = new StringBuilder();
			mediaUrlStringBuilder.append("https://").append(serverName)
			.append(":").append(serverPort)
			.append("/api/v1/config/media-server/retrieveMedia")
			.append("?")
			.append("mediaServerName").append("=").append(persist.getMediaServerInfo().getMediaServerName())
			.append("&")
			.append("ftpUser").append("=").append(persist.getMediaServerInfo().getMediaServerClientName())
			.append("&")
			.append("mediaName").append("=").append(mediaName);
			mediaServerURL = mediaUrlStringBuilder.toString();
		}
		return mediaServerURL;
	}

	private boolean isEventsListEmpty(List<EventDTO> eventslist) {
		// Treats a null list, an empty list, or a list holding a single event that reports itself
		// empty as having no data.
		return eventslist == null || eventslist.isEmpty() || (eventslist.size() == 1 && eventslist.get(0).isEmpty());
	}
	@ApiOperation(value = "Download Historian Log")
	@PostMapping(value = "/download/historian_log")
	public void downloadHistorianData(HttpServletRequest request, HttpServletResponse response, @RequestHeader("Authorization") String authorization,
								  @Valid @RequestBody EventHistoryFilterDTO searchFilter, BindingResult errors) throws InvalidRequestException, IOException, JMException {
		prepareResponseForDownload(response,searchFilter,errors);
		// Media inclusion is read from the body's downloadMedia flag, and pivoting is left as
		// sent, unlike the GET variant, which forces it off.
		eventLogHistorianService.downloadHistorian(response.getOutputStream(), searchFilter,searchFilter.isDownloadMedia());
		response.flushBuffer();
	}
	@ApiOperation(value = "Get list of all buckets")
	@GetMapping(value = "/buckets")
	public List<String> getBucketList(HttpServletRequest request, HttpServletResponse response, @RequestHeader("Authorization") String authorization){
		// Bucket names come directly from the event logging repository, unchanged.
		return eInfluxImplementation.getBucketList();
	}

	@GetMapping(value = "/database", produces = MediaType.APPLICATION_JSON_VALUE)
	@ApiOperation(value = "Api to find database that is used")
	public ResponseEntity<String> readMediaServerPostLicense(
			@RequestHeader("Authorization") String authorization,
			@RequestParam(value = "locale", required = false, defaultValue = "en-US") String locale) {
		// Returns the database type as a JSON object with a database key, or a plain-text 400 when
		// the historian service gives a blank value.
		String databaseType			= eventLogHistorianService.getDatabaseType(locale);
		if (StringUtils.isNotBlank(databaseType)) {
			JSONObject json = new JSONObject();
			json.put("database", databaseType);
			return new ResponseEntity<>(json.toString(), HttpStatus.OK);
		} else {
			String error 				= "Cannot find property related to database";
			return new ResponseEntity<>(error, HttpStatus.BAD_REQUEST);
		}
	}

	@ApiOperation(value = "Update retenion Size per measuremnt, buckets, or delete all the data")
	@DeleteMapping(value = "/deletehistorian")
	public ResponseEntity<Map<String,String>> updateDataRetentions( @RequestHeader("Authorization") String authorization,
													   @RequestBody List<EventHistoryDeleteDTO> influxDeleteDTO) {
			// The delete requests go straight to the repository, and its result map is returned
			// with status 200.
			Map<String, String> response = eInfluxImplementation.deleteHistoricalEvents(influxDeleteDTO);
			return new ResponseEntity<>(response, HttpStatus.OK);
	}
}
