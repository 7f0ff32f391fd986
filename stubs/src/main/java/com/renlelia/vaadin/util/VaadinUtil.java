/* Stand-in for the outside library's Vaadin helpers: only the members this project calls. */
package com.renlelia.vaadin.util;

import com.vaadin.server.VaadinSession;
import com.vaadin.server.WrappedSession;

/**
 * Access to the current Vaadin session.
 */
public final class VaadinUtil {

	private VaadinUtil() {
	}

	/**
	 * @return the HTTP session wrapped by the current Vaadin session, or null outside a Vaadin request
	 */
	public static WrappedSession getSession() {
		VaadinSession session = VaadinSession.getCurrent();
		return session == null ? null : session.getSession();
	}
}
