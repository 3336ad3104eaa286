/*
 * Serves REST endpoints that return event history reshaped into pivot tables, build a filter from
 * a stored report, and stream historian downloads. Each endpoint takes an EventHistoryFilterDTO,
 * changes it in place, and hands it to the event retrieval service and then to the pivot table
 * service, so the order of those changes matters. For databases other than Influx the pivot
 * endpoint queries twice: first to learn the total row count and the date span of the page, then,
 * with paging and grouping rewritten, to fetch every attribute row needed to fill that page. Date
 * strings are normalised through a cloned shared formatter and a table of shorthand ISO patterns.
 */
package com.galrivio.dd.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.bip.components.el.objects.EventDTO;
import com.galrivio.bip.components.el.objects.EventHistoryFilterDTO;
import com.galrivio.bip.components.el.objects.GroupBy;
import com.galrivio.bip.components.el.objects.HistoryDTO;
import com.galrivio.bip.components.el.objects.PivotHistoryTableDTO;
import com.galrivio.bip.components.el.objects.QueryType;
import com.galrivio.bip.components.el.objects.SortAttribute;
import com.galrivio.bip.components.el.objects.SortType;
import com.galrivio.bip.components.el.repository.IEventLogging;
import com.galrivio.bip.components.el.services.IApELEventRetrievalService;
import com.galrivio.dd.controller.exception.DDReportException;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.historian.IPivotHistorianTableService;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;
import com.galrivio.dd.service.report.IDDReportService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.management.InvalidAttributeValueException;
import javax.management.JMException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.oauth2.common.exceptions.InvalidRequestException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Spring keeps one instance of this controller for all requests, so every instance field below is
 * shared across concurrent calls.
 */
@Api(tags = "Event Log Pivot controller")
@RestController
@RequestMapping("/api/v1/el/pivot/")
@Validated
public class EventLogPivotController {

	Logger log = LoggerFactory.getLogger(EventLogPivotController.class);

	@Qualifier("apELEventRetrievalService")
	@Autowired
	private IApELEventRetrievalService eventRetrievalService;

	@Autowired
	private IDDReportService reportService;

	@Autowired
	private IPivotHistorianTableService pivotHistoryTableService;

	/**
	 * The data source cache is looked up by type name; each entry's persisted data keys give the
	 * number of attributes that type contributes to one pivot row.
	 */
	@Autowired
	private DDCacheManager cacheManager;

	/**
	 * SimpleDateFormat is not thread-safe, so this shared instance is never used directly;
	 * getParsedZonedDateTime parses with a clone.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	ObjectMapper mapper = new ObjectMapper();

	private static final String NO_SECONDS = "NO_SECONDS";
	private static final String NO_MINUTES = "NO_MINUTES";
	private static final String NO_HOURS = "NO_HOURS";
	private static final String NO_MILLIS = "NO_MILLIS";

    /**
     * Chooses the pivot path in getPivotHistoryEvents: only the exact value influx delegates
     * everything to getEventsInPivoting, and any other value, including the default, takes the
     * two-query path.
     */
    @Value("${use.database:mysql}")
    private String database;

	/**
	 * Maps each shorthand date shape to the suffix it lacks, which getParsedZonedDateTime then
	 * appends; the double-brace initialiser builds an anonymous HashMap subclass filled once at
	 * class load.
	 */
	private static final Map<String, String> DATE_FORMAT_REGEXPS = new HashMap<String, String>() {
		{
			put("^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}Z$", NO_SECONDS);
			put("^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}Z$", NO_MILLIS);
			put("^\\d{4}-\\d{2}-\\d{2}T\\d{2}Z$", NO_MINUTES);
		}
	};

	@Autowired
    private DDCacheManager dataSourceCacheManger;

	@Autowired
	private IEventLogging eInfluxImplementation;

