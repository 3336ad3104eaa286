/*
 * Tracks production-efficiency figures for the devices listed by IP in the properties, with one
 * slot per device. Spring-scheduled tasks poll each device every second over HTTP: channel 0 adds
 * to runtime, channel 1 feeds the total count and channel 2 the good count, and updateCounts turns
 * these into availability, performance, quality and their product as whole percentages. Results go
 * to the static oeeData map under keys made of a name plus the 1-based device number, while
 * working state lives in parallel arrays indexed from 0. init must run first, because it sizes the
 * arrays, builds the shift windows and restores today's stored values for the current shift.
 * checkAndEnableOrDisableShift resets the counters on a shift change, and updateLock keeps those
 * resets apart from metric updates.
 */
package com.galrivio.dd.oee;

import com.galrivio.bip.components.el.objects.ApELEvent;
import com.galrivio.bip.components.el.services.IApELEventRetrievalService;
import com.galrivio.dd.configuration.Application;
import com.galrivio.dd.oee.dto.OEEConfigurationDTO;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.apache.commons.configuration2.ex.ConfigurationException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

/**
 * Methods differ on index base: resetCounters(int) and updateCounts(int, LocalDateTime) take
 * 1-based device numbers, while inShift, updateShiftConfig(config, int) and the private helpers
 * take 0-based array indexes in the order of oEEProperties.getSig200Ip().
 */
public class OEELogicService {

	private static final Logger log = LoggerFactory.getLogger(OEELogicService.class);

	@Autowired
	private OEEProperties oEEProperties;

	@Autowired
	@Qualifier("ddRestTemplateOperations")
	private RestOperations restOps;

	@Autowired
	private IApELEventRetrievalService eventRetrievalService;

	@Autowired
	OEEDataControllerService oeeControllerService;

	/**
	 * Static, so it is shared by every instance and thread. Keys are a name constant followed by
	 * the 1-based device number, e.g. B2 is the runtime of the second device: A is operating
	 * seconds, B runtime seconds, C the dynamic expected count, D and E the total count, and F the
	 * good count.
	 */
	public static Map<String, Long> oeeData = new ConcurrentHashMap<>();
	/**
	 * Latest communication failure per device, keyed by ip:port or ip:port-index-N, holding a JSON
	 * string with Time and Response fields.
	 */
	public static Map<String, String> oeeErrors = new ConcurrentHashMap<>();

	/**
	 * Shift length in seconds minus downtime, recomputed on each updateCounts pass and kept at
	 * least 1 there because it is a divisor. getOperatingTimeSeconds also returns it once the
	 * shift has ended.
	 */
	private Long[] shiftDurationInSeconds;
	/**
	 * Runtime seconds accumulated in the shift, grown by getMachineRunStatus and mirrored to key
	 * B.
	 */
	private Long[] runtimeSeconds;
	/**
	 * Seconds elapsed in the current shift window, capped at the shift duration once the shift is
	 * over.
	 */
	private Long[] operatingTimeSeconds;
	// variables to depict last good and total products received from SIG200 at
	// each calling of the api
	public Long[] lastGoodFromSIG;
	/**
	 * Baseline for delta counting after a counter reset; a value of -1 is treated as unset and
	 * replaced by the next reading.
	 */
	public Long[] lastTotalFromSIG;
	public String[] sigUrlPrefix;
	// set when the SIG200 counters are detected to have been reset (e.g. reboot)
	public Boolean[] sigRebooted;
	// shift time variables
	public LocalDateTime[] shiftStartTime;
	public LocalDateTime[] shiftEndTime;
	/**
	 * Each window is a concrete date-time pair rebuilt by resetShiftTimes. A shift missing from
	 * the validated configuration gets shift 1's start time at both ends.
	 */
	public LocalDateTime[] shift2StartTime;
	public LocalDateTime[] shift2EndTime;
	public LocalDateTime[] shift3StartTime;
	public LocalDateTime[] shift3EndTime;

	// Expected Value (this should be total expected value)
	public Long[] totalExpectedValue;

	// OEE variables
	public Long[] availability;
	/**
	 * Availability, performance and quality are whole percentages truncated by integer division,
	 * and oee combines them on the same percent scale.
	 */
	public Long[] performance;
	public Long[] quality;
	public Long[] oee;
	/**
	 * Count the device should have reached by now: the total expected count scaled by runtime over
	 * the net shift duration.
	 */
	public Long[] dynamicExpectedValue;

	// Shift numbers
	public Boolean[] inShift;
	/**
	 * Shift number last recorded by checkAndEnableOrDisableShift, 0 until a shift is first found.
	 * A change in it triggers a counter reset.
	 */
	public int[] inShiftNum;

	/**
	 * Both flags are read on every polling tick, and while a flag is set its downtime counter
	 * grows by one second per tick.
	 */
	public Boolean[] isPlannedDowntimeActive;
	/**
	 * Planned downtime seconds, taken off the shift duration in every mode.
	 */
	public Long[] plannedDowntime;

	public Boolean[] isUnplannedDowntimeActive;
	/**
	 * Unplanned downtime seconds, taken off the shift duration only when the mode is not 1.
	 */
	public Long[] unplannedDowntime;

	/**
	 * Supplies the random number placed in the reset request body.
	 */
	public Random random = new Random();

	/**
	 * Monitor taken by updateCounts, resetCounters and the IP-based updateShiftConfig, so metric
	 * updates never interleave with a reset. The per-second polling tasks do not take it.
	 */
	public Object updateLock = new Object();

	// time of the last shift check
	public LocalDateTime[] lastShiftCheckTime;

	/**
	 * A single shared object: each error record overwrites its Time and Response fields and is
	 * then stored as a string snapshot.
	 */
	public JSONObject errorJson = new JSONObject();

	/**
	 * Prefix of the event type used in database lookups, followed by the 1-based device number.
	 */
	public static final String OEE_SYSTEM_STR = "OEE System ";
	// Array Keys
	public static final String A_STR = "A";
	public static final String B_STR = "B";
	public static final String C_STR = "C";
	public static final String D_STR = "D";
	public static final String E_STR = "E";
	public static final String F_STR = "F";
	public static final String AVAILABILITY_STR = "Availability";
	public static final String PERFORMANCE_STR = "Performance";
	public static final String QUALITY_STR = "Quality";
	public static final String OEE_STR = "OEE";
	public static final String PLANNED_DOWNTIME_STR = "PlannedDowntime";
	public static final String UNPLANNED_DOWNTIME_STR = "UnplannedDowntime";
	/**
	 * The downtime keys hold seconds, while the IsPlanned and IsUnplanned keys hold 1 for active
	 * and 0 otherwise.
	 */
	public static final String IS_PLANNED_DOWNTIME_STR = "IsPlannedDowntime";
	public static final String IS_UNPLANNED_DOWNTIME_STR = "IsUnplannedDowntime";
	public static final String CURRENT_SHIFT_STR = "CurrentShift";

