/*
 * Spring service that converts DataSourceLogEventDTOs into ApELEvent records and hands each to the
 * injected ApELDatabasePublisherService. Every method builds the event the same way, taking the
 * source from the data-source name and the subtype from the tag, then sets attribute name and
 * value on the built event; they differ only in log level and timestamp.
 */
package com.galrivio.dd.util;

import com.galrivio.bip.components.el.constants.ApELLogLevel;
import com.galrivio.bip.components.el.objects.ApELEvent;
import com.galrivio.bip.components.el.repository.IEventLogging;
import com.galrivio.bip.components.el.services.ApELDatabasePublisherService;
import com.galrivio.dd.dto.datasource.DataSourceLogEventDTO;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EventLogService implements IEventLogService {

	private Logger log = LoggerFactory.getLogger(EventLogService.class);

	@Autowired
	private ApELDatabasePublisherService eventPublisher;
	
	@Autowired
	private IEventLogging eventLogImplementation;

	@Override
	public void dataSourceLogEvent(List<DataSourceLogEventDTO> eventLogs) {
		// One UTC timestamp, truncated to milliseconds, is taken before the loop, so every event
		// in the batch shares the same time however long publishing takes.
		LocalDateTime eventLogTime = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS);
		for (DataSourceLogEventDTO event : eventLogs) {
			log.info("Storing Event published vis POST API to DD Web Server {}", event);
			// The log level stays null here, unlike the three single-event methods, which set
			// WARN, ERROR or INFO.
			ApELEvent logEvent = new ApELEvent.EventBuilder(event.getDataSourceName())
					.ofTypeInfo(null)
					.ofSubtype(event.getTag())
					.ofSubtypeInfo(null)
					.ofReferenceId(null)
					.ofReferenceType(null)
					.ofLogLevel(null)
					.ofAttributeDatatype(null)
					.atTime(eventLogTime)
					.build();
			logEvent.setAttributeName(event.getAttributeName());
			logEvent.setAttributeValue(event.getAttributeValue());
			// Events are published one at a time; an exception from publish ends the loop, leaving
			// the rest of the list unpublished.
			eventPublisher.publish(logEvent);
		}
	}

	@Override
	public void publishDataSourceWarnEvent(DataSourceLogEventDTO event, LocalDateTime eventTime) {
		log.info("Storing DataSource Warnings {}", event);
		ApELEvent logEvent = new ApELEvent.EventBuilder(event.getDataSourceName())
				.ofTypeInfo(null)
				.ofSubtype(event.getTag())
				.ofSubtypeInfo(null)
				.ofReferenceId(null)
				.ofReferenceType(null)
				.ofLogLevel(ApELLogLevel.WARN)
				.ofAttributeDatatype(null)
				.atTime(eventTime)
				.build();
		logEvent.setAttributeName(event.getAttributeName());
		logEvent.setAttributeValue(event.getAttributeValue());
		eventPublisher.publish(logEvent);
	}

	@Override
	public void publishDataSourceErrorEvent(DataSourceLogEventDTO event, LocalDateTime eventTime) {
		log.info("Storing DataSource Errors {}", event);
		ApELEvent logEvent = new ApELEvent.EventBuilder(event.getDataSourceName())
				.ofTypeInfo(null)
				.ofSubtype(event.getTag())
				.ofSubtypeInfo(null)
				.ofReferenceId(null)
				.ofReferenceType(null)
				.ofLogLevel(ApELLogLevel.ERROR)
				.ofAttributeDatatype(null)
				.atTime(eventTime)
				.build();
		logEvent.setAttributeName(event.getAttributeName());
		logEvent.setAttributeValue(event.getAttributeValue());
		eventPublisher.publish(logEvent);
	}

	@Override
	public void publishDataSourceOkEvent(DataSourceLogEventDTO event, LocalDateTime eventTime) {
		log.info("Storing DataSource OK health Status {}", event);
		ApELEvent logEvent = new ApELEvent.EventBuilder(event.getDataSourceName())
				.ofTypeInfo(null)
				.ofSubtype(event.getTag())
				.ofSubtypeInfo(null)
				.ofReferenceId(null)
				.ofReferenceType(null)
				.ofLogLevel(ApELLogLevel.INFO)
				.ofAttributeDatatype(null)
				.atTime(eventTime)
				.build();
		logEvent.setAttributeName(event.getAttributeName());
		logEvent.setAttributeValue(event.getAttributeValue());
		eventPublisher.publish(logEvent);
	}

}