	@Deprecated
	@ApiOperation(value = "Gets the events based on search filter", tags = "Pivot History", notes = "Any client with VIEW_EVENTLOGS privilege can invoke /eventlog and get the events back based on the search filter")
	@PreAuthorize("hasAnyAccess('VIEW_HISTORIAN')")
	@GetMapping(value = "/event/history", produces = "application/json")
	public PivotHistoryTableDTO getHistoryEvents(HttpServletRequest request, @RequestHeader(value = "Authorization", required = true) String authorization, @Valid EventHistoryFilterDTO searchFilter, BindingResult errors) throws InvalidAttributeValueException {
		if (errors.hasErrors()) {
			throw new InvalidAttributeValueException(errors.getFieldError().getDefaultMessage());
		}
		// count is the number of attributes expected in one pivot row: the named attributes, else
		// the data keys of each requested type (1 for a type not in the cache), else the data keys
		// of every cached type.
		int count = 0;
		if (searchFilter.getName() != null && !searchFilter.getName().isEmpty() && searchFilter.getName().size() > 0) {
			count = searchFilter.getName().size();
		} else if (searchFilter.getType() != null && (!searchFilter.getType().isEmpty() || searchFilter.getType().size() > 0)) {
			if (searchFilter.getType().size() > 1) {
				for (String DsType : searchFilter.getType()) {
					DataSourceDTO dataSource = cacheManager.getDataSourceCache().get(DsType);
					if (dataSource != null) {
						count = count + dataSource.getPersistDataKeyObject().getDataKey().size();
					} else {
						count = count + 1;
					}
				}
			} else {
				DataSourceDTO  dataSource = cacheManager.getDataSourceCache().get(searchFilter.getType().get(0));
				count = dataSource != null ? dataSource.getPersistDataKeyObject().getDataKey().size() : 1;
			}
		} else {
			count = 0;
			List<DataSourceDTO> dto = cacheManager.getDataSourceCache().values().stream().collect(Collectors.toList());
			for (DataSourceDTO dsDTO : dto) {
				count = count + dsDTO.getPersistDataKeyObject().getDataKey().size();
			}
		}
		// Only the total row count is taken from this first query; the service must return at
		// least one element, since an empty list throws IndexOutOfBoundsException on the next
		// line.
		List<HistoryDTO> totalRows = eventRetrievalService.getHistoryEvents(searchFilter, false);
		// setting no of records to be displayed in page
		Long totalRecords = totalRows.get(0).getTotalRows();
		// Keeps at most one GroupBy, ATTRIBUTE_NAME, so rows can later be pivoted by attribute;
		// any other grouping is dropped.
		List<GroupBy> groups = searchFilter.getGroupBy();
		List<GroupBy> updatedGroups = new ArrayList<>();
		for (GroupBy groupby : groups) {
			if (groupby == GroupBy.ATTRIBUTE_NAME) {
				updatedGroups.add(groupby);
				break;
			}
		}
		boolean calculateRecordcount = true;
		// With aggregate functions the grouping and page size stay as requested; without them the
		// grouping is replaced by the list built above.
		if (searchFilter.getFunctions() != null && !searchFilter.getFunctions().isEmpty()) {
			calculateRecordcount = false;
		} else {
			searchFilter.getGroupBy().clear();
			searchFilter.setGroupBy(updatedGroups);
		}
		if (calculateRecordcount) {
			// Scales the page so it holds enough raw rows for the requested pivot rows; for
			// example pageSize 10, count 4 and totalRecords 25 give 40 raw rows, ceil(40 / 25) =
			// 2, and a new page size of 20, while a total of 0 is divided as 1.
			int actualRecords = searchFilter.getPageSize() * count;
			int orginalcount = (int) Math.ceil(actualRecords / Double.valueOf(totalRecords != 0 ? totalRecords : 1));
			searchFilter.setPageSize(searchFilter.getPageSize() * orginalcount);
		}
		return pivotHistoryTableService.pivotHistorianTableData(eventRetrievalService.getHistoryEvents(searchFilter, false), searchFilter, false, true, request, totalRecords.intValue(), searchFilter.getPageSize(), searchFilter.getPageNo());
	}

