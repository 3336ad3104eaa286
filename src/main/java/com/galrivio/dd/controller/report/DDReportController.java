/*
 * Exposes REST endpoints under /api/v1/dd/configure/report to list, read, create, update and
 * delete historian report configurations, and to check whether a name exists. Each endpoint needs
 * an Authorization header and a permission checked by its PreAuthorize expression, and hands the
 * real work to IDDReportService. Read, update and delete first ask the service whether the name
 * exists and throw DDReportNotFoundException when it answers false. Boolean results from the
 * service are turned into a 200 or 400 ResponseEntity that wraps a ReportResponseDTO. Messages are
 * looked up through DDLocalizationUtils using the optional locale query parameter.
 */
package com.galrivio.dd.controller.report;

import com.galrivio.dd.controller.exception.DDReportException;
import com.galrivio.dd.controller.exception.DDReportNotFoundException;
import com.galrivio.dd.controller.exception.DDReportValidationException;
import com.galrivio.dd.dto.report.ReportDTO;
import com.galrivio.dd.dto.report.ReportResponseDTO;
import com.galrivio.dd.service.report.IDDReportService;
import com.galrivio.dd.util.DDLocalizationUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.management.InvalidAttributeValueException;
import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * This class holds the API for CRUD operations for historian report
 * configurations.
 */
@Api(tags = { "Dynamic Dashboard Historian Report Configuration APIs" })
@RestController
@RequestMapping("/api/v1/dd/configure/report")
public class DDReportController {

	// Every lookup, existence check and write in this controller goes through this service; the
	// controller keeps no report state of its own.
	@Autowired
	private IDDReportService reportService;

	/** The localisation utility. **/
	@Autowired
	DDLocalizationUtils localizationUtil;

	
	  // Returns every stored report as a JSON array with status 200; the bearer token is required
	  // by the mapping but not read in the body.
	  @GetMapping(value = "/all", produces = MediaType.APPLICATION_JSON_VALUE)
	  @PreAuthorize("hasAnyAccess('READ_REPORT')")
	  @ApiOperation(value="Lists all configured reports",
	  tags={"Dynamic Dashboard Historian Report Configuration APIs"},
	  notes="Requires authorized user to have \"READ_REPORT\" permission.")
	  public ResponseEntity<List<ReportDTO>> listAllReports(@RequestHeader(value = "Authorization", required = true)
						String bearerToken
	  ) throws DDReportException {
		// Exceptions from the service propagate as DDReportException instead of being mapped to a
		// status here.
		List<ReportDTO> reports = reportService.readAllReport();
	    return new ResponseEntity(reports, HttpStatus.OK);
	 
	  }

	  // Looks a report up by the name in the path and wraps it in a ReportResponseDTO with a
	  // fixed, non-localized "Report Found" message.
	  @GetMapping(
	      value = "/{name}",
	      produces = MediaType.APPLICATION_JSON_VALUE)
	  @PreAuthorize("hasAnyAccess('READ_REPORT')")
	  @ApiOperation(value="Given name of report, returns datasource configuration details if exists.", tags={"Dynamic Dashboard Historian Report Configuration APIs"}, notes="Requires authorized user to have \"READ_REPORT\" permission.")
	  public ResponseEntity<ReportResponseDTO> getReport(
	      @RequestHeader(value = "Authorization", required = true) String bearerToken,
	      @ApiParam(value = "Report name", required = true)
	      @NotNull
	      @NotEmpty
	      @PathVariable("name") String name) throws DDReportException {
	    
		  // Only an explicit false counts as missing, so a null answer from the service falls
		  // through to readReport.
		  if (Boolean.FALSE.equals(reportService.reportExists(name))) {
				throw new DDReportNotFoundException("Report configuration does not exist with report name: " + name);
		 }
		  
		 // The existence check and the read are two separate service calls, so a report deleted
		 // between them reaches readReport anyway.
		 ReportResponseDTO response =
	        new ReportResponseDTO(
	            reportService.readReport(name), "Report Found", HttpStatus.OK);
	    return new ResponseEntity<>(response, HttpStatus.OK);
	 
	  }
	  
