/*
 * Drives DDBackupScheduler by rewriting config/backupconfiguration.properties between calls to
 * init, backupAppData and disableScheduler, then checks the zip files it writes and the backup
 * REST endpoints. A first init with the file as found shows the scheduler inactive. A daily
 * data-only schedule then yields one SQL dump zip, and a configuration-only run over two folders
 * yields one zip per folder. The finally block stops the scheduler, restores the file text and
 * deletes the output directory, so the file is left as it was even when an assertion fails.
 */
package com.galrivio.dd.backup;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.galrivio.dd.ApplicationTestBase;
import com.galrivio.dd.scheduled.DDBackupScheduler;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.zip.ZipInputStream;

import javax.sql.DataSource;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.util.FileSystemUtils;

/** The schedule read from config/backupconfiguration.properties, and its REST settings. */
class BackupScheduleTest extends ApplicationTestBase {

	/**
	 * A relative path, so it resolves against the working directory the tests run from.
	 */
	private static final Path SETTINGS = Paths.get("config", "backupconfiguration.properties");

	@Autowired
	private DDBackupScheduler scheduler;

	@Autowired
	@Qualifier("i18nl10nComponentDataSource")
	private DataSource i18nPool;

	@Test
	void dailyScheduleFromTheSettingsWritesItsZipAndIsDisabled() throws Exception {
		// Read before any edit so the finally block can write the exact original back.
		String original = Files.readString(SETTINGS);
		// System.nanoTime gives each run its own relative output directory, which the finally
		// block removes recursively.
		Path directory = Paths.get("t" + System.nanoTime());
		try (Connection connection = i18nPool.getConnection()) {
			// An empty schedule starts nothing, so there is nothing to disable.
			scheduler.init();
			assertThat(disable()).isEqualTo("Backup Scheduler is not active");
			// The operator role is refused with 403 by the same endpoint the admin calls.
			assertThat(as("operator").postForEntity("/api/v1/disableBackupScheduler", null, String.class).getStatusCode())
					.isEqualTo(HttpStatus.FORBIDDEN);

			// Twelve hours away, so the executor does not fire during the test.
			LocalTime time = LocalTime.now().plusHours(12);
			// With (?m), ^ and $ match at each line, so each existing key line is replaced whole;
			// a key missing from the file is not added. The time is written without zero padding,
			// so 09:05 becomes 9:5, and twelve hours after 15:30 wraps to 3:30.
			Files.writeString(SETTINGS, original
					.replaceAll("(?m)^backup\\.frequency=.*$", "backup.frequency=daily")
					.replaceAll("(?m)^backup\\.timeOfDay=.*$", "backup.timeOfDay=" + time.getHour() + ":" + time.getMinute())
					.replaceAll("(?m)^backup\\.features=.*$", "backup.features=data")
					.replaceAll("(?m)^backup\\.directory=.*$", "backup.directory=./" + directory));
			// Init again so the scheduler reads the rewritten settings.
			scheduler.init();
			// The task the executor runs at the time of day.
			assertTimeoutPreemptively(Duration.ofSeconds(60), () -> scheduler.backupAppData(null));

			// LocalDate.toString gives the ISO yyyy-MM-dd form that the archive name is expected
			// to carry.
			Path zip = directory.resolve("FA-data-" + LocalDate.now() + ".zip");
			try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip.toFile()))) {
				assertThat(in.getNextEntry().getName()).isEqualTo("FA-data.sql");
				assertThat(new String(in.readAllBytes(), StandardCharsets.UTF_8))
						.contains("CREATE DATABASE", "`dd_sick_dd_application`").doesNotContain("Enter password");
			}
			// The intermediate dump must not be left in the working directory once it is zipped.
			assertThat(Paths.get("FA-data.sql")).doesNotExist();
			JSONObject settings = new JSONObject(as("admin").getForObject("/api/v1/backup", String.class));
			assertThat(settings.getString("frequency")).isEqualTo("daily");
			assertThat(settings.getString("features")).isEqualTo("data");
			assertThat(settings.getString("backupLocation")).isEqualTo("./" + directory);
			// Proves the run was recorded, since only the date prefix is stable.
			assertThat(settings.getString("lastBackedUpTime")).startsWith(LocalDate.now().toString());

			// Configuration alone, from two folders: each gets its own zip.
			List<Path> folders = List.of(directory.resolve("one"), directory.resolve("two"));
			for (Path folder : folders) {
				// Each folder holds one file named after it, such as one/one.txt, so each
				// archive's first entry can be matched.
				Files.writeString(Files.createDirectories(folder).resolve(folder.getFileName() + ".txt"), "x");
			}
			// Starts from the current, already edited file so frequency and time stay daily; one
			// location line becomes two separated by a newline.
			Files.writeString(SETTINGS, Files.readString(SETTINGS)
					.replaceAll("(?m)^backup\\.features=.*$", "backup.features=configuration")
					.replaceAll("(?m)^backup\\.config\\.location=.*$",
							"backup.config.location=" + folders.get(0) + "\nbackup.config.location=" + folders.get(1)));
			scheduler.backupAppData(null);
			for (Path folder : folders) {
				Path archive = directory.resolve("FA-Configuration-" + folder.getFileName() + "-" + LocalDate.now() + ".zip");
				try (ZipInputStream in = new ZipInputStream(new FileInputStream(archive.toFile()))) {
					assertThat(in.getNextEntry().getName()).isEqualTo(folder.getFileName() + ".txt");
				}
			}

			assertThat(disable()).isEqualTo("Backup Scheduler is Disabled");
			// Disabling writes the literal text null into both keys of the settings file.
			assertThat(Files.readString(SETTINGS)).contains("backup.frequency=null", "backup.features=null");
		} finally {
			// Stops the scheduler before restoring the file so no scheduled task remains from this
			// test.
			scheduler.disableScheduler();
			Files.writeString(SETTINGS, original);
			FileSystemUtils.deleteRecursively(directory);
		}
	}

	/**
	 * Posts as admin and returns only the message field of the JSON reply.
	 */
	private String disable() {
		return new JSONObject(as("admin").postForObject("/api/v1/disableBackupScheduler", null, String.class))
				.getString("message");
	}
}
