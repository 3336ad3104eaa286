package com.galrivio.dd;

import static org.assertj.core.api.Assertions.assertThat;

import com.galrivio.ap.services.settings.dto.InputAppSettingDTO;
import com.galrivio.ap.services.settings.dto.LocaleEventDTO;
import com.galrivio.ap.services.settings.service.event.LocaleChangeEvent;
import com.galrivio.dd.preference.service.IDDUserPreferencesService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

class BuildJobsTest extends ApplicationTestBase {

	@Autowired
	private RequestMappingHandlerMapping mappings;

	@Autowired
	private ApplicationEventPublisher publisher;

	@Autowired
	private IDDUserPreferencesService preferencesService;

	@Test
	void everyPartsControllersAreMapped() {
		// The mapping keys are turned into one string and checked with contains, so each path only
		// has to appear as a substring.
		String paths = mappings.getHandlerMethods().keySet().toString();
		// Each path stands for one controller, so a controller that is no longer registered fails
		// this test.
		for (String path : new String[] { "/echo/body", "/api/v1/el/event/eventlog", "/api/v1/dd/configure/datasource",
				"/api/v1/config/media-server", "/api/v1/preferences/user/perferences/dashboards",
				"/api/v1/dd/components/configure", "/api/v1/dd/configure/report", "/api/v1/dd/image",
				"/api/v1/dd/certificates", "/api/v1/backup", "/handshake", "/api/etl-stats", "/oee-data",
				"/ds-event", "/api/v1/dd/health-status", "/widgets/clock/dataFilters", "/api/v1/license/permission" }) {
			assertThat(paths).contains(path);
		}
	}

	@Test
	void echoAnswersWithAndWithoutCredentials() {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.TEXT_PLAIN);
		// The unauthenticated variant answers without credentials. The authenticated one answers
		// for admin and refuses an anonymous call with 401.
		assertThat(rest.postForObject("/echo/unauth-body", new HttpEntity<>("hi", headers), String.class))
				.isEqualTo("Unauthnticated Echo POST Response - hi");
		assertThat(as("admin").postForObject("/echo/body", new HttpEntity<>("hi", headers), String.class))
				.isEqualTo("Authnticated Echo POST Response - hi");
		assertThat(rest.postForEntity("/echo/body", new HttpEntity<>("hi", headers), String.class).getStatusCode())
				.isEqualTo(HttpStatus.UNAUTHORIZED);
	}

	@Test
	void clockAnswersOffsetsAndFilters() {
		// Asia/Kolkata is UTC+5:30, which is 5.5 × 3600 = 19800 seconds.
		assertThat(rest.getForObject("/widgets/clock/timezoneOffset?timezone=Asia/Kolkata", String.class))
				.contains("19800");
		assertThat(rest.getForObject("/widgets/clock/dataFilters", String.class)).contains("timezone");
	}

	@Test
	void licencePermissionIsRefused() {
		// The licence check answers with valid false, even for admin.
		assertThat(as("admin").getForObject("/api/v1/license/permission", String.class)).isEqualTo("{\"valid\":false}");
	}

	@Test
	void metaInfoAndLocaleAnswer() {
		assertThat(rest.getForEntity("/metaInfo", Map.class).getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(rest.getForObject("/api/v1/global/configuration", String.class)).contains("\"value\":\"en_US\"");
		assertThat(as("admin").getForObject("/api/v1/user/locale", String.class)).contains("\"code\":\"200\"");
	}

	@Test
	void usersListLeavesOutTheCallerAndNeedsTheRight() {
		String users = as("admin").getForObject("/api/v1/usersList", String.class);
		// The caller is left out of the list: admin sees operator but not itself.
		assertThat(users).contains("\"username\":\"operator\"").doesNotContain("\"username\":\"admin\"");
		assertThat(as("operator").getForEntity("/api/v1/usersList", String.class).getStatusCode())
				.isEqualTo(HttpStatus.FORBIDDEN);
		// A wrong password gives 401, while a known user without the right (operator, above) gives
		// 403.
		assertThat(rest.withBasicAuth("admin", "wrong").getForEntity("/api/v1/usersList", String.class)
				.getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
	}

	@Test
	void imagesAreSavedListedServedAndDeleted() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("uploadfileName", "buildtest.png");
		// The override gives the part a file name, which a plain ByteArrayResource does not have,
		// so it is sent as a file upload.
		form.add("uploadfile", new ByteArrayResource(png.toByteArray()) {
			@Override
			public String getFilename() {
				return "buildtest.png";
			}
		});
		assertThat(as("admin").postForEntity("/api/v1/image", form, String.class).getStatusCode())
				.isEqualTo(HttpStatus.OK);
		assertThat(rest.getForObject("/images", String.class)).contains("buildtest.png");
		// The image is fetched by its base name and type separately. Reading it back as a
		// 2-pixel-wide PNG proves the bytes survived the round trip.
		byte[] served = rest.getForObject("/image?imgName=buildtest&imgType=png", byte[].class);
		assertThat(ImageIO.read(new ByteArrayInputStream(served)).getWidth()).isEqualTo(2);
		ResponseEntity<String> deleted = as("admin").exchange("/api/v1/image?deletefileName=buildtest.png",
				HttpMethod.DELETE, null, String.class);
		assertThat(deleted.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(rest.getForObject("/images", String.class)).doesNotContain("buildtest.png");
	}

	@Test
	void apiDocsAnswerForEachGroup() {
		String groups = rest.getForObject("/swagger-resources", String.class);
		assertThat(groups).contains("Notification API");
		// Every group that swagger-resources lists must serve its own docs.
		for (Object group : new org.json.JSONArray(groups)) {
			String name = ((JSONObject) group).getString("name");
			assertThat(rest.getForEntity("/v2/api-docs?group=" + name, String.class).getStatusCode())
					.isEqualTo(HttpStatus.OK);
		}
	}

	@Test
	void localeChangeWritesTheGlobalPreference() throws Exception {
		// The global preferences are saved first and written back in the finally block, so the
		// locale change does not leak into other tests.
		String before = preferencesService.getGlobalPreferences().getPreferences();
		publishGlobalLocale("de_DE");
		try {
			String global = preferencesService.getGlobalPreferences().getPreferences();
			assertThat(new JSONObject(global).getJSONObject("mypreferencesetting").getString("locale"))
					.isEqualTo("de_DE");
		} finally {
			// Editing the global preferences needs full access, hence asAdmin.
			asAdmin(() -> preferencesService.editGlobalPreference(before));
		}
	}

	/** Publishes the event as the settings service does, in the request of a user with full access. */
	private void publishGlobalLocale(String locale) throws Exception {
		InputAppSettingDTO settings = new InputAppSettingDTO();
		settings.setDateFormat("yyyy-MM-dd");
		settings.setTimeFormat("HH:mm");
		settings.setUnitSystem("metric");
		settings.setLocale(locale);
		settings.setLocaleValue(locale);
		settings.setIdleTimeout("30");
		settings.setIdleTimeoutReminder("5");
		asAdmin(() -> {
			// The event is published under the admin context, because the listener reads the
			// current user.
			publisher.publishEvent(new LocaleChangeEvent(this, new LocaleEventDTO(true, settings)));
			return null;
		});
	}
}
