// Replacement for the maker's event-log library: reading the event store (the "mysql" back-end).
package com.galrivio.bip.components.el.services;

import com.galrivio.bip.components.el.dao.entity.ApELEventsEntity;
import com.galrivio.bip.components.el.objects.AggregateListDTO;
import com.galrivio.bip.components.el.objects.ApELEvent;
import com.galrivio.bip.components.el.objects.EvenLogFilterDTO;
import com.galrivio.bip.components.el.objects.EventLogHistoryFilterDTO;
import com.galrivio.bip.components.el.objects.GroupByDTO;
import com.galrivio.bip.components.el.objects.HistoryDTO;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.springframework.data.domain.Page;

public interface IApELEventRetrievalService {

	Page<ApELEventsEntity> getEvents(EvenLogFilterDTO filter);

	/** Historian query over every bucket unless the filter names one; download returns all rows. */
	List<HistoryDTO> getHistoryEvents(EventLogHistoryFilterDTO filter, boolean download);

	List<String> findAllDistinctTypes();

	List<String> findAllDistinctSubTypes();

	List<String> getAttributeNames();

	List<AggregateListDTO> getAggregateList();

	GroupByDTO getColumns();

	/** Writes a zip holding historian.csv with every row of the query. */
	void downloadHistorian(OutputStream outputStream, EventLogHistoryFilterDTO filter) throws IOException;

	/** Latest event of a data source's field (and tag when given); null when there is none. */
	ApELEvent getLastEventValue(String type, String subtype, String attributeName);

	/** As getLastEventValue, among the events since today 00:00 UTC, any tag. */
	ApELEvent getLastEventValueFromToday(String type, String attributeName);

	ApELEvent getLastEventValueFromToday(String type, String subtype, String attributeName);
}