	@ApiOperation(value = "Gets the events based on search filter", tags = "Pivot History", notes = "Any client with VIEW_EVENTLOGS privilege can invoke /eventlog and get the events back based on the search filter")
	@PreAuthorize("hasAnyAccess('VIEW_HISTORIAN')")
	@PostMapping(value = "/event/history_events", produces = "application/json")
	public PivotHistoryTableDTO getPivotHistoryEvents(HttpServletRequest request, @RequestHeader(value = "Authorization", required = true) String authorization, @Valid @RequestBody EventHistoryFilterDTO searchFilter, BindingResult errors) throws InvalidAttributeValueException, ParseException {
		if (errors.hasErrors()) {
			throw new InvalidAttributeValueException(errors.getFieldError().getDefaultMessage());
		}
		// The caller's page size and number are saved here because the filter's own values are
		// overwritten before the second query and the pivot service needs the originals.
		int totolRecordsDisplayCountInPage = searchFilter.getPageSize();
		int pagNo = searchFilter.getPageNo();
		int count = 0;
		PivotHistoryTableDTO pivotHistoryTableDTO;
		if(!database.equals("influx")){
			// First query, run with the caller's paging; it supplies the total row count, the date
			// span of the page, and, when no data source is cached, the attribute names counted
			// below.
			List<HistoryDTO> totalRows = eventRetrievalService.getHistoryEvents(searchFilter, false);
			if (searchFilter.getName() != null && !searchFilter.getName().isEmpty()) {
				count = searchFilter.getName().size();
			} else if (searchFilter.getType() != null && !searchFilter.getType().isEmpty()) {
				if (searchFilter.getType().size() > 1) {
					for (String DsType : searchFilter.getType()) {
						DataSourceDTO dataSource = cacheManager.getDataSourceCache().get(DsType);
						if (dataSource != null) {
							count = count + dataSource.getPersistDataKeyObject().getDataKey().size();
						} else {
							count = count + 1;
						}
					}
				} else {
					DataSourceDTO dataSource = cacheManager.getDataSourceCache().get(searchFilter.getType().get(0));
					count = dataSource != null ? dataSource.getPersistDataKeyObject().getDataKey().size() : 1;
				}
			} else {
				count = 0;
				if(cacheManager.getDataSourceCache().size() >= 1) {
					List<DataSourceDTO> dto = cacheManager.getDataSourceCache().values().stream().collect(Collectors.toList());
					for (DataSourceDTO dsDTO : dto) {
						count = count + dsDTO.getPersistDataKeyObject().getDataKey().size();
					}
				} else {
					// With an empty data source cache, count falls back to the number of distinct
					// attribute names seen in the first query's events.
					Set<String> evnts = new HashSet<String>();
					for (HistoryDTO historyDto : totalRows) {
						for (EventDTO event : historyDto.getEvents()) {
							evnts.add(event.getAttributeName());
						}
					}
					count = evnts.size();
					evnts.clear();
				}
			}
			// setting no of records to be displayed in page
			Long totalRecords = totalRows.get(0).getTotalRows();

			// narrow the date range to the span of the returned events; not for aggregates, whose
			// dates are those of their groups and would cut the groups' events out of the range
			String first = null;
			String last = null;
			if(totalRows.get(0).getEvents().size() > 0 && !totalRows.get(0).getEvents().isEmpty() && searchFilter.getFunctions().isEmpty()) {
			 // Turns an event date with a space between date and time into the T-separated form
			 // with a trailing Z that getParsedZonedDateTime expects.
			 first = totalRows.get(0).getEvents().get(0).getDate().replace(" ","T").concat("Z");
			 last = totalRows.get(0).getEvents().get(totalRows.get(0).getEvents().size()-1).getDate().replace(" ","T").concat("Z"); 

			// In ascending date order the first event is the earliest, so it becomes the start; in
			// descending order the list runs latest first and the two ends are swapped.
			if(searchFilter.getSortAttribute() == SortAttribute.date  && searchFilter.getSortType() == SortType.asc) {
				
				searchFilter.setStartDate(first);
				searchFilter.setEndDate(last);
				
			}
			if(searchFilter.getSortAttribute() == SortAttribute.date  && searchFilter.getSortType() == SortType.desc) {
				
				searchFilter.setStartDate(last);
				searchFilter.setEndDate(first);

			}

            // Runs only inside the block above, so the range is normalised only when it was
            // narrowed from returned events; otherwise the caller's dates pass through unchanged.
            searchFilter.setStartDate(getParsedZonedDateTime(searchFilter.getStartDate()));
            searchFilter.setEndDate(getParsedZonedDateTime(searchFilter.getEndDate()));	
			}

			List<GroupBy> groups = searchFilter.getGroupBy();
			List<GroupBy> updatedGroups = new ArrayList<>();
			for (GroupBy groupby : groups) {
				if (groupby == GroupBy.ATTRIBUTE_NAME) {
					updatedGroups.add(groupby);
					break;
				}
			}
			// As in the GET variant, only a query without aggregate functions has its grouping
			// reduced to ATTRIBUTE_NAME.
			if (searchFilter.getFunctions() == null || searchFilter.getFunctions().isEmpty()) {
				searchFilter.getGroupBy().clear();
				searchFilter.setGroupBy(updatedGroups);
			}
			// The second query asks, from page 0 of the narrowed range, for count raw rows per
			// requested pivot row; for example 10 pivot rows over 3 attributes fetch 30 rows.
			searchFilter.setPageSize(searchFilter.getPageSize() * count);
			searchFilter.setPageNo(0);
			searchFilter.setPivoting(true);

			// Fetches the rows again with the rewritten filter and passes the original total, page
			// size and page number so the pivot result reports the caller's paging.
			pivotHistoryTableDTO = pivotHistoryTableService.pivotHistorianTableData(
					eventRetrievalService.getHistoryEvents(searchFilter, false),
					searchFilter, false,
					true, request, totalRecords.intValue(), totolRecordsDisplayCountInPage, pagNo);
		}else{
			// The Influx path does no counting or range narrowing here; the pivot service receives
			// the untouched filter with only pivoting turned on.
			searchFilter.setPivoting(true);
			pivotHistoryTableDTO = pivotHistoryTableService.getEventsInPivoting(searchFilter, request);
		}
		return pivotHistoryTableDTO;
	}

