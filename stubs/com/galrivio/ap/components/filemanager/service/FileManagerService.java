// Replacement for the maker's file-manager library: folder actions below one root folder.
package com.galrivio.ap.components.filemanager.service;

import com.galrivio.ap.components.filemanager.error.FileManagerException;
import com.galrivio.ap.components.filemanager.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Paths given to it are relative to the root folder (by default the working directory); nothing
 * outside the root can be reached.
 */
public class FileManagerService {

	private static final Logger LOG = LoggerFactory.getLogger(FileManagerService.class);

	private final Path root;

	public FileManagerService(String rootFolder) {
		this.root = new File(rootFolder).toPath().toAbsolutePath().normalize();
	}

	/**
	 * Creates the folder {@code name} inside {@code path}.
	 *
	 * @param path the parent folder, relative to the root ("/" is the root)
	 * @param name the new folder's name
	 * @throws FileManagerException when the name is invalid, the folder exists or cannot be made
	 */
	public void actionAddFolder(String path, String name) throws FileManagerException {
		if (!FileUtils.isValidFileName(name)) {
			throw new FileManagerException("Invalid folder name: " + name);
		}
		Path parent = root.resolve(path == null ? "" : path.replaceFirst("^[/\\\\]+", "")).normalize();
		Path folder = parent.resolve(name).normalize();
		if (!folder.startsWith(root)) {
			throw new FileManagerException("Folder outside the file manager's root: " + folder);
		}
		if (Files.exists(folder)) {
			throw new FileManagerException("Folder already exists: " + folder);
		}
		try {
			Files.createDirectories(folder);
			LOG.info("Folder created: {}", folder);
		} catch (IOException e) {
			throw new FileManagerException("Cannot create folder " + folder, e);
		}
	}
}
