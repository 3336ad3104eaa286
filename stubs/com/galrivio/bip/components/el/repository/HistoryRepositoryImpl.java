// Replacement for the maker's event-log library: historian queries (list, aggregates, series, pivot).
package com.galrivio.bip.components.el.repository;

import com.galrivio.bip.components.el.dao.entity.ApELEventsEntity;
import com.galrivio.bip.components.el.objects.AggregateFunction;
import com.galrivio.bip.components.el.objects.EventDTO;
import com.galrivio.bip.components.el.objects.EventHistoryFilterDTO;
import com.galrivio.bip.components.el.objects.EventLogHistoryFilterDTO;
import com.galrivio.bip.components.el.objects.GroupBy;
import com.galrivio.bip.components.el.objects.HistoryDTO;
import com.galrivio.bip.components.el.objects.HistoryDataDTO;
import com.galrivio.bip.components.el.objects.PivotHistoryDTO;
import com.galrivio.bip.components.el.objects.PivotHistoryTableDTO;
import com.galrivio.bip.components.el.objects.QueryType;
import com.galrivio.bip.components.el.objects.SortAttribute;
import com.galrivio.bip.components.el.objects.SortType;
import com.galrivio.bip.components.el.repository.ApELEventStore.EventQuery;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

/**
 * Runs a historian filter over the event store. Raw TABLE queries are sorted and paged in SQL;
 * aggregates, WIDGET series and pivots are computed over the filtered events. The result is
 * never empty: no match gives one HistoryDTO with empty lists.
 */
@Repository
public class HistoryRepositoryImpl {

	/** Pivot column of a row's note (kept in the events' subtype_info). */
	public static final String NOTE_COLUMN = "Note";

	private final ApELEventStore store;

	public HistoryRepositoryImpl(ApELEventStore store) {
		this.store = store;
	}

	public static boolean isGroupBySubType(EventLogHistoryFilterDTO filter) {
		return filter.getGroupBy() != null && filter.getGroupBy().contains(GroupBy.SUBTYPE);
	}

	public static boolean isGroupByValue(EventLogHistoryFilterDTO filter) {
		return filter.getGroupBy() != null && filter.getGroupBy().contains(GroupBy.ATTRIBUTE_VALUE);
	}

	public static boolean isGroupByTime(EventLogHistoryFilterDTO filter) {
		return timeGroup(filter) != null;
	}

	private static boolean isGroupByAttribute(EventLogHistoryFilterDTO filter) {
		return filter.getGroupBy() != null && filter.getGroupBy().contains(GroupBy.ATTRIBUTE_NAME);
	}

	private static GroupBy timeGroup(EventLogHistoryFilterDTO filter) {
		if (filter.getGroupBy() != null) {
			for (GroupBy groupBy : filter.getGroupBy()) {
				if (groupBy != null && groupBy.isTimeGroup()) {
					return groupBy;
				}
			}
		}
		return null;
	}

	private static boolean hasFunctions(EventLogHistoryFilterDTO filter) {
		return filter.getFunctions() != null && !filter.getFunctions().isEmpty();
	}

	private static boolean isDownload(EventLogHistoryFilterDTO filter, boolean download) {
		return download || (filter instanceof EventHistoryFilterDTO && ((EventHistoryFilterDTO) filter).isDownload())
				|| filter.getPageSize() <= 0;
	}

	/**
	 * Historian query. bucket null: every bucket. TABLE without functions: one page of events
	 * (pivoting: all events of one page of rows, a row being a time, data source and tag, with the
	 * row's note as a "Note" event); with functions: one page of groups. WIDGET: one series per data
	 * source and field.
	 */
	public List<HistoryDTO> getHistory(EventLogHistoryFilterDTO filter, boolean download, String bucket) {
		boolean all = isDownload(filter, download);
		EventQuery query = query(filter, bucket);
		List<HistoryDTO> result;
		if (filter.getQueryType() == QueryType.WIDGET) {
			result = widgetSeries(filter, query);
		} else if (hasFunctions(filter)) {
			result = table(aggregateTable(filter, query, all));
		} else if (filter instanceof EventHistoryFilterDTO && ((EventHistoryFilterDTO) filter).isPivoting()) {
			result = table(pivotEvents(filter, query, all));
		} else {
			long total = store.count(query);
			if (!all) {
				query.limit = filter.getPageSize();
				query.offset = Math.max(filter.getPageNo(), 0) * filter.getPageSize();
			}
			List<EventDTO> events = new ArrayList<>();
			for (ApELEventsEntity row : store.find(query)) {
				events.add(toEvent(row, filter));
			}
			result = table(new Page<>(events, total));
		}
		if (result.isEmpty()) {
			result.add(new HistoryDTO());
		}
		return result;
	}

