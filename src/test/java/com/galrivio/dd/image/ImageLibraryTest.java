/*
 * Tests the image library endpoints under /api/v1/dd/image: uploading, tag search within a
 * category, serving, replacing and deleting images. Each test uses its own category, so searches
 * see only that test's images. `upload` records every id the server returns in `created`. That
 * list feeds the bulk delete and `cleanUp`, which removes whatever is still stored after either
 * outcome.
 */
package com.galrivio.dd.image;

import static org.assertj.core.api.Assertions.assertThat;

import com.galrivio.dd.ApplicationTestBase;
import com.galrivio.dd.repository.image.ImageRepository;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

class ImageLibraryTest extends ApplicationTestBase {

	private static final String BASE = "/api/v1/dd/image";

	@Autowired
	private ImageRepository imageRepository;

	/**
	 * Holds every returned id, including those from partly refused uploads, so no saved image is
	 * left behind.
	 */
	private final List<String> created = new ArrayList<>();

	@Test
	void imagesAreUploadedFoundByTagsServedReplacedAndDeleted() {
		String category = "t" + System.nanoTime();
		try {
			// Two images tagged a and b, then one tagged only a.
			List<String> ab = upload(category, List.of("a", "b"), HttpStatus.OK, file("a.png", 1), file("b.jpg", 2));
			List<String> a = upload(category, List.of("a"), HttpStatus.OK, file("c.PNG", 3));
			assertThat(ids(category, "")).containsExactlyInAnyOrder(ab.get(0), ab.get(1), a.get(0));
			// Asking for both tags returns only the two images that carry both, not the one tagged
			// only a.
			assertThat(ids(category, "&tags=a&tags=b")).containsExactlyInAnyOrderElementsOf(ab);
			assertThat(ids(category, "&tags=a")).hasSize(3);

			// The content type follows the file name's extension. All test files begin with the
			// same bytes, yet b.jpg is served as JPEG and c.PNG is accepted despite its upper-case
			// extension.
			ResponseEntity<byte[]> png = as("admin").getForEntity(BASE + "/" + ab.get(0), byte[].class);
			assertThat(png.getHeaders().getContentType()).isEqualTo(MediaType.IMAGE_PNG);
			assertThat(png.getBody()).isEqualTo(bytes(1));
			assertThat(as("admin").getForEntity(BASE + "/" + ab.get(1), byte[].class).getHeaders().getContentType())
					.isEqualTo(MediaType.IMAGE_JPEG);

			// A PUT with a new file and the tags b and z replaces both the bytes and the tags of
			// the first image.
			MultiValueMap<String, Object> change = new LinkedMultiValueMap<>();
			change.add("uploadImage", file("d.png", 4));
			change.add("tags", "b");
			change.add("tags", "z");
			assertThat(put(ab.get(0), change)).isEqualTo(HttpStatus.OK);
			assertThat(as("admin").getForObject(BASE + "/" + ab.get(0), byte[].class)).isEqualTo(bytes(4));
			assertThat(ids(category, "&tags=b&tags=z")).containsExactly(ab.get(0));
			// After the replacement the first image no longer has tag a, so tag a now matches only
			// the other two.
			assertThat(ids(category, "&tags=a")).containsExactlyInAnyOrder(ab.get(1), a.get(0));

			// All recorded ids are deleted in one request with a repeated imageIds parameter. The
			// body names the deleted files, including the replaced name d.png.
			ResponseEntity<String> deleted = as("admin").exchange(BASE + "?imageIds=" + String.join("&imageIds=", created),
					HttpMethod.DELETE, null, String.class);
			assertThat(deleted.getStatusCode()).isEqualTo(HttpStatus.OK);
			assertThat(deleted.getBody()).contains("d.png", "b.jpg", "c.PNG");
			assertThat(ids(category, "")).isEmpty();
		} finally {
			cleanUp();
		}
	}

	@Test
	void badFilesUnknownIdsAndEmptyFilePartsAreHandled() {
		String category = "t" + System.nanoTime();
		try {
			// One good and one bad file give PRECONDITION_FAILED, yet the good one is saved and
			// its id returned.
			List<String> saved = upload(category, null, HttpStatus.PRECONDITION_FAILED, file("ok.png", 5), file("no.txt", 6));
			assertThat(saved).hasSize(1);
			String id = saved.get(0);

			MultiValueMap<String, Object> empty = new LinkedMultiValueMap<>();
			empty.add("uploadImage", file("empty.png", 0));
			// A PUT whose file part is empty answers OK and leaves the stored bytes unchanged
			// (still seed 5).
			assertThat(put(id, empty)).isEqualTo(HttpStatus.OK);
			assertThat(as("admin").getForObject(BASE + "/" + id, byte[].class)).isEqualTo(bytes(5));

			MultiValueMap<String, Object> bad = new LinkedMultiValueMap<>();
			bad.add("uploadImage", file("no.gif", 7));
			// An unsupported extension is refused with PRECONDITION_FAILED. An unknown id gives
			// NOT_FOUND for both PUT and DELETE.
			assertThat(put(id, bad)).isEqualTo(HttpStatus.PRECONDITION_FAILED);
			assertThat(put(id + "x", bad))
					.isEqualTo(HttpStatus.NOT_FOUND);
			assertThat(as("admin").exchange(BASE + "?imageIds=" + id + "x", HttpMethod.DELETE, null, String.class)
					.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
		} finally {
			cleanUp();
		}
	}

	private List<String> upload(String category, List<String> tags, HttpStatus status, ByteArrayResource... files) {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("category", category);
		if (tags != null) {
			tags.forEach(tag -> form.add("tags", tag));
		}
		for (ByteArrayResource file : files) {
			form.add("uploadImages", file);
		}
		ResponseEntity<String> response = as("admin").postForEntity(BASE + "/upload", form, String.class);
		List<String> ids = new ArrayList<>();
		// Ids are recorded before the status is checked, so images saved by a call with an
		// unexpected status are still cleaned up.
		new JSONObject(response.getBody()).getJSONArray("imageIds").forEach(id -> ids.add((String) id));
		created.addAll(ids);
		assertThat(response.getStatusCode()).isEqualTo(status);
		return ids;
	}

	private List<String> ids(String category, String tags) {
		List<String> ids = new ArrayList<>();
		// The tags argument is appended as is, so it must be empty or start with an ampersand.
		new JSONArray(as("admin").getForObject(BASE + "?category=" + category + tags, String.class))
				.forEach(id -> ids.add((String) id));
		return ids;
	}

	private HttpStatus put(String id, MultiValueMap<String, Object> form) {
		return as("admin").exchange(BASE + "/" + id, HttpMethod.PUT, new HttpEntity<>(form), String.class)
				.getStatusCode();
	}

	private void cleanUp() {
		// Only ids that still exist are deleted, because the bulk delete may already have removed
		// them.
		created.stream().filter(imageRepository::existsById).forEach(imageRepository::deleteById);
	}

	private static byte[] bytes(int seed) {
		// Seed 0 gives empty content, used for the empty-part case. Any other seed gives five
		// bytes ending in the seed, so every test file has distinct content that can be compared
		// after serving.
		return seed == 0 ? new byte[0] : new byte[] { (byte) 0x89, 'P', 'N', 'G', (byte) seed };
	}

	private static ByteArrayResource file(String name, int seed) {
		// ByteArrayResource has no file name of its own. The override supplies one, so the
		// multipart form sends the part as a named file.
		return new ByteArrayResource(bytes(seed)) {
			@Override
			public String getFilename() {
				return name;
			}
		};
	}
}
