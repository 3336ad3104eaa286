/*
 * Integration tests for backup and restore through the HTTP endpoints. They create real files in
 * the working directory and in a node-red folder next to it, plus a report row in the database.
 * Then they export a zip and check its entries and the encrypted dump, restore a zip and check
 * that the files, the database and the cache were brought back, and check the refused cases. Each
 * test uses a name based on System.nanoTime and removes its files and rows in a finally block.
 */
package com.galrivio.dd.backup;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.galrivio.ap.services.decryption.service.IDecryptionService;
import com.galrivio.dd.ApplicationTestBase;
import com.galrivio.dd.dao.repository.ReportConfigurationRepository;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.sql.DataSource;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** Export (POST /api/v1/backup) and restore (POST /api/v1/restore) through the controller. */
class BackupRestoreTest extends ApplicationTestBase {

	/**
	 * The node-red folder is resolved next to the working directory, not inside it.
	 */
	private static final Path NODE_RED = Paths.get("").toAbsolutePath().getParent().resolve("node-red");
	private static final Path FLOWS = NODE_RED.resolve("runtime").resolve(".node-red").resolve("flows.json");

	@Autowired
	private IDecryptionService decryption;

	@Autowired
	private ReportConfigurationRepository reports;

	@Autowired
	private DDCacheManager cacheManager;

	@Autowired
	@Qualifier("i18nl10nComponentDataSource")
	private DataSource i18nPool;

	/**
	 * backup.databases names the i18n database, which only its pool creates (createDatabaseIfNotExist)
	 * and the i18n stand-in never opens: without it mysqldump stops with "Unknown database".
	 */
	@BeforeEach
	void i18nDatabaseExists() throws Exception {
		// Opening a connection from the i18n pool is what creates that database.
		try (Connection connection = i18nPool.getConnection()) {
			assertThat(connection.isValid(5)).isTrue();
		}
	}

