/*
 * Tests moving dashboards between users by export and import. The first test exports two admin
 * dashboards together with the data source and report they name, both plain and encrypted. It then
 * imports them as operator without overwrite, again without overwrite, and finally with overwrite
 * and reset. The second test checks that a non-JSON upload is refused. The third drops an export
 * file into config/dashboards-import, calls the reset endpoint, and checks that each dashboard
 * reached the right place and that the file was renamed. The finally blocks remove whatever each
 * test created, even after a failed assertion.
 */
package com.galrivio.dd.dashboard;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.dd.dto.DashboardProjectDTO;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.service.IDashboardExportService;
import com.galrivio.dd.service.IDashboardImportService;
import com.galrivio.dd.service.datasource.IDDDataSourceService;
import com.galrivio.dd.service.report.IDDReportService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.multipart.MultipartFile;

class DashboardTransferTest extends DashboardTestSupport {

	@Autowired
	IDashboardExportService exporter;
	@Autowired
	IDashboardImportService importer;
	@Autowired
	IDDDataSourceService sources;
	@Autowired
	IDDReportService reports;

	/**
	 * Wraps content as a single upload named d.json with the given content type; getBytes uses the
	 * platform charset.
	 */
	static MultipartFile[] file(String content, String type) {
		return new MultipartFile[] { new MockMultipartFile("file", "d.json", type, content.getBytes()) };
	}

	/**
	 * The widget's dataSourcesForm names sourceId, which is how the export finds the source from
	 * the dashboard; answers the new dashboard id.
	 */
	String dashboardUsing(String sourceId, String suffix) throws Exception {
		String id = create(name + suffix);
		widget(id, ",\"dataSourcesForm\":{\"sourceId\":\"" + sourceId + "\"}");
		return id;
	}

	/** The report, as the report controller stores it, that names the data source. */
	void report(HttpMethod method, String configuration) {
		// The configuration is JSON carried as a string value, so its quotes are escaped; e.g.
		// {"a":1} is sent as {\"a\":1} inside the body. POST creates the report and PUT replaces
		// it.
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		as("admin").exchange("/api/v1/dd/configure/report", method, new HttpEntity<>("{\"name\":\"" + name
				+ "\",\"configuration\":\"" + configuration.replace("\"", "\\\"") + "\"}", headers), String.class);
	}

	String importAs(String content, boolean overwrite, boolean reset) throws Exception {
		// Imports as operator with overwrite and reset passed through; the tests treat an empty
		// answer as success.
		return runAs("operator", () -> importer.importDashboard(file(content, "application/json"), true, overwrite, reset, "en-US"));
	}

	void removeSourceAndReport() throws Exception {
		// The && means deleteDataSource runs only when the source exists, so this method can run
		// both at the end of the test and again in finally.
		runAs("admin", () -> sources.datasourceExists(name) && sources.deleteDataSource(name));
		// The response is ignored, so a report that is already gone does not fail the cleanup.
		as("admin").exchange("/api/v1/dd/configure/report?name=" + name, HttpMethod.DELETE, null, String.class);
	}

