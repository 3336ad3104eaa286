// Replacement for the maker's media-server client library: checks of a media server's address and port.
package com.galrivio.ap.components.mediaserver.util;

import com.google.common.net.InetAddresses;

import java.net.Inet4Address;

import org.apache.commons.lang3.StringUtils;

/**
 * Validation of media server addresses. Each check returns true or throws
 * IllegalArgumentException, as callers ignore the result.
 */
public final class MediaUtil {

	private MediaUtil() {
	}

	/**
	 * Accepts a dotted IPv4 literal (never resolves a name), loopback included.
	 */
	public static boolean validateIP(String ipAddress) {
		if (StringUtils.isBlank(ipAddress) || ipAddress.contains(":") || !InetAddresses.isInetAddress(ipAddress)
				|| !(InetAddresses.forString(ipAddress) instanceof Inet4Address)) {
			throw new IllegalArgumentException("Invalid media server IP address: " + ipAddress);
		}
		return true;
	}

	/**
	 * Accepts a whole number from 1 to 65535.
	 */
	public static boolean validatePort(String port) {
		int value;
		try {
			value = Integer.parseInt(StringUtils.trimToEmpty(port));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid media server port: " + port);
		}
		if (value < 1 || value > 65535) {
			throw new IllegalArgumentException("Invalid media server port: " + port);
		}
		return true;
	}
}
