// Replacement for the maker's file-manager library: checks on file names.
package com.galrivio.ap.components.filemanager.util;

import java.util.regex.Pattern;

/**
 * File name checks.
 */
public final class FileUtils {

	/** Path separators, characters that some file systems refuse, and control characters. */
	private static final Pattern FORBIDDEN = Pattern.compile("[\\\\/:*?\"<>|\\p{Cntrl}]");

	private static final int MAX_LENGTH = 255;

	private FileUtils() {
	}

	/**
	 * @return whether the name can be used as a single file name: not blank, at most 255
	 *         characters, not "." or "..", no path separator and none of : * ? " < > | or control
	 *         characters
	 */
	public static boolean isValidFileName(String fileName) {
		if (fileName == null || fileName.trim().isEmpty() || fileName.length() > MAX_LENGTH) {
			return false;
		}
		if (".".equals(fileName) || "..".equals(fileName)) {
			return false;
		}
		return !FORBIDDEN.matcher(fileName).find();
	}
}