	@Test
	void exportedDashboardsAreImportedBackByAnotherUser() throws Exception {
		try {
			// An HTTP-SERVER source with an empty URL and persistence off.
			DataSourceDTO source = new ObjectMapper().readValue("{\"dataSourceValidationObject\":{\"name\":\"" + name
					+ "\",\"communicationProtocol\":\"HTTP-SERVER\",\"url\":\"\",\"requestMethod\":\"GET\",\"requestHeaders\":[],"
					+ "\"parameter\":[],\"bodyObject\":{\"validJson\":\"\"},\"authorizationObject\":{}},\"isPersistEnabled\":false,"
					+ "\"persistDataKeyObject\":{\"pollingFrequencyInMilliseconds\":200,\"dataKey\":[]},\"sampleDataResponse\":\"{}\"}",
					DataSourceDTO.class);
			// Created directly through the service as admin rather than through the HTTP endpoint.
			assertThat(runAs("admin", () -> sources.createDataSource(source, false, "en_US", true))).isTrue();
			// The report's dataFilter type lists the source name; the test expects the export to
			// pick up the report through that name.
			String configuration = "{\"dataFilter\":{\"type\":[\"" + name + "\"],\"name\":[],\"subType\":[]}}";
			report(HttpMethod.POST, configuration);
			// One widget names the source with the "datasource." prefix and the other with
			// "historian."; the "id:" prefix is cut off later with substring(3).
			String[] ids = { "id:" + dashboardUsing("datasource." + name, "x"), "id:" + dashboardUsing("historian." + name, "y") };
			// Plain export: dashboards appear in the order requested, and the shared source and
			// the report each appear once.
			JSONObject plain = new JSONObject(runAs("admin", () -> exporter.export(ids, false, "e1")));
			assertThat(plain.getJSONArray("dashboards").getJSONObject(1).getJSONObject("export").getString("name")).isEqualTo(name + "y");
			assertThat(plain.getJSONArray("datasources").getJSONObject(0).getJSONObject("dataSourceValidationObject")
					.getString("name")).isEqualTo(name);
			assertThat(plain.getJSONArray("reports").getJSONObject(0).getString("name")).isEqualTo(name);
			// The encrypted export must carry encryptionDetails and must not contain the name
			// anywhere in clear text.
			String encrypted = runAs("admin", () -> exporter.export(ids, true, "e2"));
			assertThat(encrypted).contains("encryptionDetails").doesNotContain(name);
			// checkImportDashboard reads the encrypted file without importing it. Its lists give
			// the original dashboard ids and the names of the source and report, e.g.
			// "[name][name]".
			DashboardProjectDTO project = runAs("operator", () -> importer.checkImportDashboard(file(encrypted, "application/json"), ""));
			assertThat(project.getDashboards()).containsExactlyInAnyOrder(ids[0].substring(3), ids[1].substring(3));
			assertThat(project.getDatasources() + "" + project.getReports()).isEqualTo("[" + name + "][" + name + "]");
			// The source and report are removed first, so the import itself has to bring them
			// back.
			removeSourceAndReport();
			assertThat(importAs(encrypted, false, false)).isEmpty();
			JSONArray mine = runAs("operator", () -> stored(OPERATOR));
			JSONObject imported = find(mine, "name", name + "x");
			assertThat(imported.getString("owner")).isEqualTo("operator");
			// The imported copy gets a new id and operator as owner, and its widget's dashboardId
			// is rewritten to that new id.
			assertThat(imported.getString("id")).isNotEqualTo(ids[0].substring(3));
			assertThat(imported.getJSONArray("widgets").getJSONObject(0).getString("dashboardId")).isEqualTo(imported.getString("id"));
			assertThat(find(mine, "name", name + "y")).isNotNull();
			assertThat(reports.readReport(name).getConfiguration()).isEqualTo(configuration);
			// the data source is created with the licence check, which the licence refuses
			assertThat(sources.datasourceExists(name)).isFalse();
			// A second import without overwrite keeps the first copies and adds new ones with "
			// (import)" appended to their names.
			assertThat(importAs(plain.toString(), false, false)).isEmpty();
			mine = runAs("operator", () -> stored(OPERATOR));
			assertThat(find(mine, "name", name + "x (import)")).isNotNull();
			assertThat(find(mine, "name", name + "y (import)")).isNotNull();
			// The report is changed to "{}" so that the next import must restore the original
			// configuration.
			report(HttpMethod.PUT, "{}");
			// With overwrite and reset, operator is left with exactly the two dashboards under
			// their plain names; isIn accepts both orders.
			assertThat(importAs(plain.toString(), true, true)).isEmpty();
			mine = runAs("operator", () -> stored(OPERATOR));
			assertThat(mine.length() + mine.getJSONObject(0).getString("name") + mine.getJSONObject(1).getString("name"))
					.isIn("2" + name + "x" + name + "y", "2" + name + "y" + name + "x");
			assertThat(reports.readReport(name).getConfiguration()).isEqualTo(configuration);
		} finally {
			removeSourceAndReport();
		}
	}

	@Test
	void importRefusesFilesThatAreNotJson() {
		// A text/plain upload is refused with a message containing UNSUPPORTED_FILES.
		assertThatThrownBy(() -> runAs("operator", () -> importer.importDashboard(file("{}", "text/plain"), true, false, false, "")))
				.hasMessageContaining("UNSUPPORTED_FILES");
	}

	@Test
	void resetImportsTheFolderForTheOwnersAndRenamesItsFiles() throws Exception {
		// The path is relative to the working directory.
		Path folder = Files.createDirectories(Paths.get("config", "dashboards-import"));
		// The first dashboard is owned by operator and its export is a JSON object. The second
		// names an owner that does not exist, is shared with all, and its export is a JSON string,
		// so the reset must handle both forms.
		Files.writeString(folder.resolve(name + ".json"), "{\"export_id\":\"" + name + "\",\"datasources\":[],\"reports\":[],"
				+ "\"dashboards\":[{\"owner\":\"operator\",\"share-with-all\":\"false\",\"overwrite\":\"false\",\"export\":"
				+ "{\"id\":\"a\",\"name\":\"" + name + "\",\"isShared\":false,\"widgets\":[]}},{\"owner\":\"nobody" + name
				+ "\",\"share-with-all\":\"true\",\"overwrite\":\"false\",\"export\":\"{\\\"id\\\":\\\"b\\\",\\\"name\\\":\\\"" + name
				+ "p\\\",\\\"isShared\\\":false,\\\"widgets\\\":[]}\"}]}");
		try {
			assertThat(as("admin").exchange("/api/v1/preferences/dashboards/reset", HttpMethod.PUT, null, String.class).getBody())
					.contains("Successfully");
			JSONArray mine = runAs("operator", () -> stored(OPERATOR));
			// Operator receives only the first dashboard.
			assertThat(mine.length() + mine.getJSONObject(0).getString("name")).isEqualTo("1" + name);
			JSONObject published = find(shared(), "name", name + "p");
			// The dashboard with the unknown owner is found among the shared dashboards, published
			// and with its owner replaced.
			assertThat(published.getString("owner") + published.get("isPublished")).isEqualTo("sickservicetrue");
			assertThat(folder.resolve(name + ".json")).doesNotExist();
			// The processed file is renamed to name.json_ followed by some text and ending in
			// .done.
			assertThat(folder.toFile().list((dir, file) -> file.startsWith(name + ".json_") && file.endsWith(".done"))).hasSize(1);
		} finally {
			// Deletes every file starting with name, both the original and the renamed one,
			// whether or not the assertions passed.
			for (File done : folder.toFile().listFiles((dir, file) -> file.startsWith(name))) {
				Files.delete(done.toPath());
			}
		}
	}
}
