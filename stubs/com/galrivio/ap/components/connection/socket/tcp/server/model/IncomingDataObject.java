// Replacement for the maker's TCP socket server library: one event (connection opened, data
// received or connection closed) of a client connection.
package com.galrivio.ap.components.connection.socket.tcp.server.model;

/**
 * What arrived on a server socket: the local port it arrived on, the text, and the remote
 * address and port of the client.
 */
public class IncomingDataObject {

	private final int socketPort;
	private final String dataString;
	private final String ipAddress;
	private final int port;

	public IncomingDataObject(int socketPort, String dataString, String ipAddress, int port) {
		this.socketPort = socketPort;
		this.dataString = dataString;
		this.ipAddress = ipAddress;
		this.port = port;
	}

	/** The local port the server listens on. */
	public int getSocketPort() {
		return socketPort;
	}

	public String getDataString() {
		return dataString;
	}

	/** The client's IP address. */
	public String getIpAddress() {
		return ipAddress;
	}

	/** The client's port. */
	public int getPort() {
		return port;
	}

	@Override
	public String toString() {
		return "IncomingDataObject [socketPort=" + socketPort + ", ipAddress=" + ipAddress + ", port=" + port
				+ ", dataString=" + dataString + "]";
	}
}
