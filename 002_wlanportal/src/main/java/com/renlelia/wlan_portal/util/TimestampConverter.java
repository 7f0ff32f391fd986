/*
 * Converts between text formatted with a DateTimeFormatter and a Long model counting epoch
 * milliseconds divided by millisecondsPerUnit, read at a fixed zone offset. Constructors chain
 * down to the four-argument one; omitted arguments default to one millisecond per unit, the system
 * offset at construction, the bundle's TimestampConverter.format pattern and an empty
 * nullRepresentation.
 */
package com.renlelia.wlan_portal.util;

import com.vaadin.data.Converter;
import com.vaadin.data.Result;
import com.vaadin.data.ValueContext;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

public class TimestampConverter implements Converter<String, Long> {
	private static final long DEFAULT_MS_PER_UNIT = 1;
	private static final long serialVersionUID = 1L;
	
	private final long millisecondsPerUnit;
	private final ZoneOffset zoneOffset;
	private final DateTimeFormatter dtFormat;
	private final String nullRepresentation;
	
	public TimestampConverter() {
		this(DEFAULT_MS_PER_UNIT);
	}
	
	public TimestampConverter(DateTimeFormatter dtFormat) {
		this(dtFormat, "");
	}
	
	public TimestampConverter(long millisecondsPerUnit) {
		this(defaultZoneOffset(), millisecondsPerUnit);
	}
	
	public TimestampConverter(ZoneOffset zoneOffset, long millisecondsPerUnit) {
		this(zoneOffset, millisecondsPerUnit, DateTimeFormatter.ofPattern(Messages.getString("TimestampConverter.format")), "");
	}
	
	public TimestampConverter(long millisecondsPerUnit, DateTimeFormatter dtFormat) {
		this(millisecondsPerUnit, dtFormat, "");
	}
	
	public TimestampConverter(long millisecondsPerUnit, DateTimeFormatter dtFormat, String nullRepresentation) {
		this(defaultZoneOffset(), millisecondsPerUnit, dtFormat, nullRepresentation);
	}
	
	public TimestampConverter(ZoneOffset zoneOffset, long millisecondsPerUnit, DateTimeFormatter dtFormat, String nullRepresentation) {
		this.zoneOffset = zoneOffset;
		this.millisecondsPerUnit = millisecondsPerUnit;
		this.dtFormat = dtFormat;
		this.nullRepresentation = nullRepresentation;
	}
	
	public TimestampConverter(DateTimeFormatter dtFormat, String nullRepresentation) {
		this(DEFAULT_MS_PER_UNIT, dtFormat, nullRepresentation);
	}
	
	public static ZoneOffset defaultZoneOffset() {
		return OffsetDateTime.now().getOffset();
	}

	@Override
	public Result<Long> convertToModel(String value, ValueContext context) {
		// The trimmed comparison means whitespace-only text counts as null when nullRepresentation
		// is empty or blank.
		if (value == null || value.trim().equals(nullRepresentation.trim()))
			return Result.ok(null);
		try {
			OffsetDateTime odt = LocalDateTime.parse(value, dtFormat).atOffset(zoneOffset);
			// Milliseconds are rebuilt from seconds plus nanos, then divided with truncation: with
			// 1000 ms per unit, 12:00:00.999 at offset zero on the epoch day gives 43200999 / 1000
			// = 43200.
			return Result.ok((odt.toEpochSecond() * 1000 + odt.getNano() / 1000000) / millisecondsPerUnit);
		} catch (DateTimeParseException e) {
			// The rejected text is appended directly to the bundle message.
			return Result.error(Messages.getString("TimestampConverter.bad-timestamp-format") + value);
		}
	}

	@Override
	public String convertToPresentation(Long value, ValueContext context) {
		if (value == null)
			return nullRepresentation;
		// Reverses convertToModel: 43200 with 1000 ms per unit gives 43200000 ms, so 43200 seconds
		// and 0 nanos, which is 12:00 on the epoch day at offset zero.
		LocalDateTime ldt = LocalDateTime.ofEpochSecond(value * millisecondsPerUnit / 1000, (int)(value * millisecondsPerUnit % 1000) * 1000000, zoneOffset);
		return ldt.format(dtFormat);
	}
}
