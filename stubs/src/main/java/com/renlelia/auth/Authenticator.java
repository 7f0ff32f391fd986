/* Stand-in for the outside library's directory (Active Directory) sign-in: only the members this project calls. */
package com.renlelia.auth;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Checks user name and password against a fixed list of accounts instead of a directory server.
 * The list is a comma-separated setting of {@code name:password} pairs, e.g. {@code alice:secret,bob:pw2}.
 * Each pair is trimmed; the name ends at the first ':' so passwords may contain ':'. Pairs
 * without ':' or with an empty name or password are ignored. Names and passwords are case-sensitive.
 */
public class Authenticator {

	private final Set<Map.Entry<String, String>> accounts;

	/**
	 * @param accounts comma-separated {@code name:password} pairs; null means no accounts
	 */
	public Authenticator(String accounts) {
		Set<Map.Entry<String, String>> set = new HashSet<>();
		if (accounts != null) {
			for (String pair : accounts.split(",")) {
				pair = pair.trim();
				int colon = pair.indexOf(':');
				if (colon > 0 && colon < pair.length() - 1)
					set.add(new SimpleImmutableEntry<>(pair.substring(0, colon), pair.substring(colon + 1)));
			}
		}
		this.accounts = Collections.unmodifiableSet(set);
	}

	/**
	 * @return true only if exactly this name and password pair is listed
	 */
	public boolean authenticate(String username, String password) {
		if (username == null || password == null)
			return false;
		return accounts.contains(new SimpleImmutableEntry<>(username, password));
	}
}
