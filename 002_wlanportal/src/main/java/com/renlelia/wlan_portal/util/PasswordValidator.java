/*
 * Checks a password against a minimum length and a list of compiled regular expressions, returning
 * the same error message for any failure. Each required character class becomes a pattern that
 * must occur somewhere, and each extra caller-supplied pattern is searched for with find rather
 * than a full match.
 */
package com.renlelia.wlan_portal.util;

import com.vaadin.data.ValidationResult;
import com.vaadin.data.Validator;
import com.vaadin.data.ValueContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class PasswordValidator implements Validator<String> {
	private static final long serialVersionUID = 1L;
	
	private final Collection<Pattern> patterns;
	private final int minLength;
	private final String errorMessage;
	
	/**
	 * Password Validator that allow also whitespace in the default validator.
	 * @param minLength
	 * @param requiredClasses e.g. Lower, Upper, Digit, Punct
	 * @param errorMessage
	 */
	public PasswordValidator(int minLength, String[] requiredClasses, String[] patterns, String errorMessage) {
		this.minLength = minLength;
		// The set drops duplicate class names, so "Digit" listed twice yields one pattern; its
		// order does not matter, since every pattern must pass.
		Set<String> classSet = new HashSet<String>(Arrays.asList(requiredClasses));
		this.patterns = new ArrayList<Pattern>(patterns.length + classSet.size());
		for (String requiredClass : classSet) {
			// E.g. "Upper" becomes .*\p{Upper}.*; an unknown class name makes Pattern.compile
			// throw PatternSyntaxException here, in the constructor.
			this.patterns.add(Pattern.compile(".*\\p{" + requiredClass + "}.*"));
		}
		for (String pattern : patterns) {
			this.patterns.add(Pattern.compile(pattern));
		}
		this.errorMessage = errorMessage;
	}

	@Override
	public ValidationResult apply(String password, ValueContext context) {
		// Length counts UTF-16 chars, so a null or seven-char password fails with minLength 8.
		if (password == null || password.length() < minLength)
			return ValidationResult.error(errorMessage);
		if (password.matches("\\s"))
			return ValidationResult.error(errorMessage);
		for (Pattern pattern : patterns) {
			if (!pattern.matcher(password).find())
				return ValidationResult.error(errorMessage);
		}
		return ValidationResult.ok();
	}
}
