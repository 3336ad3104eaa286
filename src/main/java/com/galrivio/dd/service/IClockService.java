/*
 * Declares the clock service's lookups: the data filter choices, the list of time zones and the
 * offset of a named zone.
 */
package com.galrivio.dd.service;

import com.galrivio.dd.dto.WidgetAddDataFiltersDTO;
import com.galrivio.dd.dto.WidgetAddDataFiltersValueDTO;

import java.time.DateTimeException;
import java.time.zone.ZoneRulesException;
import java.util.ArrayList;

/**
 * IClockService
 */
public interface IClockService {

    /**
     * getDataFilters returns the array of clock data filters aka. local and utc
     * 
     * @return ArrayList<WidgetAddDataFiltersDTO>
     */
    ArrayList<WidgetAddDataFiltersDTO> getDataFilters();
    
    /**
     * getTimeZoneList returns the array of array of time zones
     * 
     * @return ArrayList<WidgetAddDataFiltersValueDTO>
     */
    ArrayList<WidgetAddDataFiltersValueDTO> getTimeZoneList();

    /**
     * Declares the java.time exceptions so callers must handle a zone name that cannot be
     * resolved; the unit of the returned offset is left to the implementation.
     */
    int getTimezoneOffset(String timezoneName) throws DateTimeException, ZoneRulesException;

}