	/**
	 * Per device, shift windows are built before anything calls inShift, because inShift
	 * dereferences them. B, C, D, E, F, both downtimes and both flags are restored from today's
	 * last stored event whose subtype is the current shift label, so a restart within a shift
	 * resumes its counts. A missing event reads as 0.
	 */
	@PostConstruct
	public void init() {
		log.info("************************** OEE Logic Service Initialized");
		initializeVariables(oEEProperties.getSig200Ip().size());

		// Puts zeroed keys in place for every device before the scheduled tasks read them with
		// get.
		resetCache();

		for (int i = 1; i <= oEEProperties.getSig200Ip().size(); i++) {
			runtimeSeconds[i - 1] = 0L;

			availability[i - 1] = 0L;
			performance[i - 1] = 0L;
			quality[i - 1] = 0L;
			oee[i - 1] = 0L;
			dynamicExpectedValue[i - 1] = 0L;

			lastGoodFromSIG[i - 1] = 0L;
			lastTotalFromSIG[i - 1] = 0L;
			sigRebooted[i - 1] = false;

			operatingTimeSeconds[i - 1] = 0L;
			// The duration starts at 0, so getOperatingTimeSeconds below returns 0 rather than a
			// full length if the shift has already ended.
			shiftDurationInSeconds[i - 1] = 0L;

			// reset the shifts
			resetShiftTimes(i - 1, oEEProperties.getSig200Ip().get(i - 1));
			long inshift = inShift(LocalDateTime.now(), i - 1);
			// This label is the subtype of the lookups below, so its exact text, quote characters
			// included, decides which stored events match.
			String shiftLabel = currentShiftLabel(inshift, oeeControllerService.getOeeConfiguration().get(i - 1));
			// initialize variable from database
			sigUrlPrefix[i - 1] = "http://" + oEEProperties.getSig200Ip().get(i - 1) + ":"
					+ oEEProperties.getSig200Port().get(i - 1);
			operatingTimeSeconds[i - 1] = getOperatingTimeSeconds(i - 1);
			runtimeSeconds[i - 1] = getLastVariableFromDatabase(OEE_SYSTEM_STR + i, shiftLabel, B_STR);
			oeeData.put(A_STR + i, operatingTimeSeconds[i - 1]);
			oeeData.put(B_STR + i, runtimeSeconds[i - 1]);
			oeeData.put(C_STR + i, getLastVariableFromDatabase(OEE_SYSTEM_STR + i, shiftLabel, C_STR));
			oeeData.put(D_STR + i, getLastVariableFromDatabase(OEE_SYSTEM_STR + i, shiftLabel, D_STR));
			oeeData.put(E_STR + i, getLastVariableFromDatabase(OEE_SYSTEM_STR + i, shiftLabel, E_STR));
			oeeData.put(F_STR + i, getLastVariableFromDatabase(OEE_SYSTEM_STR + i, shiftLabel, F_STR));
			oeeData.put(AVAILABILITY_STR + i, 0L);
			oeeData.put(PERFORMANCE_STR + i, 0L);
			oeeData.put(QUALITY_STR + i, 0L);
			oeeData.put(OEE_STR + i, 0L);
			oeeData.put(PLANNED_DOWNTIME_STR + i, getLastVariableFromDatabase(OEE_SYSTEM_STR + i, shiftLabel, PLANNED_DOWNTIME_STR));
			oeeData.put(UNPLANNED_DOWNTIME_STR + i, getLastVariableFromDatabase(OEE_SYSTEM_STR + i, shiftLabel, UNPLANNED_DOWNTIME_STR));

			// set the last shift check time
			lastShiftCheckTime[i - 1] = getLastEventTimeFromDatabase(OEE_SYSTEM_STR + i, B_STR + i);

			// restore the downtime active flags from the database
			oeeData.put(IS_PLANNED_DOWNTIME_STR + i, getLastVariableFromDatabase(OEE_SYSTEM_STR + i, shiftLabel, IS_PLANNED_DOWNTIME_STR));
			oeeData.put(IS_UNPLANNED_DOWNTIME_STR + i, getLastVariableFromDatabase(OEE_SYSTEM_STR + i, shiftLabel, IS_UNPLANNED_DOWNTIME_STR));
			// A stored 1 means active. Any other value, including a missing event read as 0,
			// leaves the flag off.
			isPlannedDowntimeActive[i - 1] = oeeData.get(IS_PLANNED_DOWNTIME_STR + i) == 1L;
			isUnplannedDowntimeActive[i - 1] = oeeData.get(IS_UNPLANNED_DOWNTIME_STR + i) == 1L;

			// initialize the planned and unplanned downtime seconds
			plannedDowntime[i - 1] = oeeData.get(PLANNED_DOWNTIME_STR + i);
			unplannedDowntime[i - 1] = oeeData.get(UNPLANNED_DOWNTIME_STR + i);

			oeeData.put(CURRENT_SHIFT_STR + i, inshift);
			// Loads the expected count of the current shift, or 0 outside any shift.
			updateTotalExpectedCount(inshift, i);

			// startup log messages
			Application.DD_STARTUP_LOG_MESSAGE = "******************* Started OEE Dashboard ******************";
			// Assigned inside the loop, so they keep their previous values when no device is
			// configured.
			Application.DD_STARTUP_ERRROR_LOG_MESSAGE = "******************* Failed to start OEE Dashboard. Contact Examplecorp with logs for technical support. ******************";
		}
	}

	/**
	 * Allocates one slot per device. Only inShift is filled here (with false), so the other slots
	 * stay null until init fills them.
	 */
	private void initializeVariables(int size) {
		shiftDurationInSeconds = new Long[size];
		runtimeSeconds = new Long[size];
		operatingTimeSeconds = new Long[size];
		// variables to depict last good and total products received from SIG200 at
		// each calling of the api
		lastGoodFromSIG = new Long[size];
		lastTotalFromSIG = new Long[size];
		sigUrlPrefix = new String[size];
		// set when the SIG200 counters are detected to have been reset (e.g. reboot)
		sigRebooted = new Boolean[size];
		// shift time variables
		shiftStartTime = new LocalDateTime[size];
		shiftEndTime = new LocalDateTime[size];
		shift2StartTime = new LocalDateTime[size];
		shift2EndTime = new LocalDateTime[size];
		shift3StartTime = new LocalDateTime[size];
		shift3EndTime = new LocalDateTime[size];

		// Expected Value (this should be total expected value)
		totalExpectedValue = new Long[size];

		// OEE variables
		availability = new Long[size];
		performance = new Long[size];
		quality = new Long[size];
		oee = new Long[size];
		dynamicExpectedValue = new Long[size];

		// Shift numbers
		inShift = new Boolean[size];
		Arrays.fill(inShift, false);
		inShiftNum = new int[size];
		// time of the last shift check
		lastShiftCheckTime = new LocalDateTime[size];

		plannedDowntime = new Long[size];
		isPlannedDowntimeActive = new Boolean[size];

		unplannedDowntime = new Long[size];
		isUnplannedDowntimeActive = new Boolean[size];
	}

