/*
 * Provides an IDataParser bean for incoming device messages. Its prototype scope means every
 * injection point or lookup gets a new instance. Its parse method yields no parsed object for any
 * input.
 */
package com.galrivio.dd.listener;

import com.galrivio.ap.components.connection.socket.tcp.server.model.IncomingDataObject;
import com.galrivio.ap.dataacquisitionandcontrol.api.parser.IDataParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Class that implements the IDataParser interface that will be used to parse the incoming response message
 * from devices.
 */
@Component
@Scope(value = "prototype")
public class XMLParser implements IDataParser {

	/**
	 * LOGGER. Logger for the class
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(XMLParser.class);
	/**
	 * MSC_LECTOR_OBJECTDATA_TAG. Tag to identify the start for object data in incoming response message
	 */
	private static final String MSC_LECTOR_OBJECTDATA_TAG = "<objectdata";
	/**
	 * MSC_LECTOR_HEARTBEATDATA_TAG. Tag to identify the start for heart beat data in incoming response message
	 */
	private static final String MSC_LECTOR_HEARTBEATDATA_TAG = "<heartbeatdata";

	/**
	 * Method that implements the parse method from IDataParser interface; currently returns no parsed object.
	 */
	@Override
	public Object parse(IncomingDataObject incomingDataObject) {
		// Returns null whatever the incoming data object holds, including null, so callers must
		// handle a null result.
		return null;
	}

}
