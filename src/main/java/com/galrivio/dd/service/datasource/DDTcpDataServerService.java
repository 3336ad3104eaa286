/*
 * Runs TCP socket servers for data sources, one per port, and routes incoming socket data to the
 * matching data source. Two maps tie this together: portToDatasourceMap lets listen() find the
 * data source for an incoming port, and socketServers lets closeTcpSocketServer() find the
 * acceptor to unbind by name. Incoming text is either a connection marker, which only updates
 * health status, or a payload. A payload is parsed or cleaned, stored in the data cache and handed
 * to the data source's DDTcpListener.
 */
package com.galrivio.dd.service.datasource;

import com.galrivio.ap.components.connection.socket.tcp.server.SocketServer;
import com.galrivio.ap.components.connection.socket.tcp.server.model.IncomingDataObject;
import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;
import com.galrivio.dd.service.datasource.multiplexer.DDTcpListener;
import com.galrivio.dd.sma.utility.DDSmaFlexiSoftParser;
import com.galrivio.dd.sma.utility.SmaDataAcquisitionUtility;
import com.galrivio.dd.util.DDHealthStatusUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.transport.socket.SocketAcceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DDTcpDataServerService {

	@Autowired
	DDCacheManager cacheManager;

	@Autowired
	DDSmaFlexiSoftParser flexiParser;

	@Autowired
	DDHealthStatusUtils healthStatusUtils;
	
	/**
	 * Maps each port to its data source name; a port present here counts as taken for both
	 * createTcpSocketServer and validatePortNumber.
	 */
	private Map<Integer, String> portToDatasourceMap = new ConcurrentHashMap<>();
	/**
	 * Maps each data source name to its bound acceptor, which is kept so the server can be unbound
	 * when it is closed.
	 */
	private Map<String, SocketAcceptor> socketServers = new ConcurrentHashMap<>();
	

	public static final Logger LOG = LoggerFactory.getLogger(DDTcpDataServerService.class);

	public boolean createTcpSocketServer(DataSourceDTO datasourceDto) {
		
		// A port already in use returns false without touching either map, so a second data source
		// cannot share a port.
		if(!this.portToDatasourceMap.keySet().contains(datasourceDto.getDataSourceValidationObject().getPort())) {
			try {
				// The acceptor is stored before the port mapping. If initialize throws, neither
				// map is changed and false is returned.
				this.socketServers.put(datasourceDto.getDataSourceValidationObject().getName(),SocketServer.initialize(null,datasourceDto.getDataSourceValidationObject().getPort(),null,null,null,null));
				this.portToDatasourceMap.put(datasourceDto.getDataSourceValidationObject().getPort(),datasourceDto.getDataSourceValidationObject().getName());
			} catch (Exception e) {
				LOG.error("Error creating tcp socket server: "+e.toString());
				return false;
			}
			LOG.info("TCP Socket server started on port: "+datasourceDto.getDataSourceValidationObject().getPort());
			return true;
		}else {
			LOG.info("TCP Socket server already Exists on port: "+datasourceDto.getDataSourceValidationObject().getPort());
			return false;
		}
	}
	
	public void updateTcpSocketServer(DataSourceDTO datasourceDto) {
		// Close runs before create so the old port is released first. The result of create is
		// discarded, so a failed restart shows only in the log.
		this.closeTcpSocketServer(datasourceDto.getDataSourceValidationObject().getName());
		this.createTcpSocketServer(datasourceDto);		
	}
	
	public boolean closeTcpSocketServer(String datasourceName) {
		SocketAcceptor acceptor = this.socketServers.get(datasourceName);
		if(acceptor!=null) {
			acceptor.unbind();
			// The port is read from the data source cache rather than from portToDatasourceMap, so
			// the cached DTO must still hold the port the server was bound on when this runs.
			int port = cacheManager.getDataSourceCache().get(datasourceName).getDataSourceValidationObject().getPort();
			this.socketServers.remove(datasourceName);
			this.portToDatasourceMap.remove(port);
			LOG.info("{} socket is closed.", datasourceName);
			return true;
		}else {
			LOG.error("{} socket not found.", datasourceName);
			return false;
		}
	}

	public void listen(IncomingDataObject dataObject) throws DDDataSourceException{
		LOG.info(dataObject.toString());

		// Data arriving on a port with no mapping is only logged, and an empty data string on a
		// mapped port is dropped without logging.
		if (this.portToDatasourceMap != null && this.portToDatasourceMap.containsKey(dataObject.getSocketPort())) {
			
			String data = null;
			
			if (dataObject.getDataString().length() > 0) {

				boolean process = true;
				
				String datasource = this.portToDatasourceMap.get(dataObject.getSocketPort());

				if(datasource==null) {
					throw new DDDataSourceException("No socket open on port"+dataObject.getSocketPort());
				}
				
				DataSourceDTO source = cacheManager.getDataSourceCache().get(datasource);

				if (source != null) {

					// These marker strings report a connection being opened or closed. They update
					// health status and set process to false, so they are never parsed or stored
					// as data.
					if (dataObject.getDataString().equals("<TCP-SERVER-CONNECTION-ESTABLISHED>")) {
						healthStatusUtils.updateTCPHealthStatusForConnection(datasource);
						process = false;
					}
					if (dataObject.getDataString().equals("<TCP-SERVER-CONNECTION-CLOSED>")) {
						healthStatusUtils.updateHealthStatusForConnectionError(source,
								"<TCP-SERVER-CONNECTION-CLOSED>");
						process = false;
					}



					// FLEXI-SERVER payloads are parsed as JSON together with the sender's IP
					// address; any other protocol keeps the raw text with non-printable characters
					// removed.
					if (source.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase("FLEXI-SERVER") && process) {
						try {
							data = flexiParser.parseJsonString(dataObject.getDataString(),dataObject.getIpAddress()).toString();
						}catch(Exception e) {
							LOG.error("Error parsing Flexi Json: {}", dataObject.toString());
							healthStatusUtils.updateHealthStatusForTcpIpFlexiDataTransformError(datasource);
						}
					} else if(process) {
						data = SmaDataAcquisitionUtility.removeNonePrintable(dataObject.getDataString());
					}
				}

				// Only non-null data reaches the cache and the listener. The listener cache entry
				// for this name is cast to DDTcpListener, so a TCP data source needs that listener
				// registered before data arrives.
				if (data != null) {
					LOG.debug("Message: {}", dataObject.toString());
					cacheManager.getDataCache().put(datasource,data);
					DDTcpListener listener=(DDTcpListener) cacheManager.getDataListenerCache().get(datasource);
					listener.setLastSuccessfulResponse(data);
					listener.accessData();
				} else if(process){
					LOG.error("Error parsing Json: {}", dataObject.toString());
					healthStatusUtils.updateHealthStatusForTcpIpFlexiDataTransformError(datasource);
				}

			}
		} else {
			LOG.error("No data source mapped to TCP port: {}", dataObject.getPort());
		}
	}
	
	public boolean validatePortNumber(DataSourceDTO datasourceDto) {
		
		// Returns true when the port is free and false when another data source already maps it.
		if(this.portToDatasourceMap != null) {
			if(this.portToDatasourceMap.containsKey(datasourceDto.getDataSourceValidationObject().getPort())) {
				return false;
			}
		}		
		return true;
	}

}