	/**
	 * Pivot table: one row per time, data source and tag with a column per field and the note;
	 * with functions one row per data source (tag, time window when grouped so) with a column per
	 * "field (function)", or per function when not grouped by field. Rows sorted and paged.
	 */
	public PivotHistoryTableDTO getPivot(EventHistoryFilterDTO filter, String bucket) {
		EventQuery query = query(filter, bucket);
		Map<List<Object>, PivotRow> rows = new LinkedHashMap<>();
		boolean aggregated = hasFunctions(filter);
		if (aggregated) {
			boolean byAttribute = isGroupByAttribute(filter);
			for (EventDTO group : aggregate(filter, store.find(query))) {
				PivotRow row = rows.computeIfAbsent(List.of(group.getEventTime(), group.getType(), group.getSubtype()),
						key -> new PivotRow(ApELEventStore.parseTime(group.getEventTime()), group.getType(),
								group.getSubtype()));
				for (AggregateFunction function : filter.getFunctions()) {
					String column = byAttribute && group.getAttributeName() != null
							? group.getAttributeName() + " (" + function.name() + ")"
							: function.name();
					row.row.getKeyValues().put(column, functionValue(group, function));
				}
			}
		} else {
			for (ApELEventsEntity event : store.find(query)) {
				String tag = Objects.toString(event.getSubtype(), "");
				PivotRow row = rows.computeIfAbsent(List.of(event.getEventTime(), event.getType(), tag),
						key -> new PivotRow(event.getEventTime(), event.getType(), tag));
				if (event.getAttributeName() != null) {
					row.row.getKeyValues().put(event.getAttributeName(), typedValue(event, filter));
				}
				if (event.getSubtypeInfo() != null) {
					row.row.getKeyValues().put(NOTE_COLUMN, event.getSubtypeInfo());
				}
			}
		}
		List<PivotRow> sorted = new ArrayList<>(rows.values());
		sorted.sort(pivotOrder(filter));

		PivotHistoryTableDTO table = new PivotHistoryTableDTO();
		table.setTotalRows((long) sorted.size());
		TreeSet<String> columns = new TreeSet<>();
		for (PivotRow row : sorted) {
			columns.addAll(row.row.getKeyValues().keySet());
		}
		if (!aggregated && !sorted.isEmpty()) {
			columns.add(NOTE_COLUMN);
		}
		table.getColumns().addAll(columns);
		for (PivotRow row : page(sorted, filter, isDownload(filter, false))) {
			table.getRows().add(row.row);
		}
		return table;
	}

	private static EventQuery query(EventLogHistoryFilterDTO filter, String bucket) {
		EventQuery query = new EventQuery();
		query.start = ApELEventStore.parseTime(filter.getStartDate());
		query.end = ApELEventStore.parseTime(filter.getEndDate());
		query.types = filter.getType();
		query.names = filter.getName();
		query.subtypes = filter.getSubType();
		query.bucket = bucket;
		query.sortAttribute = filter.getSortAttribute();
		query.sortType = filter.getSortType();
		return query;
	}

	private static List<HistoryDTO> table(Page<EventDTO> page) {
		HistoryDTO history = new HistoryDTO();
		history.setEvents(page.items);
		history.setTotalRows(page.total);
		List<HistoryDTO> result = new ArrayList<>();
		result.add(history);
		return result;
	}

