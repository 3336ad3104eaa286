/*
 * Exposes REST endpoints under /api/v1/ for listing backup configurations, downloading a backup
 * archive, restoring an uploaded backup and disabling the backup scheduler. Each endpoint hands
 * the real work to the injected backup configuration service. Every endpoint binds a required
 * Authorization header, but only restore uses it: after a successful restore it passes the header
 * to the login profile service to log the caller out. Restore outcomes become RestoreResponseDTO
 * bodies whose text comes from the localization utility, keyed by status and the requested locale.
 * Backup creation writes straight to the servlet response instead of returning a ResponseEntity.
 */
package com.galrivio.dd.backup.controller;

import com.galrivio.ap.components.loginmodule.service.IApLoginUserProfileService;
import com.galrivio.dd.backup.service.IDDBackupConfigurationService;
import com.galrivio.dd.backuprestore.entity.DDBackupResponseDTO;
import com.galrivio.dd.backuprestore.entity.DDExportDTO;
import com.galrivio.dd.backuprestore.entity.RestoreResponseDTO;
import com.galrivio.dd.backuprestore.entity.RestoreStatus;
import com.galrivio.dd.controller.exception.DDBackupConfigurationException;
import com.galrivio.dd.dto.ResponseDTO;
import com.galrivio.dd.util.DDLocalizationUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.time.LocalDate;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.configuration2.ex.ConfigurationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api/v1/")
@Api(tags = { "Dynamic Dashboard Backup and restore APIs" })
public class DDBackupRestoreController {

    @Autowired(required = true)
    IDDBackupConfigurationService dDBackupConfigurationService;

    @Autowired
    DDLocalizationUtils localizationUtil;

    @Autowired
    private IApLoginUserProfileService userProfileService;

    // Returns the service's configuration list with status 200. The Authorization header is bound
    // but not read here, and an IOException from the service propagates out of the method.
    @GetMapping(produces = MediaType.APPLICATION_JSON_VALUE, value = "/backup")
    @ApiOperation(value = "List all backup configurations", notes = "Requires basic authorization")
    public ResponseEntity<DDBackupResponseDTO> getBackupConfigurations(
            @RequestHeader(value = "Authorization", required = true) String authorization) throws IOException {
        DDBackupResponseDTO ddBackupResponseDTO = dDBackupConfigurationService.getBackupConfiguration();
        return new ResponseEntity<>(ddBackupResponseDTO, HttpStatus.OK);
    }

    // Guarded by CREATE_BACKUP access. The zip bytes are written by the service directly into the
    // response output stream, so nothing is returned from this method.
    @PreAuthorize("hasAnyAccess('CREATE_BACKUP')")
    @PostMapping(produces = MediaType.APPLICATION_JSON_VALUE, value = "/backup")
    @ApiOperation(value = "List of all backup configurations", notes = "Requires basic authorization")
    public void ddBackupConfiguration(HttpServletResponse response,
            @RequestHeader(value = "Authorization", required = true) String authorization,
            @ApiParam(value = "Request Body", required = true) @Valid @RequestBody DDExportDTO dto)
            throws DDBackupConfigurationException, ConfigurationException, IOException {

        // These headers must be set before the service writes to the output stream, because once
        // the response is committed the headers can no longer change. The file name embeds
        // LocalDate.toString(), which is in yyyy-MM-dd form.
        response.setContentType("application/force-download");
        response.setHeader("Content-Transfer-Encoding", "binary");
        response.setHeader("Content-Disposition", "attachment; filename=FA_Backup_" + LocalDate.now() + ".zip");
        dDBackupConfigurationService.ddBackupConfiguration(dto, response.getOutputStream());
        // Pushes any buffered archive bytes to the client and commits the response.
        response.flushBuffer();
    }

    // Guarded by RESTORE_BACKUP access. The locale parameter defaults to en-US and only chooses
    // the language of the returned message.
    @PreAuthorize("hasAnyAccess('RESTORE_BACKUP')")
    @PostMapping(consumes = { MediaType.MULTIPART_FORM_DATA_VALUE }, value = "/restore")
    @ApiOperation(value = "Restore a backup", notes = "Requires basic authorization")
    public ResponseEntity<RestoreResponseDTO> restore(
            @RequestHeader(value = "Authorization", required = true) String authorization,
            @RequestParam("file") MultipartFile file,
            @RequestParam(value = "locale", required = false, defaultValue = "en-US") String locale) {
        try {
            RestoreStatus restoreStatus = dDBackupConfigurationService.restoreBackup(file);
            if (restoreStatus == RestoreStatus.SUCCESS) {
                // log the user out after a successful restore
                userProfileService.logoutUser(authorization);
                // The body's code field is HttpStatus.toString(), which yields the number and
                // reason, such as "200 OK", rather than the bare number.
                return new ResponseEntity<>(new RestoreResponseDTO(
                        localizationUtil.getLocalizedMessage("RESTORE_STATUS_SUCCESS", locale), HttpStatus.OK.toString()),
                        HttpStatus.OK);
            } else if (restoreStatus == RestoreStatus.FAILURE) {
                return new ResponseEntity<>(
                        new RestoreResponseDTO(
                                localizationUtil.getLocalizedMessage("RESTORE_STATUS_FAILURE", locale),
                                HttpStatus.INTERNAL_SERVER_ERROR.toString()),
                        HttpStatus.INTERNAL_SERVER_ERROR);
            } else {
                // Reached for ERROR and for any other value the service returns, including null,
                // because none of those equals SUCCESS or FAILURE.
                return new ResponseEntity<>(
                        new RestoreResponseDTO(localizationUtil.getLocalizedMessage("RESTORE_STATUS_ERROR", locale),
                                HttpStatus.INTERNAL_SERVER_ERROR.toString()),
                        HttpStatus.INTERNAL_SERVER_ERROR);
            }
        } catch (DDBackupConfigurationException e) {
            // A service exception skips localization: the message is the ERROR status's own
            // description, so the locale parameter has no effect on this path.
            return new ResponseEntity<>(
                    new RestoreResponseDTO(RestoreStatus.ERROR.getDescription(), HttpStatus.INTERNAL_SERVER_ERROR.toString()),
                    HttpStatus.INTERNAL_SERVER_ERROR);
        }

    }

    // Also guarded by CREATE_BACKUP rather than a separate permission.
    @PreAuthorize("hasAnyAccess('CREATE_BACKUP')")
    @PostMapping(produces = MediaType.APPLICATION_JSON_VALUE, value = "/disableBackupScheduler")
    @ApiOperation(value = "List all backup configurations", notes = "Requires basic authorization")
    public ResponseEntity<ResponseDTO> disableBackupScheduler(
            @RequestHeader(value = "Authorization", required = true) String authorization) {
        ResponseDTO response = new ResponseDTO();
        // The service's boolean only picks the message. True reports that the scheduler was
        // disabled, false that it was not active, and both paths answer 200.
        if (dDBackupConfigurationService.disableBackupScheduler()) {
            response.setCode(HttpStatus.OK.toString());
            response.setMessage("Backup Scheduler is Disabled");
            return new ResponseEntity<>(response, HttpStatus.OK);
        }
        response.setCode(HttpStatus.OK.toString());
        response.setMessage("Backup Scheduler is not active");
        return new ResponseEntity<>(response, HttpStatus.OK);
    }
}
