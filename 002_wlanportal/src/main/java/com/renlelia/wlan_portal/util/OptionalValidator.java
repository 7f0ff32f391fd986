/*
 * Wraps a strict Vaadin validator so empty input passes: null, or any value whose String.valueOf
 * is empty, is accepted without calling the wrapped validator.
 */
package com.renlelia.wlan_portal.util;

import com.vaadin.data.ValidationResult;
import com.vaadin.data.Validator;
import com.vaadin.data.ValueContext;

public class OptionalValidator<T> implements Validator<T> {
	private static final long serialVersionUID = 1L;
	
	private Validator<T> strictValidator;
	
	private OptionalValidator(Validator<T> strictValidator) {
		this.strictValidator = strictValidator;
	}
	
	public static <T> OptionalValidator<T> with(Validator<T> strictValidator) {
		return new OptionalValidator<T>(strictValidator);
	}

	@Override
	public ValidationResult apply(T value, ValueContext context) {
		// For a String field, "" is accepted but " " still goes to the strict validator.
		if (value == null || String.valueOf(value).isEmpty())
			return ValidationResult.ok();
		return strictValidator.apply(value, context);
	}
}
