/*
 * Turns a JSON note into one ApELEvent per entry in its keyValues object and publishes each event
 * through the database event publisher. Each event carries the data source name as its type, the
 * given local time shifted into UTC, the key and value, the optional tag as subtype, and the note
 * text as subtype info. The attribute datatype is looked up from the data source's persist-field
 * definitions in DDCacheManager.
 */
package com.galrivio.dd.service;

import com.galrivio.bip.components.el.objects.ApELEvent;
import com.galrivio.bip.components.el.services.ApELDatabasePublisherService;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.dto.datasource.PersistFieldDTO;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DDNotesService {

	@Autowired
	private ApELDatabasePublisherService eventPublisher;
	@Autowired(required = true)
	private DDCacheManager cacheManager;

	/**
	 * Any exception, such as malformed JSON, a bad date or an unknown dsName, yields the failure
	 * string. Events already published for earlier keys stay published.
	 */
	public String addNote(String dateTime, String dsName, String note, String tag) {
		try {
			JSONObject noteObject = new JSONObject(note);
			JSONObject keysObject = noteObject.getJSONObject("keyValues");
			String noteString = noteObject.getString("note");
			// An empty note is stored as a single space, so subtype info is never an empty string.
			if (noteString.isEmpty()) {
				noteString = " ";
			}
			for (String key : keysObject.keySet()) {
				ApELEvent apElEvent = new ApELEvent();
				// The server's default zone offset at this date converts the wall time to UTC. For
				// example, at +05:30 the offset is 330 minutes, which becomes -330, so 10:00 turns
				// into 04:30.
				ZonedDateTime zdt = ZonedDateTime.of(LocalDateTime.parse(dateTime, DateTimeFormatter.ISO_DATE_TIME), ZoneId.systemDefault());
				ZoneOffset offset = zdt.getOffset();
				int offsetMinutes = offset.getTotalSeconds() / 60;
				if (offsetMinutes != 0) {
					offsetMinutes = offsetMinutes * -1;
				}

				apElEvent.setType(dsName);
				apElEvent.setTime(LocalDateTime.parse(dateTime, DateTimeFormatter.ISO_DATE_TIME).plusMinutes(offsetMinutes));
				apElEvent.setAttributeName(key);
				apElEvent.setAttributeValue(keysObject.get(key).toString());
				// The subtype is set only for a non-blank tag; otherwise it is left unset.
				if (tag != null && !tag.isBlank()) {
					apElEvent.setSubtype(tag);
				}
				// The datatype is taken from the persist field whose name equals the key; if no
				// field matches, the datatype is not set.
				for (PersistFieldDTO dto : cacheManager.getDataSourceCache().get(dsName).getPersistDataKeyObject().getDataKey()) {
					if (key.equals(dto.getFieldName())) {
						apElEvent.setAttributeDatatype(dto.getFieldDataType());
					}
				}
				apElEvent.setSubtypeInfo(noteString);
				eventPublisher.publish(apElEvent);
			}
			return "Note Edited";
		} catch (Exception e) {
			return "Unable to edit note";
		}
	}

}
