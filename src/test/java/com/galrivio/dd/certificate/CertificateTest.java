/*
 * Covers certificate management: uploads through the multipart REST endpoint, the in-memory map,
 * the files under certificate/mqtt, and the archive file from which the map is rebuilt. Each test
 * derives unique names from System.nanoTime and records every name it tries in created. cleanUp
 * deletes only the names the service actually holds, so each test can run alone. One generated
 * PKCS12 key store serves as the uploaded file in every test. It is also the identity of a small
 * TLS broker, against which an MQTT data source is connected with the uploaded certificate.
 */
package com.galrivio.dd.certificate;

import static org.assertj.core.api.Assertions.assertThat;

import com.galrivio.bip.components.mqtt.client.object.MqttClientObject;
import com.galrivio.dd.ApplicationTestBase;
import com.galrivio.dd.certificate.service.CertificateManagementService;
import com.galrivio.dd.dto.datasource.AuthorizationDTO;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.dto.datasource.DataSourceValidationDTO;
import com.galrivio.dd.mqtt.service.DDMqttClientCacheService;
import com.galrivio.dd.mqtt.utility.DDMqttUtility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

class CertificateTest extends ApplicationTestBase {

	private static final String BASE = "/api/v1/dd/certificates";
	private static final char[] PASSWORD = "secret".toCharArray();
	/**
	 * Built once when the class loads, because RSA key generation is slow. Every upload stores
	 * this same key store, so upload bytes never differ between tests.
	 */
	private static final KeyStore KEYSTORE = keyStore();

	@Autowired
	private CertificateManagementService certificateService;

	@Autowired
	private DDMqttUtility mqttUtility;

	@Autowired
	private DDMqttClientCacheService mqttClientCache;

	/**
	 * Per test instance; JUnit makes a new instance for each test, so the list starts empty every
	 * time.
	 */
	private final List<String> created = new ArrayList<>();