	/**
	 * Polls only while the device is in a shift or capture beyond shift time is enabled. Channel 0
	 * is read as a float and truncated to whole seconds, and a failed read yields 0, which adds
	 * nothing.
	 */
	@Scheduled(initialDelay = 5000, fixedRate = 1000)
	public void getMachineRunStatus() {
		for (int i = 1; i <= oEEProperties.getSig200Ip().size(); i++) {
			if (inShift[i - 1] || oEEProperties.isCaptureBeyondShiftTime()) {
				long runtimeInSec = getRestOutDataFloatValue(oEEProperties.getSig200Ip().get(i - 1),
						oEEProperties.getSig200Port().get(i - 1), 0).longValue();

				// Planned wins when both flags are set, so only one downtime counter grows per
				// tick.
				if (isPlannedDowntimeActive[i - 1]) {
					plannedDowntime[i - 1] += 1L;
				} else if (isUnplannedDowntimeActive[i - 1]) {
					unplannedDowntime[i - 1] += 1L;
				}

				// subtract the downtime based on the mode
				long downtime = 0L;

				// Mode 1 (logged as OEE) subtracts only planned downtime, and other modes subtract
				// planned plus unplanned. The amount subtracted is this tick's second. Example:
				// runtime 100 and reading 1 with planned downtime active in mode 1 give 100.
				if (oEEProperties.getMode().get(i - 1) == 1L && isPlannedDowntimeActive[i - 1]) {
					downtime = 1L;
				} else {
					if (oEEProperties.getMode().get(i - 1) != 1L && (isPlannedDowntimeActive[i - 1] || isUnplannedDowntimeActive[i - 1])) {
						downtime = 1L;
					}
				}

				// check the current runtime for possible negative value
				if (runtimeSeconds[i - 1] + runtimeInSec - downtime >= 0L) {
					// Example: runtime 0, reading 0 and downtime 1 would give -1, so the else
					// branch leaves runtime at 0 and logs instead.
					runtimeSeconds[i - 1] += runtimeInSec - downtime;
				} else {
					log.error(
							"Error updating runtime for SIG 200 index {} as previoud runtime ( {} sec) + currentRuntime ( {} sec) - downtime ( {} sec)  was less then 0 ( {} sec) ",
							i - 1, runtimeSeconds[i - 1], runtimeInSec, downtime,
							runtimeSeconds[i - 1] + runtimeInSec - downtime);
					log.error(
							"Application is running in mode: {} with recorded planned downtime = {} seconds and unplanned downtime = {} seconds SIG 200 index {} ",
							oEEProperties.getMode().get(i - 1) == 1L ? "OEE" : "TEEP", plannedDowntime[i - 1],
							unplannedDowntime[i - 1], i - 1);
				}

				// Publishes runtime and downtime state under the same keys that init restores from
				// stored events.
				oeeData.put(B_STR + i, runtimeSeconds[i - 1]);
				oeeData.put(UNPLANNED_DOWNTIME_STR + i, unplannedDowntime[i - 1]);
				oeeData.put(IS_UNPLANNED_DOWNTIME_STR + i, isUnplannedDowntimeActive[i - 1] ? 1L : 0L);
				oeeData.put(PLANNED_DOWNTIME_STR + i, plannedDowntime[i - 1]);
				oeeData.put(IS_PLANNED_DOWNTIME_STR + i, isPlannedDowntimeActive[i - 1] ? 1L : 0L);
			}
		}
	}

	/**
	 * Totals D and E both follow the sensor's channel 1 count. A reading below a positive cached D
	 * is taken as a counter reset and sets sigRebooted, which stays set until resetCounters or
	 * startup clears it. A failed read also returns 0, so a reading of 0 while D is positive is
	 * skipped. Once the flag is set,
	 * only the change since lastTotalFromSIG is added: with D = 500 and lastTotalFromSIG = 0,
	 * readings 3 then 5 give D = 503 then 505.
	 */
	@Scheduled(initialDelay = 5000, fixedRate = 1000)
	public void getTotalProducts() {
		for (int i = 1; i <= oEEProperties.getSig200Ip().size(); i++) {
			if (inShift[i - 1] || oEEProperties.isCaptureBeyondShiftTime()) {
				long currentValueFromSIG = getRestOutDataLongValue(oEEProperties.getSig200Ip().get(i - 1),
						oEEProperties.getSig200Port().get(i - 1), 1);
				// D is read before the zero check, so the new reading is compared with the figure
				// already published.
				long lastValue = oeeData.get(D_STR + i).longValue();

				if (currentValueFromSIG == 0L && lastValue > 0L) {
					continue;
				}

				long adjustedValue = currentValueFromSIG;

				if (currentValueFromSIG < lastValue && lastValue > 0L) {
					sigRebooted[i - 1] = true;
				}

				// When the baseline is unset it is taken from this reading, so the first delta
				// after it is 0.
				if (lastTotalFromSIG[i - 1] == -1L) {
					lastTotalFromSIG[i - 1] = currentValueFromSIG;
				}
				if (sigRebooted[(i - 1)].booleanValue()) {
					// A reading below the baseline means the counter restarted again, and adding
					// the baseline makes the stored increase equal the new reading. Example: D =
					// 505, baseline 5 and reading 2 give adjusted 7 and D = 507.
					if (currentValueFromSIG < lastTotalFromSIG[(i - 1)]) {
						adjustedValue += lastTotalFromSIG[(i - 1)];
					}
					// An unchanged reading adds nothing and keeps the baseline.
					if (lastTotalFromSIG[(i - 1)] != currentValueFromSIG) {
						oeeData.put(D_STR + i, adjustedValue - lastTotalFromSIG[(i - 1)] + lastValue);
						oeeData.put(E_STR + i, adjustedValue - lastTotalFromSIG[(i - 1)] + lastValue);
						lastTotalFromSIG[(i - 1)] = currentValueFromSIG;
					}
				} else {
					// Without a detected reset, the device count is published as it is.
					oeeData.put(D_STR + i, currentValueFromSIG);
					oeeData.put(E_STR + i, currentValueFromSIG);
				}
			}
		}
	}

