/*
 * Serves OEE data over HTTP, reading shared static maps kept in OEELogicService and shaping them
 * into JSON text. The shift configuration is handled two ways: the v2 endpoints hand DTOs to
 * OEEDataControllerService, while the deprecated /oee-config pair converts between HH:MM:SS
 * strings and seconds for shift slot 1 itself. The POST side pushes the new window to
 * OEELogicService and then persists it to ./config/oee.properties through the configuration that
 * init loads at startup. That POST therefore needs init to have run successfully.
 */
package com.galrivio.dd.oee;

import com.galrivio.ap.fileutils.APFileUtils;
import com.galrivio.dd.oee.dto.OEEConfigurationDTO;
import com.galrivio.dd.oee.dto.OEEConfigurationsDTO;

import java.io.IOException;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping
@ConditionalOnProperty(value = "oee.enabled", havingValue = "true")
public class OEEDataController {

	/**
	 * Loaded once by init and written by setConfig; it stays null if loading failed.
	 */
	PropertiesConfiguration oeeProperties;

	@Autowired
	private OEELogicService oeeLogicService;
	
	@Autowired
	private OEEProperties oEEProps;

	@Autowired
	private OEEDataControllerService oEEDataControllerService;

	@RequestMapping(path = "/oee-data/{systemId}", method = RequestMethod.GET)
	@ResponseBody
	public String getOEEData(@PathVariable String systemId) {

		// A numeric id of 1 or more picks inShift slot id-1; when that system is outside its
		// shift, counters are reported as zero. An id of 0 or below skips the check, and a
		// non-numeric id makes parseInt throw.
		if (Integer.parseInt(systemId) >= 1 && oeeLogicService.inShift[Integer.parseInt(systemId) - 1] == false) {
			return getOEEDataWithSuffix(systemId, true);
		}
		return getOEEDataWithSuffix(systemId, false);
	}

  /**
   * Builds the JSON by hand from oeeData entries whose key ends with suffix; because of endsWith,
   * suffix "1" also picks up keys ending in "11".
   */
  public String getOEEDataWithSuffix(String suffix, boolean isReset) {
    StringBuilder sb = new StringBuilder();
    sb.append("{\n\"OEE-System-Data\" : {");

    int size = OEELogicService.oeeData.size();

    for (Map.Entry<String, Long> e : OEELogicService.oeeData.entrySet()) {
    	if(e.getKey().endsWith(suffix)) {
  	      
  	      sb.append("\"");
  	      sb.append(e.getKey());
  	      sb.append("\" : ");
  	      
  	      if(e.getKey().indexOf("CurrentShift") == 0) {
  	    	  // "CurrentShift" is 12 characters, so the key "CurrentShift2" gives "2", minus 1
  	    	  // gives config id "1".
  	    	  String oeeId = Integer.toString((Integer.parseInt(e.getKey().substring(12, e.getKey().length()))-1));
  	    	  for(OEEConfigurationDTO config : this.oEEDataControllerService.getOeeConfiguration()) {
  	    		  if(config.getId().trim().equals(oeeId.trim())) {
  	    			// Writes the shift label as this key's value, then adds a separate
  	    			// CurrentShiftNumber pair carrying the raw shift number.
  	    			sb.append(this.oeeLogicService.currentShiftLabel(e.getValue(), config));
  	    			sb.append(",");
  	    	  
  	    			sb.append("\"CurrentShiftNumber\":");
  	    			sb.append(e.getValue());
  	    		  }
  	    	  }
  	      }else { 
  	      	// Start and end times and the expected total are configuration, so a reset never
  	      	// zeroes them.
  	      	if(e.getKey().contains("StartTime") ||
  	      			e.getKey().contains("EndTime") ||
  	      			e.getKey().contains("TotalExpectedPerShift")) {
  	      		sb.append(e.getValue());
  	      	}else {
  	      		sb.append(isReset ? 0 : e.getValue());
  	      	}
  	      }
  	      
  	      // size counts every map entry, not only the matching ones, so a comma usually follows
  	      // the last match too; the 4-character " , \n" tail is then cut before closing the
  	      // braces.
  	      sb.append(--size > 0 ? " , " : " ");
  	      sb.append("\n");
    	}
    }

    	// drop the trailing separator left by the last matching entry
    	if(sb.toString().endsWith(", \n")) 
    		return (sb.substring(0, sb.length() - 4)) + "}\n}";
    	
      sb.append("}\n}");
      return sb.toString();
  }

