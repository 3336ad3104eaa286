/*
 * Turns each DataPersistenceObject received as a property-change value into an ApELEvent and
 * publishes it. It then tries an SMA system-status update, which applies only when the event
 * source is a DDTcpListener whose datasource protocol is "FLEXI-SERVER". Prototype scope gives
 * each lookup a new instance with its own persist fields.
 */
package com.galrivio.dd.util;

import com.galrivio.bip.components.el.objects.ApELEvent;
import com.galrivio.bip.components.el.services.ApELDatabasePublisherService;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.dto.datasource.PersistDataKeyDTO;
import com.galrivio.dd.dto.datasource.PersistFieldDTO;
import com.galrivio.dd.dto.datasource.VariableAction;
import com.galrivio.dd.service.datasource.multiplexer.DDTcpListener;
import com.galrivio.dd.sma.service.DDDataSourceSmaService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Listener that publishes received data persistence objects as events.
 */
@Component
@Scope("prototype")
public class DataPersistanceListener implements PropertyChangeListener {

	/** The log. */
	private Logger log = LoggerFactory.getLogger(DataPersistanceListener.class);

	/** List of data key persist fields. */
	private List<PersistFieldDTO> persistFields = null;

	/** BIP publisher Service*/
	@Autowired
	private ApELDatabasePublisherService eventPublisher;
	
	/**
	 * Used only in the FLEXI-SERVER branch of propertyChange.
	 */
	@Autowired
	DDDataSourceSmaService dataSourceService;

	/**
	 * Instantiates a new data persistance listener.
	 *
	 * @param persistObject the persist object
	 */
	public DataPersistanceListener(String datasourceName, PersistDataKeyDTO persistObject) {
		this.persistFields = persistObject.getDataKey();
	}


	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent object) {
		// A new value of any other type throws ClassCastException back to the code that fired the
		// event.
		DataPersistenceObject event = (DataPersistenceObject) object.getNewValue();
		
		log.debug("Storing Event {}", event);
		
		// The event time falls back to the current UTC time when the object carries no timestamp.
		ApELEvent logEvent = new ApELEvent.EventBuilder(event.getType())
				.ofTypeInfo(null)
				.ofSubtype(event.getSubtype())
				.ofSubtypeInfo(null)
				.ofReferenceId(null)
				.ofReferenceType(null)
				.ofLogLevel(null)
				.ofAttributeDatatype(null)
				.atTime(event.getEventDateTime() != null ? event.getEventDateTime() : LocalDateTime.now(ZoneOffset.UTC))
				.build();
		logEvent.setAttributeName(event.getVariableName());
		logEvent.setAttributeDatatype(event.getVariableDataType());
		logEvent.setBucketName(event.getBucketName());
		
		VariableAction variableAction = null;
		// When positive-increments mode is on, the published attribute value is the increments
		// string instead of the current variable value.
		if (event.getStoreOnlyPositiveIncrements() != null && event.getStoreOnlyPositiveIncrements()) {
			variableAction = VariableAction.STORE_INCREMENTS;
		}
		
		logEvent.setAttributeValue(variableAction != null ? event.getIncrements() : event.getVariableValue());
		// Publish failures are logged inside publish, so the SMA step below still runs.
		publish(logEvent);
		
		DDTcpListener   listener;
		DataSourceDTO   sourceDTO;
		// Exceptions act as the branch here. A source that is not a DDTcpListener, a protocol
		// other than FLEXI-SERVER, a null protocol, or a failure inside updateSystemStatus all end
		// at the same debug log.
		try {
    		listener  = (DDTcpListener)  object.getSource();
    		sourceDTO = listener.getDatasource();
    		
			if (!(sourceDTO.getDataSourceValidationObject().getCommunicationProtocol()).equals("FLEXI-SERVER"))
			    throw new Exception();
			
    		// Sends the listener's last successful response and the event's timestamp. A false
    		// return is logged as an error, not thrown.
    		if (dataSourceService.updateSystemStatus(listener.getLastSuccessfulResponse(), sourceDTO.getDataSourceValidationObject().getName(),
    			logEvent.getTime())) {
    			log.info("SMA system updated");
    		} else {
    			log.error("ERROR updating SMA system: " + sourceDTO.getDataSourceValidationObject().getName());
    		}
    	}
    	catch (Exception ex) {
    		log.debug("not a flexi source");
    	}
	}
	
	/**
	 * Publish.
	 *
	 * @param logEvent the log event
	 */
	private void publish(ApELEvent logEvent) {
		try {
			// Catches every exception so that one failed publish does not propagate back into the
			// property-change dispatch.
			eventPublisher.publish(logEvent);
		} catch (Exception e) {
			log.error("************** Publish Failed *************", e);
		}
	}
}