	/**
	 * Mirrors getTotalProducts for the good count F on channel 2, with lastGoodFromSIG as the
	 * baseline. sigRebooted is shared, so a reset seen on either count switches both to delta
	 * counting. Example: F = 400, baseline 0, then readings 2 and 5 give F = 402 and then 405.
	 */
	@Scheduled(initialDelay = 5000, fixedRate = 1000)
	public void getGoodProducts() {
		for (int i = 1; i <= oEEProperties.getSig200Ip().size(); i++) {
			if (inShift[i - 1] || oEEProperties.isCaptureBeyondShiftTime()) {
				// this includes total count of Good documents
				long lastValue = oeeData.get(F_STR + i).longValue();

				long currentValueFromSIG = getRestOutDataLongValue(oEEProperties.getSig200Ip().get(i - 1),
						oEEProperties.getSig200Port().get(i - 1), 2);

				if (currentValueFromSIG == 0L && lastValue > 0L) {
					continue;
				}

				long adjustedValue = currentValueFromSIG;

				// A reading below a positive F marks a restart, e.g. F = 400 with a reading of 2.
				if (currentValueFromSIG < lastValue && lastValue > 0L) {
					sigRebooted[i - 1] = true;
				}

				if (lastGoodFromSIG[i - 1] == -1L) {
					lastGoodFromSIG[i - 1] = currentValueFromSIG;
				}
				if (sigRebooted[(i - 1)].booleanValue()) {
					if (currentValueFromSIG < lastGoodFromSIG[(i - 1)]) {
						adjustedValue += lastGoodFromSIG[(i - 1)];
					}
					if (lastGoodFromSIG[(i - 1)] != currentValueFromSIG) {
						oeeData.put(F_STR + i, adjustedValue - lastGoodFromSIG[(i - 1)] + lastValue);
						lastGoodFromSIG[(i - 1)] = currentValueFromSIG;
					}
				} else {
					oeeData.put(F_STR + i, currentValueFromSIG);
				}
			}
		}
	}

	/**
	 * fixedDelay starts each run one second after the previous one ends. A single timestamp judges
	 * every device at the same instant, and the lock keeps a reset from clearing state
	 * mid-calculation.
	 */
	@Scheduled(initialDelay = 5000, fixedDelay = 1000)
	public void updateCounts() {
		LocalDateTime currenttime = LocalDateTime.now();

		synchronized (updateLock) {
			for (int i = 1; i <= oEEProperties.getSig200Ip().size(); i++) {
				updateCounts(i, currenttime);
			}
		}
	}

	/**
	 * Derives the percentages for device i from the cached B, D and F. Example in mode 1: shift
	 * 28800 s minus planned 800 gives 28000; expected 2800 and runtime 14000 give C = 1400;
	 * operating time 20000 gives availability 70; D = 1260 gives performance 90; F = 1197 gives
	 * quality 95; OEE = 70*90*95/10000 = 59.
	 */
	private void updateCounts(int i, LocalDateTime currenttime) {
		// get values from cache
		long runtimeSeconds = oeeData.get(B_STR + i).longValue();
		// The local runtimeSeconds above shadows the field and holds the published B value.
		long totalProducedItems = oeeData.get(D_STR + i).longValue();
		long totalQAPassed = oeeData.get(F_STR + i).longValue();

		// total operating time is calculated here directly based on the time span of
		// the current shift
		switch (inShift(currenttime, i - 1)) {
		case 1:
			shiftDurationInSeconds[i - 1] = Duration.between(shiftStartTime[i - 1], shiftEndTime[i - 1]).toSeconds();
			break;
		case 2:
			shiftDurationInSeconds[i - 1] = Duration.between(shift2StartTime[i - 1], shift2EndTime[i - 1]).toSeconds();
			break;
		case 3:
			shiftDurationInSeconds[i - 1] = Duration.between(shift3StartTime[i - 1], shift3EndTime[i - 1]).toSeconds();
			break;
		// Outside any shift the duration is 1, so the division below stays defined. Both downtime
		// subtractions below also floor at 1.
		default:
			shiftDurationInSeconds[i - 1] = 1L;
		}

		// update shift duration by subtracting the planned downtime
		shiftDurationInSeconds[i - 1] = shiftDurationInSeconds[i - 1] - plannedDowntime[i - 1] > 0L
				? shiftDurationInSeconds[i - 1] - plannedDowntime[i - 1]
				: 1L;

		// get the operating time seconds till now
		operatingTimeSeconds[i - 1] = getOperatingTimeSeconds(i - 1);

		// if mode is not OEE then subtract unplanned downtime as well from the shift
		// duration
		if (oEEProperties.getMode().get(i - 1) != 1L) {
			// Unplanned downtime is removed after operating time is computed. So once a shift
			// ends, operating time is net of planned downtime only.
			shiftDurationInSeconds[i - 1] = shiftDurationInSeconds[i - 1]
					- unplannedDowntime[i - 1] > 0L ? shiftDurationInSeconds[i - 1] - unplannedDowntime[i - 1] : 1L;
		}

		// Multiplying before dividing keeps precision, e.g. 2800 * 14000 / 28000 = 1400. With no
		// expected count the result is 0, which forces performance to 0.
		dynamicExpectedValue[i - 1] = (totalExpectedValue[i - 1] * runtimeSeconds / shiftDurationInSeconds[i - 1]);

		// Zero operating time, as before the shift start, gives 0 instead of dividing.
		availability[i - 1] = operatingTimeSeconds[i - 1] == 0L ? 0L
				: (runtimeSeconds * 100L / operatingTimeSeconds[i - 1]);

		performance[i - 1] = dynamicExpectedValue[i - 1] == 0L ? 0L
				: (totalProducedItems * 100L / dynamicExpectedValue[i - 1]);

		quality[i - 1] = totalProducedItems == 0L ? 0L : (totalQAPassed * 100L / totalProducedItems);

		// Dividing by 10000 brings the product of three percentages back to one percentage,
		// truncated.
		oee[i - 1] = availability[i - 1] * performance[i - 1] * quality[i - 1] / 10000L;

		// put the calculated values in cache for front-end update
		// update the operating time
		oeeData.put(A_STR + i, operatingTimeSeconds[i - 1]);
		oeeData.put(AVAILABILITY_STR + i, availability[i - 1]);
		oeeData.put(PERFORMANCE_STR + i, performance[i - 1]);
		oeeData.put(QUALITY_STR + i, quality[i - 1]);
		oeeData.put(OEE_STR + i, oee[i - 1]);
		oeeData.put(C_STR + i, dynamicExpectedValue[i - 1]);
		// Publishes inShiftNum rather than the switch result above, so the shown shift changes
		// only after checkAndEnableOrDisableShift records it.
		oeeData.put(CURRENT_SHIFT_STR + i, (long) inShiftNum[i - 1]);

		// Refreshes totalExpectedValue for the next pass from the configured count of that shift.
		updateTotalExpectedCount(inShiftNum[i - 1], i);
	}

