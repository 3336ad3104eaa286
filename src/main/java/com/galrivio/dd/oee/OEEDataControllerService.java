/*
 * Exposes and updates per-process OEE settings, where each process is one index across the
 * parallel lists held by OEEProperties. getOeeConfiguration turns those lists into DTOs and
 * renders stored second-of-day values as HH:mm:ss text. setOeeConfiguration validates an incoming
 * DTO field by field and checks that the three shifts follow one another. It then writes the
 * values in order to the properties file loaded in init, to the OEEProperties lists, to the shift
 * arrays of OEELogicService and to its static oeeData map. Finally it recomputes the current shift
 * and resets that process's counters when the shift number has changed.
 */
package com.galrivio.dd.oee;

import com.galrivio.ap.fileutils.APFileUtils;
import com.galrivio.dd.oee.dto.OEEConfigurationDTO;
import com.galrivio.dd.oee.dto.OEEConfigurationsDTO;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(value = "oee.enabled", havingValue = "true")
public class OEEDataControllerService {
    /**
     * Builder-backed view of ./config/oee.properties, set once by init and later mutated and
     * written back by setOeeConfiguration.
     */
    PropertiesConfiguration propertiesConfiguration;
    
    @Autowired
    private OEEProperties oEEProperties;
    
    @Autowired
    private OEELogicService oeeLogicService;
    
    private final Logger LOG = LoggerFactory.getLogger(OEEDataControllerService.class);
    
    /**
     * Digits only, so zero is accepted; because it is used with matches(), the whole trimmed value
     * must be digits and any sign is rejected.
     */
    public static final Pattern POSITIVE_INTEGER_PATTERN = Pattern.compile("\\d+");
    
    /**
     * One octet is one or two digits, a three-digit value starting with 0 or 1, 200-249, or
     * 250-255; the two string pieces join to (0|1)\d{2}, so "010" and "192" match while "256" does
     * not.
     */
    public static final String ZERO_TO_255_PATTERN = "(\\d{1,2}|(0|1)\\" + "d{2}|2[0-4]\\d|25[0-5])";
    public static final Pattern IP_V4_PATTERN
            = Pattern.compile(ZERO_TO_255_PATTERN + "\\." + ZERO_TO_255_PATTERN + "\\."
                    + ZERO_TO_255_PATTERN + "\\."
                    + ZERO_TO_255_PATTERN);
    
    /**
     * Hours, minutes and seconds are all required and single digits are allowed, so "7:5:0" matches.
     * Hours are limited to 0-23, and minutes and seconds to 0-59.
     */
    public static final Pattern SHIFT_TIME_PATTERN = Pattern.compile("^([01]?\\d|2[0-3]):([0-5]?\\d):"
            + "([0-5]?\\d)$");
    
    /**
     * Keys of the two-entry start/end map built per shift by validateShiftsToBeWithin24Hours and
     * read back when filling OEELogicService's arrays.
     */
    public static final String START_STR = "Start";
    public static final String END_STR = "End";
    
