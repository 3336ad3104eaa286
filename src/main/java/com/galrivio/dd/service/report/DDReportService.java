/*
 * Keeps an in-memory map of report configurations, keyed by report name, that mirrors the rows of
 * ReportConfigurationRepository. init fills it from findAll at startup, and buildReportCachefromDB
 * fills it again on demand. Create, update and delete first change the repository and then the
 * map. All reads, and the existence checks used by the write methods, consult the map alone, so
 * the database is never queried when reading.
 */
package com.galrivio.dd.service.report;

import com.galrivio.dd.controller.exception.DDReportException;
import com.galrivio.dd.controller.exception.DDReportNameAlreadyExistsException;
import com.galrivio.dd.controller.exception.DDReportNotConfiguredException;
import com.galrivio.dd.controller.exception.DDReportValidationException;
import com.galrivio.dd.dao.entity.datasource.ReportConfigurationEntity;
import com.galrivio.dd.dao.repository.ReportConfigurationRepository;
import com.galrivio.dd.dto.report.ReportDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service
@DependsOn({"initLoginData"})
public class DDReportService implements IDDReportService {

  @Autowired
  private ReportConfigurationRepository reportConfigurationRepository;
  // Holds the caller's own ReportDTO objects rather than copies, so readReport hands out the
  // stored instance and updateReport changes it in place.
  private Map<String, ReportDTO> cache = new HashMap<>();
  public static final Logger LOG = LoggerFactory.getLogger(DDReportService.class);


  @PostConstruct
  private void init() {
    try {
      cache.clear();
      for (ReportConfigurationEntity entity : reportConfigurationRepository.findAll()) {
        final ReportDTO report = new ReportDTO();
        report.setName(entity.getName());
        report.setConfiguration(entity.getConfiguration());
        LOG.info("Adding report {} from DB to cache: {}", report.getName(), report);
        // If two rows share a name, the later row overwrites the earlier one.
        cache.put(report.getName(), report);
      }
    } catch (Exception e) {
      LOG.error("Error initializing Report threw Exception {}", e);
    }

  }

  @Override
  public boolean createReport(ReportDTO report) throws DDReportException {
    // Checks run in this order, so a duplicate name with a blank configuration is reported as
    // already existing rather than as a validation error.
    if (report.getName() == null || report.getName().isBlank()) {
      throw new DDReportValidationException("Datasource configuration cannot be null or empty");
    }
    // Duplicates are detected against the cache only.
    if (cache.containsKey(report.getName())) {
      throw new DDReportNameAlreadyExistsException(
          "Report, with name" + report.getName() + ", already exist");
    }
    if (report.getConfiguration() == null || report.getConfiguration().isBlank()) {
      throw new DDReportValidationException("No Report configuration found.");
    }
    ReportConfigurationEntity reportEntity = new ReportConfigurationEntity();
    reportEntity.setName(report.getName());
    reportEntity.setConfiguration(report.getConfiguration());
    // The save comes before the cache put, so if save throws, the cache stays unchanged.
    reportConfigurationRepository.save(reportEntity);
    cache.put(report.getName(), report);
    return  true;
  }

  @Override
  public List<ReportDTO> readAllReport() throws DDReportException {
    // The list is a fresh copy, but its elements are the cached objects, and HashMap gives no
    // order.
    return new ArrayList<ReportDTO>(cache.values());
  }

  @Override
  public List<String> listAllReportNames() throws DDReportException {
    List<String> result = new ArrayList<>();
    result.addAll(cache.keySet());
    return result;

  }

  @Override
  public ReportDTO readReport(String reportName) throws DDReportException {
    if (cache.containsKey(reportName)) {
      return cache.get(reportName);
    }
    throw new DDReportNotConfiguredException("No report found with report name " + reportName);
  }

  @Override
  public Boolean reportExists(String reportName) throws DDReportException {
    return cache.containsKey(reportName);
  }

  @Override
  public boolean updateReport(ReportDTO report) throws DDReportException {
    // When the configuration is missing or empty, the validation exception wins even if the name
    // is also unknown. This check uses isEmpty, so a whitespace-only configuration passes here,
    // although createReport rejects it.
    if (!(cache.containsKey(report.getName())) || report.getConfiguration() == null || report.getConfiguration()
        .isEmpty()) {
      if (report.getConfiguration() == null || report.getConfiguration().isEmpty()) {
        throw new DDReportValidationException("Report configuration cannot be null or empty");
      }
      throw new DDReportNotConfiguredException(
          "No report found with report name " + report.getName());
    }
    Optional<ReportConfigurationEntity> rs = reportConfigurationRepository.findByName(
        report.getName());
    // Optional.get throws NoSuchElementException if the cache has the name but the repository has
    // no row for it.
    ReportConfigurationEntity reportEntity= rs.get();
    reportEntity.setName(report.getName());
    reportEntity.setConfiguration(report.getConfiguration());
    reportConfigurationRepository.save(reportEntity);
    // Changes the cached DTO in place instead of storing the caller's object.
    cache.get(report.getName()).setConfiguration(report.getConfiguration());
      return true;
  }

  @Override
  public boolean deleteReport(String reportName) throws DDReportException {
    if (cache.containsKey(reportName)) {
      Optional<ReportConfigurationEntity> rs = reportConfigurationRepository.findByName(reportName);
      // If the cache holds the name but the repository has no row, the cache entry is kept and a
      // validation exception is thrown.
      if (!rs.isPresent() || rs.get() == null) {
        throw new DDReportValidationException(
            "Report configuration not found with name " + reportName);
      }
      reportConfigurationRepository.delete(rs.get());
      cache.remove(reportName);
      return true;
    }
    // An unknown name gives DDReportValidationException here, whereas readReport throws
    // DDReportNotConfiguredException.
    throw new DDReportValidationException(
        "Report configuration does not exist with report name: " + reportName);
  }

    @Override
    public boolean buildReportCachefromDB() throws DDReportException {
        // Always returns false, and init swallows its own failures, so the result says nothing
        // about whether the reload worked.
        init();
        return false;
    }
}
