/*
 * Declares the report-configuration operations: create, read, list names, check existence, update,
 * delete, and a rebuild of any cached state from the database.
 */
package com.galrivio.dd.service.report;

import com.galrivio.dd.controller.exception.DDReportException;
import com.galrivio.dd.dto.report.ReportDTO;

import java.util.List;

public interface IDDReportService {

  boolean createReport(ReportDTO report) throws DDReportException;

  List<ReportDTO> readAllReport() throws DDReportException;

  List<String> listAllReportNames() throws DDReportException;

  ReportDTO readReport(String reportName) throws DDReportException;

  /**
   * Returns the wrapper type Boolean, not the primitive boolean the other methods return.
   */
  Boolean reportExists(String reportName) throws DDReportException;

  boolean updateReport(ReportDTO report) throws DDReportException;

  boolean deleteReport(String reportName) throws DDReportException;

  boolean buildReportCachefromDB() throws DDReportException;

}
