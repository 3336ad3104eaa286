/*
 * Builds the timezone options for a widget data filter and gives a zone's current UTC offset. Both
 * methods use the offset in effect at the server's current wall-clock time, so the results for
 * zones with daylight saving change over the year.
 */
package com.galrivio.dd.service;

import com.galrivio.dd.dto.WidgetAddDataFiltersDTO;
import com.galrivio.dd.dto.WidgetAddDataFiltersValueDTO;

import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.zone.ZoneRulesException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.springframework.stereotype.Service;

@Service
public class ClockService implements IClockService {

    @Override
    public ArrayList<WidgetAddDataFiltersDTO> getDataFilters() {
        ArrayList<WidgetAddDataFiltersValueDTO> timezones = getTimeZoneList();
        ArrayList<WidgetAddDataFiltersDTO> res = new ArrayList<WidgetAddDataFiltersDTO>();
        res.add(new WidgetAddDataFiltersDTO("timezone", "select", 12, "timezoneDataFilters", "timezone", timezones));
        return res;
    }

    @Override
    public ArrayList<WidgetAddDataFiltersValueDTO> getTimeZoneList() {
        ArrayList<WidgetAddDataFiltersValueDTO> timezones = new ArrayList<WidgetAddDataFiltersValueDTO>();
        LocalDateTime ldt = LocalDateTime.now();
        Set<String> allZoneIds = ZoneId.getAvailableZoneIds();
        Map<String, String> timeZones = new HashMap<String, String>();
        
        for (String timeZone : allZoneIds) {
            ZoneId tz = ZoneId.of(timeZone);
            ZonedDateTime zdt = ldt.atZone(tz);
            ZoneOffset zos = zdt.getOffset();
            // The map is keyed by offset, so each offset keeps only the zone iterated last; UTC's
            // offset id "Z" is rewritten to "+00:00" to match the "+hh:mm" form of the others.
            timeZones.put(zos.getId().replaceAll("Z", "+00:00"), tz.toString());
        }
        // Keys sort as strings, and '+' comes before '-', so all positive offsets are listed
        // before the negative ones.
        Map<String, String> sortedTimeZones = new TreeMap<String, String>(timeZones);
        for (Map.Entry<String, String> entry : sortedTimeZones.entrySet()) {
            // For example, the key "+05:30" with zone "Asia/Kolkata" gives the label "(UTC+05:30)
            // Asia/Kolkata".
            timezones.add(new WidgetAddDataFiltersValueDTO(entry.getValue(), false, entry.getKey() + " " + entry.getValue(), "(UTC" + entry.getKey() + ") " + entry.getValue()));
        }
        return timezones;
    }
    
    @Override
    public int getTimezoneOffset(String timezone) throws DateTimeException, ZoneRulesException {
        LocalDateTime ldt = LocalDateTime.now();
        ZoneId tz = ZoneId.of(timezone);
        ZonedDateTime zdt = ldt.atZone(tz);
        ZoneOffset zos = zdt.getOffset();
        // Returns seconds east of UTC, for example 19800 for "+05:30"; a malformed id throws
        // DateTimeException and an unknown region throws ZoneRulesException.
        return zos.getTotalSeconds();
    }
}
