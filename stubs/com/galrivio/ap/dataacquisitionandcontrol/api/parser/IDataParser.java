// Replacement for the maker's data acquisition library: turns incoming raw data into a parsed
// object.
package com.galrivio.ap.dataacquisitionandcontrol.api.parser;

import com.galrivio.ap.components.connection.socket.tcp.server.model.IncomingDataObject;

public interface IDataParser {

	Object parse(IncomingDataObject incomingDataObject);
}
