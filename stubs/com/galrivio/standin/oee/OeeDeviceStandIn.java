// Plain stand-in for the OEE counter device (an IO master with a small REST interface) that OEELogicService polls and resets.
package com.galrivio.standin.oee;

import static com.galrivio.standin.StandInExchanges.params;
import static com.galrivio.standin.StandInExchanges.readBody;
import static com.galrivio.standin.StandInExchanges.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves on 127.0.0.1 and keeps three channels: 0 the run flag (1 while the machine runs), 1 the
 * total count and 2 the good count.
 * <ul>
 * <li>POST {restOutPath} with a body such as {"index":1} reads a channel and answers
 * {"status":"Ok","data":{"Index":1,"Value":n}}.</li>
 * <li>POST {restInPath} with {"index":0,"value":v} resets the counters; another index stores the
 * value, which a later read of that index answers.</li>
 * <li>POST /sim?running=0|1&amp;total=n&amp;good=n sets the run flag and adds to the counters; GET
 * /sim shows them.</li>
 * </ul>
 * The index is the number after "index" in the body, or else the first number in it; the value is
 * the number after "value", or else the second number. Run it with
 * {@code java ... OeeDeviceStandIn <port> [restOutPath] [restInPath]} (defaults /restout, /restin),
 * or from a test with {@link #start(int, String, String)}; port 0 picks a free port.
 */
public class OeeDeviceStandIn {

	private static final Logger LOG = LoggerFactory.getLogger(OeeDeviceStandIn.class);

	public static final String DEFAULT_REST_OUT_PATH = "/restout";
	public static final String DEFAULT_REST_IN_PATH = "/restin";

	private static final Pattern INDEX = Pattern.compile("\"?index\"?\\s*[:=]\\s*\"?(-?\\d+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern VALUE = Pattern.compile("\"?value\"?\\s*[:=]\\s*\"?(-?\\d+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern NUMBER = Pattern.compile("-?\\d+");

	private final HttpServer server;
	private boolean running = true;
	private long total;
	private long good;
	private int resetCount;
	private final Map<Integer, Long> written = new HashMap<>();

	private OeeDeviceStandIn(HttpServer server) {
		this.server = server;
	}

	public static OeeDeviceStandIn start(int port, String restOutPath, String restInPath) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		OeeDeviceStandIn device = new OeeDeviceStandIn(server);
		server.createContext(restOutPath, exchange -> device.handle(exchange, true));
		server.createContext(restInPath, exchange -> device.handle(exchange, false));
		server.createContext("/sim", device::handleSim);
		server.start();
		LOG.info("OEE device stand-in on 127.0.0.1:{} (read {}, write {})", device.getPort(), restOutPath, restInPath);
		return device;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: OeeDeviceStandIn <port> [restOutPath] [restInPath]");
			System.exit(2);
		}
		start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DEFAULT_REST_OUT_PATH,
				args.length > 2 ? args[2] : DEFAULT_REST_IN_PATH);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void setRunning(boolean running) {
		this.running = running;
	}

	/** Adds produced parts; good parts are part of the total and are added separately. */
	public synchronized void addCounts(long totalParts, long goodParts) {
		total += totalParts;
		good += goodParts;
	}

	public synchronized long getTotal() {
		return total;
	}

	public synchronized long getGood() {
		return good;
	}

	public synchronized int getResetCount() {
		return resetCount;
	}

	private synchronized long read(int index) {
		switch (index) {
		case 0:
			return running ? 1L : 0L;
		case 1:
			return total;
		case 2:
			return good;
		default:
			return written.getOrDefault(index, 0L);
		}
	}

	private synchronized void write(int index, long value) {
		if (index == 0) {
			total = 0L;
			good = 0L;
			resetCount++;
			LOG.info("OEE device stand-in counters reset");
		} else {
			written.put(index, value);
		}
	}

	private void handle(HttpExchange exchange, boolean isRead) throws IOException {
		try {
			if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
				send(exchange, 405, "{\"status\":\"Error\",\"message\":\"POST only\"}");
				return;
			}
			String body = readBody(exchange);
			Long number = number(body, INDEX, 0);
			if (number == null || Math.abs(number) > Integer.MAX_VALUE) {
				send(exchange, 400, "{\"status\":\"Error\",\"message\":\"no index in request\"}");
				return;
			}
			int index = number.intValue();
			if (isRead) {
				send(exchange, 200, "{\"status\":\"Ok\",\"data\":{\"Index\":" + index + ",\"Value\":" + read(index) + "}}");
			} else {
				Long value = number(body, VALUE, 1);
				write(index, value == null ? 0L : value);
				send(exchange, 200, "{\"status\":\"Ok\",\"data\":{\"Index\":" + index + "}}");
			}
		} finally {
			exchange.close();
		}
	}

	private void handleSim(HttpExchange exchange) throws IOException {
		try {
			if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
				Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
				try {
					if (params.containsKey("running")) {
						setRunning("1".equals(params.get("running")) || "true".equalsIgnoreCase(params.get("running")));
					}
					addCounts(Long.parseLong(params.getOrDefault("total", "0")), Long.parseLong(params.getOrDefault("good", "0")));
				} catch (NumberFormatException e) {
					send(exchange, 400, "{\"status\":\"Error\",\"message\":\"total and good must be numbers\"}");
					return;
				}
			} else if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
				send(exchange, 405, "{\"status\":\"Error\",\"message\":\"GET or POST only\"}");
				return;
			}
			String state;
			synchronized (this) {
				state = "{\"running\":" + running + ",\"total\":" + total + ",\"good\":" + good + ",\"resets\":" + resetCount + "}";
			}
			send(exchange, 200, state);
		} finally {
			exchange.close();
		}
	}

	/** The number after the key, or else the number at the given position among all numbers. */
	private static Long number(String body, Pattern key, int position) {
		try {
			Matcher m = key.matcher(body);
			if (m.find()) {
				return Long.valueOf(m.group(1));
			}
			Matcher any = NUMBER.matcher(body);
			for (int i = 0; any.find(); i++) {
				if (i == position) {
					return Long.valueOf(any.group());
				}
			}
		} catch (NumberFormatException e) {
			LOG.warn("Number out of range in request: {}", body);
		}
		return null;
	}

}
