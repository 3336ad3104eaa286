/*
 * Checks the widget form endpoints against the global preferences. The first test covers the list
 * of widget types with their filter URLs, each type's servers tab, and the custom URL data source.
 * The second runs a local HTTP server that answers name to every request. For each entry of
 * CUSTOM_URL_FILTER_MAP it checks that the custom URL filter returns that response, together with
 * the DTO and default transform function constants of the widget's family. Unknown ids and
 * unusable values are checked to answer 500.
 */
package com.galrivio.dd.dashboard;

import static org.assertj.core.api.Assertions.assertThat;

import com.galrivio.dd.util.CustomUrlConstants;
import com.galrivio.dd.util.GlobalConstants;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

class WidgetFormTest extends DashboardTestSupport {

	/**
	 * Sends a GET as admin and parses the answer as a JSON object; vars fill template
	 * placeholders.
	 */
	JSONObject get(String path, Object... vars) {
		return new JSONObject(as("admin").getForObject(path, String.class, vars));
	}

	@Test
	void theFormListsWidgetTypesTheirServersAndTheCustomUrlSource() throws Exception {
		JSONArray types = new JSONObject(preferences.getGlobalPreferences().getPreferences()).getJSONArray("widgets");
		JSONArray listed = get("/api/v1/preferences/global/widgets").getJSONArray("value");
		assertThat(listed.length()).isEqualTo(types.length());
		for (Object entry : types) {
			JSONObject type = (JSONObject) entry;
			String id = type.getString("id");
			// The two listed ids must show the clock filter URL; every other type shows its own
			// stored url.
			assertThat(find(listed, "id", id).getString("url")).isEqualTo(id.equals("rkUZz4EhQ") || id.equals("ryICbX1nm")
					? "/widgets/clock/dataFilters" : type.getString("url"));
			JSONArray servers = type.getJSONArray("servers");
			JSONObject tab = get("/api/v1/preferences/global/widgets/{t}/dataSourcesTab", id);
			// The label is empty when a type has no servers and "Servers" otherwise; apiUrl values
			// are compared pair by pair in order.
			assertThat(tab.getString("label")).isEqualTo(servers.length() == 0 ? "" : "Servers");
			for (int s = 0; s < servers.length(); s++) {
				assertThat(tab.getJSONArray("value").getJSONObject(s).get("apiUrl")).isEqualTo(servers.getJSONObject(s).get("apiUrl"));
			}
		}
		// A type id that does not exist answers 500.
		assertThat(as("admin").getForEntity("/api/v1/preferences/global/widgets/nope/dataSourcesTab", String.class)
				.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
		JSONObject custom = get("/widgets/S1HZofXmQ/dataSources/customUrl").getJSONArray("value").getJSONObject(0);
		assertThat(custom.get("filterUrl") + " " + custom.get("value")).isEqualTo("/widgets/S1HZofXmQ/dataFilters/customUrl /mock");
	}

	@Test
	void eachWidgetFamilyAnswersItsTransformFilterForTheUrl() throws Exception {
		// Port 0 lets the operating system choose a free port, which is read back with
		// getAddress().getPort(); the server binds only to loopback.
		HttpServer device = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		device.createContext("/", exchange -> {
			// The length passed is name.length(), which equals the byte count because name is "t"
			// followed by digits.
			exchange.sendResponseHeaders(200, name.length());
			exchange.getResponseBody().write(name.getBytes());
			exchange.close();
		});
		device.start();
		try {
			String url = "http://127.0.0.1:" + device.getAddress().getPort() + "/values";
			for (Map.Entry<String, String> type : GlobalConstants.CUSTOM_URL_FILTER_MAP.entrySet()) {
				JSONObject filter = new JSONArray(as("admin").getForObject("/widgets/{t}/dataFilters/customUrl?value={u}",
						String.class, type.getKey(), url)).getJSONObject(0);
				assertThat(filter.get("key") + " " + filter.get("name") + " " + filter.get("type"))
						.isEqualTo("transFuncDataFilters editorTransformFunction editor");
				JSONObject value = filter.getJSONArray("value").getJSONObject(0);
				// the bean "pieDonutChartFilterCustomUrlService" answers PIE_DONUT_CHART_DTO and ..._DEFAULT_TRANS_FUNC
				String family = type.getValue().replace("FilterCustomUrlService", "").replaceAll("([A-Z])", "_$1")
						.toUpperCase().replace("SCHEMATIC", "SCHEMATIC_WIDGET");
				assertThat(value.get("dto")).isEqualTo(CustomUrlConstants.class.getField(family + "_DTO").get(null));
				assertThat(value.get("defaultFunc")).isEqualTo(CustomUrlConstants.class.getField(family + "_DEFAULT_TRANS_FUNC").get(null));
				assertThat(value.get("resp")).isEqualTo(name);
			}
		} finally {
			// stop(0) shuts the server down without waiting, and runs even after a failed
			// assertion.
			device.stop(0);
		}
		// The value "x" is not a usable URL, and the answer is 500.
		assertThat(as("admin").getForEntity("/widgets/rJh4sGQQX/dataFilters/customUrl?value=x", String.class).getStatusCode())
				.isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
	}
}
