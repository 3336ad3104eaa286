// Replacement for the maker's event-log library: reading the event store (the "mysql" back-end).
package com.galrivio.bip.components.el.services;

import com.galrivio.bip.components.el.dao.entity.ApELEventsEntity;
import com.galrivio.bip.components.el.objects.AggregateFunction;
import com.galrivio.bip.components.el.objects.AggregateListDTO;
import com.galrivio.bip.components.el.objects.ApELEvent;
import com.galrivio.bip.components.el.objects.EvenLogFilterDTO;
import com.galrivio.bip.components.el.objects.EventDTO;
import com.galrivio.bip.components.el.objects.EventLogHistoryFilterDTO;
import com.galrivio.bip.components.el.objects.GroupBy;
import com.galrivio.bip.components.el.objects.GroupByDTO;
import com.galrivio.bip.components.el.objects.HistoryDTO;
import com.galrivio.bip.components.el.repository.ApELEventStore;
import com.galrivio.bip.components.el.repository.ApELEventStore.EventQuery;
import com.galrivio.bip.components.el.repository.HistoryRepositoryImpl;
import com.opencsv.CSVWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service("apELEventRetrievalService")
public class ApELEventRetrievalService implements IApELEventRetrievalService {

	private static final String AGGREGATION_FUNCTION = "Aggregation function";
	private static final String DATA_FILTERING_FUNCTION = "Data filtering function";

	private final ApELEventStore store;
	private final HistoryRepositoryImpl history;
	private final ApELDataConversionService conversion;

	public ApELEventRetrievalService(ApELEventStore store, HistoryRepositoryImpl history,
			ApELDataConversionService conversion) {
		this.store = store;
		this.history = history;
		this.conversion = conversion;
	}

	@Override
	public Page<ApELEventsEntity> getEvents(EvenLogFilterDTO filter) {
		EventQuery query = new EventQuery();
		query.start = ApELEventStore.parseTime(filter.getStartDate());
		query.end = ApELEventStore.parseTime(filter.getEndDate());
		query.types = filter.getType();
		query.subtypes = filter.getSubtype();
		query.names = filter.getAttributeName();
		query.sortAttribute = filter.getSortAttribute();
		query.sortType = filter.getSortType();
		if (filter.isDownload() || filter.getPageSize() <= 0) {
			return new PageImpl<>(store.find(query));
		}
		long total = store.count(query);
		int pageNo = Math.max(filter.getPageNo(), 0);
		query.limit = filter.getPageSize();
		query.offset = pageNo * filter.getPageSize();
		return new PageImpl<>(store.find(query), PageRequest.of(pageNo, filter.getPageSize()), total);
	}

	@Override
	public List<HistoryDTO> getHistoryEvents(EventLogHistoryFilterDTO filter, boolean download) {
		return history.getHistory(filter, download, StringUtils.trimToNull(filter.getBucketName()));
	}

	@Override
	public List<String> findAllDistinctTypes() {
		return store.usedNames(ApELEventStore.TYPE_TABLE);
	}

	@Override
	public List<String> findAllDistinctSubTypes() {
		return store.usedNames(ApELEventStore.SUBTYPE_TABLE);
	}

	@Override
	public List<String> getAttributeNames() {
		return store.usedNames(ApELEventStore.ATTRIBUTE_TABLE);
	}

	/** count ... avg aggregate; last picks the latest value. */
	@Override
	public List<AggregateListDTO> getAggregateList() {
		List<AggregateListDTO> list = new ArrayList<>();
		for (AggregateFunction function : AggregateFunction.values()) {
			list.add(new AggregateListDTO(function.name(),
					function == AggregateFunction.last ? DATA_FILTERING_FUNCTION : AGGREGATION_FUNCTION));
		}
		return list;
	}

	@Override
	public GroupByDTO getColumns() {
		return new GroupByDTO(Arrays.asList(GroupBy.values()));
	}

	/**
	 * historian.csv: Data Source Name, Field Name, Tag, Value, Date/Timestamp for events; for
	 * aggregates the grouped columns, one column per function and the time when grouped by time.
	 */
	@Override
	public void downloadHistorian(OutputStream outputStream, EventLogHistoryFilterDTO filter) throws IOException {
		List<EventDTO> events = history.getHistory(filter, true, StringUtils.trimToNull(filter.getBucketName())).get(0)
				.getEvents();
		boolean aggregated = filter.getFunctions() != null && !filter.getFunctions().isEmpty();
		List<String> header = new ArrayList<>(List.of("Data Source Name"));
		if (!aggregated || filter.getGroupBy().contains(GroupBy.ATTRIBUTE_NAME)) {
			header.add("Field Name");
		}
		if (!aggregated || HistoryRepositoryImpl.isGroupBySubType(filter)) {
			header.add("Tag");
		}
		if (!aggregated || HistoryRepositoryImpl.isGroupByValue(filter)) {
			header.add("Value");
		}
		if (aggregated) {
			filter.getFunctions().forEach(function -> header.add(function.name()));
		}
		boolean withTime = !aggregated || HistoryRepositoryImpl.isGroupByTime(filter);
		if (withTime) {
			header.add("Date/Timestamp");
		}
		ZipOutputStream zip = new ZipOutputStream(outputStream);
		zip.putNextEntry(new ZipEntry("historian.csv"));
		CSVWriter csv = new CSVWriter(new OutputStreamWriter(zip, StandardCharsets.UTF_8));
		String[] headerRow = header.toArray(new String[0]);
		headerRow[0] = "\ufeff" + headerRow[0];
		csv.writeNext(headerRow, false);
		for (EventDTO event : events) {
			List<String> row = new ArrayList<>(List.of(Objects.toString(event.getType(), "")));
			if (header.contains("Field Name")) {
				row.add(Objects.toString(event.getAttributeName(), ""));
			}
			if (header.contains("Tag")) {
				row.add(Objects.toString(event.getSubtype(), ""));
			}
			if (header.contains("Value")) {
				row.add(Objects.toString(event.getValue(), ""));
			}
			if (aggregated) {
				for (AggregateFunction function : filter.getFunctions()) {
					row.add(Objects.toString(HistoryRepositoryImpl.functionValue(event, function), ""));
				}
			}
			if (withTime) {
				row.add(Objects.toString(event.getDate(), ""));
			}
			csv.writeNext(row.toArray(new String[0]), false);
		}
		csv.flush();
		zip.closeEntry();
		zip.finish();
	}

	@Override
	public ApELEvent getLastEventValue(String type, String subtype, String attributeName) {
		return lastEvent(type, subtype, attributeName, false);
	}

	@Override
	public ApELEvent getLastEventValueFromToday(String type, String attributeName) {
		return lastEvent(type, null, attributeName, true);
	}

	@Override
	public ApELEvent getLastEventValueFromToday(String type, String subtype, String attributeName) {
		return lastEvent(type, subtype, attributeName, true);
	}

	private ApELEvent lastEvent(String type, String subtype, String attributeName, boolean today) {
		if (type == null || attributeName == null) {
			return null;
		}
		EventQuery query = new EventQuery();
		query.types = List.of(type);
		query.names = List.of(attributeName);
		query.subtypes = subtype != null ? List.of(subtype) : null;
		query.start = today ? LocalDate.now(ZoneOffset.UTC).atStartOfDay() : null;
		query.limit = 1;
		List<ApELEventsEntity> found = store.find(query);
		return found.isEmpty() ? null : conversion.getApELEventInstance(found.get(0));
	}
}
