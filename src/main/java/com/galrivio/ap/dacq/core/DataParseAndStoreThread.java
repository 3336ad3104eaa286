/*
 * Handles each incoming TCP data object by passing it to DDTcpDataServerService.listen, while the
 * base class keeps the parser given to the constructor. Prototype scope gives every Spring lookup
 * its own instance. Null objects are skipped, and any exception is logged instead of rethrown.
 */
package com.galrivio.ap.dacq.core;

import com.galrivio.ap.components.connection.socket.tcp.server.model.IncomingDataObject;
import com.galrivio.ap.dataacquisitionandcontrol.api.core.ADataParseAndStoreThread;
import com.galrivio.ap.dataacquisitionandcontrol.api.parser.IDataParser;
import com.galrivio.dd.service.datasource.DDTcpDataServerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Runs as a separate thread in the package and parses the raw data to target
 * tag-value
 * 
 *
 */
@Component
@Scope("prototype")
public class DataParseAndStoreThread extends ADataParseAndStoreThread {
	/**
	 * Field injection happens after the constructor runs, so this is still null inside it.
	 */
	@Autowired
	DDTcpDataServerService tcpServerService;

	private static final Logger LOGGER = LoggerFactory.getLogger(DataParseAndStoreThread.class);

	public DataParseAndStoreThread(IDataParser dataParser) {
		super(dataParser);
	}

	@Override
	public void processIncomingDataObject(IncomingDataObject data) {
		if (null != data) {
			LOGGER.debug("Processing Data : {}", data);
			try {
				tcpServerService.listen(data);
			} catch (Exception ex) {
				// Catching Exception means no failure from listen reaches the base-class caller.
				LOGGER.error("Error in Parse and Store Thread: {}", ex);
			}
		}
	}

}
