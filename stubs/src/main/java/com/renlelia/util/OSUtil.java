/* Stand-in for the outside library's operating system helper: only the members this project calls. */
package com.renlelia.util;

import java.util.Locale;

/**
 * Operating system checks.
 */
public final class OSUtil {

	private OSUtil() {
	}

	/**
	 * @return true if the os.name system property names Windows
	 */
	public static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
	}
}
