/*
 * Exposes REST endpoints that list users and store, serve, list and delete image files through
 * injected services. Image names travel as a separate name and type (the extension without its
 * dot). Upload and delete take one "name.type" string, check it, then split it in two. Every image
 * path first rejects slash, backslash and NUL characters via hasPathSeparator. Failures in the
 * read endpoints become InvalidAttributeValueException, uploads throw DDDataSourceException, and
 * deletes report their errors as ResponseDTO bodies with a status.
 */
package com.galrivio.dd.controller;

import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.dto.ResponseDTO;
import com.galrivio.dd.service.IImageService;
import com.galrivio.dd.service.IUserProfileService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.InvalidAttributeValueException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * This Controller provides routines that fetch user lists and manage images.
 *
 */
@Api(tags = "Utility controllers")
@RestController
public class UtilControllers {

    /**
     * Injected by Spring and used only by getAllUsers.
     */
    @Autowired
    IUserProfileService userProfileService;

    /**
     * Injected image store, called by every image endpoint with a name and a type taken apart from
     * the request.
     */
    @Autowired
    IImageService imageService;

    @ApiOperation(value = "Gets a list of all users", tags = "User Utility controllers", notes = "Gets a list of all users. Any authenticated user with correct permissions can perform this operation")
    @GetMapping(value = "/api/v1/usersList", produces = {MediaType.APPLICATION_JSON_VALUE})
    @PreAuthorize("hasAuthority('LIST_GROUP') OR hasAuthority('LIST_USER') OR hasAuthority('FULL_ACCESS') ")
    public Object getAllUsers(@RequestHeader(value="Authorization",required=true) String authorization) throws InvalidAttributeValueException {
        // The body is the service result's toString, so the JSON shape depends on that type. The
        // required Authorization header is not read here; access rests on the PreAuthorize
        // authorities.
        try {
            return userProfileService.getAllUsers().toString();
        } catch (Exception e) {
            // Any failure is rethrown with only its message kept, and the original cause is
            // dropped.
            throw new InvalidAttributeValueException(e.getMessage());
        }
    }

