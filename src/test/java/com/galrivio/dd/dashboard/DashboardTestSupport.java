/*
 * Lets dashboard tests call the dashboard, widget and preference services as admin or operator,
 * and read back what those services stored. runAs binds a mock request and a security context
 * around each call and clears both afterwards, so create, widget and edit run as admin the same
 * way the controllers would. Before each test every ddpreferences row is snapshotted, and after
 * the test the rows are written back. Rows added during the test are deleted, and the row of
 * userId -99 gets back only its sharedDashboards and globalDefaultDash.
 */
package com.galrivio.dd.dashboard;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.galrivio.dd.ApplicationTestBase;
import com.galrivio.dd.preference.service.IDDUserPreferencesService;
import com.galrivio.dd.service.IDashboardService;
import com.galrivio.dd.service.IWidgetService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Service calls as a signed-in user and the users' stored dashboards; the preference rows, shared
 * by every run, are put back after each test as they were before it.
 */
abstract class DashboardTestSupport extends ApplicationTestBase {

	/**
	 * call() puts LIST in front of every path it requests; ADMIN and OPERATOR are the userIds
	 * whose preference rows stored() reads.
	 */
	static final String LIST = "/api/v1/preferences/user/perferences/dashboards";
	static final long ADMIN = 1, OPERATOR = 2;

	@Autowired
	IDashboardService dashboards;
	@Autowired
	IDDUserPreferencesService preferences;
	@Autowired
	DataSource dataSource;
	@Autowired
	IWidgetService widgets;

	/**
	 * Unique per test instance because it comes from the nanosecond clock, so the dashboards and
	 * sources a test creates can be found by name and do not clash with rows left by earlier runs.
	 */
	final String name = "t" + System.nanoTime();

	/**
	 * Builds a new template over the injected DataSource on every call; the template keeps no
	 * state between calls.
	 */
	JdbcTemplate jdbc() {
		return new JdbcTemplate(dataSource);
	}

	/**
	 * Sends no body; vars fill URI template placeholders in path, e.g. call("admin", GET, "/{id}",
	 * "x") requests LIST + "/x".
	 */
	ResponseEntity<String> call(String user, HttpMethod method, String path, Object... vars) {
		return as(user).exchange(LIST + path, method, null, String.class, vars);
	}

	/** Runs the call as the user, in a request as the controllers have (the services log its address). */
	static <T> T runAs(String user, Callable<T> call) throws Exception {
		// The services read the current request, so a fresh mock request is bound to the thread
		// before the call runs.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
		// Only the user named "admin" gets FULL_ACCESS; every other name gets only
		// READ_DATASOURCE.
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, "",
				AuthorityUtils.createAuthorityList("admin".equals(user) ? "FULL_ACCESS" : "READ_DATASOURCE")));
		try {
			return call.call();
		} finally {
			// Both thread-locals are cleared even when the call throws, so a later call on the
			// same thread does not inherit this user or request.
			SecurityContextHolder.clearContext();
			RequestContextHolder.resetRequestAttributes();
		}
	}

	/**
	 * Parses the user's preference JSON and returns its "dashboards" array; getJSONArray throws if
	 * the key is absent.
	 */
	JSONArray stored(long userId) throws Exception {
		return new JSONObject(preferences.getPreferences(userId).getPreferences()).getJSONArray("dashboards");
	}

	JSONArray shared() throws Exception {
		return new JSONObject(preferences.getGlobalPreferences().getPreferences()).getJSONArray("sharedDashboards");
	}

	/** Creates a dashboard of admin as the controller does and answers its id. */
	String create(String dashboard) throws Exception {
		return runAs("admin", () -> {
			dashboards.checkRequirements();
			dashboards.createDashboard(dashboard, "", false, "{}");
			// Returns the id of entry 0 of admin's dashboards, which the tests treat as the
			// dashboard just created.
			return stored(ADMIN).getJSONObject(0).getString("id");
		});
	}

	/** Adds (no "id" in more) or replaces a widget of admin; the empty widget type asks no licence. */
	boolean widget(String dashboard, String more) throws Exception {
		// Produces {"dashboardId":"<id>","widgetsTypeForm":{"widgetId":""}<more>}, so more must
		// start with a comma, e.g. ",\"dataSourcesForm\":{...}".
		return runAs("admin", () -> widgets.createWidget("{\"dashboardId\":\"" + dashboard + "\",\"widgetsTypeForm\":"
				+ "{\"widgetId\":\"\"}" + more + "}", "en-US"));
	}

	/** The PUT (delete false) or DELETE of a key path of admin, as the controller runs them. */
	boolean edit(boolean delete, String body, String... keys) throws Exception {
		// Looks up the key path in admin's current preferences, in "delete" or "update" mode; when
		// the lookup answers null, edit returns false and neither deletePrefs nor updatePrefs
		// runs.
		ArrayList<String> old = dashboards.getDetailsArray(preferences.getPreferences(ADMIN).getPreferences(), keys,
				false, delete ? "delete" : "update");
		return old != null && (delete ? dashboards.deletePrefs(old, keys, false) : dashboards.updatePrefs(body, old, keys, false));
	}

	/**
	 * Returns the first entry whose value under key, turned into a string, equals value. A missing
	 * key becomes "null", so find(list, k, "null") matches entries that lack k. Returns null when
	 * nothing matches.
	 */
	static JSONObject find(JSONArray list, String key, String value) {
		for (int i = 0; i < list.length(); i++) {
			if (value.equals(String.valueOf(list.getJSONObject(i).opt(key)))) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Filled by snapshot before each test; restore depends on it having been set.
	 */
	private List<Map<String, Object>> rows;

	@BeforeEach
	void snapshot() {
		rows = jdbc().queryForList("SELECT userId, preferences FROM ddpreferences");
	}

	/** Puts the rows back as they were; of the global row only its shared dashboards and default. */
	@AfterEach
	void restore() {
		// Deletes every row whose userId is not in the snapshot, using one ? placeholder per
		// snapshotted row, so rows the test created (such as a user's first preferences row) are
		// removed.
		jdbc().update("DELETE FROM ddpreferences WHERE userId NOT IN (" + String.join(",", rows.stream().map(row -> "?")
				.toArray(String[]::new)) + ")", rows.stream().map(row -> row.get("userId")).toArray());
		for (Map<String, Object> row : rows) {
			byte[] bytes = (byte[]) row.get("preferences");
			// The -99 row is not overwritten whole. Its current JSON is read again, and only
			// sharedDashboards and globalDefaultDash are copied from the snapshot. Because opt
			// returns null for a missing key and put with null removes that key, a default that
			// did not exist before the test is dropped.
			if (((Number) row.get("userId")).longValue() == -99) {
				JSONObject old = new JSONObject(new String(bytes, UTF_8));
				bytes = new JSONObject(new String(jdbc().queryForObject("SELECT preferences FROM ddpreferences WHERE userId = ?",
						byte[].class, -99), UTF_8)).put("sharedDashboards", old.get("sharedDashboards"))
						.put("globalDefaultDash", old.opt("globalDefaultDash")).toString().getBytes(UTF_8);
			}
			// Writes each snapshotted row's bytes back by userId, which undoes any change the test
			// made to rows that already existed.
			jdbc().update("UPDATE ddpreferences SET preferences = ? WHERE userId = ?", bytes, row.get("userId"));
		}
	}
}