	/**
	 * Each device waits at least one second per reset attempt, so holding the lock here can block
	 * updateCounts for several seconds per device.
	 */
	public void resetCounters() {
		synchronized (updateLock) {
			for (int i = 1; i <= oEEProperties.getSig200Ip().size(); i++)
				resetCounters(i);
		}
	}

	/**
	 * Takes a 1-based device number and clears local counters, shift windows and cache, then asks
	 * the device to zero its own counters. resetCache clears the cache entries of every device,
	 * not only this one.
	 */
	public void resetCounters(int i) {
		// reset the variables values and cache
		availability[i - 1] = 0L;
		performance[i - 1] = 0L;
		quality[i - 1] = 0L;
		oee[i - 1] = 0L;
		dynamicExpectedValue[i - 1] = 0L;

		// Baselines go to 0 and the reset flag clears, so counts are taken directly until a device
		// count drops again.
		lastGoodFromSIG[i - 1] = 0L;
		lastTotalFromSIG[i - 1] = 0L;
		sigRebooted[i - 1] = false;

		operatingTimeSeconds[i - 1] = 0L;
		runtimeSeconds[i - 1] = 0L;
		shiftDurationInSeconds[i - 1] = 0L;

		// sanity check to make sure both should not be true at same time
		if (isPlannedDowntimeActive[i - 1] && isUnplannedDowntimeActive[i - 1]) {
			log.warn("Both planned and unplanned downtimes were set to true. This is an error situation.");
			isPlannedDowntimeActive[i - 1] = false;
			isUnplannedDowntimeActive[i - 1] = false;
		}

		plannedDowntime[i - 1] = 0L;
		unplannedDowntime[i - 1] = 0L;

		// reset the shifts
		resetShiftTimes(i - 1, oEEProperties.getSig200Ip().get(i - 1));
		// reset the cache
		resetCache();

		// reset the counters of SIG 200...
		resetCounters(i - 1, 10);
	}

	/**
	 * Snapshots the cached B, D and F, with absent keys read as 0. Then, up to resetRetryCount
	 * times, it posts a reset, waits one second and checks. A value passes when its snapshot was
	 * 0, it is now 0, or it has not grown past the snapshot, and all three must pass to stop.
	 * Example with 10 retries: a failure on attempt 4 logs that 6 more follow.
	 */
	private void resetCounters(int index, int resetRetryCount) {
		// check cache values
		long b = oeeData.containsKey(B_STR + index) ? oeeData.get(B_STR + index).longValue() : 0L;
		long d = oeeData.containsKey(D_STR + index) ? oeeData.get(D_STR + index).longValue() : 0L;
		long f = oeeData.containsKey(F_STR + index) ? oeeData.get(F_STR + index).longValue() : 0L;

		for (int i = 1; i <= resetRetryCount; i++) {
			// reset the SIGx counters with retry
			resetSIG200(index);

			try {
				Thread.currentThread();
				// The pause lets the per-second polling tasks refresh the cache before the check.
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				log.error("Rest counter - error waiting for 1 second {}", e.getMessage(), e);
			}

			int resetSuccessCount = 0;
			// check cache variable now
			// for runtime
			if (b == 0L || oeeData.get(B_STR + index).longValue() == 0L
					|| oeeData.get(B_STR + index).longValue() <= b) {
				resetSuccessCount++;
			}

			// for D
			if (d == 0L || oeeData.get(D_STR + index).longValue() == 0L
					|| oeeData.get(D_STR + index).longValue() <= d) {
				resetSuccessCount++;
			}

			// for F
			if (f == 0L || oeeData.get(F_STR + index).longValue() == 0L
					|| oeeData.get(F_STR + index).longValue() <= f) {
				resetSuccessCount++;
			}

			if (resetSuccessCount == 3) {
				log.info("RESET Successful for OEE SIG at Index {} in attempt number# {}", index, i);
				break;
			}
			if (resetRetryCount - i > 0) {
				log.warn(
						"RESET Failed for OEE SIG at Index {} in attempt number# {}. RESET will be retried for {} more times.",
						index, i, resetRetryCount - i);
			} else {
				log.error("RESET Failed for OEE SIG at Index {} in attempt number# {}. RESET will not be retried.",
						index, i);
			}
		}
	}

	/**
	 * Applies one start, one end and one expected count to all three shifts of 0-based index i,
	 * converting seconds of the day to today's date, and writes them back into the properties
	 * lists. The cache keys are 1-based, hence the increment before publishing.
	 */
	@Deprecated(forRemoval = true)
	public void updateShiftConfig(OEEShiftConfigDTO config, int i) {
		shiftStartTime[i] = getLocalDateTimeFromSecondsOfTheDay(config.getShiftStartTime());
		shiftEndTime[i] = getLocalDateTimeFromSecondsOfTheDay(config.getShiftEndTime());

		shift2StartTime[i] = getLocalDateTimeFromSecondsOfTheDay(config.getShiftStartTime());
		shift2EndTime[i] = getLocalDateTimeFromSecondsOfTheDay(config.getShiftEndTime());

		shift3StartTime[i] = getLocalDateTimeFromSecondsOfTheDay(config.getShiftStartTime());
		shift3EndTime[i] = getLocalDateTimeFromSecondsOfTheDay(config.getShiftEndTime());

		totalExpectedValue[i] = config.getTotalExpectedPerShift();

		oEEProperties.getShiftStartTime().set(i, config.getShiftStartTime());
		oEEProperties.getShiftEndTime().set(i, config.getShiftEndTime());
		oEEProperties.getTotalExpectedPerShift().set(i, config.getTotalExpectedPerShift());

		i++;
		oeeData.put("ShiftStartTime" + i, config.getShiftStartTime());
		oeeData.put("ShiftEndTime" + i, config.getShiftEndTime());
		oeeData.put("TotalExpectedPerShift" + i, config.getTotalExpectedPerShift());
	}

