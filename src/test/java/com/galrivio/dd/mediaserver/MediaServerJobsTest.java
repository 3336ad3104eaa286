/*
 * Tests the media-server configuration service that the controller uses. Most calls go straight to
 * the service beans, because over HTTP the configuration endpoints need a licence the admin lacks.
 * A single MediaServerStandIn, started once for the class, serves files from a shared temp
 * directory. There, client cam1 has two files and cam2 is marked inactive. Each test uses a unique
 * server name and deletes it in finally through both the service and the repository. Health is
 * read from the poller, which reports asynchronously, by polling with a deadline.
 */
package com.galrivio.dd.mediaserver;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.galrivio.ap.components.mediaserver.dto.ObjectMediaDTO;
import com.galrivio.ap.components.mediaserver.dto.v3.ClientDTO;
import com.galrivio.ap.services.decryption.service.IDecryptionService;
import com.galrivio.dd.ApplicationTestBase;
import com.galrivio.dd.controller.exception.DDMediaNotFoundException;
import com.galrivio.dd.controller.exception.MediaServerConfigurationValidationException;
import com.galrivio.dd.controller.exception.MediaServerRetrivalException;
import com.galrivio.dd.dao.repository.MediaServerConfigurationRepository;
import com.galrivio.dd.dto.mediaserver.MediaServerConnectionDTO;
import com.galrivio.dd.dto.mediaserver.MediaServerDTO;
import com.galrivio.dd.dto.mediaserver.MediaServerInfoDTO;
import com.galrivio.dd.service.datasource.DDDataSourceService;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;
import com.galrivio.dd.service.mediaserver.DDMediaServerConfigurationService;
import com.galrivio.dd.service.mediaserver.IDDMediaServerConfigurationService;
import com.galrivio.standin.mediaserver.MediaServerStandIn;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

/**
 * The media-server jobs behind the licence check, through the service the controller calls, with
 * the media-server stand-in on 127.0.0.1 (client cam1 active, cam2 inactive).
 */
class MediaServerJobsTest extends ApplicationTestBase {

	/**
	 * Every configuration uses this address. A second server on the same address is therefore
	 * refused as a duplicate IP.
	 */
	private static final String IP = "127.0.0.1";
	private static final String LOCALE = "en-US";

	@TempDir
	static Path media;

	private static MediaServerStandIn standIn;

	@Autowired
	private IDDMediaServerConfigurationService service;

	@Autowired
	private DDMediaServerConfigurationService serviceBean;

	@Autowired
	private DDDataSourceService dataSourceService;

	@Autowired
	private MediaServerConfigurationRepository repository;

	@Autowired
	private DDCacheManager cacheManager;

	@Autowired
	private IDecryptionService decryptionService;

	@BeforeAll
	static void startStandIn() throws Exception {
		// cam1 holds a JPEG and a text file. cam2 holds only a properties file marking it
		// inactive, which is why cam2 is never listed as a client.
		Files.createDirectories(media.resolve("cam1"));
		Files.createDirectories(media.resolve("cam2"));
		Files.writeString(media.resolve("cam1/a.jpg"), "jpeg-bytes");
		Files.writeString(media.resolve("cam1/b.txt"), "text");
		Files.writeString(media.resolve("cam2/client.properties"), "active=false\n");
		// The server takes port 0, and tests read the real port from getPort. Only msuser/mspass
		// is accepted.
		standIn = MediaServerStandIn.start(IP, 0, media, "msuser", "mspass");
	}

	@AfterAll
	static void stopStandIn() {
		standIn.stop();
	}

	@Test
	void configurationEndpointsNeedTheLicence() {
		// Over HTTP the admin is refused without the licence. This is why the other tests call the
		// service directly.
		assertThat(as("admin").getForEntity("/api/v1/config/media-server", String.class).getStatusCode())
				.isEqualTo(HttpStatus.FORBIDDEN);
	}

