// Replacement for the maker's file-manager library: a file action failed.
package com.galrivio.ap.components.filemanager.error;

/**
 * A file or folder action failed, e.g. because the folder already exists.
 */
public class FileManagerException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileManagerException(String message) {
		super(message);
	}

	public FileManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}