	/**
	 * Reads today's last event for type, subtype and variable as a long. No event or no value
	 * gives 0, and a non-numeric value throws NumberFormatException.
	 */
	private long getLastVariableFromDatabase(String type, String subtype, String variable) {
		ApELEvent lastEvent = getLastEventFromDatabaseFromToday(type, subtype, variable);
		if ((lastEvent == null) || (lastEvent.getAttributeValue() == null)) {
			return 0L;
		}
		return Long.parseLong(lastEvent.getAttributeValue());
	}

	/**
	 * Returns the time of today's last event for the variable.
	 */
	private LocalDateTime getLastEventTimeFromDatabase(String type, String variable) {
		ApELEvent lastEvent = getLastEventFromDatabaseFromToday(variable, null, variable);
		if ((lastEvent == null) || (lastEvent.getTime() == null)) {
			// TODO - handle the case better. hard coded to look back 3
			// days
			return LocalDateTime.now().minusDays(3);
		}
		return lastEvent.getTime();
	}

	private ApELEvent getLastEventFromDatabaseFromToday(String type, String subtype, String variable) {
		// A null subtype selects the two-argument lookup, with variable passed for both arguments.
		return ((subtype == null) ? eventRetrievalService.getLastEventValueFromToday(variable, variable)
				: eventRetrievalService.getLastEventValueFromToday(type, subtype, variable));
	}

	/**
	 * Adds the seconds to today's midnight, and converting through UTC both ways applies no
	 * offset. Example: 30600 gives today 08:30, while 90000 rolls into tomorrow at 01:00.
	 */
	private LocalDateTime getLocalDateTimeFromSecondsOfTheDay(long secondsOfTheDay) {
		return LocalDateTime.ofEpochSecond(
				LocalDateTime.of(LocalDate.now(), LocalTime.MIDNIGHT).toEpochSecond(ZoneOffset.UTC) + secondsOfTheDay,
				0, ZoneOffset.UTC);
	}

	/**
	 * Writes 0 to the twelve counter, metric and downtime-seconds keys of every device. Shift
	 * times, expected counts and downtime flags keep their values.
	 */
	private void resetCache() {
		for (int i = 1; i <= oEEProperties.getSig200Ip().size(); i++) {
			oeeData.put(A_STR + i, 0L);
			oeeData.put(B_STR + i, 0L);
			oeeData.put(C_STR + i, 0L);
			oeeData.put(D_STR + i, 0L);
			oeeData.put(E_STR + i, 0L);
			oeeData.put(F_STR + i, 0L);
			oeeData.put(AVAILABILITY_STR + i, 0L);
			oeeData.put(PERFORMANCE_STR + i, 0L);
			oeeData.put(QUALITY_STR + i, 0L);
			oeeData.put(OEE_STR + i, 0L);
			oeeData.put(PLANNED_DOWNTIME_STR + i, 0L);
			oeeData.put(UNPLANNED_DOWNTIME_STR + i, 0L);
		}
	}

	/**
	 * Posts to the device's rest-in URL with the configured body template, replacing one literal
	 * with 0 and another with a random number below 10000. Failures are logged and swallowed, so
	 * callers learn of success only through the cache check in resetCounters.
	 */
	private void resetSIG200(int sig200Index) {
		try {
			// call API on sig200 to reset the values
			String url = sigUrlPrefix[sig200Index] + oEEProperties.getRestInUrl();

			String body = oEEProperties.getSigRestBody().replace("123", "0").replace("999", "" + random.nextInt(10000));
			ResponseEntity<String> response = restOps.postForEntity(url, body, String.class, new Object[0]);
			log.info(
					"Resetting SIG 200 with url {}, request body = {} ;  returned a response body: {} and code: {}",
					url, body, response.getBody(), response.getStatusCode().name());
		} catch (RestClientException e) {
			log.error("RestClientException while resetting SIG200 counters: " + e.getMessage());
		}

		log.info("****************** API fired to reset SI200 counters.***********************");
	}

	/**
	 * Returns 0 when the body lacks Ok or ok, when the request failed (an empty body), or when
	 * data.Value cannot be parsed, so callers cannot tell a failure from a real 0.
	 */
	private Long getRestOutDataLongValue(String sig200IP, int sig200Port, int index) {
		long value = 0L;
		String response = getRestOutResponse(sig200IP, sig200Port, index);
		if ((response.contains("Ok")) || (response.contains("ok"))) {
			try {
				JSONObject respJson = new JSONObject(response);
				value = respJson.getJSONObject("data").getLong("Value");
			} catch (Exception e) {
				log.error("Error parsing RestOut Data for request - {} & response - {} & exception {}", response,
						e.getMessage());
			}
		}
		return Long.valueOf(value);
	}

	/**
	 * Works like the long variant but yields a float, and a body without Ok or ok is also recorded
	 * in oeeErrors under ip:port-index-N.
	 */
	private Float getRestOutDataFloatValue(String sig200IP, int sig200Port, int index) {
		float value = 0.0F;
		String response = getRestOutResponse(sig200IP, sig200Port, index);
		if ((response.contains("Ok")) || (response.contains("ok"))) {
			try {
				JSONObject respJson = new JSONObject(response);
				value = respJson.getJSONObject("data").getFloat("Value");
			} catch (Exception e) {
				log.error("Error parsing RestOut Data for request - {} & response - {} & exception {}", response,
						e.getMessage());
			}
		} else {
			oeeErrors.put(sig200IP + ":" + sig200Port + "-index-" + index,
					errorJson.put("Time", ZonedDateTime.now().toString()).put("Response", response).toString());
		}
		return Float.valueOf(value);
	}

	/**
	 * Fills the configured body template with the channel index, posts it to the device's rest-out
	 * URL and returns the response body. Any exception is logged, recorded in oeeErrors under
	 * ip:port and turned into an empty string.
	 */
	private String getRestOutResponse(String sig200IP, int sig200Port, int index) {
		String body = oEEProperties.getSigRestBody().replace("123", "" + index);
		String response = "";
		try {
			response = restOps
					.postForEntity("http://" + sig200IP + ":" + sig200Port + oEEProperties.getRestOutUrl(), body,
							String.class, new Object[0])
					.getBody();
		} catch (RestClientException e1) {
			log.error("RestClientException while getting RestOut Data for request {} : {}", body, e1.getMessage());
			oeeErrors.put(sig200IP + ":" + sig200Port,
					errorJson.put("Time", ZonedDateTime.now().toString()).put("Response", e1.getMessage()).toString());
		} catch (Exception e1) {
			log.error("Exception while getting RestOut Data for request {} : {}", body, e1.getMessage());
			oeeErrors.put(sig200IP + ":" + sig200Port,
					errorJson.put("Time", ZonedDateTime.now().toString()).put("Response", e1.getMessage()).toString());
		}
		return response;
	}