	/** Events of one page of pivot rows, each row followed by its note when it has one. */
	private Page<EventDTO> pivotEvents(EventLogHistoryFilterDTO filter, EventQuery query, boolean all) {
		Map<List<Object>, List<ApELEventsEntity>> rows = new LinkedHashMap<>();
		for (ApELEventsEntity event : store.find(query)) {
			rows.computeIfAbsent(List.of(event.getEventTime(), event.getType(), Objects.toString(event.getSubtype(), "")),
					key -> new ArrayList<>()).add(event);
		}
		List<List<ApELEventsEntity>> groups = new ArrayList<>(rows.values());
		List<EventDTO> events = new ArrayList<>();
		for (List<ApELEventsEntity> group : page(groups, filter, all)) {
			String note = null;
			for (ApELEventsEntity event : group) {
				events.add(toEvent(event, filter));
				note = event.getSubtypeInfo() != null ? event.getSubtypeInfo() : note;
			}
			if (note != null) {
				EventDTO noteEvent = toEvent(group.get(0), filter);
				noteEvent.setAttributeName(NOTE_COLUMN);
				noteEvent.setValue(note);
				events.add(noteEvent);
			}
		}
		return new Page<>(events, groups.size());
	}

	private Page<EventDTO> aggregateTable(EventLogHistoryFilterDTO filter, EventQuery query, boolean all) {
		List<EventDTO> groups = aggregate(filter, store.find(query));
		groups.sort(eventOrder(filter));
		return new Page<>(page(groups, filter, all), groups.size());
	}

	/**
	 * One EventDTO per group of data source plus the chosen keys (field, tag, value, time window),
	 * with the requested functions. Without a time window a group is dated at the end of the
	 * queried range (the latest event when the range is open).
	 */
	private static List<EventDTO> aggregate(EventLogHistoryFilterDTO filter, List<ApELEventsEntity> events) {
		GroupBy window = timeGroup(filter);
		boolean byAttribute = isGroupByAttribute(filter);
		boolean bySubtype = isGroupBySubType(filter);
		boolean byValue = isGroupByValue(filter);
		LocalDateTime rangeEnd = ApELEventStore.parseTime(filter.getEndDate());
		if (rangeEnd == null) {
			rangeEnd = events.stream().map(ApELEventsEntity::getEventTime).max(Comparator.naturalOrder()).orElse(null);
		}
		Map<List<Object>, List<ApELEventsEntity>> groups = new LinkedHashMap<>();
		for (ApELEventsEntity event : events) {
			List<Object> key = new ArrayList<>();
			key.add(event.getType());
			key.add(byAttribute ? event.getAttributeName() : null);
			key.add(bySubtype ? Objects.toString(event.getSubtype(), "") : "");
			key.add(byValue ? event.getAttributeValue() : null);
			key.add(window != null ? window.windowStart(event.getEventTime()) : rangeEnd);
			groups.computeIfAbsent(key, k -> new ArrayList<>()).add(event);
		}
		List<EventDTO> result = new ArrayList<>();
		for (Map.Entry<List<Object>, List<ApELEventsEntity>> group : groups.entrySet()) {
			List<ApELEventsEntity> members = group.getValue();
			ApELEventsEntity first = members.get(0);
			EventDTO dto = new EventDTO();
			dto.setType(first.getType());
			// The pivot table keeps only events with a field name: "" there when not grouped by field.
			dto.setAttributeName(byAttribute ? first.getAttributeName()
					: filter instanceof EventHistoryFilterDTO && ((EventHistoryFilterDTO) filter).isPivoting() ? "" : null);
			dto.setSubtype((String) group.getKey().get(2));
			if (byValue) {
				dto.setValue(typedValue(first, filter));
			}
			String date = ApELEventStore.format((LocalDateTime) group.getKey().get(4));
			dto.setDate(date);
			dto.setEventTime(date);
			Aggregate aggregate = new Aggregate(members, filter);
			for (AggregateFunction function : filter.getFunctions()) {
				setFunctionValue(dto, function, aggregate.value(function));
			}
			result.add(dto);
		}
		return result;
	}