	@GetMapping(value = "/{name}", produces = "application/json")
	@PreAuthorize("hasAnyAccess('READ_REPORT')")
	@ApiOperation(value = "Given name of report, returns datasourse configuration details if exists.", tags = "Dynamic Dashboard Historian Report Configuration APIs", notes = "Requires authorized user to have \"READ_REPORT\" permission.")

	public PivotHistoryTableDTO getReport(HttpServletRequest request, @RequestHeader(value = "Authorization", required = true) String authorization, @ApiParam(value = "Report name", required = true) @NotNull @NotEmpty @PathVariable("name") String name, @ApiParam(value = "Query Type", defaultValue = "WIDGET") @RequestParam(value = "queryType", defaultValue = "WIDGET") QueryType queryType) throws DDReportException, IOException {
		// The new filter is passed to EventLogController.getDatasourceConfigReport along with the
		// report name, query type, report service and mapper, and is used afterwards exactly as
		// that call leaves it.
		EventHistoryFilterDTO searchFilter = new EventHistoryFilterDTO();
		EventLogController.getDatasourceConfigReport(name, queryType, reportService, mapper, searchFilter);
		searchFilter.setPivoting(true);
		return pivotHistoryTableService.pivotHistorianTableData(eventRetrievalService.getHistoryEvents(searchFilter, false), searchFilter, false, true, request, 5, searchFilter.getPageSize(), searchFilter.getPageNo());
	}

	@Deprecated
	@ApiOperation("Download Historian Log")
	@GetMapping("/download/historian")
	@PreAuthorize("hasAnyAccess('VIEW_HISTORIAN')")
	public void downloadHistorianLog(HttpServletResponse response, @RequestHeader("Authorization") String authorization, @RequestParam(value = "downloadMedia", required = false, defaultValue = "false") boolean downloadMedia, EventHistoryFilterDTO searchFilter, BindingResult errors) throws ParseException, InvalidRequestException, IOException, JMException {

		// The response and filter go through EventLogController.prepareResponseForDownload before
		// anything is written to the output stream.
		EventLogController.prepareResponseForDownload(response, searchFilter, errors);
		searchFilter.getGroupBy().clear();
		if (searchFilter.getGroupBy().size() > 3) {
			searchFilter.getGroupBy().add(GroupBy.ATTRIBUTE_NAME);
		}
		pivotHistoryTableService.downloadHistorian(response.getOutputStream(), searchFilter, downloadMedia);
		response.flushBuffer();
	}