	/**
	 * Outside any shift the shift 1 window is used. Example: start 06:00 and now 09:30 give 12600;
	 * before the start it is 0, and after the end it is the current shiftDurationInSeconds.
	 */
	private long getOperatingTimeSeconds(int sig200Index) {
		LocalDateTime timenow = LocalDateTime.now();
		int shiftNum = inShift(timenow, sig200Index);

		// get the shift timings
		LocalDateTime shiftStartTimeTmp = shiftNum == 1 ? shiftStartTime[sig200Index]
				: shiftNum == 2 ? shift2StartTime[sig200Index]
						: shiftNum == 3 ? shift3StartTime[sig200Index] : shiftStartTime[sig200Index];
		LocalDateTime shiftEndTimeTmp = shiftNum == 1 ? shiftEndTime[sig200Index]
				: shiftNum == 2 ? shift2EndTime[sig200Index]
						: shiftNum == 3 ? shift3EndTime[sig200Index] : shiftEndTime[sig200Index];

		return timenow.isBefore(shiftStartTimeTmp) ? 0L
				: timenow.isAfter(shiftEndTimeTmp) ? shiftDurationInSeconds[sig200Index].longValue()
						: Duration.between(shiftStartTimeTmp, timenow).toSeconds();
	}

	/**
	 * Outside a shift, the windows are rebuilt from the properties on every tick.
	 */
	@Scheduled(initialDelay = 5000, fixedRate = 1000)
	private void checkAndEnableOrDisableShift() {
		LocalDateTime timenow = LocalDateTime.now();
		for (int i = 1; i <= oEEProperties.getSig200Ip().size(); i++) {
			int shiftNum = inShift(timenow, i - 1);
			if (shiftNum != 0) {
				// inShiftNum is written only here. It starts at 0, so the first tick that finds a
				// shift resets the counters restored in init. resetCounters sleeps at least one
				// second per attempt, so this tick can take up to ten seconds.
				if (shiftNum != inShiftNum[(i - 1)]) {
					// While resetCounters runs, inShift stays false, so the polling tasks skip
					// this device unless capture beyond shift time is on.
					inShift[i - 1] = false;
					inShiftNum[(i - 1)] = shiftNum;
					resetCounters(i);
				}
				inShift[i - 1] = true;
			} else {
				inShift[i - 1] = false;
				resetShiftTimes(i - 1, oEEProperties.getSig200Ip().get(i - 1));
			}
			lastShiftCheckTime[(i - 1)] = timenow;
		}
	}

	/**
	 * Returns the first of shifts 1, 2 and 3 whose window contains timenow, or 0 if none does. The
	 * start instant is excluded and the end second included: for 06:00 to 14:00, 06:00:00.000
	 * gives 0 while 14:00:00.5 gives 1. It needs the arrays that resetShiftTimes fills.
	 */
	public int inShift(LocalDateTime timenow, int index) {
		if ((timenow.isAfter(shiftStartTime[index])) && (timenow.isBefore(shiftEndTime[index].plusSeconds(1L)))) {
			return 1;
		}
		if ((timenow.isAfter(shift2StartTime[index])) && (timenow.isBefore(shift2EndTime[index].plusSeconds(1L)))) {
			return 2;
		}
		if ((timenow.isAfter(shift3StartTime[index])) && (timenow.isBefore(shift3EndTime[index].plusSeconds(1L)))) {
			return 3;
		}
		return 0;
	}

	/**
	 * Turns the seconds-of-day settings of one device into date-times through
	 * validateShiftsToBeWithin24Hours, which maps each shift number to Start and End. Shifts 2 and
	 * 3 absent from that map get shift 1's start for both ends.
	 */
	private void resetShiftTimes(int sig200Index, String sig200ip) {
		Map<Integer, Map<String, LocalDateTime>> shiftDates;
		try {
			shiftDates = this.oeeControllerService.validateShiftsToBeWithin24Hours(
					this.oEEProperties.getShiftStartTime().get(sig200Index),
					this.oEEProperties.getShiftEndTime().get(sig200Index),
					this.oEEProperties.getShift2StartTime().get(sig200Index),
					this.oEEProperties.getShift2EndTime().get(sig200Index),
					this.oEEProperties.getShift3StartTime().get(sig200Index),
					this.oEEProperties.getShift3EndTime().get(sig200Index));
		} catch (ConfigurationException e) {
			log.error("Error getting seft details. This should not be happening", e);
			shiftDates = new HashMap<>();
		}
		LocalDateTime shift1StartTime = shiftDates.get(1).get("Start");
		// The update methods locate the device by IP, so with a duplicated IP only the first
		// matching slot changes.
		this.updateShiftStartTime(this.oEEProperties.getShiftStartTime().get(sig200Index), shift1StartTime, sig200ip);
		this.updateShiftEndTime(this.oEEProperties.getShiftEndTime().get(sig200Index),
				shiftDates.get(1).get("End"), sig200ip);

		this.updateShift2StartTime(this.oEEProperties.getShift2StartTime().get(sig200Index),
				shiftDates.containsKey(2) ? shiftDates.get(2).get("Start") : shift1StartTime, sig200ip);
		this.updateShift2EndTime(this.oEEProperties.getShift2EndTime().get(sig200Index),
				shiftDates.containsKey(2) ? shiftDates.get(2).get("End") : shift1StartTime, sig200ip);

		this.updateShift3StartTime(this.oEEProperties.getShift3StartTime().get(sig200Index),
				shiftDates.containsKey(3) ? shiftDates.get(3).get("Start") : shift1StartTime, sig200ip);
		this.updateShift3EndTime(this.oEEProperties.getShift3EndTime().get(sig200Index),
				shiftDates.containsKey(3) ? shiftDates.get(3).get("End") : shift1StartTime, sig200ip);
	}

	/**
	 * Wraps the text in double quotes. Shift n gives Shift n (start-end-mode), using the config
	 * values for that shift and OEE or TEEP from getMode; 0 gives Undefined Shift, and any other
	 * number gives an empty string.
	 */
	public String currentShiftLabel(long shiftNum, OEEConfigurationDTO config) {
		StringBuilder sb = new StringBuilder();
		if (shiftNum == 0L) {
			sb.append("\"Undefined Shift\"");
		} else if (shiftNum == 1L) {
			sb.append("\"Shift 1 (");
			sb.append(config.getShiftStartTime());
			sb.append("-");
			sb.append(config.getShiftEndTime());
			sb.append("-");
			sb.append(config.getMode() ? "OEE" : "TEEP");
			sb.append(")\"");
		} else if (shiftNum == 2L) {
			sb.append("\"Shift 2 (");
			sb.append(config.getShift2StartTime());
			sb.append("-");
			sb.append(config.getShift2EndTime());
			sb.append("-");
			sb.append(config.getMode() ? "OEE" : "TEEP");
			sb.append(")\"");
		} else if (shiftNum == 3L) {
			sb.append("\"Shift 3 (");
			sb.append(config.getShift3StartTime());
			sb.append("-");
			sb.append(config.getShift3EndTime());
			sb.append("-");
			sb.append(config.getMode() ? "OEE" : "TEEP");
			sb.append(")\"");
		}
		return sb.toString();
	}