	@Test
	void certificateIsUploadedListedArchivedAndDeleted() throws Exception {
		String name = "t" + System.nanoTime();
		try {
			assertThat(upload(name + ".p12", name, "d" + name)).isEqualTo(HttpStatus.OK);
			Path file = Paths.get("certificate", "mqtt", name + ".p12");
			assertThat(file).exists();
			// The archive holds the unique name in quotes, so a plain contains check cannot match
			// a longer name that starts with this one.
			assertThat(Paths.get("certificate", "mqtt", "archive")).content().contains("\"" + name + "\"");
			assertThat(as("admin").getForObject(BASE + "/retrieve/all", String.class))
					.contains("\"uniqueName\":\"" + name + "\"", "\"description\":\"d" + name + "\"");
			// Only the last path segment counts: a name given with a directory prefix still
			// deletes the certificate known by the bare name.
			assertThat(as("admin").exchange(BASE + "/delete?filePathList=/some/dir/" + name, HttpMethod.DELETE, null,
					String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
			assertThat(file).doesNotExist();
			assertThat(Paths.get("certificate", "mqtt", "archive")).content().doesNotContain("\"" + name + "\"");
			assertThat(as("admin").getForObject(BASE + "/retrieve/all", String.class)).doesNotContain(name);
		} finally {
			cleanUp();
		}
	}

	@Test
	void uploadsAreCheckedAndUnknownNamesLeaveEverythingInPlace() {
		String name = "t" + System.nanoTime();
		try {
			// Only certificate extensions pass; a .txt upload is rejected with 412 before any name
			// check.
			assertThat(upload(name + ".txt", name + "t", null)).isEqualTo(HttpStatus.PRECONDITION_FAILED);
			// Optional descriptions: one stored without it must not break later uploads.
			assertThat(upload(name + "a.p12", name + "a", null)).isEqualTo(HttpStatus.OK);
			assertThat(upload(name + "b.pem", name + "b", null)).isEqualTo(HttpStatus.OK);
			// A unique name already taken conflicts even with a new file name, and the next line
			// shows a taken file name conflicts as well.
			assertThat(upload(name + "c.p12", name + "a", null)).isEqualTo(HttpStatus.CONFLICT);
			assertThat(upload(name + "a.p12", name + "c", null)).isEqualTo(HttpStatus.CONFLICT);
			assertThat(upload(name + "d.crt", name + "d", "same" + name)).isEqualTo(HttpStatus.OK);
			// Descriptions must also be unique, but the duplicate is answered with 400, not 409.
			assertThat(upload(name + "e.crt", name + "e", "same" + name)).isEqualTo(HttpStatus.BAD_REQUEST);
			// One unknown name in the list fails the whole delete with 404, and the following
			// lines confirm the known name survives in the map and on disk.
			assertThat(as("admin").exchange(BASE + "/delete?filePathList=" + name + "a&filePathList=" + name + "x",
					HttpMethod.DELETE, null, String.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
			assertThat(certificateService.getCertificateMap()).containsKey(name + "a");
			assertThat(Paths.get("certificate", "mqtt", name + "a.p12")).exists();
		} finally {
			cleanUp();
		}
	}

	/** The table is restored from the archive, as at start (and after a restore). */
	@Test
	void tableIsRestoredFromTheArchive() throws Exception {
		String name = "t" + System.nanoTime();
		try {
			assertThat(upload(name + ".p12", name, null)).isEqualTo(HttpStatus.OK);
			// Dropping the entry from the map alone leaves the file and the archive in place, so
			// init can rebuild the entry from the archive.
			certificateService.getCertificateMap().remove(name);
			certificateService.init();
			assertThat(certificateService.getCertificate(name)).exists().hasName(name + ".p12");
		} finally {
			cleanUp();
		}
	}

	@Test
	void mqttDataSourceConnectsOverTlsWithAnUploadedPkcs12() throws Exception {
		String name = "t" + System.nanoTime();
		// The server context has key managers but no trust managers, so the broker shows the
		// self-signed certificate and does not ask the client for one.
		SSLContext context = SSLContext.getInstance("TLS");
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KEYSTORE, PASSWORD);
		context.init(keys.getKeyManagers(), null, null);
		// Port 0 picks a free port and the backlog is 1 because only one client connects; binding
		// to loopback keeps the broker local.
		try (SSLServerSocket broker = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 1,
				InetAddress.getLoopbackAddress())) {
			// A daemon thread cannot keep the JVM alive if the client never disconnects and accept
			// or read blocks.
			Thread thread = new Thread(() -> serveMqtt(broker));
			thread.setDaemon(true);
			thread.start();
			assertThat(upload(name + ".p12", name, null)).isEqualTo(HttpStatus.OK);
			DataSourceValidationDTO source = new DataSourceValidationDTO();
			source.setName(name);
			source.setCommunicationProtocol("MQTT");
			source.setUrl("ssl://127.0.0.1:" + broker.getLocalPort());
			source.setMqttTopic(name + "/data");
			source.setEnableSsl(true);
			source.setCertificateName(name);
			source.setCertificatePw(new String(PASSWORD));
			source.setAuthorizationObject(new AuthorizationDTO());
			DataSourceDTO dataSource = new DataSourceDTO();
			dataSource.setDataSourceValidationObject(source);

			// A true result means the client connected through serveMqtt's CONNACK. The client is
			// cached under the data source name, and removing it lets the test disconnect and
			// close it itself.
			assertThat(mqttUtility.createMqttClient(dataSource)).isTrue();
			MqttClientObject client = mqttClientCache.getMqttObjectCache().remove(name);
			assertThat(client.getMqttClient().isConnected()).isTrue();
			client.getMqttClient().disconnect();
			client.getMqttClient().close();
		} finally {
			// Removing again covers an assertion failure before the removal above; a second remove
			// of a missing key does nothing.
			mqttClientCache.getMqttObjectCache().remove(name);
			cleanUp();
		}
	}

	/** Just enough of a broker for one client: CONNACK, SUBACK and PINGRESP, until DISCONNECT. */
	private static void serveMqtt(SSLServerSocket broker) {
		try (Socket socket = broker.accept()) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			// The high four bits of the first byte give the MQTT packet type. The loop ends on end
			// of stream, where read returns -1, on a zero byte, or on type 14, DISCONNECT.
			for (int type = in.read(); type > 0 && type >> 4 != 14; type = in.read()) {
				int length = 0;
				// Reads the MQTT remaining length: seven bits per byte, least significant first,
				// while bit 128 is set. For example, bytes 0xC1 0x02 give 65 + (2 << 7) = 321.
				for (int shift = 0, b = 128; (b & 128) != 0; shift += 7) {
					b = in.read();
					length |= (b & 127) << shift;
				}
				// The body is read in full even when unused, so the next read starts at the
				// following packet header.
				byte[] body = in.readNBytes(length);
				switch (type >> 4) {
				// CONNECT (type 1) is answered with CONNACK: length 2, no session present, return
				// code 0 for accepted.
				case 1 -> out.write(new byte[] { 0x20, 2, 0, 0 });
				// SUBSCRIBE (type 8) gets a SUBACK that echoes the two packet identifier bytes
				// from the start of the body and grants QoS 0 to a single topic.
				case 8 -> out.write(new byte[] { (byte) 0x90, 3, body[0], body[1], 0 });
				// PINGREQ (type 12) gets the two-byte PINGRESP, so keep-alive does not drop the
				// connection; other types are read and ignored.
				case 12 -> out.write(new byte[] { (byte) 0xD0, 0 });
				default -> { }
				}
				out.flush();
			}
		} catch (Exception e) {
			// the client went away
		}
	}

	private HttpStatus upload(String fileName, String uniqueName, String description) {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		// Multipart only sends a ByteArrayResource as a file part when it has a file name.
		// Overriding getFilename lets each call choose the extension the endpoint checks.
		form.add("file", new ByteArrayResource(pkcs12()) {
			@Override
			public String getFilename() {
				return fileName;
			}
		});
		form.add("Unique Name", uniqueName);
		if (description != null) {
			form.add("Description", description);
		}
		// The name is recorded before posting, so a request that fails halfway is still cleaned up
		// if the service kept it.
		created.add(uniqueName);
		return as("admin").postForEntity(BASE + "/upload/file", form, String.class).getStatusCode();
	}

	private void cleanUp() {
		// Filtering on the map skips names that were rejected or already deleted. Each name is
		// deleted in its own call, so one failure cannot stop the others, as the 404 on mixed
		// lists shows.
		created.stream().filter(certificateService.getCertificateMap()::containsKey)
				.forEach(name -> certificateService.deleteCertificates(List.of(name)));
	}

	private static byte[] pkcs12() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The key store is serialised anew for each call, protected with the same password
			// that createMqttClient receives.
			KEYSTORE.store(out, PASSWORD);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A self-signed key pair for 127.0.0.1, as keytool -genkeypair -storetype PKCS12 makes it. */
	private static KeyStore keyStore() {
		try {
			// The certificate is self-signed: the subject is also the issuer and signs with its
			// own private key. The serial is the current millisecond, and it is valid from one
			// minute ago to one day ahead, allowing for clock skew.
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			KeyPair pair = generator.generateKeyPair();
			X500Name subject = new X500Name("CN=127.0.0.1");
			long now = System.currentTimeMillis();
			Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
					subject, BigInteger.valueOf(now), new Date(now - 60_000), new Date(now + 86_400_000), subject,
					pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
			KeyStore store = KeyStore.getInstance("PKCS12");
			// Loading with null creates an empty store that can then take the key entry under the
			// alias mqtt.
			store.load(null, null);
			store.setKeyEntry("mqtt", pair.getPrivate(), PASSWORD, new Certificate[] { certificate });
			return store;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
