/*
 * Serves cached payloads for data sources that use the TCPIP-SERVER or FLEXI-SERVER protocol, and
 * stores incoming events for them. storeTcpServerEvent checks the name against the data source
 * cache, writes the event into the data cache under that name and passes it to any listener
 * registered for the name. getData later reads that same data cache entry and returns it with
 * status 200, after trying to parse it as a JSON object, then a JSON array, then XML, then an
 * integer, then a float. All state is shared through the injected DDCacheManager, so getData finds
 * data only after an event has been stored.
 */
package com.galrivio.dd.service.datasource.multiplexer;

import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.controller.exception.DDDataSourceNotFoundException;
import com.galrivio.dd.controller.exception.DDDataSourceValidationException;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
/** Handles TCPIP-SERVER & FLEXI-SERVER Protocol */
public class TCPIPSocketServerMultiplexer implements ITCPIPSocketServerMultiplexer {

  /**
   * Supplies the three maps used here, all keyed by data source name: stored events, listeners and
   * known data sources.
   */
  @Autowired DDCacheManager cacheManager;

  /**
   * Both names are compared case-insensitively with the data source's protocol; any other protocol
   * makes getData return null.
   */
  public static String tcpIpServer = "TCPIP-SERVER";
  public static String tcpIpFlexiServer = "FLEXI-SERVER";

  private static final Logger LOG = LoggerFactory.getLogger(TCPIPSocketServerMultiplexer.class);

  @Override
  public ResponseEntity<String> getData(
      DataSourceDTO datasource, boolean updateHealthStatus, String locale)
      throws DDDataSourceException {
    // Stays null when the protocol matches neither constant and when a NullPointerException is
    // caught below, so callers can receive null.
    ResponseEntity<String> response = null;
    JSONObject jsonObj = null;

    // support TCPIP-SERVER and FLEXI-SERVER protocols
    if (datasource
            .getDataSourceValidationObject()
            .getCommunicationProtocol()
            .equalsIgnoreCase(tcpIpServer)
        || datasource
            .getDataSourceValidationObject()
            .getCommunicationProtocol()
            .equalsIgnoreCase(tcpIpFlexiServer)) {
      // get the data from cache data layer
      if (cacheManager.getDataCache().get(datasource.getDataSourceValidationObject().getName())
              != null
          && !cacheManager.getDataCache().get(datasource.getDataSourceValidationObject().getName())
              .isEmpty()) {
        try {
          LOG.debug(
              "Data exists in cache for {}", datasource.getDataSourceValidationObject().getName());

          String resp =
              cacheManager.getDataCache().get(datasource.getDataSourceValidationObject().getName());
          // The literal text null, in any letter case, is treated like empty text and answered
          // with an empty JSON object {}.
          if (resp == null || resp.isEmpty() || resp.equalsIgnoreCase("null")) {
            resp = "{}";
          }
          try {
            // Each parse is tried only after the one before it throws, and the body is
            // re-serialised by org.json rather than copied from the cache.
            jsonObj = new JSONObject(resp);
            return new ResponseEntity<String>(
                jsonObj.toString(), new HttpHeaders(), HttpStatus.OK);
          } catch (JSONException je) {
            try {

              JSONArray jsonArray = new JSONArray(resp);
              return new ResponseEntity<String>(
                  jsonArray.toString(), new HttpHeaders(), HttpStatus.OK);
            } catch (JSONException ex) {

              try {
                /** Enter this block only if we are sure is XML. */
                if (resp.contains("<") && resp.contains(">") && resp.indexOf("<") < resp.indexOf(">")) {
                  JSONObject json = XML.toJSONObject(resp);
                  resp = json.toString();

                  return new ResponseEntity<String>(resp, new HttpHeaders(), HttpStatus.OK);
                }
              } catch (Exception e) {
                LOG.info("Not a valid json nor a valid xml: {}", resp);
              }

              try {

                // Numbers are re-rendered: "007" returns "7" through Integer, while "3.50" fails
                // integer parsing and returns "3.5" through Float.
                Integer integer = Integer.parseInt(resp);
                response = new ResponseEntity<String>(integer.toString(), new HttpHeaders(), HttpStatus.OK);
                return response;
              } catch (Exception intEx) {
                try {
                  Float value = Float.parseFloat(resp);
                  response = new ResponseEntity<String>(value.toString(), new HttpHeaders(), HttpStatus.OK);
                  return response;
                } catch (Exception e) {
                  try {
                    String value = resp;
                    if (value != null
                        && value.length() >= 2
                        && value.charAt(0) == '"'
                        && value.charAt(value.length() - 1) == '"') {
                      value = value.substring(1, value.length() - 1);
                    }
                    // Text that passes none of the parsers is returned unchanged with status 200.
                    response = new ResponseEntity<String>(resp, new HttpHeaders(), HttpStatus.OK);
                    return response;
                  } catch (Exception ex1) {
                    response =
                        new ResponseEntity<String>(
                            new JSONObject().put("value", resp).toString(), new HttpHeaders(), HttpStatus.OK);
                    return response;
                  }
                }
              }
            }
          }

        } catch (JSONException ex) {
          // A JSONException that escapes the inner handlers is rethrown as DDDataSourceException,
          // carrying the parser's message.
          throw new DDDataSourceException("Unexpected error. {} " + ex.getMessage());
        } catch (NullPointerException ex) {
          LOG.info("DataSource Data is null.");
        }
      } else {
        // no data found in the cache
        LOG.debug(
            "No data exists in cache for {}", datasource.getDataSourceValidationObject().getName());

        // A missing or empty cache entry is answered with status 400 and the body "No Data", not
        // an empty 200.
        response = new ResponseEntity<String>("No Data", new HttpHeaders(), HttpStatus.BAD_REQUEST);
      }
    }

    return response;
  }

  /**
   * Names absent from the data source cache are rejected with DDDataSourceNotFoundException;
   * otherwise the event is stored under dsName, the key that getData reads.
   */
  @Override
  /** To store tcp events into the cache. */
  public void storeTcpServerEvent(String dsName, String event)
      throws DDDataSourceNotFoundException, DDDataSourceValidationException {
    // validate data source
    if (validateAndGetDataSource(dsName)) {
      // add the event in the cache
      cacheManager.getDataCache().put(dsName, event);

      // if any listener is in progress notify about the event
      if (cacheManager.getDataListenerCache().containsKey(dsName)) {
        @SuppressWarnings("rawtypes")
        DDTcpListener listener = (DDTcpListener) cacheManager.getDataListenerCache().get(dsName);
        // The event is set on the listener before accessData is called, so that call runs when the
        // listener already holds the newest event.
        listener.setLastSuccessfulResponse(event);
        listener.accessData();
      }
    } else {
      throw new DDDataSourceNotFoundException("NO Datasource found with name " + dsName);
    }
  }

  /** To check whether the datasource exists */
  private boolean validateAndGetDataSource(String dsName) throws DDDataSourceNotFoundException {
    // Only checks that the name is a key of the data source cache; the data source itself is
    // neither fetched nor validated.
    if (!cacheManager.getDataSourceCache().containsKey(dsName)) {
      // no data source found in the system
      return false;
    }
    return true;
  }
}
