/*
 * Stores, reads, lists and deletes image files in the folder named by the IMAGE_PATH property
 * under the working directory. The write methods decode the image with ImageIO and write it again
 * in the requested format, so only data ImageIO can read is stored. Every file name goes through
 * resolveImageFile. Every method turns any exception into an IOException that carries only the
 * original message.
 */
package com.galrivio.dd.service;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class ImageService implements IImageService {
	@Autowired
	Environment env;

	@Override
	public boolean imageToFile(final String name, final String type, String base64Encoded, String bytes)
			throws IOException {
		try {
			String imgPath = env.getProperty("IMAGE_PATH");
			String byteString = null;
			// Raw Base64 in bytes wins over the data URL; with neither, nothing is written and
			// false is returned.
			if (bytes != null) {
				byteString = bytes;
			} else if (base64Encoded != null) {
				String[] parts = base64Encoded.split(",");
				// Takes the text after the first comma of a data URL such as
				// 'data:image/png;base64,<data>'; input without a comma throws, which surfaces as
				// an IOException.
				byteString = parts[1];
			} else {
				return false;
			}
			BufferedImage image = null;
			byte[] imageByte;

			Base64.Decoder decoder = Base64.getDecoder();
			imageByte = decoder.decode(byteString);
			ByteArrayInputStream bis = new ByteArrayInputStream(imageByte);
			// ImageIO.read returns null for bytes it cannot decode, and writing a null image then
			// throws, so such input ends in an IOException rather than false.
			image = ImageIO.read(bis);
			bis.close();

			final File directory = new File(System.getProperty("user.dir") + "/" + imgPath);

			if (!directory.exists()) {
				// Creates the folder on first write; the result of mkdirs is not checked, so a
				// failure shows up when the file is opened.
				directory.mkdirs();
			}
			FileOutputStream outputfile = new FileOutputStream(resolveImageFile(directory, name, type));

			// False means ImageIO has no writer for type; the output file has already been created
			// by then and may be left empty.
			boolean written = ImageIO.write(image, type, outputfile);

			outputfile.close();
			
			return written;
		} catch (final Exception e) {
			throw new IOException(e.getMessage());
		}
	}
	@Override
	public void imageToFile(final String name, final String type, byte[] filebytes) throws IOException{
		try {
			final String imgPath = env.getProperty("IMAGE_PATH");
			BufferedImage image = null;
			ByteArrayInputStream bis = new ByteArrayInputStream(filebytes);
			image = ImageIO.read(bis);
			bis.close();
			final File directory = new File(System.getProperty("user.dir") + "/" + imgPath);
			
			if(!directory.exists()){
				directory.mkdirs();
			}
			FileOutputStream outputfile = new FileOutputStream(resolveImageFile(directory, name, type));
			
			boolean written = ImageIO.write(image, type, outputfile);

			outputfile.close();
			// Unlike the Base64 variant, this method reports a missing writer by throwing instead
			// of returning false.
			if (!written) {
				throw new IOException("No image writer for type " + type);
			}
		} catch (final Exception e) {
			throw new IOException(e.getMessage());
		}
	}
	@Override
	public byte[] getImage(final String name, final String type) throws IOException {
		byte[] image = null;
		try {
			final String imgPath = env.getProperty("IMAGE_PATH");
			final File directory = new File(System.getProperty("user.dir") + "/" + imgPath);
			if (!directory.exists()) {
				// A missing folder yields null, while a missing file inside an existing folder
				// throws.
				return image;
			}
			final File file = resolveImageFile(directory, name, type);

			image = FileUtils.readFileToByteArray(file);

			return image;
		} catch (final Exception e) {

			throw new IOException(e.getMessage());
		}
	}

	@Override
	public boolean deleteImage(final String name, final String type) throws IOException {
		try {
			final String imgPath = env.getProperty("IMAGE_PATH");
			final File directory = new File(System.getProperty("user.dir") + "/" + imgPath);

			if (!directory.exists()) {
				// Deleting from a missing folder, or deleting a missing file, counts as success.
				return true;
			}
			final File file = resolveImageFile(directory, name, type);
			if (!file.exists()) {
				return true;
			}			
			return file.delete();
		} catch (final Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public List<String> listImages() throws IOException {
		try {
			final String imgPath = env.getProperty("IMAGE_PATH");

			final File directory = new File(System.getProperty("user.dir") + "/" + imgPath);

			if (!directory.exists()) {
				return Collections.emptyList();
			}
			// Lists every entry of the folder, whatever its extension, as bare names.
			final File file = new File(System.getProperty("user.dir") + "/" + imgPath);
			List<String> files = new ArrayList<String>();
			Collections.addAll(files, file.list());
			return files;
		} catch (final Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	private static File resolveImageFile(final File directory, final String name, final String type)
			throws IOException {
		final File file = new File(directory, name + "." + type);
		final String basePath = directory.getCanonicalPath() + File.separator;
		// The separator is appended so that a sibling folder sharing the prefix does not pass. For
		// example, folder /app/img with name '../x' and type png resolves to /app/x.png, which
		// does not start with /app/img/, so it is rejected.
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid image name: " + name + "." + type);
		}
		return file;
	}
}