	@Test
	void configurationIsCreatedReadUpdatedAndDeleted() throws Exception {
		String name = "t" + System.nanoTime();
		String renamed = name + " b";
		try {
			// No licensing devices are passed, so the licence step is not involved.
			List<MediaServerDTO> created = create(name, standIn.getPort(), "mspass", null);
			assertThat(created).anyMatch(ms -> name.equals(ms.getName()) && "msuser".equals(ms.getHttpUserName()));
			String storedUser = repository.findByName(name).orElseThrow().getHttpUserName();
			// The user name is stored in encrypted form, and decrypting it with the platform key
			// gives back the plain name.
			assertThat(storedUser).isNotEqualTo("msuser");
			assertThat(decryptionService.decryptTextUsingPlatformPEMKey(storedUser)).isEqualTo("msuser");
			assertThat(asAdmin(() -> service.readMediaServerConfigurations())).extracting(MediaServerDTO::getName)
					.contains(name);

			// Nothing listens on this port, which is enough to check that the update stores the
			// new port.
			int otherPort = freePort();
			// Updating under the old name with a new name renames the server. The repository, the
			// service and the cache then all know it only by the new name.
			asAdmin(() -> service.updateMediaServerConfiguration(
					new MediaServerDTO(renamed, otherPort, IP, "msuser", "mspass", null), name, LOCALE));
			assertThat(repository.findByName(renamed).orElseThrow().getHttpPort()).isEqualTo(otherPort);
			assertThat(service.getMediaServer(renamed, false).getHttpPort()).isEqualTo(otherPort);
			assertThat(service.mediaServerRecordExists(name)).isFalse();
			assertThat(cacheManager.getMediaServerCache()).containsKey(renamed).doesNotContainKey(name);

			// Delete returns the remaining configurations.
			assertThat(asAdmin(() -> service.deleteMediaServerConfiguration(renamed)))
					.extracting(MediaServerDTO::getName).doesNotContain(renamed);
			assertThat(repository.findByName(renamed)).isEmpty();
			assertThat(cacheManager.getMediaServerCache()).doesNotContainKey(renamed);
			// The controller answers 404 for a name this check refuses.
			assertThat(service.mediaServerRecordExists(renamed)).isFalse();
		} finally {
			// Both names are cleaned up because the test may stop before or after the rename.
			delete(name);
			delete(renamed);
		}
	}

	@Test
	void createRefusesInvalidOrDuplicateSettings() throws Exception {
		String name = "t" + System.nanoTime();
		int port = standIn.getPort();
		try {
			// A blank name and a name with a dot fail validation with these message prefixes. An
			// out-of-range address octet and the ports 0 and 70000 raise IllegalArgumentException
			// instead.
			assertRefused(" ", IP, port, "The name must not be empty.");
			assertRefused("bad.name", IP, port, "The name may only contain");
			assertThatThrownBy(() -> create(name, "127.0.0.300", port)).isInstanceOf(IllegalArgumentException.class);
			assertThatThrownBy(() -> create(name, IP, 0)).isInstanceOf(IllegalArgumentException.class);
			assertThatThrownBy(() -> create(name, IP, 70000)).isInstanceOf(IllegalArgumentException.class);
			// None of the refused attempts left a row behind.
			assertThat(repository.findByName(name)).isEmpty();

			create(name, IP, port);
			// Once the name exists, the same name is refused, and so is a new name on the same
			// address.
			assertRefused(name, IP, port, "A media server with this name already exists.");
			assertRefused(name + "b", IP, port, "A media server with this IP address already exists.");
			assertThat(repository.findByName(name + "b")).isEmpty();
		} finally {
			delete(name);
			delete(name + "b");
		}
	}

	@Test
	void discoveryFindsTheMediaServerOnTheAddressAndPort() throws Exception {
		// The port is passed as a string. The discovered server is named address:port.
		List<MediaServerDTO> found = service.discoverMediaServer(IP, String.valueOf(standIn.getPort()));
		assertThat(found).extracting(MediaServerDTO::getName).containsExactly(IP + ":" + standIn.getPort());
		assertThat(found.get(0).getHttpPort()).isEqualTo(standIn.getPort());
	}

	@Test
	void pollerReportsOkWithCookieThenTheConnectionErrorOnceTheServerStops() throws Exception {
		String name = "t" + System.nanoTime();
		// A separate server, so stopping it does not affect the shared one used by the other
		// tests.
		MediaServerStandIn own = MediaServerStandIn.start(IP, 0, media, "msuser", "mspass");
		try {
			create(name, own.getPort(), "mspass", null);
			// The poller connects, logs in and reports OK with the server's session cookie.
			MediaServerConnectionDTO ok = awaitHealth(name, "OK");
			assertThat(ok.getAuthCookie()).startsWith("MSSESSION=");
			// The health endpoint shows the same state whether asked for this name or for all
			// servers.
			assertThat(healthShown(name, name)).isEqualTo("OK");
			assertThat(healthShown("all", name)).isEqualTo("OK");

			own.stop();
			// Once the server is stopped, the poller reports ERROR with UNREACHABLE.
			assertThat(awaitHealth(name, "ERROR").getErrorMessage()).isEqualTo("UNREACHABLE");
			assertThat(healthShown(name, name)).isEqualTo("ERROR");
			assertThat(healthShown("all", name)).isEqualTo("ERROR");
		} finally {
			own.stop();
			delete(name);
		}
	}