	/**
	 * One series per data source and field, oldest point first; with functions one point per time
	 * window (the whole range without a time group) valued by the first function.
	 */
	private List<HistoryDTO> widgetSeries(EventLogHistoryFilterDTO filter, EventQuery query) {
		query.sortAttribute = SortAttribute.date;
		query.sortType = SortType.asc;
		Map<List<String>, List<ApELEventsEntity>> series = new LinkedHashMap<>();
		for (ApELEventsEntity event : store.find(query)) {
			series.computeIfAbsent(List.of(event.getType(), Objects.toString(event.getAttributeName(), "")),
					key -> new ArrayList<>()).add(event);
		}
		List<List<String>> keys = new ArrayList<>(series.keySet());
		keys.sort(Comparator.comparing((List<String> key) -> key.get(0)).thenComparing(key -> key.get(1)));
		List<HistoryDTO> result = new ArrayList<>();
		for (List<String> key : keys) {
			List<ApELEventsEntity> events = series.get(key);
			HistoryDTO history = new HistoryDTO();
			history.setType(key.get(0));
			history.setAttributeName(events.get(0).getAttributeName());
			List<HistoryDataDTO> data = new ArrayList<>();
			if (hasFunctions(filter)) {
				GroupBy window = timeGroup(filter);
				LocalDateTime rangeEnd = query.end != null ? query.end : events.get(events.size() - 1).getEventTime();
				Map<LocalDateTime, List<ApELEventsEntity>> windows = new LinkedHashMap<>();
				for (ApELEventsEntity event : events) {
					windows.computeIfAbsent(window != null ? window.windowStart(event.getEventTime()) : rangeEnd,
							time -> new ArrayList<>()).add(event);
				}
				AggregateFunction function = filter.getFunctions().get(0);
				for (Map.Entry<LocalDateTime, List<ApELEventsEntity>> point : windows.entrySet()) {
					data.add(new HistoryDataDTO(ApELEventStore.format(point.getKey()),
							new Aggregate(point.getValue(), filter).value(function)));
				}
			} else {
				for (ApELEventsEntity event : events) {
					data.add(new HistoryDataDTO(ApELEventStore.format(event.getEventTime()), typedValue(event, filter)));
				}
			}
			history.setData(data);
			history.setTotalRows((long) data.size());
			history.setLast(typedValue(events.get(events.size() - 1), filter));
			result.add(history);
		}
		return result;
	}

	private static void setFunctionValue(EventDTO group, AggregateFunction function, Object value) {
		switch (function) {
		case count:
			group.setCount(value);
			break;
		case min:
			group.setMin(value);
			break;
		case max:
			group.setMax(value);
			break;
		case sum:
			group.setSum(value);
			break;
		case avg:
			group.setAvg(value);
			break;
		default:
			group.setLast(value);
		}
	}

	/** The value of one function on an aggregated row. */
	public static Object functionValue(EventDTO group, AggregateFunction function) {
		switch (function) {
		case count:
			return group.getCount();
		case min:
			return group.getMin();
		case max:
			return group.getMax();
		case sum:
			return group.getSum();
		case avg:
			return group.getAvg();
		default:
			return group.getLast();
		}
	}

	private static <T> List<T> page(List<T> items, EventLogHistoryFilterDTO filter, boolean all) {
		if (all) {
			return items;
		}
		int from = Math.max(filter.getPageNo(), 0) * filter.getPageSize();
		if (from >= items.size()) {
			return new ArrayList<>();
		}
		return new ArrayList<>(items.subList(from, Math.min(items.size(), from + filter.getPageSize())));
	}

	private static Comparator<EventDTO> eventOrder(EventLogHistoryFilterDTO filter) {
		Comparator<EventDTO> byDate = Comparator.comparing(EventDTO::getDate, Comparator.nullsFirst(Comparator.naturalOrder()));
		Comparator<EventDTO> byType = Comparator.comparing(EventDTO::getType);
		Comparator<EventDTO> bySubtype = Comparator.comparing(EventDTO::getSubtype);
		Comparator<EventDTO> primary = filter.getSortAttribute() == SortAttribute.type ? byType
				: filter.getSortAttribute() == SortAttribute.subtype ? bySubtype : byDate;
		if (filter.getSortType() == SortType.desc) {
			primary = primary.reversed();
		}
		return primary.thenComparing(byType).thenComparing(bySubtype).thenComparing(EventDTO::getAttributeName,
				Comparator.nullsFirst(Comparator.naturalOrder()));
	}

	private static Comparator<PivotRow> pivotOrder(EventLogHistoryFilterDTO filter) {
		Comparator<PivotRow> byDate = Comparator.comparing(row -> row.time, Comparator.nullsFirst(Comparator.naturalOrder()));
		Comparator<PivotRow> byType = Comparator.comparing(row -> row.row.getDsName());
		Comparator<PivotRow> byTag = Comparator.comparing(row -> row.row.getTag());
		Comparator<PivotRow> primary = filter.getSortAttribute() == SortAttribute.type ? byType
				: filter.getSortAttribute() == SortAttribute.subtype ? byTag : byDate;
		if (filter.getSortType() == SortType.desc) {
			primary = primary.reversed();
		}
		return primary.thenComparing(byDate.reversed()).thenComparing(byType).thenComparing(byTag);
	}