	@Test
	void backupZipsTheChosenFoldersAndTheEncryptedDump() throws Exception {
		// The nanoTime name keeps the files and the report of this run apart from those of other
		// runs.
		String name = "t" + System.nanoTime();
		Path cert = Paths.get("certificate", name + ".pem");
		Path pem = NODE_RED.resolve("certs").resolve(name + ".pem");
		// A file next to flows.json that the backup is expected to leave out: only flows.json of
		// that folder is archived.
		Path settings = FLOWS.resolveSibling(name + ".js");
		try {
			createReport(name);
			write(cert, "cert");
			write(pem, "pem");
			write(FLOWS, "[]");
			write(settings, "x");
			// All four choices on: certificates, external configuration, Node-RED flow and
			// database.
			ResponseEntity<byte[]> answer = post(true, true, true, true);
			assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.OK);
			assertThat(answer.getHeaders().getFirst(HttpHeaders.CONTENT_DISPOSITION))
					.startsWith("attachment; filename=FA_Backup_").endsWith(".zip");
			Map<String, String> zip = entries(answer.getBody());
			assertThat(zip).containsKeys("certificate/" + name + ".pem", "config/backupconfiguration.properties",
					"certs/" + name + ".pem", ".node-red/flows.json", "database/FA-data.sql")
					.doesNotContainKey(".node-red/" + name + ".js");
			// The dump entry is JSON holding the encrypted database and the encrypted key details;
			// decryptDump opens it.
			String sql = decryptDump(zip.get("database/FA-data.sql"));
			assertThat(sql).contains("CREATE DATABASE", "`dd_sick_dd_application`", name)
					.doesNotContain("Enter password", "Got error");
			// The dump file the export writes into the working directory must be gone afterwards.
			assertThat(Paths.get("FA-data.sql")).doesNotExist();
		} finally {
			// Deleting the report through the API removes the database row that createReport
			// added.
			as("admin").delete("/api/v1/dd/configure/report?name=" + name);
			deleteAll(cert, NODE_RED);
		}
	}

	@Test
	void choicesLeftOutAreNotArchived() throws Exception {
		Path cert = Paths.get("certificate", "t" + System.nanoTime() + ".pem");
		try {
			write(cert, "cert");
			// With certificates only, the zip may still hold mqtt entries, but nothing from the
			// other folders.
			Map<String, String> zip = entries(post(true, false, false, false).getBody());
			assertThat(zip).containsKey("certificate/" + cert.getFileName());
			assertThat(zip.keySet()).allMatch(entry -> entry.startsWith("certificate/") || entry.startsWith("mqtt/"));
			// With nothing chosen the zip has no entries; a null body also gives an empty map in
			// entries().
			assertThat(entries(post(false, false, false, false).getBody())).isEmpty();
			// A request with only one of the four choices is rejected with 400.
			assertThat(as("admin").postForEntity("/api/v1/backup", Map.of("dbConfig", true), String.class)
					.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
		} finally {
			deleteAll(cert);
		}
	}

	@Test
	void restoreBringsBackFoldersAndDatabaseAndReloadsTheCaches() throws Exception {
		String name = "t" + System.nanoTime();
		// in a folder of its own, which the restore has to create again
		Path marker = Paths.get("config", name, "a.properties");
		try {
			createReport(name);
			write(marker, "a=1");
			write(FLOWS, "[\"" + name + "\"]");
			// The backup leaves out certificates but includes configuration, flows and the
			// database, so the restore below covers all three.
			byte[] backup = post(false, true, true, true).getBody();
			// The restore replaces the tables of the shared databases: keep the window short.
			assertThat(as("admin").exchange("/api/v1/dd/configure/report?name=" + name, HttpMethod.DELETE, null,
					String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
			assertThat(reports.findByName(name)).isEmpty();
			// Removing the whole folder checks that the restore creates missing parent folders.
			deleteAll(marker.getParent());
			write(FLOWS, "[]");
			// A cache entry put in only so the test can see that the restore clears the data
			// cache.
			cacheManager.getDataCache().put(name, "{}");

			// the dump first: the entries after it are restored too
			ResponseEntity<String> answer = restore(dumpFirst(backup), "FA_Backup.zip");

			assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.OK);
			// The body carries its own code and message next to the HTTP status.
			assertThat(new JSONObject(answer.getBody()).getString("code")).isEqualTo("200 OK");
			assertThat(new JSONObject(answer.getBody()).getString("message"))
					.isEqualTo("Restore completed. Please log in again.");
			assertThat(reports.findByName(name)).isPresent();
			assertThat(marker).hasContent("a=1");
			// Node-RED is not installed: its restart fails and is only logged.
			assertThat(FLOWS).hasContent("[\"" + name + "\"]");
			assertThat(cacheManager.getDataCache()).doesNotContainKey(name);
		} finally {
			cacheManager.getDataCache().remove(name);
			reports.findByName(name).ifPresent(reports::delete);
			deleteAll(marker.getParent(), NODE_RED);
		}
	}

	/**
	 * Rewrites the zip so the database dump is the first entry. Every other entry keeps its
	 * original order after it.
	 */
	private static byte[] dumpFirst(byte[] backup) throws Exception {
		Map<String, byte[]> entries = new LinkedHashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(backup))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				entries.put(entry.getName(), in.readAllBytes());
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("database/FA-data.sql"));
			// remove both takes the dump out of the map and returns its bytes, so the dump is not
			// written a second time in the loop below.
			zip.write(entries.remove("database/FA-data.sql"));
			for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
				zip.putNextEntry(new ZipEntry(entry.getKey()));
				zip.write(entry.getValue());
			}
		}
		return bytes.toByteArray();
	}

	@Test
	void invalidBackupFileIsRefused() throws Exception {
		// A folder entry with a random name at the top of the zip makes the file invalid.
		String dir = "t" + System.nanoTime();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(dir + "/"));
			zip.putNextEntry(new ZipEntry("config/" + dir + ".properties"));
			zip.write("a=1".getBytes(StandardCharsets.UTF_8));
		}
		ResponseEntity<String> answer = restore(bytes.toByteArray(), "bad.zip");
		assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
		assertThat(new JSONObject(answer.getBody()).getString("message")).isEqualTo("Restore failed.");
		// The config entry that follows the invalid one is never written, so nothing is restored
		// from a refused file.
		assertThat(Paths.get("config", dir + ".properties")).doesNotExist();
		// A user without the restore right gets 403 for the same file.
		assertThat(as("operator").postForEntity("/api/v1/restore", form(bytes.toByteArray(), "bad.zip"), String.class)
				.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
	}

	private void createReport(String name) {
		// A minimal report configuration: empty data filters and placeholder dates.
		Map<String, String> report = Map.of("name", name, "configuration",
				"{\"dataFilter\":{\"type\":[],\"name\":[],\"subType\":[],\"functions\":[]},"
						+ "\"timeFilter\":{\"startDate\":\"a\",\"endDate\":\"b\"}}");
		assertThat(as("admin").postForEntity("/api/v1/dd/configure/report", report, String.class).getStatusCode())
				.isEqualTo(HttpStatus.OK);
	}

	/**
	 * Posts the four backup choices as admin and asserts 200 before returning the answer.
	 */
	private ResponseEntity<byte[]> post(boolean certificates, boolean configuration, boolean nodeRed, boolean db) {
		Map<String, Boolean> choices = Map.of("certificateConfig", certificates, "externalConfig", configuration,
				"nodeRedFlow", nodeRed, "dbConfig", db);
		// A dump tool waiting for a password would hold the request for ever.
		ResponseEntity<byte[]> answer = assertTimeoutPreemptively(Duration.ofSeconds(60),
				() -> as("admin").postForEntity("/api/v1/backup", choices, byte[].class));
		assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.OK);
		return answer;
	}

	private ResponseEntity<String> restore(byte[] zip, String fileName) {
		return as("admin").postForEntity("/api/v1/restore", form(zip, fileName), String.class);
	}

	private static MultiValueMap<String, Object> form(byte[] zip, String fileName) {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		// Without the overridden file name the part would not be sent as a file upload.
		form.add("file", new ByteArrayResource(zip) {
			@Override
			public String getFilename() {
				return fileName;
			}
		});
		return form;
	}

	private String decryptDump(String entry) {
		JSONObject dump = new JSONObject(entry);
		// The platform keys decrypt the details, which give the AES secret key and initial vector
		// for the dump itself.
		JSONObject keys = new JSONObject(decryption.decryptTextUsingPlatformKeys(dump.getString("encryptionDetails")));
		return decryption.decryptTextUsingAES(dump.getString("encryptedDatabase"), keys.getString("secretKey"),
				keys.getString("initialVector"));
	}

	private static Map<String, String> entries(byte[] zip) throws Exception {
		Map<String, String> entries = new LinkedHashMap<>();
		// A missing body counts as an empty zip.
		if (zip == null) {
			return entries;
		}
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				// Every entry is read as UTF-8 text, which is enough for the text files these
				// tests put in the zip.
				entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return entries;
	}

	private static void write(Path file, String content) throws Exception {
		// Parent folders are created first, so nested test paths such as
		// config/<name>/a.properties can be written.
		Files.createDirectories(file.toAbsolutePath().getParent());
		Files.writeString(file, content);
	}

	private static void deleteAll(Path... files) throws Exception {
		for (Path file : files) {
			// Paths that do not exist are skipped without an error, so cleanup still works when a
			// test fails early.
			FileSystemUtils.deleteRecursively(file);
		}
	}
}
