// Replacement for the maker's data acquisition library: base of the handlers that the TCP socket
// server gives each connection event to.
package com.galrivio.ap.dataacquisitionandcontrol.api.core;

import com.galrivio.ap.components.connection.socket.tcp.server.model.IncomingDataObject;
import com.galrivio.ap.dataacquisitionandcontrol.api.parser.IDataParser;

/**
 * One instance serves one client connection; the socket server hands it every event of that
 * connection in order.
 */
public abstract class ADataParseAndStoreThread {

	protected final IDataParser dataParser;

	protected ADataParseAndStoreThread(IDataParser dataParser) {
		this.dataParser = dataParser;
	}

	public abstract void processIncomingDataObject(IncomingDataObject data);
}
