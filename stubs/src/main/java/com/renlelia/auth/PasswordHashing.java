/* Stand-in for the outside library's password hashing: only the members this project calls. */
package com.renlelia.auth;

/**
 * Turns passwords into stored hashes and checks passwords against them.
 */
public interface PasswordHashing {

	/**
	 * @return the storable hash of the password
	 */
	String generateHash(String password);

	/**
	 * @return true if the password matches the stored hash; false for a null or malformed hash
	 */
	boolean validatePassword(String password, String hash);
}
