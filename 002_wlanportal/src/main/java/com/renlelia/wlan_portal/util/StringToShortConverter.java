package com.renlelia.wlan_portal.util;

import com.vaadin.data.Result;
import com.vaadin.data.ValueContext;
import com.vaadin.data.converter.AbstractStringToNumberConverter;

import java.util.Objects;

/**
 * A converter from {@link String} to {@link Short} type.
 * Any whitespace-only input is handled like an empty string.
 */
public class StringToShortConverter extends AbstractStringToNumberConverter<Short> {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept here because convertToPresentation compares against it.
	 */
	private final Short emptyValue;
	
	/**
	 * Creates a new converter using the given error message and no empty replacement value.
	 * 
	 * @param errorMessage
	 *            the error message to use if conversion fails
	 */
	public StringToShortConverter(String errorMessage) {
		this(null, errorMessage);
	}
	
	/**
	 * Creates a new converter using the given error message and empty
	 * replacement value.
	 * 
	 * @param emptyValue
	 *            the value to use for an <code>null</code> input value
	 * @param errorMessage
	 *            the error message to use if conversion fails
	 * 
	 */
	public StringToShortConverter(Short emptyValue, String errorMessage) {
		super(emptyValue, errorMessage);
		this.emptyValue = emptyValue;
	}
	
	@Override
	public String convertToPresentation(Short value, ValueContext context) {
		// The empty replacement value shows as an empty field, matching how blank input converts
		// back to it.
		if (Objects.equals(value, emptyValue))
			return "";
		return super.convertToPresentation(value, context);
	}
	
	@Override
	public Result<Short> convertToModel(String value, ValueContext context) {
		// Blank or whitespace-only input gives emptyValue. Other input is parsed as written, so an
		// out-of-range value such as 40000 returns the error message.
		if (value != null && !value.trim().isEmpty())
		{
			try {
				return Result.ok(Short.parseShort(value));
			} catch (final NumberFormatException e) {					
				return Result.error(getErrorMessage(context));
			}
		}
		else
			return Result.ok(emptyValue);
	}

}