	private static EventDTO toEvent(ApELEventsEntity event, EventLogHistoryFilterDTO filter) {
		EventDTO dto = new EventDTO();
		dto.setType(event.getType());
		dto.setSubtype(Objects.toString(event.getSubtype(), ""));
		dto.setAttributeName(event.getAttributeName());
		dto.setValue(typedValue(event, filter));
		String date = ApELEventStore.format(event.getEventTime());
		dto.setDate(date);
		dto.setEventTime(date);
		return dto;
	}

	/**
	 * The stored text as a number or boolean when the event's data type (else the filter's field
	 * data type) says so and the text parses; the text otherwise.
	 */
	static Object typedValue(ApELEventsEntity event, EventLogHistoryFilterDTO filter) {
		String value = event.getAttributeValue();
		String datatype = event.getAttributeDatatype();
		if (datatype == null && filter instanceof EventHistoryFilterDTO) {
			Map<String, String> fields = ((EventHistoryFilterDTO) filter).getFieldDataTypes().get(event.getType());
			datatype = fields != null ? fields.get(event.getAttributeName()) : null;
		}
		if (value == null || datatype == null) {
			return value;
		}
		switch (datatype.toLowerCase()) {
		case "number":
		case "integer":
		case "int":
		case "long":
		case "float":
		case "double":
			Number number = toNumber(value);
			return number != null ? number : value;
		case "boolean":
			return "true".equalsIgnoreCase(value.trim()) || "false".equalsIgnoreCase(value.trim())
					? Boolean.valueOf(value.trim())
					: value;
		default:
			return value;
		}
	}

	static Number toNumber(String value) {
		if (value == null) {
			return null;
		}
		String text = value.trim();
		try {
			return text.matches("[-+]?\\d{1,18}") ? (Number) Long.valueOf(text) : (Number) Double.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** count of all events; min, max, sum, avg over the numeric values; last = latest value. */
	private static class Aggregate {
		private final List<ApELEventsEntity> events;
		private final EventLogHistoryFilterDTO filter;
		private final List<Double> numbers = new ArrayList<>();

		Aggregate(List<ApELEventsEntity> events, EventLogHistoryFilterDTO filter) {
			this.events = events;
			this.filter = filter;
			for (ApELEventsEntity event : events) {
				Number number = toNumber(event.getAttributeValue());
				if (number != null && !Double.isNaN(number.doubleValue())) {
					numbers.add(number.doubleValue());
				}
			}
		}

		Long count() {
			return (long) events.size();
		}

		Double min() {
			return numbers.stream().min(Double::compare).orElse(null);
		}

		Double max() {
			return numbers.stream().max(Double::compare).orElse(null);
		}

		Double sum() {
			return numbers.isEmpty() ? null : numbers.stream().mapToDouble(Double::doubleValue).sum();
		}

		Double avg() {
			return numbers.isEmpty() ? null : numbers.stream().mapToDouble(Double::doubleValue).average().orElse(0);
		}

		Object value(AggregateFunction function) {
			switch (function) {
			case count:
				return count();
			case min:
				return min();
			case max:
				return max();
			case sum:
				return sum();
			case avg:
				return avg();
			default:
				return last();
			}
		}

		Object last() {
			ApELEventsEntity latest = events.stream()
					.max(Comparator.comparing(ApELEventsEntity::getEventTime).thenComparing(ApELEventsEntity::getId))
					.orElse(null);
			return latest == null ? null : typedValue(latest, filter);
		}
	}

	private static class PivotRow {
		private final LocalDateTime time;
		private final PivotHistoryDTO row;

		PivotRow(LocalDateTime time, String type, String tag) {
			this.time = time;
			this.row = new PivotHistoryDTO(time == null ? null : time.toString(), type, StringUtils.defaultString(tag));
		}
	}

	private static class Page<T> {
		private final List<T> items;
		private final long total;

		Page(List<T> items, long total) {
			this.items = items;
			this.total = total;
		}
	}
}
