package com.galrivio.dd.controller.exception.handler;

import com.galrivio.ap.components.webservice.rest.exception.model.ErrorDTO;
import com.galrivio.dd.controller.exception.DDBackupConfigurationException;
import com.galrivio.dd.controller.exception.DDBackupValidationException;
import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.controller.exception.DDDataSourceLicenseException;
import com.galrivio.dd.controller.exception.DDDataSourceNameAlreadyExistsException;
import com.galrivio.dd.controller.exception.DDDataSourceNotConfiguredException;
import com.galrivio.dd.controller.exception.DDDataSourceNotFoundException;
import com.galrivio.dd.controller.exception.DDDataSourceValidationException;
import com.galrivio.dd.controller.exception.DDInvalidDashboardAccessException;
import com.galrivio.dd.controller.exception.DDMediaNotFoundException;
import com.galrivio.dd.controller.exception.DDMediaServerConfigurationNotFoundException;
import com.galrivio.dd.controller.exception.DDReportException;
import com.galrivio.dd.controller.exception.DDReportNameAlreadyExistsException;
import com.galrivio.dd.controller.exception.DDReportNotConfiguredException;
import com.galrivio.dd.controller.exception.DDReportNotFoundException;
import com.galrivio.dd.controller.exception.DDReportValidationException;
import com.galrivio.dd.controller.exception.DDUnknownHostException;
import com.galrivio.dd.controller.exception.DDUnknownHttpStatusCodeException;
import com.galrivio.dd.controller.exception.DDWidgetLicenseValidationException;
import com.galrivio.dd.controller.exception.MediaServerConfigurationException;
import com.galrivio.dd.controller.exception.MediaServerConfigurationValidationException;
import com.galrivio.dd.controller.exception.MediaServerRetrivalException;
import com.galrivio.dd.controller.exception.MediaServerTrustedLicenseException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

/**
 * DDControllerExceptionHandler class is used as the controller advice to the dynamic dashboard application.
 *
 */

@RestControllerAdvice
@Order(Ordered.LOWEST_PRECEDENCE)
public class DDControllerExceptionHandler extends ResponseEntityExceptionHandler {
  /**
   * This method is used for handling data source or report not configured exception.
   *
   * @param e          It is injected by Spring (auto-wired)
   * @param request    It is injected by Spring (auto-wired)
   * @param headerResp It is injected by Spring (auto-wired)
   * @return {@link ResponseEntity <ErrorDTO>} indicates the response entity
   */
  @ExceptionHandler({ DDDataSourceNotConfiguredException.class,
      DDReportNotConfiguredException.class })
  public ResponseEntity<ErrorDTO> handleDataSourceNotConfiguredException(Exception e,
      HttpServletRequest request, HttpServletResponse headerResp) throws IOException {
    // This advice is ordered at lowest precedence, so any other controller advice handling the
    // same exception is picked first. Data sources and reports that are not configured are
    // answered with 204 No Content, not with an error code.
    ErrorDTO response = new ErrorDTO();
    response.setUrl(request.getRequestURL().toString());
    response.setStatus(HttpStatus.NO_CONTENT);
    // An exception thrown without a message leaves the DTO message null.
    response.setMessage(e.getLocalizedMessage());
    // The status is sent on the servlet response before the entity is returned. Every handler here
    // keeps this code equal to the DTO status and the entity status, so change all three together.
    headerResp.sendError(HttpStatus.NO_CONTENT.value());
    // The exception is passed as the Throwable argument of the inherited logger, so its stack
    // trace is written to the log.
    logger.error("{}", e);
    return new ResponseEntity<ErrorDTO>(response, HttpStatus.NO_CONTENT);
  }

  /**
   * This method is used for handling data source, report, host or media not found exception.
   *
   * @param e          It is injected by Spring (auto-wired)
   * @param request    It is injected by Spring (auto-wired)
   * @param headerResp It is injected by Spring (auto-wired)
   * @return {@link ResponseEntity <ErrorDTO>} indicates the response entity
   */
  @ExceptionHandler({ DDDataSourceNotFoundException.class, DDReportNotFoundException.class,
      DDUnknownHostException.class, DDUnknownHttpStatusCodeException.class, DDMediaNotFoundException.class,
      DDMediaServerConfigurationNotFoundException.class })
  public ResponseEntity<ErrorDTO> handleDataSourceNotFoundException(Exception e,
      HttpServletRequest request, HttpServletResponse headerResp) throws IOException {
    // Unknown hosts and unknown HTTP status codes share 404 with missing data sources, reports,
    // media and media server configurations.
    ErrorDTO response = new ErrorDTO();
    response.setUrl(request.getRequestURL().toString());
    response.setStatus(HttpStatus.NOT_FOUND);
    response.setMessage(e.getLocalizedMessage());
    headerResp.sendError(HttpStatus.NOT_FOUND.value());
    // This is the only handler that sets the JSON content type directly on the servlet response.
    headerResp.setContentType(MediaType.APPLICATION_JSON.toString());
    logger.error("{}", e);
    return new ResponseEntity<ErrorDTO>(response, HttpStatus.NOT_FOUND);
  }

