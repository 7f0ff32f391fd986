/*
 * Converts between a LocalDateTime shown in a Vaadin field and a Long model counting epoch time in
 * units of secondsPerUnit seconds, read at a fixed zone offset.
 */
package com.renlelia.wlan_portal.util;

import com.vaadin.data.Converter;
import com.vaadin.data.Result;
import com.vaadin.data.ValueContext;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

public class DateTimeConverter implements Converter<LocalDateTime, Long> {
	private static final long serialVersionUID = 1L;
	
	private final long secondsPerUnit;
	private final ZoneOffset zoneOffset;
	
	public DateTimeConverter() {
		this(1);
	}
	
	public DateTimeConverter(ZoneOffset zoneOffset) {
		this(zoneOffset, 1);
	}
	
	public DateTimeConverter(long secondsPerUnit) {
		// The offset is taken once, at construction, from the system default zone at that instant,
		// so it does not follow later daylight-saving changes.
		this(OffsetDateTime.now().getOffset(), secondsPerUnit);
	}
	
	public DateTimeConverter(ZoneOffset zoneOffset, long secondsPerUnit) {
		this.zoneOffset = zoneOffset;
		this.secondsPerUnit = secondsPerUnit;
	}
	
	@Override
	public Result<Long> convertToModel(LocalDateTime value, ValueContext context) {
		if (value == null)
			return Result.ok(null);
		// Integer division truncates: with secondsPerUnit 60, a time 90 seconds after the epoch
		// gives 1.
		return Result.ok(value.atOffset(zoneOffset).toEpochSecond() / secondsPerUnit);
	}
	
	@Override
	public LocalDateTime convertToPresentation(Long value, ValueContext context) {
		if (value == null)
			return null;
		// Reversing that 1 gives 60 seconds, so the dropped remainder is not restored.
		return LocalDateTime.ofEpochSecond(value * secondsPerUnit, 0, zoneOffset);
	}
}
