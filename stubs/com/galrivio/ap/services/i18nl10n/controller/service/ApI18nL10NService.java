// Replacement for the maker's i18n service: locales from the configuration, texts from one properties file.
package com.galrivio.ap.services.i18nl10n.controller.service;

import com.galrivio.ap.services.i18nl10n.dto.ApI18nL10NMessageDTO;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * All texts live in one properties file (ap.i18n.messages-file, by default
 * ./config/ddMessages.properties), read again when it changes:
 * <ul>
 * <li>{@code KEY=text} is the text of the default locale (ap.i18n.default-locale, en_US) and the
 * fallback of every other locale;</li>
 * <li>{@code de_DE.KEY=text} is the text of that locale;</li>
 * <li>{@code CATEGORY.SUBCATEGORY.KEY=text} (also with a locale in front) is a text of a
 * sub-category, e.g. {@code DD.HealthStatus.CONNECTION_LOST}; a key not found there is looked up
 * without the category.</li>
 * </ul>
 * Placeholders {0}, {1} ... are filled with java.text.MessageFormat. An unknown key gives the key.
 */
@Service
public class ApI18nL10NService implements IAPI18nL10nBIPService, IApI18nL10NSickI18NRetrieveService {

	private static final Logger LOG = LoggerFactory.getLogger(ApI18nL10NService.class);

	@Value("${ap.i18n.messages-file:./config/ddMessages.properties}")
	private String messagesFile;

	@Value("${ap.i18n.locales:en_US:English,de_DE:Deutsch}")
	private String locales;

	@Value("${ap.i18n.default-locale:en_US}")
	private String defaultLocale;

	private Properties messages = new Properties();

	private long messagesModified = Long.MIN_VALUE;

	@Override
	public List<String> retrieveLocales() {
		return new ArrayList<>(retrieveLocaleMap().keySet());
	}

	@Override
	public Map<String, String> retrieveLocaleMap() {
		Map<String, String> localeMap = new LinkedHashMap<>();
		for (String entry : locales.split(",")) {
			int colon = entry.indexOf(':');
			String code = normalize(colon < 0 ? entry : entry.substring(0, colon));
			if (!code.isEmpty()) {
				localeMap.put(code, colon < 0 ? code : entry.substring(colon + 1).trim());
			}
		}
		return localeMap;
	}

	@Override
	public ApI18nL10NMessageDTO retrieveMessage(String messageKey, String locale, String category,
			String subCategory, Object... args) {
		String localeCode = normalize(locale);
		String text = lookUp(currentMessages(), messageKey, localeCode, prefix(category, subCategory));
		if (text != null && args != null && args.length > 0) {
			text = new MessageFormat(text, toLocale(localeCode)).format(args);
		}
		return new ApI18nL10NMessageDTO(messageKey, localeCode, text == null ? messageKey : text);
	}

	@Override
	public Map<String, String> retrieveMessages(String locale, String category, String subCategory) {
		String localeCode = normalize(locale);
		String prefix = prefix(category, subCategory);
		Properties all = currentMessages();
		Map<String, String> result = new LinkedHashMap<>();
		if (prefix.isEmpty()) {
			return result;
		}
		for (String name : all.stringPropertyNames()) {
			String rest = name.startsWith(localeCode + ".") ? name.substring(localeCode.length() + 1) : name;
			if (rest.startsWith(prefix)) {
				String key = rest.substring(prefix.length());
				result.put(key, lookUp(all, key, localeCode, prefix));
			}
		}
		return result;
	}

	private String lookUp(Properties all, String key, String localeCode, String prefix) {
		if (key == null) {
			return null;
		}
		List<String> names = new ArrayList<>();
		if (!prefix.isEmpty()) {
			names.add(localeCode + "." + prefix + key);
			names.add(prefix + key);
		}
		names.add(localeCode + "." + key);
		names.add(key);
		for (String name : names) {
			String text = all.getProperty(name);
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	private static String prefix(String category, String subCategory) {
		StringBuilder prefix = new StringBuilder();
		for (String part : new String[] { category, subCategory }) {
			if (part != null && !part.trim().isEmpty()) {
				prefix.append(part.trim()).append('.');
			}
		}
		return prefix.toString();
	}

	/**
	 * "en-us", "en_US" and "EN-US" all give "en_US"; null gives the default locale.
	 */
	private String normalize(String locale) {
		if (locale == null || locale.trim().isEmpty()) {
			return defaultLocale;
		}
		String[] parts = locale.trim().split("[-_]");
		return parts.length == 1 ? parts[0].toLowerCase(Locale.ROOT)
				: parts[0].toLowerCase(Locale.ROOT) + "_" + parts[1].toUpperCase(Locale.ROOT);
	}

	private static Locale toLocale(String localeCode) {
		String[] parts = localeCode.split("_");
		return parts.length == 1 ? new Locale(parts[0]) : new Locale(parts[0], parts[1]);
	}

	private synchronized Properties currentMessages() {
		File file = new File(messagesFile);
		long modified = file.lastModified();
		if (modified != messagesModified) {
			Properties loaded = new Properties();
			if (file.isFile()) {
				try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
					loaded.load(reader);
				} catch (IOException e) {
					LOG.error("Cannot read the messages file {}: {}", file.getAbsolutePath(), e.getMessage());
					return messages;
				}
			} else {
				LOG.warn("Messages file {} not found; message keys are shown as they are", file.getAbsolutePath());
			}
			messages = loaded;
			messagesModified = modified;
		}
		return messages;
	}
}