	/**
	 * Sets shift 1's start for the first device whose IP matches, ignoring case, and publishes the
	 * raw seconds under ShiftStartTime plus the 1-based number. No match changes nothing.
	 */
	public void updateShiftStartTime(long secondsOfTheDay, LocalDateTime datetime, String sig200ip) {
		for (int i = 1; i <= oEEProperties.getSig200Ip().size(); i++) {
			if (oEEProperties.getSig200Ip().get(i - 1).equalsIgnoreCase(sig200ip)) {
				shiftStartTime[i - 1] = datetime;
				oeeData.put("ShiftStartTime" + i, secondsOfTheDay);
				break;
			}
		}
	}

	/**
	 * Uses the same IP lookup for shift 2's start and publishes under Shift2StartTime.
	 */
	public void updateShift2StartTime(long secondsOfTheDay, LocalDateTime datetime, String sig200ip) {
		for (int i = 1; i <= oEEProperties.getSig200Ip().size(); i++) {
			if (oEEProperties.getSig200Ip().get(i - 1).equalsIgnoreCase(sig200ip)) {
				shift2StartTime[i - 1] = datetime;
				oeeData.put("Shift2StartTime" + i, secondsOfTheDay);
				break;
			}
		}
	}

	/**
	 * Uses the same IP lookup for shift 3's start and publishes under Shift3StartTime.
	 */
	public void updateShift3StartTime(long secondsOfTheDay, LocalDateTime datetime, String sig200ip) {
		for (int i = 1; i <= oEEProperties.getSig200Ip().size(); i++) {
			if (oEEProperties.getSig200Ip().get(i - 1).equalsIgnoreCase(sig200ip)) {
				shift3StartTime[i - 1] = datetime;
				oeeData.put("Shift3StartTime" + i, secondsOfTheDay);
				break;
			}
		}
	}

	/**
	 * Uses the same IP lookup for shift 1's end and publishes under ShiftEndTime.
	 */
	public void updateShiftEndTime(long secondsOfTheDay, LocalDateTime datetime, String sig200ip) {
		for (int i = 1; i <= oEEProperties.getSig200Ip().size(); i++) {
			if (oEEProperties.getSig200Ip().get(i - 1).equalsIgnoreCase(sig200ip)) {
				shiftEndTime[i - 1] = datetime;
				oeeData.put("ShiftEndTime" + i, secondsOfTheDay);
				break;
			}
		}
	}

	/**
	 * Uses the same IP lookup for shift 2's end and publishes under Shift2EndTime.
	 */
	public void updateShift2EndTime(long secondsOfTheDay, LocalDateTime datetime, String sig200ip) {

		for (int i = 1; i <= oEEProperties.getSig200Ip().size(); i++) {
			if (oEEProperties.getSig200Ip().get(i - 1).equalsIgnoreCase(sig200ip)) {
				shift2EndTime[i - 1] = datetime;
				oeeData.put("Shift2EndTime" + i, secondsOfTheDay);
				break;
			}
		}
	}

	/**
	 * Uses the same IP lookup for shift 3's end and publishes under Shift3EndTime.
	 */
	public void updateShift3EndTime(long secondsOfTheDay, LocalDateTime datetime, String sig200ip) {

		for (int i = 1; i <= oEEProperties.getSig200Ip().size(); i++) {
			if (oEEProperties.getSig200Ip().get(i - 1).equalsIgnoreCase(sig200ip)) {
				shift3EndTime[i - 1] = datetime;
				oeeData.put("Shift3EndTime" + i, secondsOfTheDay);
				break;
			}
		}
	}

	/**
	 * Picks the expected count configured for shift 1, 2 or 3 of 1-based device i. Any other
	 * number sets 0, which makes performance 0.
	 */
	private void updateTotalExpectedCount(long inShift, int i) {
		if (inShift == 1L) {
			updateTotalExpectedPerShift(oEEProperties.getTotalExpectedPerShift().get(i - 1),
					oEEProperties.getSig200Ip().get(i - 1));
		} else if (inShift == 2L) {
			updateTotalExpectedPerShift(oEEProperties.getTotalExpectedPerShift2().get(i - 1),
					oEEProperties.getSig200Ip().get(i - 1));
		} else if (inShift == 3L) {
			updateTotalExpectedPerShift(oEEProperties.getTotalExpectedPerShift3().get(i - 1),
					oEEProperties.getSig200Ip().get(i - 1));
		} else {
			updateTotalExpectedPerShift(0L, oEEProperties.getSig200Ip().get(i - 1));
		}
	}

	/**
	 * Matches the device by IP like the shift setters and publishes under TotalExpectedPerShift
	 * plus the 1-based number.
	 */
	public void updateTotalExpectedPerShift(long count, String sig200ip) {

		for (int i = 1; i <= oEEProperties.getSig200Ip().size(); i++) {
			if (oEEProperties.getSig200Ip().get(i - 1).equalsIgnoreCase(sig200ip)) {
				totalExpectedValue[i - 1] = count;
				oeeData.put("TotalExpectedPerShift" + i, count);
				break;
			}
		}
	}

	/**
	 * Finds the 0-based slot by IP and applies the config while holding updateLock.
	 */
	@Deprecated(forRemoval = true)
	public void updateShiftConfig(OEEShiftConfigDTO config, String sig200ip) {
		synchronized (updateLock) {
			for (int i = 0; i < oEEProperties.getSig200Ip().size(); i++) {
				if (oEEProperties.getSig200Ip().get(i).equalsIgnoreCase(sig200ip)) {
					updateShiftConfig(config, i);
					break;
				}
			}
		}
	}

	/**
	 * Returns the live array, so changes made by callers reach the scheduled tasks directly.
	 */
	public Boolean[] getInShift() {
		return inShift;
	}

	/**
	 * A replacement array needs one slot per configured device, because every loop indexes it by
	 * device position.
	 */
	public void setInShift(Boolean[] inShift) {
		this.inShift = inShift;
	}

	public int[] getInShiftNum() {
		return inShiftNum;
	}

	public void setInShiftNum(int[] inShiftNum) {
		this.inShiftNum = inShiftNum;
	}
}