  @GetMapping(path = "/oee-config-v2")
  @ResponseBody
  public ResponseEntity<OEEConfigurationsDTO> getConfigv2() {
	  // Returns the whole configuration set from the service with status 200.
	  return new ResponseEntity<OEEConfigurationsDTO>(this.oEEDataControllerService.getOeeConfigurations(), HttpStatus.OK);
  }
  
  @PostMapping(path = "/oee-config-v2")
  @ResponseBody
  public ResponseEntity<String> getConfigv2(@RequestBody OEEConfigurationDTO configuration) {
	  // Any exception raised while applying the configuration becomes a 500 response carrying its
	  // message.
	  try {
		  this.oEEDataControllerService.setOeeConfiguration(configuration);
		  return new ResponseEntity<String>("Successfuly updated OEE Configuration.", HttpStatus.ACCEPTED);
	  }catch(Exception e) {
		  return new ResponseEntity<String>("Failed to updated OEE Configuration. Error: " + e.getMessage(), HttpStatus.INTERNAL_SERVER_ERROR);
	  }
  }
  
	@RequestMapping(path = "/oee-config", method = RequestMethod.GET)
	@ResponseBody
	@Deprecated(forRemoval = true)
	public String getConfig() throws ConfigurationException {
		// Reads slot 1 only; a missing key gives null, and unboxing that null throws
		// NullPointerException.
		long shiftStartTimeSeconds = OEELogicService.oeeData.get("ShiftStartTime1");
		long shiftEndTimeSeconds = OEELogicService.oeeData.get("ShiftEndTime1");
		long totalExpectedPerShift = OEELogicService.oeeData.get("TotalExpectedPerShift1");
		long startHour = 0, startMin = 0, startSec = 0, endHour = 0, endMin = 0, endSec = 0;
		
		// Splits seconds-of-day into parts, e.g. 30600 gives 8 h, 1800/60 = 30 min, 0 s, padded to
		// "08:30:00".
		startHour = shiftStartTimeSeconds / 3600;
		startMin = (shiftStartTimeSeconds % 3600) / 60;
		startSec = (shiftStartTimeSeconds % 3600) % 60;
		
		endHour = shiftEndTimeSeconds / 3600;
		endMin = (shiftEndTimeSeconds % 3600) / 60;
		endSec = (shiftEndTimeSeconds % 3600) % 60;
		
		return new JSONObject().put("shiftStartTime1", StringUtils.leftPad("" + startHour, 2, '0') + ":" +
													   StringUtils.leftPad("" + startMin,  2, '0') + ":" +
													   StringUtils.leftPad("" + startSec,  2, '0')).put("shiftEndTime1", StringUtils.leftPad("" + endHour, 2, '0') + ":" +
						   																													StringUtils.leftPad("" + endMin,  2, '0') + ":" +
						   																													StringUtils.leftPad("" + endSec,  2, '0')).put("totalExpectedPerShift1", totalExpectedPerShift).toString();
		
		
	}
	
