/*
 * Declares the backup operations that the controller calls: saving a configuration, exporting a
 * backup to a stream, restoring from an uploaded file, reading the configuration list and
 * disabling the scheduler.
 */
package com.galrivio.dd.backup.service;

import com.galrivio.dd.backuprestore.entity.DDBackupDTO;
import com.galrivio.dd.backuprestore.entity.DDBackupResponseDTO;
import com.galrivio.dd.backuprestore.entity.DDExportDTO;
import com.galrivio.dd.backuprestore.entity.RestoreStatus;
import com.galrivio.dd.controller.exception.DDBackupConfigurationException;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.configuration2.ex.ConfigurationException;
import org.springframework.web.multipart.MultipartFile;

public interface IDDBackupConfigurationService {

    boolean postBackupConfiguration(DDBackupDTO ddBackupDTO) throws DDBackupConfigurationException, ConfigurationException,
            IOException;

    /**
     * Implementations write into the stream they are given. The caller owns that stream and
     * flushes it afterwards.
     */
    void ddBackupConfiguration(DDExportDTO ddBackupDTO, OutputStream outputStream) throws DDBackupConfigurationException;

    RestoreStatus restoreBackup(MultipartFile file) throws DDBackupConfigurationException;

    DDBackupResponseDTO getBackupConfiguration() throws IOException;
    
    boolean disableBackupScheduler();

}