	@ApiOperation("Download Historian Log")
	@PostMapping("/download/historian")
	@PreAuthorize("hasAnyAccess('VIEW_HISTORIAN')")
	public void downloadHistorianLogData(HttpServletResponse response, @RequestHeader("Authorization") String authorization, @Valid @RequestBody EventHistoryFilterDTO searchFilter, BindingResult errors) throws ParseException, InvalidRequestException, IOException, JMException {
		// Unlike the GET download, the rows are first built by getEventsInPivoting with pivoting
		// and download set, and then written by the downloadHistorian overload that takes those
		// rows.
		EventLogController.prepareResponseForDownload(response, searchFilter, errors);

		searchFilter.setPivoting(true);
		searchFilter.setDownload(true);
		pivotHistoryTableService.downloadHistorian(response.getOutputStream(), pivotHistoryTableService.getEventsInPivoting(searchFilter,null), searchFilter, searchFilter.isDownloadMedia());
		// Flushing after the service has written sends any buffered output and commits the
		// response.
		response.flushBuffer();
	}
	private String getParsedZonedDateTime(String dateTime) throws ParseException {
		// The clone gives this call its own formatter, so concurrent requests never share parse
		// state.
		SimpleDateFormat sdf = (SimpleDateFormat) this.sdf.clone();
		ZonedDateTime zonedDateTime = null;
		// A null format means the value did not match any shorthand shape and is parsed as already
		// complete.
		String dateFormat = determineDateFormat(dateTime);
		try {
			if (StringUtils.isNotBlank(dateFormat) && dateFormat.equals(NO_MILLIS)) {
				// Each branch pads the shorthand to the full pattern by replacing the trailing Z;
				// for example a value shaped yyyy-MM-ddTHH:mmZ becomes yyyy-MM-ddTHH:mm:00.000Z.
				Instant instant = sdf.parse(dateTime.replace("Z", ".000Z")).toInstant();
				zonedDateTime = instant.atZone(ZoneOffset.UTC);
			} else if (StringUtils.isNotBlank(dateFormat) && dateFormat.equals(NO_SECONDS)) {
				Instant instant = sdf.parse(dateTime.replace("Z", ":00.000Z")).toInstant();
				zonedDateTime = instant.atZone(ZoneOffset.UTC);
			} else if (StringUtils.isNotBlank(dateFormat) && dateFormat.equals(NO_MINUTES)) {
				Instant instant = sdf.parse(dateTime.replace("Z", ":00:00" + ".000Z")).toInstant();
				zonedDateTime = instant.atZone(ZoneOffset.UTC);
			} else if (StringUtils.isNotBlank(dateFormat) && dateFormat.equals(NO_HOURS)) {
				Instant instant = sdf.parse(dateTime.replace("Z", " 00:00:00" + ".000Z")).toInstant();
				zonedDateTime = instant.atZone(ZoneOffset.UTC);
			} else {
				Instant instant = sdf.parse(dateTime).toInstant();
				zonedDateTime = instant.atZone(ZoneOffset.UTC);
			}
		} catch (ParseException exception) {
			log.error("Start Date format different than yyyy-MM-dd'T'HH:mm:ss.SSS'Z' {}", exception.fillInStackTrace());
			throw exception;
		}
		// ZonedDateTime.toString drops zero seconds and zero fractions, so a whole minute in UTC
		// comes back as yyyy-MM-ddTHH:mmZ, shorter than the input.
		return zonedDateTime.toString();
	}

	private String determineDateFormat(String dateString) {
		// The patterns are anchored and differ in length, so at most one can match and HashMap
		// iteration order does not change the result.
		for (String regexp : DATE_FORMAT_REGEXPS.keySet()) {
			if (dateString.matches(regexp) || dateString.toLowerCase().matches(regexp)) {
				return DATE_FORMAT_REGEXPS.get(regexp);
			}
		}
		return null; // Unknown format.
	}
}