	@RequestMapping(path = "/oee-config", method = RequestMethod.POST)
	@ResponseBody
	@Deprecated(forRemoval = true)
	public String setConfig(@RequestBody OEEShiftConfigStringDTO body) throws ConfigurationException, IOException {
		int startHour = 0, startMin = 0, startSec = 0, endHour = 0, endMin = 0, endSec = 0;

		try {
			// Fields may be separated by any of - . : ; , / so "7.30" parses as hour 7, minute 30,
			// second 0; missing fields stay 0.
			String[] startFields = body.getShiftStartTime().trim().split("[\\-.:;,/]");
			String[] endFields   = body.getShiftEndTime().trim().split("[\\-.:;,/]");
			if (startFields.length > 0)
				startHour = Integer.parseInt(startFields[0]);

			if (startFields.length > 1)
				startMin = Integer.parseInt(startFields[1]);

			if (startFields.length > 2)
				startSec = Integer.parseInt(startFields[2]);

			if (endFields.length > 0)
				endHour = Integer.parseInt(endFields[0]);

			if (endFields.length > 1)
				endMin = Integer.parseInt(endFields[1]);

			if (endFields.length > 2)
				endSec = Integer.parseInt(endFields[2]);
		} catch (Exception e) {
			return new JSONObject()
					.put("message", "Shift Config not updated. Please enter shift start/end time in correct format.")
					.toString();
		}

		if (!validateShiftWindow(startHour, startMin, startSec, endHour, endMin, endSec))
			return new JSONObject().put("message",
					"Shift Config not updated. Please ensure that shift start time is before the end time, and ensure that they are within the same day.")
					.toString();

		OEEShiftConfigDTO configDTO = new OEEShiftConfigDTO();
		// Converts to seconds of day, e.g. 08:30:00 gives 30600.
		configDTO.setShiftStartTime(startHour * 3600 + startMin * 60 + startSec);
		configDTO.setShiftEndTime(endHour * 3600 + endMin * 60 + endSec);
		try {
			// parseUnsignedLong rejects signs and decimals, so "-5" and "1.5" produce the error
			// message.
			configDTO.setTotalExpectedPerShift(Long.parseUnsignedLong(body.getTotalExpectedPerShift()));
		} catch (NumberFormatException e) {
			return new JSONObject().put("message",
					"Shift Config not updated. Please ensure that the Total Expected Per Shift is a valid, non-decimal, non-negative number")
					.toString();
		}
		// The in-memory update uses the first configured SIG200 address, and it happens before the
		// file write; if writing throws IOException, the running state has already changed.
		this.oeeLogicService.updateShiftConfig(configDTO, this.oEEProps.getSig200Ip().get(0));
		
		
		// Only index [0] properties are written, matching the slot-1 values read by getConfig.
		oeeProperties.setProperty("oee.shift-start-time[0]", configDTO.getShiftStartTime());
		oeeProperties.setProperty("oee.shift-end-time[0]", configDTO.getShiftEndTime());
		oeeProperties.setProperty("oee.total-expected-per-shift[0]", configDTO.getTotalExpectedPerShift());
		APFileUtils.writeProperties(oeeProperties);

		return new JSONObject().put("message", "Shift Config updated successfully!").toString();
	}
		
		
	@RequestMapping(path = "/oee-errors", method = RequestMethod.GET)
	@ResponseBody
	public String getErrors() throws ConfigurationException {
		// Serialises the shared error map as it is at the moment of the request.
		return new JSONObject(OEELogicService.oeeErrors).toString();
	}

	private boolean validateShiftWindow(int startHour, int startMin, int startSec, int endHour, int endMin,
			int endSec) {
		// Checks only the lower bounds of the start fields and the upper bounds of the end fields,
		// plus the hour order.
		if (startHour < 0 || startMin < 0 || startSec < 0 || endHour > 23 || endMin > 59 || endSec > 59
				|| startHour > endHour)
			return false;

		if (startHour == endHour) {
			if (startMin > endMin)
				return false;
			if (startMin == endMin) {
				if (startSec > endSec)
					return false;
				// Equal start and end, e.g. 08:30:00 to 08:30:00, is rejected, so the window must
				// have positive length within one day.
				if (startSec == endSec)
					return false;
			}
		}

		return true;
	}

	@PostConstruct
	public void init() {

		try {
			// The path is relative to the process working directory; on failure the stack trace is
			// printed and startup continues with oeeProperties still null.
			oeeProperties = APFileUtils.getPropertiesConfigurationBuilder("./config/oee.properties");
		} catch (ConfigurationException | IOException e) {
			e.printStackTrace();
		}
	}
}
