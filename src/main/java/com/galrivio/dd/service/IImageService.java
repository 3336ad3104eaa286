package com.galrivio.dd.service;

import java.io.IOException;
import java.util.List;

/**
 * IImageService
 */
public interface IImageService {

    /**
     * saving base64 image as file
     * 
     * @param name
     * @param type image file extension e.g. png
     * @param base64Encoded data url with the base64 image data after the comma
     * @param bytes base64 image data, used instead of base64Encoded when set
     * @return
     */
    boolean imageToFile(String name, String type, String base64Encoded, String bytes) throws IOException;
    
    /**
     * saving image bytes as file
     * 
     * @param name
     * @param type image file extension e.g. png
     * @param filebytes
     */
    void imageToFile(String name, String type, byte[] filebytes) throws IOException;
	
	/**
	 * read image from filesystem
	 * 
	 * @param name
     * @param type
	 * @return
	 */
	byte[] getImage(String name, String type) throws IOException;

    /**
     * delete image from filesystem
     * 
     * @param name
     * @param type
     * @return
     */
    boolean deleteImage(String name, String type) throws IOException;
    
    /**
     * get a list of available filenames
     * @return
     */
    List<String> listImages() throws IOException;

}