	@Test
	void pollerReportsRefusedCredentialsAndClientsAreThenRefused() throws Exception {
		String name = "t" + System.nanoTime();
		try {
			// With a refused password the poller reports CONNECTION_ERROR, and asking for clients
			// is then refused as an invalid configuration.
			create(name, standIn.getPort(), "wrong", null);
			assertThat(awaitHealth(name, "ERROR").getErrorMessage()).isEqualTo("CONNECTION_ERROR");
			assertThatThrownBy(() -> service.mediaServerClients(name, LOCALE))
					.isInstanceOf(MediaServerConfigurationValidationException.class)
					.hasMessage("InvalidMediaServerConfiguration");
		} finally {
			delete(name);
		}
	}

	@Test
	void clientsOfAServerAreTheActiveOnes() throws Exception {
		String name = "t" + System.nanoTime();
		try {
			// A blank name and an unknown name are refused with their own messages before any
			// server is contacted.
			assertThatThrownBy(() -> service.mediaServerClients(" ", LOCALE)).hasMessage("blankName");
			assertThatThrownBy(() -> service.mediaServerClients(name, LOCALE)).hasMessage("nameDoesNotExist");
			create(name, standIn.getPort(), "mspass", null);
			// The clients are asked for only after the poller reports OK. With refused
			// credentials, the call above was refused.
			awaitHealth(name, "OK");
			// Only cam1 is listed, because cam2 is marked inactive.
			assertThat(service.mediaServerClients(name, LOCALE).getClients()).extracting(ClientDTO::getName)
					.containsExactly("cam1");
		} finally {
			delete(name);
		}
	}

	@Test
	void mediaFileAndPackageAreRetrieved() throws Exception {
		String name = "t" + System.nanoTime();
		try {
			create(name, standIn.getPort(), "mspass", null);
			// The format comes from the file extension, and the data is the file's raw bytes.
			ObjectMediaDTO file = service.retireveMedia(name, "cam1", "a.jpg", LOCALE);
			assertThat(file.getFormat()).isEqualTo("image/jpeg");
			assertThat(new String((byte[]) file.getData(), StandardCharsets.UTF_8)).isEqualTo("jpeg-bytes");
			// A missing file gives DDMediaNotFoundException, and an unknown server gives
			// MediaServerRetrivalException.
			assertThatThrownBy(() -> service.retireveMedia(name, "cam1", "missing.jpg", LOCALE))
					.isInstanceOf(DDMediaNotFoundException.class);
			assertThatThrownBy(() -> service.retireveMedia(name + "x", "cam1", "a.jpg", LOCALE))
					.isInstanceOf(MediaServerRetrivalException.class);

			MediaServerInfoDTO info = new MediaServerInfoDTO();
			info.setMediaServerName(name);
			info.setMediaServerClientName("cam1");
			info.setMediaNames(List.of("a.jpg", "b.txt"));
			// The package is a zip holding the requested files by name, including the non-image
			// text file.
			assertThat(zipEntries(service.downloadMediaPackage(List.of(info)))).containsExactlyInAnyOrder("a.jpg",
					"b.txt");
		} finally {
			delete(name);
		}
	}

	@Test
	void postLicenceSwitchIsReadAndWritten() throws Exception {
		// The current value is saved first and restored in finally, because the switch lives in a
		// shared properties file.
		String before = service.isMediaServerPostLicenseEnabled(LOCALE);
		try {
			assertThat(service.updatedMediaServerPostLicenseProperty(LOCALE, "true")).isEqualTo("true");
			assertThat(service.isMediaServerPostLicenseEnabled(LOCALE)).isEqualTo("true");
			// The switch is written to config/mediaserverconfiguration.properties under the
			// working directory, and the username key stays in that file.
			assertThat(Files.readString(Paths.get("config", "mediaserverconfiguration.properties")))
					.contains("mediaserver.api.post.license=true").contains("mediaserver.api.username=");
		} finally {
			service.updatedMediaServerPostLicenseProperty(LOCALE, before);
		}
	}

	@Test
	void trustedLicenceStepRefusesWithTheRefusingLicenceAndSavesNothing() throws Exception {
		String name = "t" + System.nanoTime();
		String devices = "{\"MAX_ICR_USERS\":\"1\"}";
		String before = service.isMediaServerPostLicenseEnabled(LOCALE);
		// With the post-licence switch on, licensing devices trigger the licence step on both
		// create and update.
		service.updatedMediaServerPostLicenseProperty(LOCALE, "true");
		try {
			// The licence step throws JSONException, and the create stores nothing in either the
			// repository or the service.
			assertThatThrownBy(() -> create(name, standIn.getPort(), "mspass", devices))
					.isInstanceOf(JSONException.class);
			assertThat(repository.findByName(name)).isEmpty();
			assertThat(service.mediaServerRecordExists(name)).isFalse();

			create(name, standIn.getPort(), "mspass", null);
			MediaServerDTO update = new MediaServerDTO(name, standIn.getPort(), IP, "msuser", "mspass", null);
			update.setLicensingDevices(devices);
			assertThatThrownBy(() -> asAdmin(() -> service.updateMediaServerConfiguration(update, name, LOCALE)))
					.isInstanceOf(JSONException.class);
			// The refused update left the licensing devices unset in both the repository and the
			// service's cached server.
			assertThat(repository.findByName(name).orElseThrow().getLicensingDevices()).isNull();
			assertThat(service.getMediaServer(name, false).getLicensingDevices()).isNull();
		} finally {
			service.updatedMediaServerPostLicenseProperty(LOCALE, before);
			delete(name);
		}
	}

