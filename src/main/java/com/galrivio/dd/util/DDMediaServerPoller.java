/*
 * Background worker that runs on its own thread and checks one media server. run loops until
 * finish is set, wakes every 500 ms to read the poll flag, and calls pollOnce at most every 5 s.
 * pollOnce turns the service's answer or exception into a connection state and hands it to report.
 * startPolling, stopPolling, pausePolling, resumePolling and report all synchronise on the poller,
 * so no report can slip in after a stop. Listeners can be registered, but this class never fires
 * an event.
 */
package com.galrivio.dd.util;

import com.galrivio.ap.components.connection.utils.IPoller;
import com.galrivio.ap.components.mediaserver.exception.MediaApiException;
import com.galrivio.ap.components.mediaserver.exception.MediaServerNotFoundException;
import com.galrivio.dd.dto.mediaserver.MediaServerConnectionDTO;
import com.galrivio.dd.dto.mediaserver.MediaServerDTO;
import com.galrivio.dd.service.mediaserver.IDDMediaServerConfigurationService;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Checks the connection to one media server at a fixed interval: the service verifies the cached
 * session cookie or logs in again, and the outcome, with the Set-Cookie of a new login as the
 * authorization cookie, goes to the media server health status cache.
 */
public class DDMediaServerPoller implements IPoller {

	private static final Logger LOG = LoggerFactory.getLogger(DDMediaServerPoller.class);

	/** English US as default Locale. */
	private static final String DEFAULT_LOCALE = "en_US";

	/** Connection state of a server that cannot be reached, as DDHealthStatusUtils expects it. */
	private static final String RESOURCE_NOT_FOUND = "ResourceNotFound";

	/** Time between two checks. */
	private static final long DELAY_BETWEEN_REQUESTS = 5000;

	/** Interval to check the state of polling. */
	private static final long POLL_SWITCH_CHECK_INTERVAL = 500;

	private final DDHealthStatusUtils healthStatusUtils;

	private final IDDMediaServerConfigurationService mediaServerConfigurationService;

	private final MediaServerDTO mediaServerDTO;

	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	/** Indicates if the server is to be polled. */
	private volatile boolean poll;

	/** Indicates if the thread should be stopped. */
	private volatile boolean finish;

	public DDMediaServerPoller(DDHealthStatusUtils healthStatusUtils,
			IDDMediaServerConfigurationService mediaServerConfigurationService, MediaServerDTO mediaServerDTO) {
		this.healthStatusUtils = healthStatusUtils;
		this.mediaServerConfigurationService = mediaServerConfigurationService;
		this.mediaServerDTO = mediaServerDTO;
	}

	/**
	 * Also records the server as not yet connected, so that it has a health entry from the start
	 * and is not given a second poller by callers that start pollers for servers without one.
	 */
	@Override
	public synchronized void startPolling() {
		LOG.info("Media server polling has been started for {}", mediaServerDTO.getName());
		// After stopPolling no "NOT_CONNECTED" entry is written, so a stopped poller cannot bring
		// back the entry that the stop removed.
		if (!finish) {
			MediaServerConnectionDTO connection = new MediaServerConnectionDTO(mediaServerDTO.getName(), "UNKNOWN",
					"NOT_CONNECTED", null, "-", "-");
			connection.setLastUpdateTime(LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS));
			report(connection);
		}
		this.poll = true;
	}

	@Override
	public synchronized void stopPolling() {
		LOG.info("Media server polling has been stopped for {}", mediaServerDTO.getName());
		this.poll = false;
		// Setting finish ends the run loop within about one 500 ms sleep.
		this.finish = true;
	}

	@Override
	public synchronized void pausePolling() {
		this.poll = false;
	}

	@Override
	public synchronized void resumePolling() {
		this.poll = true;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	@Override
	public void run() {
		Thread.currentThread().setName("MediaServer-" + mediaServerDTO.getName() + "-Poller");
		// Starting from 0 makes the first check run as soon as polling is switched on.
		long nextPoll = 0;
		while (!finish) {
			try {
				// While paused, the loop keeps sleeping in 500 ms steps, so resuming takes effect
				// within half a second.
				if (poll && System.currentTimeMillis() >= nextPoll) {
					pollOnce();
					// The 5 s wait is counted from the end of the check, so a slow check pushes
					// the next one back.
					nextPoll = System.currentTimeMillis() + DELAY_BETWEEN_REQUESTS;
				}
				Thread.sleep(POLL_SWITCH_CHECK_INTERVAL);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			} catch (Exception e) {
				// The poller must go on whatever one check does.
				LOG.error("Media server check of {} failed", mediaServerDTO.getName(), e);
				// A failed check also waits the full delay, so a failing server is not polled in a
				// tight loop.
				nextPoll = System.currentTimeMillis() + DELAY_BETWEEN_REQUESTS;
			}
		}
	}

	/**
	 * One check of the server, handed to the health status.
	 */
	private void pollOnce() {
		MediaServerConnectionDTO connection = new MediaServerConnectionDTO();
		connection.setName(mediaServerDTO.getName());
		try {
			ResponseEntity<String> response = mediaServerConfigurationService.getMediaServerStatus(mediaServerDTO,
					DEFAULT_LOCALE);
			// The reason phrase of the status becomes the state, for example 200 gives "OK".
			connection.setConnectionState(response.getStatusCode().getReasonPhrase());
			// Set only after a new login; a verified cookie is carried over by the health status.
			connection.setAuthCookie(response.getHeaders().getFirst(HttpHeaders.SET_COOKIE));
		} catch (MediaServerNotFoundException e) {
			LOG.debug("Media server {} not reachable: {}", mediaServerDTO.getName(), e.getMessage());
			connection.setConnectionState(RESOURCE_NOT_FOUND);
		} catch (MediaApiException e) {
			HttpStatus status = null;
			try {
				// The exception message is taken as a status code. "401" gives "Unauthorized",
				// while a message that is not a number, is null, or is an unknown code (resolve
				// returns null) gives ResourceNotFound.
				status = HttpStatus.resolve(Integer.parseInt(e.getMessage().trim()));
			} catch (RuntimeException notANumber) {
				// not a status code
			}
			connection.setConnectionState(status != null ? status.getReasonPhrase() : RESOURCE_NOT_FOUND);
		}
		report(connection);
	}

	/**
	 * Reports unless stopped meanwhile: stopDataCollector removes the health entry right after
	 * stopPolling, which waits for a report in progress.
	 */
	private synchronized void report(MediaServerConnectionDTO connection) {
		// finish is checked under the same lock that stopPolling takes, so a check that finishes
		// after the stop reports nothing.
		if (!finish) {
			healthStatusUtils.updateHealthStatusForConnectionErrorForMediaServer(mediaServerDTO, connection);
		}
	}
}
