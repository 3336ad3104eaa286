package com.galrivio.dd.controller.image;

import com.galrivio.dd.dto.ResponseDTO;
import com.galrivio.dd.dto.image.ImageResponseDTO;
import com.galrivio.dd.entity.image.ImageContentEntity;
import com.galrivio.dd.exception.image.ImageDataException;
import com.galrivio.dd.exception.image.ImageNotFoundException;
import com.galrivio.dd.service.image.ImageManagementService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.management.InvalidAttributeValueException;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

// @formatter:off
/**
 * <h1>ImageController class</h1> This is ImageController class with open apis
 * The ImageController class provides an API for managing images. 
 * It allows users to retrieve, upload, update and delete images.
 * The class is annotated with various annotations provided by the Spring framework to define endpoints, handle requests, and specify their behavior.
 */
// @formatter:on
@Api(tags = "Dynamic Dashboard Image Management API")
@RestController
@RequestMapping("/api/v1/dd/image")
public class ImageController {
	

    /**
     * Injected by field. Every endpoint delegates storage and lookup to this service.
     */
    @Autowired
    private ImageManagementService imageService;
    
    /**
     * Messages end with a space so an id or name can be appended directly, e.g. IMAGE_NOT_FOUND +
     * "42" gives "Image not found with id 42".
     */
    private static final String INVALID_IMAGE_EXTENSION = "Invalid image extension ";
	private static final String INVALID_IMAGE_DATA = "Invalid image data ";
	private static final String IMAGE_NOT_UPLOADED = "Image not uploaded ";
	private static final String IMAGE_ID_NOT_FOUND = "Image Ids not found ";
	private static final String IMAGE_NOT_FOUND = "Image not found with id ";
	private static final String SUCCESSFULLY_DELETED_IMAGE_NAME = "Successfully deleted image names ";
	private static final String SUCCESSFULLY_IMAGE_UPDATED = "Successfully image updated ";
	private static final String IO_ERROR_OCCURRED = "An I/O error occurred ";
	private static final String IMAGE_FAILED_TO_UPLOAD = "Images failed to upload ";
	private static final String SUCCESSFULLY_UPLOADED = "Successfully uploaded ";
	/**
	 * The BMP content type is parsed from this string when serving BMP images.
	 */
	private static final String IMAGE_BMP = "image/bmp";
	/**
	 * The leading space completes the upload message, e.g. SUCCESSFULLY_UPLOADED + 3 + IMAGES
	 * gives "Successfully uploaded 3 images".
	 */
	private static final String IMAGES = " images";
    
    
    
    /**
     *  This code defines a method within a controller class that handles a GET 
     *  request to retrieve a list of image IDs based on the provided category and 
     *  optional tags. The response is returned with an HTTP status of OK and the 
     *  list of image IDs in the response body.
     * 
     * @param authorization
     * @param category
     * @param tags
     * @return ResponseEntity<Object>
     */
    @GetMapping
    @ApiOperation(value = "Gets the ids of images based on the category and tag value", tags = "Dynamic Dashboard Image Management API" , notes = "Require basic authorization")
    public ResponseEntity<Object> getImageIds(

            @RequestHeader(value = "Authorization", required = true) String authorization,
            @RequestParam String category,
            @RequestParam(required = false) List<String> tags) {

        // tags is null when the parameter is absent and is passed on as such.
        List<String> imageIds = imageService.getImageIdsByCategoryAndTags(category, tags);

        return ResponseEntity.ok(imageIds);
    }
    