	@Test
	void reloadStartsAPollerForEachStoredServerAndUpdatesFindIt() throws Exception {
		String name = "t" + System.nanoTime();
		try {
			create(name, standIn.getPort(), "mspass", null);
			// Reloading the cache from the stored rows finds the new server again and keeps its
			// cache entry.
			cacheManager.clearAndReloadCache(dataSourceService, serviceBean);
			assertThat(service.mediaServerRecordExists(name)).isTrue();
			assertThat(cacheManager.getMediaServerCache()).containsKey(name);
			// An update that keeps the name leaves the cache entry in place.
			asAdmin(() -> service.updateMediaServerConfiguration(
					new MediaServerDTO(name, standIn.getPort(), IP, "msuser", "mspass", null), name, LOCALE));
			assertThat(cacheManager.getMediaServerCache()).containsKey(name);
			// A change of case only is no rename: the server keeps its name, cache entry and poller.
			asAdmin(() -> service.updateMediaServerConfiguration(
					new MediaServerDTO(name.toUpperCase(), standIn.getPort(), IP, "msuser", "mspass", null), name,
					LOCALE));
			assertThat(service.mediaServerRecordExists(name.toUpperCase())).isFalse();
			assertThat(cacheManager.getMediaServerCache()).containsKey(name);
		} finally {
			delete(name);
		}
	}

	private List<MediaServerDTO> create(String name, int port, String password, String devices) throws Exception {
		MediaServerDTO dto = new MediaServerDTO(name, port, IP, "msuser", password, null);
		dto.setLicensingDevices(devices);
		// Returns the list of configurations the service gives back after creating.
		return asAdmin(() -> service.createMediaServerConfiguration(dto, LOCALE));
	}

	/**
	 * Used by the validation tests, which vary the address and port and need no return value.
	 */
	private void create(String name, String ip, int port) throws Exception {
		MediaServerDTO dto = new MediaServerDTO(name, port, ip, "msuser", "mspass", null);
		asAdmin(() -> service.createMediaServerConfiguration(dto, LOCALE));
	}

	private void assertRefused(String name, String ip, int port, String message) {
		assertThatThrownBy(() -> create(name, ip, port)).isInstanceOf(MediaServerConfigurationValidationException.class)
				.hasMessageStartingWith(message);
	}

	private void delete(String name) throws Exception {
		// The service deletes what it knows about. Any row still in the repository is then removed
		// directly, so a failed test leaves nothing behind.
		if (service.mediaServerRecordExists(name)) {
			asAdmin(() -> service.deleteMediaServerConfiguration(name));
		}
		repository.findByName(name).ifPresent(repository::delete);
	}

	/** Waits for the connection state of the server, as /connectionstate reads it, to be the given one. */
	private MediaServerConnectionDTO awaitHealth(String name, String state) throws Exception {
		// Polls every 100 ms for up to 15 s. The last entry seen goes into the failure message.
		long deadline = System.currentTimeMillis() + 15_000;
		List<MediaServerConnectionDTO> entry = List.of();
		while (System.currentTimeMillis() < deadline) {
			entry = service.mediaServerConnectivity(List.of(name), LOCALE);
			if (!entry.isEmpty() && state.equals(entry.get(0).getConnectionState())) {
				return entry.get(0);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No connection state " + state + ", last: " + entry);
	}

	/** The health state that GET /api/v1/dd/health-status/media-server?name=query shows for the server. */
	private String healthShown(String query, String name) {
		String body = as("admin").getForObject("/api/v1/dd/health-status/media-server?name=" + query, String.class);
		// The response is a JSON object keyed by server name, each value carrying a healthState.
		return new JSONObject(body).getJSONObject(name).getString("healthState");
	}

	private static List<String> zipEntries(byte[] zip) throws Exception {
		List<String> names = new ArrayList<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			// Only the entry names are read, so the test checks what the package contains, not the
			// file bytes.
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				names.add(entry.getName());
			}
		}
		return names;
	}

	private static int freePort() throws Exception {
		// Binds an ephemeral port and closes it again. The number returned was free at that moment
		// and nothing listens on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
