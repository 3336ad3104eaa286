/*
 * Exposes two unauthenticated GET endpoints under /widgets for the clock widget. One returns the
 * clock's data filters and the other returns a time zone offset in seconds wrapped in a
 * ClockDataDTO. Both delegate to IClockService and rethrow any failure as
 * InvalidAttributeValueException.
 */
package com.galrivio.dd.controller;

import com.galrivio.dd.dto.ClockDataDTO;
import com.galrivio.dd.dto.WidgetAddDataFiltersDTO;
import com.galrivio.dd.service.IClockService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.time.zone.ZoneRulesException;
import java.util.ArrayList;

import javax.management.InvalidAttributeValueException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags="Clock Controllers", description = "Add Widget Form Controller")
@RequestMapping("/widgets")
public class ApWidgetClockControllers{
	
	@Autowired
	IClockService clockService;
	
	/**
	 * The path is relative to the class prefix, giving /widgets/clock/dataFilters.
	 */
	@ApiOperation(value = "Gets the data filters for clock", notes = "Gets the data filters for clock. Authentication is not required")
    @RequestMapping(value = "clock/dataFilters", method = RequestMethod.GET)
	public ResponseEntity<ArrayList<WidgetAddDataFiltersDTO>> getDataFilters() throws InvalidAttributeValueException {
		try {
			ArrayList<WidgetAddDataFiltersDTO> body = clockService.getDataFilters();
			return new ResponseEntity<>(body, HttpStatus.OK);
		} catch (Exception e) {
			throw new InvalidAttributeValueException(e.getMessage());
		}
	}
	
	@ApiOperation(value = "Gets time zone offset for clock in seconds.", notes = "Gets time zone offset for clock in seconds. Authentication is not required")
    @RequestMapping(value = "clock/timezoneOffset", method = RequestMethod.GET)
	public ResponseEntity<ClockDataDTO> getTimezoneOffset(@RequestParam(value = "timezone", required=true) String timezone) throws InvalidAttributeValueException {
		// The timezone text goes to the service unchanged, and the returned int becomes the DTO's
		// only value.
		try {
			int body = clockService.getTimezoneOffset(timezone);
			return new ResponseEntity<>(new ClockDataDTO(body), HttpStatus.OK);
		}
		catch(ZoneRulesException e) {
			throw new InvalidAttributeValueException("Invalid Timezone value");
		}
		catch (Exception e) {
			throw new InvalidAttributeValueException(e.getMessage());
		}
	}
}
