/*
 * Converter for password fields that never shows stored text: the model side receives the result
 * of the portal's hashPassword for the typed text, while any non-empty stored value is presented
 * as the fixed defaultPresentation placeholder and an empty or null one as "".
 */
package com.renlelia.wlan_portal.util;

import com.renlelia.wlan_portal.service.PortalManagement;
import com.vaadin.data.Converter;
import com.vaadin.data.Result;
import com.vaadin.data.ValueContext;

public class PasswordHasher implements Converter<String, String> {
	private static final long serialVersionUID = 1L;
	
	private final PortalManagement portalManagement;
	private final String defaultPresentation;
	
	public PasswordHasher(PortalManagement portalManagement, String defaultPresentation) {
		this.portalManagement = portalManagement;
		this.defaultPresentation = defaultPresentation;
	}

	@Override
	public Result<String> convertToModel(String value, ValueContext context) {
		return portalManagement.hashPassword(value);
	}

	@Override
	public String convertToPresentation(String value, ValueContext context) {
		return ((value == null) || (value.length() == 0))? "" : defaultPresentation;
	}}
