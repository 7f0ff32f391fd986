/* Stand-in for the outside library's application server detection: only the members this project calls. */
package com.renlelia.web.util;

/**
 * Tells which servlet container the application runs in, from the system properties the
 * containers set.
 */
public final class AppserverUtil {

	/**
	 * Known application servers.
	 */
	public enum AppserverType {
		TOMCAT, JETTY, JBOSS, UNKNOWN
	}

	private AppserverUtil() {
	}

	/**
	 * @return TOMCAT if catalina.home or catalina.base is set, JETTY if jetty.home or jetty.base
	 * is set, JBOSS if jboss.home.dir is set (also WildFly), else UNKNOWN
	 */
	public static AppserverType getAppserverType() {
		if (isSet("jboss.home.dir"))
			return AppserverType.JBOSS;
		if (isSet("catalina.home") || isSet("catalina.base"))
			return AppserverType.TOMCAT;
		if (isSet("jetty.home") || isSet("jetty.base"))
			return AppserverType.JETTY;
		return AppserverType.UNKNOWN;
	}

	private static boolean isSet(String property) {
		String value = System.getProperty(property);
		return value != null && !value.isEmpty();
	}
}
