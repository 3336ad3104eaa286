/*
 * Drives the dashboard and widget preference logic through REST calls and direct service calls
 * made as a given user, both supplied by DashboardTestSupport. Results are read back from the
 * stored preference JSON. Each test creates its own dashboards under a fresh name. The assertions
 * pin down how the stored list changes: the newest dashboard comes first and is the active one,
 * and only one dashboard stays active. Sharing, cloning, widget updates and the choice of the
 * default dashboard are all checked against that stored list.
 */
package com.galrivio.dd.dashboard;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.PUT;

import com.galrivio.dd.controller.exception.DDInvalidDashboardAccessException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;
import javax.management.InvalidAttributeValueException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

class DashboardJobsTest extends DashboardTestSupport {

	/**
	 * A share target list with the single value ALL. Sharing with it is what makes a dashboard
	 * published for every user.
	 */
	static final String ALL = "[{\"value\":\"ALL\",\"label\":\"All\"}]";

	/**
	 * Asks only for the five listed fields and parses the body as an array, so a non-array body
	 * makes JSONArray throw.
	 */
	JSONArray list(String user) {
		return new JSONArray(call(user, GET, "?requests=id&requests=name&requests=owner&requests=isShared"
				+ "&requests=isPublished").getBody());
	}

	HttpStatus status(String user, HttpMethod method, String path, Object... vars) {
		return call(user, method, path, vars).getStatusCode();
	}

	@Test
	void creatingADashboardIsRefusedByTheLicence() {
		assertThat(status("admin", HttpMethod.POST, "?name={n}", name)).isEqualTo(HttpStatus.FORBIDDEN);
	}

	@Test
	void aNewUserGetsTheGlobalTemplateAndNoGlobalRowAnswers404() throws Exception {
		// Deleting the operator's rows makes the next listing take the first dashboard of the
		// global preferences as a template.
		jdbc().update("DELETE FROM ddpreferences WHERE userId = ?", OPERATOR);
		JSONObject template = new JSONObject(preferences.getGlobalPreferences().getPreferences())
				.getJSONArray("dashboards").getJSONObject(0);
		JSONObject mine = list("operator").getJSONObject(0);
		assertThat(mine.getString("name") + mine.get("owner")).isEqualTo(template.getString("name") + "operator");
		// The copy keeps the template's name and gets the operator as owner, but a new id. The
		// stored list then holds exactly that one dashboard.
		assertThat(mine.getString("id")).isNotEqualTo(template.getString("id"));
		assertThat(runAs("operator", () -> stored(OPERATOR)).length()).isEqualTo(1);
		// Disabling the row with userId -99 makes a listing answer 404; the finally block enables
		// it again so later tests still get the template.
		jdbc().update("UPDATE ddpreferences SET enabled = ? WHERE userId = ?", false, -99);
		try {
			assertThat(status("operator", GET, "")).isEqualTo(HttpStatus.NOT_FOUND);
		} finally {
			jdbc().update("UPDATE ddpreferences SET enabled = ? WHERE userId = ?", true, -99);
		}
	}

