/* Stand-in for the outside EAP controller client library: only the members this project calls. */
package com.renlelia.eapcontroller.client;

import java.io.Closeable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Client of one controller, backed by a guest table of its factory, which keeps each change.
 * Operations need a login. Logins are counted, so threads sharing a client may each log in and out
 * around their work.
 */
public class EAPControllerClient implements Closeable {

	private static final SecureRandom RANDOM = new SecureRandom();

	private final Map<String, Guest> guests;
	private final EAPControllerClientFactory factory;
	private int logins;

	EAPControllerClient(Map<String, Guest> guests, EAPControllerClientFactory factory) {
		this.guests = guests;
		this.factory = factory;
	}

	/**
	 * @throws EAPControllerException if user or password is null or empty
	 */
	public synchronized void login(String user, String password) throws EAPControllerException {
		if (user == null || user.isEmpty() || password == null || password.isEmpty())
			throw new EAPControllerException("login refused: user and password required");
		logins++;
	}

	public synchronized void logout() {
		if (logins > 0)
			logins--;
	}

	/**
	 * Authorizes a client for durationSec seconds from now.
	 * @return the new guest's id (24 hex characters)
	 */
	public String authenticate(String siteName, String clientMac, String apMac, String ssid, int rId, int durationSec)
			throws EAPControllerException {
		requireLogin();
		long start = nowSec();
		synchronized (guests) {
			String id;
			do {
				id = newId();
			} while (guests.containsKey(id));
			guests.put(id, new Guest(id, siteName, clientMac, ssid, (short)rId, start + durationSec));
			factory.save();
			return id;
		}
	}

	/**
	 * Ends a guest's authorization: it becomes invalid and its end is set to now if earlier.
	 */
	public void disconnect(String guestId) throws EAPControllerException {
		requireLogin();
		synchronized (guests) {
			find(guestId).disconnect(nowSec());
			factory.save();
		}
	}

	/**
	 * Removes a guest.
	 */
	public void delete(String guestId) throws EAPControllerException {
		requireLogin();
		synchronized (guests) {
			find(guestId);
			guests.remove(guestId);
			factory.save();
		}
	}

	/**
	 * @param filterMac client MAC to match ignoring case, or null for all guests
	 * @return copies of the matching guests
	 */
	public List<Guest> guestList(String filterMac) throws EAPControllerException {
		requireLogin();
		List<Guest> list = new ArrayList<>();
		synchronized (guests) {
			for (Guest g : guests.values()) {
				if (filterMac == null || filterMac.equalsIgnoreCase(g.getClientMac()))
					list.add(g.copy());
			}
		}
		return list;
	}

	@Override
	public synchronized void close() {
		logins = 0;
	}

	private synchronized void requireLogin() throws EAPControllerException {
		if (logins == 0)
			throw new EAPControllerException("not logged in");
	}

	private Guest find(String guestId) throws EAPControllerException {
		Guest g = guestId == null ? null : guests.get(guestId);
		if (g == null)
			throw new EAPControllerException("unknown guest " + guestId);
		return g;
	}

	private static long nowSec() {
		return System.currentTimeMillis() / 1000L;
	}

	private static String newId() {
		byte[] bytes = new byte[12];
		RANDOM.nextBytes(bytes);
		StringBuilder sb = new StringBuilder(24);
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
