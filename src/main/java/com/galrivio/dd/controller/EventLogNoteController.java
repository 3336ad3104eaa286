/*
 * Exposes POST /api/v1/el/notes/edit, which sets the note on an event identified by dateTime and
 * dsName, with an optional tag. The work is delegated to DDNotesService.addNote, and the returned
 * message is wrapped in a NotesResponseDTO. The body repeats the HTTP status code and the
 * submitted note.
 */
package com.galrivio.dd.controller;

import com.galrivio.dd.dto.NotesResponseDTO;
import com.galrivio.dd.service.DDNotesService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <h1>EventLogNoteController class</h1>
 * This is EventLogNoteController class with open apis
 *
 */

@Api(tags = "Event Log notes controller")
@RestController
@RequestMapping("/api/v1/el/notes")
@Validated
public class EventLogNoteController {

	/**
	 * Field injection, so the service is set by Spring after construction and is null in a plain
	 * new instance.
	 */
	@Autowired
	DDNotesService ddNotesService;
	
	/**
	 * <h1>editNote</h1>
	 * <p>
	 * Function to replace the note of an event.
	 * </p>
	 * 
	 * @param authorization
	 * @param dateTime
	 * @param dsName
	 * @param tag
	 * @param locale
	 * @param note
	 * @return the result of the edit
	 */
	
	@PostMapping(value = "/edit", produces = { "application/json" })
	@PreAuthorize("hasAnyAccess('EDIT_NOTES')")
	@ApiOperation(value = "Given an event with a note, replace the value of the note.", tags = "Dynamic Dashboard Historian Events" , notes = "Requires authorized user to have \"EDIT_NOTES\" permission.")
	public ResponseEntity<NotesResponseDTO> editNote(@RequestHeader(value = "Authorization") String authorization,
			@RequestParam(value = "dateTime", required = true) String dateTime,
			@RequestParam(value = "dsName", required = true) String dsName,
			@RequestParam(value = "tag", required = false) String tag,
			@RequestParam(value = "locale", required = false, defaultValue = "en-US") String locale,
			@RequestBody(required=false) String note) {
		
		// The body is optional, so note may be null when passed to addNote. The authorization and
		// locale parameters are accepted but not used in this method.
		String response = ddNotesService.addNote(dateTime, dsName, note, tag);
		// Only the exact message "Unable to edit note" maps to 400, and every other message
		// returns 200. A null response from the service throws NullPointerException here.
		if(response.equals("Unable to edit note")) {
			return new ResponseEntity<>(new NotesResponseDTO(response,HttpStatus.BAD_REQUEST.value(),note),HttpStatus.BAD_REQUEST);
		}else
			return new ResponseEntity<>(new NotesResponseDTO(response,HttpStatus.OK.value(),note),HttpStatus.OK);
	}

	

}
