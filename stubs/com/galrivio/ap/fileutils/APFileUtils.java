// Replacement for the maker's file utilities: properties files and the jar manifest.
package com.galrivio.ap.fileutils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.io.FileHandler;

/**
 * Properties files are read with commons-configuration2 without splitting values at commas, and
 * written back, comments and order kept, to the file they were read from.
 */
public final class APFileUtils {

	/** The file each configuration read here came from. */
	private static final Map<PropertiesConfiguration, File> SOURCES = Collections
			.synchronizedMap(new WeakHashMap<>());

	private APFileUtils() {
	}

	/**
	 * @param path the properties file
	 * @return its content
	 * @throws ConfigurationException when the file is missing or unreadable
	 */
	public static PropertiesConfiguration readProperties(String path) throws ConfigurationException {
		File file = new File(path);
		PropertiesConfiguration configuration = new PropertiesConfiguration();
		new FileHandler(configuration).load(file);
		SOURCES.put(configuration, file);
		return configuration;
	}

	/**
	 * Like {@link #readProperties(String)}; the result can be written back with
	 * {@link #writeProperties(PropertiesConfiguration)}.
	 */
	public static PropertiesConfiguration getPropertiesConfigurationBuilder(String path)
			throws ConfigurationException, IOException {
		if (!new File(path).isFile()) {
			throw new IOException("Properties file not found: " + path);
		}
		return readProperties(path);
	}

	/**
	 * Saves the configuration to the file it was read from.
	 */
	public static void writeProperties(PropertiesConfiguration configuration)
			throws ConfigurationException, IOException {
		File file = SOURCES.get(configuration);
		if (file == null) {
			throw new IOException("The configuration was not read from a file by APFileUtils");
		}
		new FileHandler(configuration).save(file);
	}

	/**
	 * @return the main attributes of the running jar's manifest; empty when the program does not
	 *         run from a jar
	 */
	public static Map<String, String> getJarMetaInfo() throws IOException {
		File jar = runningJar();
		Map<String, String> metaInfo = new HashMap<>();
		if (jar == null) {
			return metaInfo;
		}
		try (JarFile jarFile = new JarFile(jar)) {
			Manifest manifest = jarFile.getManifest();
			if (manifest != null) {
				for (Map.Entry<Object, Object> entry : manifest.getMainAttributes().entrySet()) {
					metaInfo.put(((Attributes.Name) entry.getKey()).toString(), String.valueOf(entry.getValue()));
				}
			}
		}
		return metaInfo;
	}

	/**
	 * The code source is the jar itself, or inside an executable Spring Boot jar a URL such as
	 * jar:file:/app.jar!/BOOT-INF/classes!/.
	 */
	private static File runningJar() throws IOException {
		CodeSource codeSource = APFileUtils.class.getProtectionDomain().getCodeSource();
		if (codeSource == null || codeSource.getLocation() == null) {
			return null;
		}
		String location = codeSource.getLocation().toString();
		if (location.startsWith("jar:")) {
			location = location.substring("jar:".length());
		}
		int separator = location.indexOf("!/");
		if (separator >= 0) {
			location = location.substring(0, separator);
		}
		if (!location.startsWith("file:") || !location.endsWith(".jar")) {
			return null;
		}
		try {
			return new File(new URL(location).toURI());
		} catch (URISyntaxException e) {
			throw new IOException("Cannot locate the running jar: " + location, e);
		}
	}
}