	@Test
	void aDashboardIsCreatedRenamedLaidOutActivatedAndDeleted() throws Exception {
		// Creating older first and id second checks the ordering rule: the newest dashboard is
		// first in the stored list and the only active one.
		String older = create(name + "a");
		String id = create(name);
		runAs("admin", () -> {
			assertThat(stored(ADMIN).getJSONObject(0).getString("name") + stored(ADMIN).getJSONObject(0).get("isActive"))
					.isEqualTo(name + "true");
			assertThat(find(stored(ADMIN), "id", older).getBoolean("isActive")).isFalse();
			// A blank name is refused with false rather than an exception.
			assertThat(dashboards.createDashboard("  ", "", false, "{}")).isFalse();
			// A key path of id:<id> picks the dashboard; the field names that follow are filled
			// from the single updatedValue object.
			assertThat(edit(false, "{\"updatedValue\":[{\"name\":\"" + name + "b\",\"linkUrl\":\"/l\",\"config\":{\"c\":1}}]}",
					"id:" + id, "name", "linkUrl", "config")).isTrue();
			assertThat(edit(false, "{\"updatedValue\":[{\"id\":\"w1\"},{\"id\":\"w2\"}]}", "id:" + id, "widgets")).isTrue();
			// Activating older switches off id, which the isActive checks on the next lines
			// confirm.
			assertThat(edit(false, "{\"updatedValue\":\"true\"}", "id:" + older, "isActive")).isTrue();
			JSONObject renamed = find(stored(ADMIN), "id", id);
			assertThat(renamed.getString("name") + renamed.get("linkUrl") + renamed.get("config")).isEqualTo(name + "b/l{\"c\":1}");
			assertThat(renamed.getJSONArray("widgets").getJSONObject(1).getString("id")).isEqualTo("w2");
			assertThat(renamed.getBoolean("isActive")).isFalse();
			assertThat(find(stored(ADMIN), "id", older).getBoolean("isActive")).isTrue();
			// validatePreference is expected to accept the string false for the isActive path.
			assertThat(dashboards.validatePreference(List.of("id:" + id, "isActive"), "false")).isTrue();
			assertThat(edit(false, "{\"updatedValue\":\"x\"}", "id:nope", "name")).isFalse();
			// A delete whose path ends in id:w1 removes just that widget; a path naming only the
			// dashboard deletes the dashboard itself.
			assertThat(edit(true, null, "id:" + id, "widgets", "id:w1")).isTrue();
			assertThat(find(stored(ADMIN), "id", id).getJSONArray("widgets").length()).isEqualTo(1);
			assertThat(edit(true, null, "id:" + id)).isTrue();
			assertThat(find(stored(ADMIN), "id", id)).isNull();
			// After the active dashboard is deleted, the dashboard now first in the list is active
			// again.
			assertThat(stored(ADMIN).getJSONObject(0).getBoolean("isActive")).isTrue();
			return null;
		});
	}

	@Test
	void aWidgetIsAddedReplacedAndDeleted() throws Exception {
		String id = create(name);
		// A new widget goes to the front of the list, so after two additions the second one, two,
		// sits at index 0 and the first at index 1.
		assertThat(widget(id, ",\"title\":\"one\"") && widget(id, ",\"title\":\"two\"")).isTrue();
		JSONArray list = runAs("admin", () -> find(stored(ADMIN), "id", id).getJSONArray("widgets"));
		assertThat(list.getJSONObject(0).getString("title")).isEqualTo("two");
		String first = list.getJSONObject(1).getString("id");
		// Passing an existing id replaces that widget in place at index 1 instead of adding a
		// third.
		assertThat(widget(id, ",\"title\":\"uno\",\"id\":\"" + first + "\"")).isTrue();
		assertThat(runAs("admin", () -> find(stored(ADMIN), "id", id).getJSONArray("widgets").getJSONObject(1).get("title")))
				.isEqualTo("uno");
		assertThat(runAs("admin", () -> edit(true, null, "id:" + id, "widgets", "id:" + first))).isTrue();
		assertThat(runAs("admin", () -> find(stored(ADMIN), "id", id).getJSONArray("widgets").length())).isEqualTo(1);
		// A dashboard id that does not exist is refused with DDInvalidDashboardAccessException.
		assertThatThrownBy(() -> widget("nope", "")).isInstanceOf(DDInvalidDashboardAccessException.class);
		// a widget type is checked against the licence, which grants none
		assertThatThrownBy(() -> runAs("admin", () -> widgets.createWidget("{\"dashboardId\":\"" + id
				+ "\",\"widgetsTypeForm\":{\"widgetId\":\"S1HZofXmQ\"}}", "en-US"))).isInstanceOf(InvalidAttributeValueException.class);
	}