    /**
     * This method handles a GET request to the "/{id}" endpoint and retrieves 
     * an image based on the provided ID. 
     * It first validates the provided ID using the @NotNull and @NotEmpty annotations. 
     * If the image is not found or its extension is not supported, an 
     * InvalidAttributeValueException is thrown. 
     * The method also populates the HttpHeaders object with the appropriate Content-Type 
     * and Content-Length headers based on the image data extension. 
     * Finally, it returns an HttpEntity object containing the image data and headers.
     * @param authorization
     * @param id
     * @return HttpEntity<byte[]>
     * @throws InvalidAttributeValueException
     */
    @GetMapping(value = "/{id}", produces = "application/json")
    @ApiOperation(value = "Gets the image by id", tags = "Dynamic Dashboard Image Management API" , notes = "Require basic authorization")
    public HttpEntity<byte[]> getImage(

            @RequestHeader(value = "Authorization", required = true) String authorization,
            @NotNull @NotEmpty @PathVariable String id) throws InvalidAttributeValueException {

        final HttpHeaders httpHeaders = new HttpHeaders();
       
        byte[] imageData = null;
        try {

			// Image data is loaded before the extension check, so an unsupported type is only
			// rejected after the read.
			ImageContentEntity imageContent = imageService.getImageContent(id);
			imageData = imageContent.getImageData();
			String extension = imageContent.getExtension();
			// Extensions match case-insensitively. Only png, jpg, jpeg and bmp are served, each
			// with Content-Length set from the byte count.
			if (extension.equalsIgnoreCase("png")) {
				httpHeaders.setContentType(MediaType.IMAGE_PNG);
				httpHeaders.setContentLength(imageData.length);
				
			} else if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")) {
				httpHeaders.setContentType(MediaType.IMAGE_JPEG);
				httpHeaders.setContentLength(imageData.length);
			} else if (extension.equalsIgnoreCase("bmp")) {
				httpHeaders.setContentType(MediaType.parseMediaType(IMAGE_BMP));
				httpHeaders.setContentLength(imageData.length);
			}else {
				// Any other extension fails the request even though the image exists.
				throw new InvalidAttributeValueException(INVALID_IMAGE_EXTENSION);
			}
		} catch (ImageNotFoundException e) {
			// A missing image is reported as InvalidAttributeValueException carrying the service's
			// message.
			throw new InvalidAttributeValueException(e.getMessage());
		}
		return new HttpEntity<>(imageData, httpHeaders);
    }
    
    
    
    
    /**
     * This code defines a method called "uploadImage" that handles a POST request
     * to upload images. 
     * The method receives the image files, a category and optional tags. 
     * It validates the received data to ensure they are not empty and performs 
     * image validation based on the extension. 
     * If any validation fails, it returns an appropriate response with an error message. 
     * Otherwise, it saves the image data and returns a response with a success message 
     * and the IDs of the uploaded images.
     * @param authorization
     * @param category
     * @param tags
     * @param uploadImages
     * @param locale
     * @return ResponseEntity<ImageResponseDTO>
     * @throws ImageDataException
     */
    @PostMapping(consumes = {"*/*"}, produces = "application/json", value = {"/upload"})
    @ApiOperation(value = "Save image file in the database", tags = "Dynamic Dashboard Image Management API", notes = "Save image with the provided data")
    public ResponseEntity<ImageResponseDTO> uploadImage(
        @RequestHeader(value = "Authorization", required = true) String authorization,
        @RequestParam String category,
        @RequestParam(required = false) List<String> tags,
        @RequestParam List<MultipartFile> uploadImages,
        @RequestParam(value = "locale", required = false, defaultValue = "en-US") String locale
    ) throws ImageDataException {
        // Only an empty category is rejected; a category of spaces passes.
        if (category.isEmpty()) {
            throw new ImageDataException(INVALID_IMAGE_DATA);
        }
        // Every file is checked before any is saved, so one empty file rejects the whole batch
        // with nothing stored.
        for (MultipartFile uploadImage : uploadImages) {
            if (uploadImage.isEmpty() || uploadImage.getSize() <= 0) {
                throw new ImageDataException(IMAGE_NOT_UPLOADED);
            }
        }

        List<String> uploadedImageIds = new ArrayList<>();
        List<String> failedImages = new ArrayList<>();
        try {
            for (MultipartFile uploadImage : uploadImages) {
                // Index 1 is what the extension validator checks, and index 0 is the value named
                // in failure messages. Both are passed to saveImage.
                String[] imageInfo = imageService.getImageInfo(uploadImage);
                // A bad extension does not stop the loop; the remaining files are still saved.
                if (imageService.imageExtensionValidator(imageInfo[1])) {
                    ImageContentEntity imageEntity = imageService.saveImage(
                        imageInfo[0],
                        imageInfo[1],
                        category,
                        tags,
                        uploadImage
                    );
                    uploadedImageIds.add(imageEntity.getId());
                } else {
                    failedImages.add(INVALID_IMAGE_EXTENSION + imageInfo[0]);
                }
            }

            // Any failed file makes the whole response 412 Precondition Failed even though the
            // others were saved. For example, three files with one bad extension store two images
            // and return both lists.
            if (!failedImages.isEmpty()) {
                return new ImageResponseDTO().send(
                    HttpStatus.PRECONDITION_FAILED,
                    IMAGE_FAILED_TO_UPLOAD,
                    uploadedImageIds,
                    failedImages
                );
            } else {
                // The failed list is sent as null on full success.
                return new ImageResponseDTO().send(
                    HttpStatus.OK,
                    SUCCESSFULLY_UPLOADED + uploadedImageIds.size() + IMAGES,
                    uploadedImageIds,
                    null
                );
            }
        } catch (IOException e) {
            // Images saved before the I/O error stay saved, but their ids are not returned.
            throw new ImageDataException(IO_ERROR_OCCURRED);
        }
    }

    
    
    
    /**
     * This code shows a deleteImages method that handles the deletion of images 
     * based on their IDs. It reports the names of the deleted images, or the 
     * IDs that could not be found.
     * 
     * @param authorization
     * @param imageIds
     * @param locale
     * @return ResponseEntity<ResponseDTO>
     */
    @DeleteMapping
    @ApiOperation(value = "Given list of ids, delete images", tags = "Dynamic Dashboard Image Management API" , notes = "Deletes image with provided imageIDs. ")
    public ResponseEntity<ResponseDTO> deleteImages(
            @RequestHeader(value = "Authorization", required = true) String authorization,
            @RequestParam List<String> imageIds,
            @RequestParam(value = "locale", required = false, defaultValue = "en_US") String locale) {

            // An empty id list answers 400 without calling the service.
            if (imageIds.isEmpty()) {
                return new ResponseDTO().send(
                        HttpStatus.BAD_REQUEST,
                        IMAGE_ID_NOT_FOUND);
            } else {
                List<String> deletedImageNames = new ArrayList<>();
                List<String> deletedImageIds = new ArrayList<>();

                try {
                    // deletedImageIds is handed to the service and read again in the catch to work
                    // out which requested ids were not deleted.
                    deletedImageNames = imageService.deleteImages(imageIds, deletedImageIds);

                    // The message names at most five images, e.g. eight deleted names list only
                    // the first five.
                    if (deletedImageNames.size() <= 5) {
                        return new ResponseDTO().send(
                                HttpStatus.OK,
                                SUCCESSFULLY_DELETED_IMAGE_NAME + deletedImageNames);
                    } else {
                        return new ResponseDTO().send(
                                HttpStatus.OK,
                                SUCCESSFULLY_DELETED_IMAGE_NAME + deletedImageNames.subList(0, 5));
                    }
                } catch (ImageNotFoundException e) {
                    final List<String> nonDeletedImageIds = new ArrayList<>();
                    // Requested ids keep their order here. A duplicated id that was not deleted is
                    // listed once per occurrence.
                    for (String id : imageIds) {
                        if (!deletedImageIds.contains(id)) {
                            nonDeletedImageIds.add(id);
                        }
                    }

                    // 404 is returned even when some of the requested images were deleted.
                    return new ResponseDTO().send(
                            HttpStatus.NOT_FOUND,
                            IMAGE_ID_NOT_FOUND + nonDeletedImageIds.toString());
                }

            }

    }

    /**
     * Updates an image's category, tags and optionally its file. An unknown id answers 404 before
     * the upload is read. A file with an unsupported extension answers 412, and nothing is
     * updated.
     */
    @PutMapping(value = "/{id}", produces = "application/json")
    @ApiOperation(value = "Update image file in the database", tags = "Dynamic Dashboard Image Management API", notes = "Update image with the provided data")
    public ResponseEntity<ResponseDTO> updateImage(
            @RequestHeader(value = "Authorization", required = true) String authorization,
            @NotNull @NotEmpty @PathVariable String id,
            @RequestParam(required = false) String category,
            @RequestParam(required = false) List<String> tags,
            @RequestParam(required = false) MultipartFile uploadImage,
            @RequestParam(value = "locale", required = false, defaultValue = "en-US") String locale
    ) throws ImageDataException, ImageNotFoundException {

            if(imageService.imageExists(id)){

                String[] imageInfo = null;
                // A missing or empty file leaves imageInfo null, which selects the update without
                // a new name and extension below.
                if (uploadImage == null || uploadImage.isEmpty() || uploadImage.getSize() <= 0) {
                } else {
                    imageInfo = imageService.getImageInfo(uploadImage);
                    if (imageService.imageExtensionValidator(imageInfo[1])) {
                    } else {
                        return new ResponseDTO().send(
                                HttpStatus.PRECONDITION_FAILED,
                                INVALID_IMAGE_EXTENSION + imageInfo[0]);
                    }
                }

                    try {
                        if (imageInfo != null) {
                            imageService.update(
                                    id,
                                    imageInfo[0],
                                    imageInfo[1],
                                    category,
                                    tags,
                                    uploadImage);
                        } else {
                            // Name and extension are passed as null; uploadImage may still be an
                            // empty, non-null file.
                            imageService.update(
                                    id,
                                    null,
                                    null,
                                    category,
                                    tags,
                                    uploadImage);
                        }

                        return new ResponseDTO().send(
                                HttpStatus.OK,
                                SUCCESSFULLY_IMAGE_UPDATED,
                                id,
                                null);
                    } catch (IOException e) {
                        // I/O errors from the update surface as ImageDataException with a generic
                        // message.
                        throw new ImageDataException(IO_ERROR_OCCURRED);
                    }

            } else {
                return new ResponseDTO().send(
                        HttpStatus.NOT_FOUND, IMAGE_NOT_FOUND + id);
            }
    }
}
