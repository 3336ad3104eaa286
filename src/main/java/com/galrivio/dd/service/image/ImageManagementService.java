/*
 * Manages stored images through ImageRepository and TagRepository. It finds image ids by category
 * and tag set; fetches, checks and deletes images by id; and creates or partially updates images
 * along with their tag rows. Creates and updates take the audit user from the login user-details
 * service and the audit time from the server clock. Two helpers check an extension against a fixed
 * list and split an upload's filename.
 */
package com.galrivio.dd.service.image;

import com.galrivio.ap.components.loginmodule.settings.security.IApLoginCustomUserDetailsService;
import com.galrivio.dd.entity.image.ImageContentEntity;
import com.galrivio.dd.entity.image.ImageTagEntity;
import com.galrivio.dd.exception.image.ImageNotFoundException;
import com.galrivio.dd.repository.image.ImageRepository;
import com.galrivio.dd.repository.image.TagRepository;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ImageManagementService {

	@Autowired
	private ImageRepository imageRepository;

	@Autowired
	private TagRepository tagRepository;

	@Autowired
	private IApLoginCustomUserDetailsService apLoginCustomUserDetailsService;
	/**
	 * Message prefix; the missing image id is appended to it.
	 */
	private static final String IMAGE_NOT_FOUND = "Image not found with id ";

	public static final Logger LOG = LoggerFactory.getLogger(ImageManagementService.class);

	/**
	 * Lower-case extensions accepted by imageExtensionValidator.
	 */
	private static final List<String> ALLOWED_EXTENSIONS = Arrays.asList("jpeg", "jpg", "png", "bmp");

	/**
	 * With null or empty tags, the method returns every image id in the category. Otherwise it
	 * returns only images having all the tags, with the list size as the required match count.
	 */
	public List<String> getImageIdsByCategoryAndTags(String category, List<String> tags) {
		List<String> imageIds;

		if (tags != null && !tags.isEmpty()) {
			Long tagCount = (long) tags.size();
			imageIds = imageRepository.findImageIdsByCategoryAndTags(category, tags, tagCount);
		}
		else {
			imageIds = imageRepository.findImageIdsByCategory(category);
		}

		return imageIds;
	}

	public Optional<ImageContentEntity> getImageById(String id) {
		return imageRepository.findById(id);
	}

	/**
	 * Unlike getImageById, this method throws ImageNotFoundException instead of returning an empty
	 * Optional.
	 */
	public ImageContentEntity getImageContent(String id) throws ImageNotFoundException {
		Optional<ImageContentEntity> imageEntity = imageRepository.findById(id);
		if (!imageEntity.isEmpty()) {
			return imageEntity.get();
		} else {
			throw new ImageNotFoundException(IMAGE_NOT_FOUND + id);
		}
	}

	public boolean imageExists(String imageId) {
		return imageRepository.existsById(imageId);
	}

	/**
	 * Deletes in the given order and also appends each deleted id to the caller's deletedImageIds
	 * list. It stops at the first missing id: for [a, x, b] with x absent, a is deleted and
	 * recorded, the exception is thrown, and b is untouched.
	 */
	public List<String> deleteImages(List<String> imageIds, List<String> deletedImageIds) throws ImageNotFoundException {
		List<String> deletedImageNames = new ArrayList<>();

		for (String imageId : imageIds) {
			if (imageExists(imageId)) {
				String name = imageRepository.findById(imageId).get().getImageName();
				deletedImageNames.add(name);
				deletedImageIds.add(imageId);
				imageRepository.deleteById(imageId);
				LOG.info("Image deleted with image name  {} ", name);
			} else {
				throw new ImageNotFoundException(IMAGE_NOT_FOUND + imageId);
			}
		}

		return deletedImageNames;
	}

	/**
	 * Builds a new image with a random UUID id and the creator's audit fields, then saves it. Null
	 * or blank tag names are skipped, and each kept tag references the image before the save.
	 */
	public ImageContentEntity saveImage(String imageName, String extension, String category, List<String> tags, MultipartFile uploadfile) throws IOException {
		byte[] imageData = uploadfile.getBytes();
		ImageContentEntity imageEntity = new ImageContentEntity();
		imageEntity.setId(UUID.randomUUID().toString());
		imageEntity.setImageName(imageName);
		imageEntity.setExtension(extension);
		imageEntity.setCategory(category);
		imageEntity.setImageData(imageData);
		imageEntity.setCreatedBy(apLoginCustomUserDetailsService.getLoggedInUserName());
		imageEntity.setCreatedDate(java.time.LocalDateTime.now());

		if (!ObjectUtils.isEmpty(tags)) {
			List<ImageTagEntity> tagEntities = tags.stream().filter(tagName -> tagName != null && !tagName.trim().isEmpty()) // Filter out null or empty tag names
					.map(tagName -> {
						ImageTagEntity tagEntity = new ImageTagEntity();
						tagEntity.setTag(tagName);
						tagEntity.setImageContent(imageEntity);
						return tagEntity;
					}).collect(Collectors.toList());

			imageEntity.setImageTags(tagEntities);
		}
		ImageContentEntity savedImageEntity = imageRepository.save(imageEntity);
		LOG.info("Image saved with imageId: {}", savedImageEntity.getId());
		return savedImageEntity;
	}

	/**
	 * Partial update: the name, extension and category change only when non-empty, and the file
	 * bytes change only for a non-empty upload. The updatedBy and updatedDate fields are always
	 * refreshed; a missing id throws ImageNotFoundException.
	 */
	public ImageContentEntity update(String imageId, String imageName, String extension, String category, List<String> tags, MultipartFile uploadfile)
			throws IOException, ImageNotFoundException {
		Optional<ImageContentEntity> existingImageOptional = imageRepository.findById(imageId);

		if (existingImageOptional.isPresent()) {
			ImageContentEntity existingImage = existingImageOptional.get();
			if (!ObjectUtils.isEmpty(imageName)) {
				existingImage.setImageName(imageName);
			}
			if (!ObjectUtils.isEmpty(extension)) {
				existingImage.setExtension(extension);
			}
			if (!ObjectUtils.isEmpty(category)) {
				existingImage.setCategory(category);
			}
			existingImage.setUpdatedBy(apLoginCustomUserDetailsService.getLoggedInUserName());
			existingImage.setUpdatedDate(java.time.LocalDateTime.now());
			if (uploadfile != null && !uploadfile.isEmpty()) {
				byte[] imageData = uploadfile.getBytes();
				existingImage.setImageData(imageData);
			}
			// A null or empty tags list leaves the existing tags as they are.
			if (!ObjectUtils.isEmpty(tags)) {
				List<ImageTagEntity> existingTags = existingImage.getImageTags();
				// New tags are the non-blank requested names not already present. For existing [a,
				// b] and requested [b, c], c is built here.
				List<ImageTagEntity> tagsToAdd = tags.stream().filter(tagName -> tagName != null && !tagName.trim().isEmpty())
						.filter(tagName -> existingTags.stream().noneMatch(tag -> tag.getTag().equals(tagName))).map(tagName -> {
							ImageTagEntity tagEntity = new ImageTagEntity();
							tagEntity.setTag(tagName);
							tagEntity.setImageContent(existingImage);
							return tagEntity;
						}).collect(Collectors.toList());

				// need to remove and delete those present in db and not present in tags
				List<ImageTagEntity> tagsToRemove = existingTags.stream().filter(tag -> !tags.contains(tag.getTag())).collect(Collectors.toList());

				// Tags absent from the request, such as a in that example, are removed from the
				// list and deleted from the database.
				for (ImageTagEntity tagToRemove : tagsToRemove) {
					existingTags.remove(tagToRemove);
					tagRepository.delete(tagToRemove);
				}

				existingImage.setImageTags(tagsToAdd);
			}

			ImageContentEntity updatedImageEntity = imageRepository.save(existingImage);
			LOG.info("Image updated with imageId: {}", existingImage.getId());
			return updatedImageEntity;
		} else {
			throw new ImageNotFoundException(IMAGE_NOT_FOUND + imageId);
		}
	}

	/**
	 * Case-insensitive match against the allowed list, so "PNG" passes and "gif" fails; a null
	 * extension never matches.
	 */
	public boolean imageExtensionValidator(String extension) {
		return ALLOWED_EXTENSIONS.stream().anyMatch(ext -> ext.equalsIgnoreCase(extension));
	}

	/**
	 * Returns the original filename and the text after its last dot: "photo.tar.png" gives "png".
	 * A name without a dot gives lastIndexOf -1 plus 1, so the whole name is returned as the
	 * extension.
	 */
	public String[] getImageInfo(MultipartFile file) {
		String[] imageInfo = new String[2];
		String fileName = file.getOriginalFilename();
		String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
		imageInfo[0] = fileName;
		imageInfo[1] = extension;
		return imageInfo;
	}

}