    @ApiOperation(value = "Gets the image by name and type", tags = "Image Utility Controller", notes = "Gets the image by name and type. Anyone can perform this operation")
    @GetMapping(value = "/image", produces = {MediaType.APPLICATION_JSON_VALUE})
    public HttpEntity<byte[]> getImage(@RequestParam(value="imgName",required=true) String imgName, @RequestParam(value="imgType",required=true) String imgType) throws InvalidAttributeValueException, IOException {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            // A value such as "../x" or "a\\b" is rejected before it reaches the service. No
            // authority check applies to this endpoint.
            if(hasPathSeparator(imgName) || hasPathSeparator(imgType)) {
                throw new InvalidAttributeValueException("Invalid Image Name");
            }
            byte[] image = imageService.getImage(imgName, imgType);
            // The type is matched case-insensitively, so "PNG" gives image/png and "jpg" or "JPEG"
            // give image/jpeg. Any other type, such as "gif", throws Invalid Image Format.
            if(imgType.equalsIgnoreCase("png") ) {
                httpHeaders.setContentType(MediaType.IMAGE_PNG);
                // The Content-Length header is set to the byte count the service returned.
                httpHeaders.setContentLength(image.length);
            } else if (imgType.equalsIgnoreCase("jpg") || imgType.equalsIgnoreCase("jpeg")) {
                httpHeaders.setContentType(MediaType.IMAGE_JPEG);
                httpHeaders.setContentLength(image.length);
            } else {
                throw new InvalidAttributeValueException("Invalid Image Format");
            }
            return new HttpEntity<>(image, httpHeaders);
        } catch (Exception e) {
            // This also catches the InvalidAttributeValueExceptions thrown above, so callers see
            // one exception type that keeps the original message.
            throw new InvalidAttributeValueException(e.getMessage());
        }
    }



    @ApiOperation(value = "Gets list of images available", tags = "Image Utility Controller", notes = "Gets the images stored. Anyone can perform this operation")
    @GetMapping(value = "/images", produces = {MediaType.APPLICATION_JSON_VALUE})
    public ResponseEntity<Map<String, List<String>>> getImage() throws InvalidAttributeValueException, IOException {
        try {
            var listOfImages = imageService.listImages();
            Map<String, List<String>> response = new HashMap<>();
            // The list is wrapped under a single key, giving a body like {"files":[...]} with
            // status 200.
            response.put("files", listOfImages);
            return new ResponseEntity<>(response,HttpStatus.OK);
        } catch (Exception e) {
            throw new InvalidAttributeValueException(e.getMessage());
        }
    }

    @ApiOperation(value = "Given a file, saves images",
            tags = "Image Utility Controller",
            notes = "Stores file with the provided filename")
    @RequestMapping(value = "/api/v1/image", method = {RequestMethod.POST},
            consumes = { "*/*"},
            produces = { MediaType.APPLICATION_JSON_VALUE })
    public ResponseEntity<ResponseDTO> saveImage(@RequestHeader(value="Authorization",required=true) String authorization,
                                                 @RequestParam(required = true, name = "uploadfileName") String uploadfileName,
                                                 @RequestParam(required = true, name = "uploadfile") MultipartFile uploadfile)
            throws DDDataSourceException {
        // The name must be non-empty, hold exactly one dot and contain no separators. "cat.png"
        // passes. "cat.tar.gz" fails because the first dot (3) and the last dot (7) differ, and
        // "cat" fails because indexOf returns -1.
        if(uploadfileName.isEmpty() || (uploadfileName.indexOf('.')<0) || (uploadfileName.indexOf('.') != uploadfileName.lastIndexOf('.')) || hasPathSeparator(uploadfileName)) {
            throw new DDDataSourceException("Invalid filename :" + uploadfileName);
        }
        // An empty multipart file or one of zero size is refused before anything is written.
        if(uploadfile.isEmpty() || (uploadfile.getSize()<=0)) {
            throw new DDDataSourceException("File upload missing");
        }
        // For "cat.png" this gives name "cat" and type "png", stored separately by the image
        // service.
        String [] filepart=uploadfileName.split("\\.");
        String name = filepart[0];
        String type = filepart[1];
        try {
            imageService.imageToFile(name, type, uploadfile.getBytes());
        } catch (IOException e) {
            // The file name is reported but the IOException itself is not kept.
            throw new DDDataSourceException("IO Error encountered while saving file " + uploadfileName);
        }
        return new ResponseDTO().send(HttpStatus.OK, "Successfully saved file with filename " + uploadfileName);
    }

    @ApiOperation(value = "Given an image name, deletes image",
            tags = "Image Utility Controller",
            notes = " Deletes image with provided imagename. ")
    @RequestMapping(value = "/api/v1/image", method = {RequestMethod.DELETE},
            consumes = { "*/*"},
            produces = { MediaType.APPLICATION_JSON_VALUE })
    public ResponseEntity<ResponseDTO> deleteImage(@RequestHeader(value="Authorization",required=true) String authorization,
                                                 @RequestParam(required = true, name = "deletefileName") String deletefileName)
            throws DDDataSourceException {
        // Applies the same filename rule as saveImage.
        if(deletefileName.isEmpty() || (deletefileName.indexOf('.')<0) || (deletefileName.indexOf('.') != deletefileName.lastIndexOf('.')) || hasPathSeparator(deletefileName)) {
            throw new DDDataSourceException("Invalid filename :" + deletefileName);
        }
        // keep empty parts so that "name." and ".ext" still yield two entries
        String [] filepart=deletefileName.split("\\.", -1);
        String name = filepart[0];
        String type = filepart[1];
        // A blank part such as "cat." (type "") or ".png" (name "") is answered with a 400 body
        // instead of an exception.
        if(name.isBlank() || type.isBlank()) {
            return new ResponseDTO().send(HttpStatus.BAD_REQUEST, "Filename must in in the format <filename>.<extension>");
        }
        try {
            // A false result from the service and an IOException both become 500 responses, the
            // first asking for a retry and the second carrying the error message.
            if(imageService.deleteImage(name, type)) {
                return new ResponseDTO().send(HttpStatus.OK, "Successfully deleted file with filename " + name + "." + type);
            } else {
                return new ResponseDTO().send(HttpStatus.INTERNAL_SERVER_ERROR, "Error deleting file " + name + "." + type + ". please re-try.");
            }
        } catch (IOException e) {
            return new ResponseDTO().send(HttpStatus.INTERNAL_SERVER_ERROR, "Error deleting file " + name + "." + type + ". Encountered error " + e.getMessage());
        }
    }

    /**
     * This is true if a forward slash, backslash or NUL character appears anywhere in the value,
     * and it is shared by the get, upload and delete endpoints.
     */
    private static boolean hasPathSeparator(String value) {
        return value.indexOf('/') >= 0 || value.indexOf('\\') >= 0 || value.indexOf('\0') >= 0;
    }


}