  /**
   * This method is used for handling validation exceptions.
   *
   * @param e          It is injected by Spring (auto-wired)
   * @param request    It is injected by Spring (auto-wired)
   * @param headerResp It is injected by Spring (auto-wired)
   * @return {@link ResponseEntity <ErrorDTO>} indicates the response entity
   */
  @ExceptionHandler({ DDDataSourceValidationException.class, DDReportValidationException.class,
    MediaServerConfigurationValidationException.class, DDBackupValidationException.class,
    DDInvalidDashboardAccessException.class })
  public ResponseEntity<ErrorDTO> handleDataSourceValidationException(Exception e,
      HttpServletRequest request, HttpServletResponse headerResp) throws IOException {
    // Validation failures and invalid dashboard access all map to 412 Precondition Failed.
    ErrorDTO response = new ErrorDTO();
    response.setUrl(request.getRequestURL().toString());
    response.setStatus(HttpStatus.PRECONDITION_FAILED);
    response.setMessage(e.getLocalizedMessage());
    headerResp.sendError(HttpStatus.PRECONDITION_FAILED.value());
    // This is the only handler that attaches a JSON content-type header to the returned entity.
    HttpHeaders responseHeaders = new HttpHeaders();
    responseHeaders.setContentType(MediaType.APPLICATION_JSON);
    logger.error("{}", e);
    return new ResponseEntity<ErrorDTO>(response, responseHeaders, HttpStatus.PRECONDITION_FAILED);
  }


  /**
   * This method is used for handling data source or widget license validation exception.
   *
   * @param e          It is injected by Spring (auto-wired)
   * @param request    It is injected by Spring (auto-wired)
   * @param headerResp It is injected by Spring (auto-wired)
   * @return instance of ResponseEntity<ErrorDTO>
   * @throws IOException will be thrown when we find issue while processing
   */
  @ExceptionHandler({ DDDataSourceLicenseException.class, DDWidgetLicenseValidationException.class })
  public ResponseEntity<ErrorDTO> handleDataSourceLicenseException(Exception e,
      HttpServletRequest request, HttpServletResponse headerResp) throws IOException {
    // License failures for data sources and widgets map to 403.
    ErrorDTO response = new ErrorDTO();
    response.setUrl(request.getRequestURL().toString());
    response.setStatus(HttpStatus.FORBIDDEN);
    response.setMessage(e.getLocalizedMessage());
    headerResp.sendError(HttpStatus.FORBIDDEN.value());
    logger.error("{}", e);
    return new ResponseEntity<ErrorDTO>(response, HttpStatus.FORBIDDEN);
  }

  /**
   * This method is used for handling data source or report name already exists exception.
   *
   * @param e          It is injected by Spring (auto-wired)
   * @param request    It is injected by Spring (auto-wired)
   * @param headerResp It is injected by Spring (auto-wired)
   * @return {@link ResponseEntity <ErrorDTO>} indicates the response entity
   */
  @ExceptionHandler({ DDDataSourceNameAlreadyExistsException.class,
      DDReportNameAlreadyExistsException.class })
  public ResponseEntity<ErrorDTO> handleDataSourceNameAlreadyExistsException(Exception e,
      HttpServletRequest request, HttpServletResponse headerResp) throws IOException {
    // Duplicate data source or report names map to 409.
    ErrorDTO response = new ErrorDTO();
    response.setUrl(request.getRequestURL().toString());
    response.setStatus(HttpStatus.CONFLICT);
    response.setMessage(e.getLocalizedMessage());
    headerResp.sendError(HttpStatus.CONFLICT.value());
    logger.error("{}", e);
    return new ResponseEntity<ErrorDTO>(response, HttpStatus.CONFLICT);
  }


  /**
   * This method is used for handling general data source, report, media server and backup exceptions.
   *
   * @param e          It is injected by Spring (auto-wired)
   * @param request    It is injected by Spring (auto-wired)
   * @param headerResp It is injected by Spring (auto-wired)
   * @return {@link ResponseEntity <ErrorDTO>} indicates the response entity
   */
  @ExceptionHandler({ DDDataSourceException.class, DDReportException.class,
    MediaServerConfigurationException.class, MediaServerRetrivalException.class,
    MediaServerTrustedLicenseException.class, DDBackupConfigurationException.class
  })
  public ResponseEntity<ErrorDTO> handleDataSourceException(Exception e,
      HttpServletRequest request, HttpServletResponse headerResp) throws IOException {
    // The general data source, report, media server and backup exceptions map to 500. This
    // includes MediaServerConfigurationException, which most endpoints of the media server
    // controller declare.
    ErrorDTO response = new ErrorDTO();
    response.setUrl(request.getRequestURL().toString());
    response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR);
    response.setMessage(e.getLocalizedMessage());
    headerResp.sendError(HttpStatus.INTERNAL_SERVER_ERROR.value());
    logger.error("{}", e);
    return new ResponseEntity<ErrorDTO>(response, HttpStatus.INTERNAL_SERVER_ERROR);
  }

}