    @PostConstruct
    public void init() {
        try {
            propertiesConfiguration = APFileUtils.getPropertiesConfigurationBuilder("./config/oee.properties");
        } catch (ConfigurationException | IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds one DTO per entry of the SIG200 IP list and uses the loop index as the ID string, so
     * every other OEEProperties list must be at least as long as that one. Stored second-of-day
     * values are shown as zero-padded text, e.g. 28800 becomes "08:00:00", and a stored mode of 1
     * maps to true while any other value maps to false.
     */
    public List<OEEConfigurationDTO> getOeeConfiguration() {
        List<OEEConfigurationDTO> configuration = new ArrayList<>();
        for (int i = 0; i < oEEProperties.getSig200Ip().size(); i++) {
            configuration.add(new OEEConfigurationDTO(Integer.toString(i), oEEProperties.getProcessName().get(i), 
                    oEEProperties.getSig200Ip().get(i), Integer.toString(oEEProperties.getSig200Port().get(i)), 
                    intSecondOfTheDayToFormattedStarting(oEEProperties.getShiftStartTime().get(i)), 
                    intSecondOfTheDayToFormattedStarting(oEEProperties.getShiftEndTime().get(i)), 
                    intSecondOfTheDayToFormattedStarting(oEEProperties.getShift2StartTime().get(i)), 
                    intSecondOfTheDayToFormattedStarting(oEEProperties.getShift2EndTime().get(i)), 
                    intSecondOfTheDayToFormattedStarting(oEEProperties.getShift3StartTime().get(i)), 
                    intSecondOfTheDayToFormattedStarting(oEEProperties.getShift3EndTime().get(i)), 
                    Long.toString(oEEProperties.getTotalExpectedPerShift().get(i)), 
                    Long.toString(oEEProperties.getTotalExpectedPerShift2().get(i)), 
                    Long.toString(oEEProperties.getTotalExpectedPerShift3().get(i)), 
                    (oEEProperties.getMode().get(i) == 1)));
        }
        return configuration;
    }
    
    /**
     * Wraps the same list that getOeeConfiguration builds in a container DTO.
     */
    public OEEConfigurationsDTO getOeeConfigurations() {
        return new OEEConfigurationsDTO(getOeeConfiguration());
    }
    
    /**
     * The ID selects the list index and the [id] suffix of every property key. All validation,
     * including the shift overlap check, runs before the first write, so a rejected DTO leaves the
     * file, OEEProperties and OEELogicService unchanged.
     */
    public void setOeeConfiguration(OEEConfigurationDTO config) 
            throws ConfigurationException, IOException {
        int id = Integer.parseInt(patternValidator(config.getId(), POSITIVE_INTEGER_PATTERN,
                "ID can only be positive number."));
        String processName = config.getProcessName();
        if (processName.isBlank()) {
            LOG.error("Process name was blank: {}", processName); 
            throw new ConfigurationException("Name is missing");
        } else {
            LOG.info("Process name was set to {}", processName);
        }
        
        // mode is a boolean - so no need for pattern check
        boolean mode = config.getMode();
        LOG.info("Mode was set to {}, meaning {} is running in mode = {}", mode, processName,
                (mode) ? "OEE" : "TEEP");
        
        
        // The literal localhost, in any letter case and ignoring surrounding spaces, skips the
        // IPv4 check and is kept as given; any other value must be a dotted IPv4 address and is
        // kept trimmed.
        String ipAddress = (!config.getIpAddress().trim().equalsIgnoreCase("localhost"))
                ? patternValidator(config.getIpAddress(), IP_V4_PATTERN, "Incorrect IP address")
                : config.getIpAddress();
        
        int port = Integer.parseInt(
                patternValidator(config.getPort(), POSITIVE_INTEGER_PATTERN, "Incorrect Port Number"));
        // Each time must match SHIFT_TIME_PATTERN before it is split, so the conversion only sees
        // colon-separated numbers in range; e.g. "22:00:00" becomes 79200.
        long shift1Start = stringTimeToSecondofTheDay(patternValidator(config.getShiftStartTime(), 
                SHIFT_TIME_PATTERN, "Invalid Shift 1 Start time in HH:mm:ss"));
        long shift1End = stringTimeToSecondofTheDay(patternValidator(config.getShiftEndTime(), 
                SHIFT_TIME_PATTERN, "Invalid Shift 1 End time in HH:mm:ss"));
        long shift2Start = stringTimeToSecondofTheDay(patternValidator(config.getShift2StartTime(), 
                SHIFT_TIME_PATTERN, "Invalid Shift 2 Start time in HH:mm:ss"));
        long shift2End = stringTimeToSecondofTheDay(patternValidator(config.getShift2EndTime(), 
                SHIFT_TIME_PATTERN, "Invalid Shift 2 End time in HH:mm:ss"));
        long shift3Start = stringTimeToSecondofTheDay(patternValidator(config.getShift3StartTime(), 
                SHIFT_TIME_PATTERN, "Invalid Shift 3 Start time in HH:mm:ss"));
        long shift3End = stringTimeToSecondofTheDay(patternValidator(config.getShift3EndTime(), 
                SHIFT_TIME_PATTERN, "Invalid Shift 3 End time in HH:mm:ss"));


        // validate that the shifts do not overlap and that shift 1 is defined
        // then return a dict with shift number as key and 2 values (start time, end time) as LocalDateTime items
        // for use later in the current shift code 
        Map<Integer, Map<String, LocalDateTime>> shiftsAsLocalDateTime =
                validateShiftsToBeWithin24Hours(shift1Start, shift1End, shift2Start, shift2End, 
                        shift3Start, shift3End);

        
        // Shift 1's total goes through the same digits-only pattern, so zero passes here as well.
        long totalExpectedPerShift1 = Long.parseLong(
                patternValidator(config.getShiftTotalExpected(), POSITIVE_INTEGER_PATTERN, 
                        "Invalid Shift 1 Totals"));
        
        //Allow shift2Total to be zero
        long totalExpectedPerShift2 = Long.parseLong(
                patternValidator(config.getShift2TotalExpected(), POSITIVE_INTEGER_PATTERN,
                        "Invalid Shift 2 Totals"));
        
        //Allow shift3Total to be zero
        long totalExpectedPerShift3 = Long.parseLong(
                patternValidator(config.getShift3TotalExpected(), POSITIVE_INTEGER_PATTERN,
                        "Invalid Shift 3 Totals"));
        
        // Files operations starting below:
        // save to oee.properties for config persistence        
        propertiesConfiguration.setProperty("oee.process-name[" + id + "]", processName);
        // Keys are written as indexed entries such as oee.sig200-ip[0]; the name and IP are stored
        // as text, the rest as numbers, and mode as 1 or 0.
        propertiesConfiguration.setProperty("oee.sig200-ip[" + id + "]", ipAddress);
        propertiesConfiguration.setProperty("oee.sig200-port[" + id + "]", port);
        propertiesConfiguration.setProperty("oee.shift-start-time[" + id + "]", shift1Start);
        propertiesConfiguration.setProperty("oee.shift-end-time[" + id + "]", shift1End);
        propertiesConfiguration.setProperty("oee.shift2-start-time[" + id + "]", shift2Start);
        propertiesConfiguration.setProperty("oee.shift2-end-time[" + id + "]", shift2End);
        propertiesConfiguration.setProperty("oee.shift3-start-time[" + id + "]", shift3Start);
        propertiesConfiguration.setProperty("oee.shift3-end-time[" + id + "]", shift3End);        
        propertiesConfiguration.setProperty("oee.total-expected-per-shift[" + id + "]", totalExpectedPerShift1);
        propertiesConfiguration.setProperty("oee.total-expected-per-shift2[" + id + "]", totalExpectedPerShift2);
        propertiesConfiguration.setProperty("oee.total-expected-per-shift3[" + id + "]", totalExpectedPerShift3);
        propertiesConfiguration.setProperty("oee.mode[" + id + "]", (mode) ? 1 : 0);
        // Persists the configuration to disk before any in-memory state changes, so an IOException
        // here leaves the running values as they were.
        APFileUtils.writeProperties(propertiesConfiguration);
         
        // save to local variables
        oEEProperties.getProcessName().set(id, processName);
        // The in-memory lists take the new values at the same index, so getOeeConfiguration
        // reflects the change without reloading the file.
        oEEProperties.getSig200Ip().set(id, config.getIpAddress());
        oEEProperties.getSig200Port().set(id, Integer.parseInt(config.getPort()));
        oEEProperties.getShiftStartTime().set(id, shift1Start);
        oEEProperties.getShiftEndTime().set(id, shift1End);
        oEEProperties.getShift2StartTime().set(id, shift2Start);
        oEEProperties.getShift2EndTime().set(id, shift2End);
        oEEProperties.getShift3StartTime().set(id, shift3Start);
        oEEProperties.getShift3EndTime().set(id, shift3End);
        oEEProperties.getTotalExpectedPerShift().set(id,totalExpectedPerShift1);
        oEEProperties.getTotalExpectedPerShift2().set(id,totalExpectedPerShift2);
        oEEProperties.getTotalExpectedPerShift3().set(id,totalExpectedPerShift3);
        oEEProperties.getMode().set(id, (mode) ? 1L : 0L);

        // current shift calc with the newly configured shift times
        int shiftNumBeforeChange = oeeLogicService.getInShiftNum()[id];
        
        // The shift number was read from OEELogicService before its windows are replaced here, so
        // it reflects the old times. The map always holds keys 1, 2 and 3, since
        // validateShiftsToBeWithin24Hours fills all three or throws.
        oeeLogicService.shiftStartTime[id] = shiftsAsLocalDateTime.get(1).get(START_STR);
        oeeLogicService.shiftEndTime[id] = shiftsAsLocalDateTime.get(1).get(END_STR);
        oeeLogicService.shift2StartTime[id] = shiftsAsLocalDateTime.get(2).get(START_STR);
        oeeLogicService.shift2EndTime[id] = shiftsAsLocalDateTime.get(2).get(END_STR);
        oeeLogicService.shift3StartTime[id] = shiftsAsLocalDateTime.get(3).get(START_STR);
        oeeLogicService.shift3EndTime[id] = shiftsAsLocalDateTime.get(3).get(END_STR);

        // save to global map
        OEELogicService.oeeData.put("ShiftStartTime" + String.valueOf(id + 1), shift1Start);
        // Keys carry the 1-based process number, so ID 0 writes ShiftStartTime1, Shift2StartTime1
        // and so on; the values are seconds of the day, not date-times.
        OEELogicService.oeeData.put("Shift2StartTime" + String.valueOf(id + 1), shift2Start);
        OEELogicService.oeeData.put("Shift3StartTime" + String.valueOf(id + 1), shift3Start);
        OEELogicService.oeeData.put("ShiftEndTime" + String.valueOf(id + 1), shift1End);
        OEELogicService.oeeData.put("Shift2EndTime" + String.valueOf(id + 1), shift2End);
        OEELogicService.oeeData.put("Shift3EndTime" + String.valueOf(id + 1), shift3End);

        // CurrentTotalExpectedPershift needs to be checked if it needs to be set
        // also based on the currently calculated inShift value
        int shiftNumAfterChange = oeeLogicService.inShift(LocalDateTime.now(), id);
        long currentTotalExpectedPershift;
        // inShift was evaluated against the new windows at the current time; results 1 and 2
        // select their own totals, and any other result, including 3, takes shift 3's total.
        if (shiftNumAfterChange == 1) {
            currentTotalExpectedPershift = totalExpectedPerShift1;
        } else if (shiftNumAfterChange == 2) {
            currentTotalExpectedPershift = totalExpectedPerShift2;
        } else {
            currentTotalExpectedPershift = totalExpectedPerShift3;
        }
        // Stored under the same 1-based key, e.g. TotalExpectedPerShift1 for ID 0.
        OEELogicService.oeeData.put("TotalExpectedPerShift" + String.valueOf(id + 1), currentTotalExpectedPershift);

        // a change of the current shift triggers reset of the counters
        if (shiftNumBeforeChange != shiftNumAfterChange) {
            // resetCounters takes the 1-based process number, matching the oeeData keys; if the
            // shift number is unchanged, the running counters are kept.
            oeeLogicService.resetCounters(id + 1);
        }
        
    }
    
    /**
     * Trims before matching and returns the trimmed text, so callers parse values without
     * surrounding spaces; the log and the exception message carry the untrimmed input.
     */
    private String patternValidator(String property, Pattern pattern, String errorMessage) 
            throws ConfigurationException {
        if (pattern.matcher(property.trim()).matches()) {
            return property.trim();
        } else {
            LOG.error("{} Received {}", errorMessage, property);
            throw new ConfigurationException(errorMessage + " Received " + property);
        }
    }

    /*
    * Method checks that shift 1 is defined
    * AND goes through shift 2 and 3 checking that they do not overlap with others and do not
    * start before the previous shift has ended
    * Run this for local shift logic
    * returns a dict with shift number as key and 2 values (start time, end time) as LocalDateTime items
     */
    public final Map<Integer, Map<String, LocalDateTime>> validateShiftsToBeWithin24Hours(long shift1Start, 
            long shift1End, long shift2Start, long shift2End, long shift3Start,
            long shift3End) throws ConfigurationException {
        
        Map<Integer, Map<String, LocalDateTime>> result = new HashMap<>();
        // Windows are anchored to today's date; converting to and from epoch seconds with UTC on
        // both sides simply adds the seconds to today's midnight.
        LocalDate now = LocalDate.now();
        // Equal start and end means undefined, so 00:00:00 to 00:00:00 is rejected and a full
        // 24-hour shift 1 cannot be configured.
        if (shift1Start == shift1End) {
            throw new ConfigurationException("Shift 1 mut be defined.");
        }
        // start times are based on the current day, moved to the next day if the previous shift ends there
        LocalDateTime shift1StartDt = LocalDateTime.ofEpochSecond(
                LocalDateTime.of(now, LocalTime.MIDNIGHT).toEpochSecond(ZoneOffset.UTC)
                + shift1Start, 0, ZoneOffset.UTC);
        // Overnight shifts end on the next day; e.g. 22:00:00 to 06:00:00 lasts 28800 seconds and
        // ends tomorrow at 06:00.
        LocalDateTime shift1EndDt = shift1StartDt.plusSeconds(shiftDuration(shift1Start, shift1End));        

        // If shift 1 crossed midnight, shift 2 starts tomorrow; in the example above, a shift 2 at
        // 07:00:00 starts tomorrow at 07:00, one hour after shift 1 ends.
        LocalDateTime shift2StartDt = LocalDateTime.ofEpochSecond(
                LocalDateTime.of(now, LocalTime.MIDNIGHT).toEpochSecond(ZoneOffset.UTC)
                + shift2Start, 0, ZoneOffset.UTC)
                .plusDays((shift1EndDt.getDayOfYear() != shift1StartDt.getDayOfYear()) ? 1 : 0);
        LocalDateTime shift2EndDt = shift2StartDt.plusSeconds(shiftDuration(shift2Start, shift2End));

        // Shift 3 moves one day only when shift 2 itself crosses midnight, not when only shift 1
        // did.
        LocalDateTime shift3StartDt = LocalDateTime.ofEpochSecond(
                LocalDateTime.of(now, LocalTime.MIDNIGHT).toEpochSecond(ZoneOffset.UTC)
                + shift3Start, 0, ZoneOffset.UTC)
                .plusDays((shift2EndDt.getDayOfYear() != shift2StartDt.getDayOfYear()) ? 1 : 0);
        LocalDateTime shift3EndDt = shift3StartDt.plusSeconds(shiftDuration(shift3Start, shift3End));

        

        Map<String, LocalDateTime> timeWindow = new HashMap<>();
        timeWindow.put(START_STR, shift1StartDt);
        timeWindow.put(END_STR, shift1EndDt);
        result.put(1, timeWindow);
        // A defined shift 2 must start strictly after shift 1 ends; 06:00-14:00 followed by
        // 14:00-22:00 throws because equal instants are not after one another.
        if (shift2Start != shift2End) {
            if (shift2StartDt.isAfter(shift1EndDt)) {
                timeWindow = new HashMap<>();
                timeWindow.put(START_STR, shift2StartDt);
                timeWindow.put(END_STR, shift2EndDt);
                result.put(2, timeWindow);
            } else {
                throw new ConfigurationException("Shift 2 Cannot overlap shift 1.");
            }
        } else {
            // An undefined shift still gets a zero-length window at its start time, so callers can
            // read keys 1 to 3 unconditionally.
            timeWindow = new HashMap<>();
            timeWindow.put(START_STR, shift2StartDt);
            timeWindow.put(END_STR, shift2EndDt);
            result.put(2, timeWindow);
        }
        // Shift 3 is compared only with shift 2's end, which for an undefined shift 2 is shift 2's
        // own start time.
        if (shift3Start != shift3End) {
            if (shift3StartDt.isAfter(shift2EndDt)) {
                timeWindow = new HashMap<>();
                timeWindow.put(START_STR, shift3StartDt);
                timeWindow.put(END_STR, shift3EndDt);
                result.put(3, timeWindow);
            } else {
                throw new ConfigurationException("Shift 3 Cannot overlap shift 2.");
            }
        } else {
            timeWindow = new HashMap<>();
            timeWindow.put(START_STR, shift3StartDt);
            timeWindow.put(END_STR, shift3EndDt);
            result.put(3, timeWindow);
        }
        return result;
    }
    
    
    /**
     * Returns 0 when start equals end, which is how undefined shifts get empty windows.
     */
    private long shiftDuration(long shiftStart, long shiftEnd) {
        long totalSecondsInADay = 24L * 60L * 60L;
        if (shiftStart > shiftEnd) { // overnight shift therefore subtract the shift start time from seconds in a day
            return totalSecondsInADay - shiftStart + shiftEnd;
        } else {
            return shiftEnd - shiftStart;
        }
    }


    //Convert string formatted Hour:minute:second to seconds of an entire day Second of the day
    private Long stringTimeToSecondofTheDay(String time) {
        // Also splits on - . ; , and /, and needs three fields; e.g. "7:5:0" gives 7*3600 + 5*60 +
        // 0 = 25500.
        String[] parts = time.trim().split("[\\-.:;,/]");
        long hour = Integer.parseInt(parts[0]);
        long min = Integer.parseInt(parts[1]);
        long sec = Integer.parseInt(parts[2]);
        return hour * 3600 + min * 60 + sec;
    }
    
    // converts seconds of a day to string formatted Hour:minute:second format
    private String intSecondOfTheDayToFormattedStarting(long time) {
        // Reverses the parse above with zero padding: 25500 gives 7, 5 and 0, rendered as
        // "07:05:00".
        long hour = time / 3600;
        long min = (time % 3600) / 60;
        long sec = (time % 3600) % 60;
        return StringUtils.leftPad("" + hour, 2, '0') + ":" + StringUtils.leftPad("" + min, 2, '0') + ":"
                + StringUtils.leftPad("" + sec, 2, '0');
    }
}
