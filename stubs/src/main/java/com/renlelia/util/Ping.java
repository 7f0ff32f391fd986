/* Stand-in for the outside library's ping helper: only the members this project calls. */
package com.renlelia.util;

import java.net.InetAddress;

/**
 * Reachability check of a host.
 */
public final class Ping {

	private static final int TIMEOUT_MS = 2000;

	private Ping() {
	}

	/**
	 * Uses {@link InetAddress#isReachable(int)} with a 2 second timeout.
	 * @param ipAddress host name or IP address
	 * @return true if the host answered; false on timeout, a null or empty address, or any error
	 */
	public static boolean addr(String ipAddress) {
		if (ipAddress == null || ipAddress.trim().isEmpty())
			return false;
		try {
			return InetAddress.getByName(ipAddress.trim()).isReachable(TIMEOUT_MS);
		} catch (Exception e) {
			return false;
		}
	}
}
