// Replacement for the maker's media-server client library: clients list and discovery.
package com.galrivio.ap.components.mediaserver.services.v3;

import com.galrivio.ap.components.mediaserver.dto.v3.MediaServerClientsDTO;
import com.galrivio.ap.components.mediaserver.exception.MediaApiException;
import com.galrivio.ap.components.mediaserver.exception.MediaServerAuthorizationException;
import com.galrivio.ap.components.mediaserver.exception.MediaServerGetClientsException;

import org.json.JSONObject;

/**
 * Lists the clients of a media server and finds media servers on an address range.
 */
public interface IMediaServerClientsService {

	MediaServerClientsDTO getClients(String ipAddress, String userName, String password, long port,
			boolean sslEnabled, boolean strictSsl, int retries)
			throws MediaServerGetClientsException, MediaApiException, MediaServerAuthorizationException;

	/**
	 * Probes the addresses of ipAddress ("a.b.c.d", "a.b.c.d-e" or "a.b.c.d-w.x.y.z", at most 256
	 * addresses) on port (0: 8084, then 443) and answers {"ipAddress":[found..],"port":n}.
	 */
	JSONObject discoverMediaServer(String ipAddress, int port);
}
