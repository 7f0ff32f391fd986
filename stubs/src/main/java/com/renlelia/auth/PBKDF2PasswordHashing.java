/* Stand-in for the outside library's PBKDF2 hashing: only the members this project calls. */
package com.renlelia.auth;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Objects;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Salted PBKDF2 with HMAC-SHA256. The stored form is {@code iterations:base64(salt):base64(hash)}.
 */
public class PBKDF2PasswordHashing implements PasswordHashing {

	private static final String ALGORITHM = "PBKDF2WithHmacSHA256";
	private static final int SALT_BYTES = 16;
	private static final int HASH_BITS = 256;
	private static final SecureRandom RANDOM = new SecureRandom();

	private final int iterations;

	private PBKDF2PasswordHashing(int iterations) {
		if (iterations < 1)
			throw new IllegalArgumentException("iterations must be positive: " + iterations);
		this.iterations = iterations;
	}

	/**
	 * @param iterations PBKDF2 iteration count used for new hashes
	 */
	public static PBKDF2PasswordHashing getInstance(int iterations) {
		return new PBKDF2PasswordHashing(iterations);
	}

	@Override
	public String generateHash(String password) {
		Objects.requireNonNull(password, "password");
		byte[] salt = new byte[SALT_BYTES];
		RANDOM.nextBytes(salt);
		byte[] hash = pbkdf2(password, salt, iterations, HASH_BITS);
		Base64.Encoder enc = Base64.getEncoder();
		return iterations + ":" + enc.encodeToString(salt) + ":" + enc.encodeToString(hash);
	}

	@Override
	public boolean validatePassword(String password, String hash) {
		if (password == null || hash == null)
			return false;
		String[] parts = hash.split(":", -1);
		if (parts.length != 3)
			return false;
		try {
			int storedIterations = Integer.parseInt(parts[0]);
			byte[] salt = Base64.getDecoder().decode(parts[1]);
			byte[] expected = Base64.getDecoder().decode(parts[2]);
			if (storedIterations < 1 || salt.length == 0 || expected.length == 0)
				return false;
			byte[] actual = pbkdf2(password, salt, storedIterations, expected.length * 8);
			return MessageDigest.isEqual(expected, actual);
		} catch (IllegalArgumentException e) {
			// bad number or bad Base64
			return false;
		}
	}

	private static byte[] pbkdf2(String password, byte[] salt, int iterations, int bits) {
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, bits);
		try {
			return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).getEncoded();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(ALGORITHM + " not available", e);
		} finally {
			spec.clearPassword();
		}
	}
}