	@Test
	void aSchematicWidgetsImageIsSaved() throws Exception {
		String id = create(name);
		// This data settings shape is sent twice, as dataSettings and as schematicSettings,
		// unchanged.
		String settings = "{\"value\":[{},{},{},{\"value\":[{}]}]}";
		// The widget is stored through a preference edit, so its schematic config naming the image
		// and content type is already in place when the image arrives.
		runAs("admin", () -> edit(false, "{\"updatedValue\":[{\"id\":\"s1\",\"dashboardId\":\"" + id + "\",\"widgetsTypeForm\":"
				+ "{\"widgetId\":\"SJtnIF35V\"},\"config\":{\"schematicConfig\":{\"serverImgName\":\"" + name
				+ "\",\"contentType\":\"png\"}}}]}", "id:" + id, "widgets"));
		// A 3 by 2 PNG. The served image is later read back and its width of 3 proves it is the
		// same picture.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		try {
			// the update names no widget type, so no licence is asked; the stored widget is a schematic
			assertThat(widget(id, ",\"id\":\"s1\",\"dataSettings\":[" + settings + "],\"data\":{\"schematicSettings\":" + settings
					+ ",\"schematicWidgetId\":{\"contentType\":\"png\",\"bytes\":\""
					+ Base64.getEncoder().encodeToString(png.toByteArray()) + "\"}}")).isTrue();
			JSONObject image = runAs("admin", () -> find(find(stored(ADMIN), "id", id).getJSONArray("widgets"), "id", "s1"))
					.getJSONObject("data").getJSONObject("schematicWidgetId");
			// After saving, the Base64 bytes are dropped from the stored JSON and replaced by a
			// componentImage path to the /image endpoint.
			assertThat(image.getString("componentImage") + image.has("bytes")).isEqualTo("/image?imgName=" + name + "&imgType=pngfalse");
			byte[] served = rest.getForObject("/image?imgName={n}&imgType=png", byte[].class, name);
			assertThat(ImageIO.read(new ByteArrayInputStream(served)).getWidth()).isEqualTo(3);
		} finally {
			// The file is written to images/<name>.png, and it is removed even when an assertion
			// fails.
			Files.deleteIfExists(Paths.get("images", name + ".png"));
		}
	}

	@Test
	void aSharedDashboardIsSeenByItsUsersUntilUnshared() throws Exception {
		String id = create(name);
		String users = "[{\"value\":\"operator\",\"label\":\"Op\"}]";
		// Sharing with the same users a second time is refused with 400.
		assertThat(status("admin", PUT, "/share?id={i}&sharedUsers={u}", id, users)).isEqualTo(HttpStatus.OK);
		assertThat(status("admin", PUT, "/share?id={i}&sharedUsers={u}", id, users)).isEqualTo(HttpStatus.BAD_REQUEST);
		assertThat(find(list("admin"), "id", id).getBoolean("isShared")).isTrue();
		assertThat(find(list("operator"), "id", id).getString("owner")).isEqualTo("admin");
		assertThat(call("operator", GET, "?keys=id:{i}&keys=name", id).getBody()).isEqualTo(name);
		// The operator can clone a dashboard shared with them. The copy is added at the front of
		// their list, owned by them and not shared.
		assertThat(runAs("operator", () -> dashboards.clone(id))).isEqualTo("SUCCESSFULLY_CLONED_DASHBOARD");
		JSONObject copy = list("operator").getJSONObject(0);
		assertThat(copy.getString("name") + copy.get("owner") + copy.get("isShared")).isEqualTo(name + " (clone)operatorfalse");
		// Only the owner may change the share list, and an empty list is refused with 400. Moving
		// the share to another user removes the dashboard from the operator's view, so the direct
		// read then answers 404.
		assertThat(status("operator", PUT, "/editshare?id={i}&sharedUsers={u}", id, "[]")).isEqualTo(HttpStatus.FORBIDDEN);
		assertThat(status("admin", PUT, "/editshare?id={i}&sharedUsers={u}", id, "[]")).isEqualTo(HttpStatus.BAD_REQUEST);
		assertThat(status("admin", PUT, "/editshare?id={i}&sharedUsers={u}", id, "[{\"value\":\"sickservice\",\"label\":\"S\"}]"))
				.isEqualTo(HttpStatus.OK);
		assertThat(find(list("operator"), "id", id)).isNull();
		assertThat(status("operator", GET, "?keys=id:{i}", id)).isEqualTo(HttpStatus.NOT_FOUND);
		// Unsharing removes the entry from the shared list but leaves the owner's dashboard as it
		// was.
		assertThat(status("admin", PUT, "/unshare?id={i}", id)).isEqualTo(HttpStatus.OK);
		assertThat(find(shared(), "id", id)).isNull();
		assertThat(find(runAs("admin", () -> stored(ADMIN)), "id", id).getString("name")).isEqualTo(name);
		assertThat(status("admin", PUT, "/share?id={i}&sharedUsers={u}", id, ALL)).isEqualTo(HttpStatus.OK);
		assertThat(find(list("operator"), "id", id).getBoolean("isPublished")).isTrue();
	}

	@Test
	void aDashboardIsClonedUnderANewName() throws Exception {
		String id = create(name);
		widget(id, "");
		// A REST clone also puts the copy first and active, gives it a new id and points its
		// widgets' dashboardId at that id. The original then becomes inactive.
		assertThat(status("admin", PUT, "/clone?id={i}", id)).isEqualTo(HttpStatus.OK);
		JSONObject copy = runAs("admin", () -> stored(ADMIN).getJSONObject(0));
		assertThat(copy.getString("name") + copy.get("isActive")).isEqualTo(name + " (clone)true");
		assertThat(copy.getString("id")).isNotEqualTo(id);
		assertThat(copy.getJSONArray("widgets").getJSONObject(0).getString("dashboardId")).isEqualTo(copy.getString("id"));
		assertThat(find(runAs("admin", () -> stored(ADMIN)), "id", id).getBoolean("isActive")).isFalse();
		assertThat(status("admin", PUT, "/clone?id=nope")).isEqualTo(HttpStatus.NOT_FOUND);
	}

	@Test
	void homepagesAndTheGlobalDefaultChooseTheDefaultDashboard() throws Exception {
		String older = create(name + "a");
		String first = create(name);
		// With a personal homepage set, default returns that dashboard. After it is unset, default
		// returns first, the newest and active one, and unsetting again answers 500.
		assertThat(status("admin", PUT, "/personalHomepage?id={i}", older)).isEqualTo(HttpStatus.OK);
		assertThat(new JSONObject(call("admin", GET, "/default").getBody()).getString("id")).isEqualTo(older);
		assertThat(status("admin", DELETE, "/unsetPersonalHomepage")).isEqualTo(HttpStatus.OK);
		assertThat(new JSONObject(call("admin", GET, "/default").getBody()).getString("id")).isEqualTo(first);
		assertThat(status("admin", DELETE, "/unsetPersonalHomepage")).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
		// The global default must be a published dashboard: older is refused with 400 until it is
		// shared with ALL. Even then only admin may set it, and the operator gets 500.
		assertThat(status("admin", PUT, "/globalDefault?id={i}", older)).isEqualTo(HttpStatus.BAD_REQUEST);
		call("admin", PUT, "/share?id={i}&sharedUsers={u}", older, ALL);
		assertThat(status("operator", PUT, "/globalDefault?id={i}", older)).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
		assertThat(status("admin", PUT, "/globalDefault?id={i}", older)).isEqualTo(HttpStatus.OK);
		// Listing as the operator makes sure they have a preference row before it is edited.
		list("operator");
		// With the operator's own defaultDashboard emptied, default falls back to the global one
		// and marks it with globalDefault true.
		runAs("admin", () -> preferences.editUserPreference(new JSONObject(preferences.getPreferences(OPERATOR).getPreferences())
				.put("defaultDashboard", new JSONObject()).toString(), OPERATOR));
		JSONObject chosen = new JSONObject(call("operator", GET, "/default").getBody());
		assertThat(chosen.getString("id") + chosen.get("globalDefault")).isEqualTo(older + "true");
	}
}