	  // Creates a report from the JSON body after checks on the binding errors, the name and the
	  // configuration text; the outcome message is localized with the optional locale.
	  @PostMapping(value = "", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
		@PreAuthorize("hasAnyAccess('CREATE_REPORT')")
		@ApiOperation(value = "Given name of report, creates datasource configuration. ", tags= {"Dynamic Dashboard Historian Report Configuration APIs"}, notes = "Report name must be unique. Requires authorized user to have \"CREATE_REPORT\" permission.")
		public ResponseEntity<ReportResponseDTO> createNewReport(@RequestHeader(value = "Authorization", required=true) String bearerToken, @ApiParam(value = "Request Body", required = true) @Valid @RequestBody ReportDTO report, @RequestParam(name = "locale", required = false) String locale, BindingResult errors) throws DDReportException, InvalidAttributeValueException {

		 // Only the first field error's default message is attached, appended directly after the
		 // fixed prefix with no separator.
		 if (errors.hasErrors()) {
				throw new InvalidAttributeValueException("FAILED_CREATE_PRIVILEGE" + errors.getFieldError().getDefaultMessage());
			}
			
			// isBlank rejects whitespace-only names, so a name of "   " fails here just as null or
			// "" would.
			if (report.getName() == null || report.getName().isBlank()) {
				throw new DDReportValidationException("Report name cannot be null or empty");
			}
			
			// The configuration is checked only for presence here; its content is not parsed or
			// validated in this method.
			if (report.getConfiguration() == null || report.getConfiguration().isBlank()) {
				throw new DDReportValidationException("Report configuration cannot be null or empty");
			}
			
			
			// A null result from createReport is treated like false and takes the 400 branch.
			if(Boolean.TRUE.equals(reportService.createReport(report))) {
				// On success the body carries no report, only the localized REPORT_CREATED
				// message.
				return new ResponseEntity<>(new ReportResponseDTO(null, localizationUtil.getLocalizedMessage("REPORT_CREATED", locale), HttpStatus.OK), HttpStatus.OK);
			}else {
				// On failure the submitted report is echoed back with status 400 so the caller can
				// see what was rejected.
				return new ResponseEntity<>(new ReportResponseDTO(report,  localizationUtil.getLocalizedMessage("REPORT_CREATION_FAILED", locale), HttpStatus.BAD_REQUEST), HttpStatus.BAD_REQUEST);
			}			
		}
	  
	  // Updates an existing report identified by the name inside the body; unlike create, the
	  // configuration text is not checked before the service call.
	  @PutMapping(value = "", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
		@PreAuthorize("hasAnyAccess('MODIFY_REPORT')")
		@ApiOperation(value = "Given name of report, updates datasource configuration details if exists.", tags= {"Dynamic Dashboard Historian Report Configuration APIs"}, notes = "Requires authorized user to have \"MODIFY_REPORT\" permission.")
		public ResponseEntity<ReportResponseDTO> editReport(@RequestHeader(value = "Authorization", required=true) String bearerToken, @ApiParam(value = "Request Body", required = true) @Valid @RequestBody ReportDTO report, @RequestParam(name = "locale", required = false) String locale, BindingResult errors) throws InvalidAttributeValueException, DDReportException {

		 // Same binding-error handling as create, including the same message prefix.
		 if (errors.hasErrors()) {
				throw new InvalidAttributeValueException("FAILED_CREATE_PRIVILEGE" + errors.getFieldError().getDefaultMessage());
			}
			
			if (report.getName() == null || report.getName().isBlank()) {
				throw new DDReportValidationException("Report name cannot be null or empty");
			}
			
			// The report must already exist; update never creates a new configuration.
			if (Boolean.FALSE.equals(reportService.reportExists(report.getName()))) {
				throw new DDReportNotFoundException("Report configuration does not exist with report name:" + report.getName());
			}
			
			// A null result from updateReport counts as failure, like false.
			if(Boolean.TRUE.equals(reportService.updateReport(report))) {
				// After a successful update the report is read back from the service, so the
				// response shows the stored state rather than the request body.
				return new ResponseEntity<>(new ReportResponseDTO(reportService.readReport(report.getName()), localizationUtil.getLocalizedMessage("REPORT_UPDATED", locale), HttpStatus.OK), HttpStatus.OK);
			} else {
				// The failure response reuses the REPORT_CREATION_FAILED message key and echoes
				// the submitted report.
				return new ResponseEntity<>(new ReportResponseDTO(report, localizationUtil.getLocalizedMessage("REPORT_CREATION_FAILED", locale), HttpStatus.BAD_REQUEST), HttpStatus.BAD_REQUEST);
			}
		}
		
	  // Deletes by a required name query parameter rather than a path segment, so the request goes
	  // to the base path with ?name=.
	  @DeleteMapping
		@PreAuthorize("hasAnyAccess('DELETE_REPORT')")
		@ApiOperation(value = "Given name of report, deletes datasource configuration details if exists.", tags= {"Dynamic Dashboard Historian Report Configuration APIs"}, notes = "Requires authorized user to have \"DELETE_REPORT\" permission.")
		public ResponseEntity<ReportResponseDTO> deleteReport(@RequestHeader(value = "Authorization", required=true) String bearerToken,
				@RequestParam(name = "name", required = true) String name,
				@RequestParam(name = "locale", required = false) String locale) throws DDReportException {
						
			// Missing reports give a not-found exception before deleteReport is tried.
			if (Boolean.FALSE.equals(reportService.reportExists(name))) {
				throw new DDReportNotFoundException("Report configuration does not exist with report name:" + name);
			}
			
			
			// Any result other than an explicit true, including null, is reported as a failed
			// delete.
			if(Boolean.TRUE.equals(reportService.deleteReport(name))) {
				return new ResponseEntity<>(new ReportResponseDTO(null, localizationUtil.getLocalizedMessage("REPORT_DELETED", locale), HttpStatus.OK), HttpStatus.OK);
			}else {
				// The failure message is built inline with the report name and does not go through
				// localization, unlike the success message.
				return new ResponseEntity<>(new ReportResponseDTO(null, "Report with name "+name+" deletion failed", HttpStatus.BAD_REQUEST), HttpStatus.BAD_REQUEST);
			}
		}
		
	  // Returns the names list directly, so Spring serializes it with its default 200 status and
	  // no ReportResponseDTO wrapper.
	  @GetMapping(value = "/reportnames", produces = MediaType.APPLICATION_JSON_VALUE)
	  @PreAuthorize("hasAnyAccess('READ_REPORT')")
	  @ApiOperation(value="Lists all configured report names",
	  tags={"Dynamic Dashboard Historian Report Configuration APIs"},
	  notes="Requires authorized user to have \"READ_REPORT\" permission.")
		public List<String> listAllReportNames(@RequestHeader(value = "Authorization", required = true) String bearerToken) throws DDReportException {
		
			return reportService.listAllReportNames();
		}
	  
	  // Answers a bare Boolean for the path name without throwing when the report is missing.
	  @GetMapping(
		      value = "/{name}/exists",
		      produces = MediaType.APPLICATION_JSON_VALUE)
		  @PreAuthorize("hasAnyAccess('READ_REPORT')")
		  @ApiOperation(value="Given name of report, returns true configuration details if exists for given report name.", tags={"Dynamic Dashboard Historian Report Configuration APIs"}, notes="Requires authorized user to have \"READ_REPORT\" permission.")
		  public ResponseEntity<Boolean> getReportExists(
		      @RequestHeader(value = "Authorization", required = true) String bearerToken,
		      @ApiParam(value = "Report name", required = true)
		      @NotNull
		      @NotEmpty
		      @PathVariable("name") String name) throws DDReportException {
		    
		    // The service result is passed through unchanged, so a null answer is sent back as a
		    // null body with status 200.
		    Boolean response = reportService.reportExists(name);
		    
		    return new ResponseEntity<Boolean>(response, HttpStatus.OK);
		 
		  }
}
