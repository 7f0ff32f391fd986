/*
 * Validates a user login name for one site: beyond LoginValidator's checks, the name must match a
 * lowercase-and-digit pattern and not be taken among that site's users.
 */
package com.renlelia.wlan_portal.util;

import com.renlelia.wlan_portal.service.PortalManagement;

import java.util.regex.Pattern;

public class UserLoginValidator extends LoginValidator {
	private static final long serialVersionUID = 1L;
	
	/**
	 * A lowercase letter followed by 5 to 63 lowercase letters or digits, so 6 to 64 characters in
	 * all; "a12345" passes, "1abcde" fails.
	 */
	private static Pattern pattern = Pattern.compile("^\\p{Lower}(\\p{Lower}|\\p{Digit}){5,63}$");
	
	public UserLoginValidator(PortalManagement portalManagement, long siteId, EntityChecker checker) {
		super(portalManagement, siteId, null, checker);
	}
	
	public UserLoginValidator(PortalManagement portalManagement, SiteRetriever siteRetriever, EntityChecker checker) {
		super(portalManagement, 0, siteRetriever, checker);
	}

	@Override
	protected String checkSyntax(String userName) {
		if (!pattern.matcher(userName).matches())
			return Messages.getString("error");
		return null;
	}
	
	@Override
	protected Long findEntityByUserName(String userName) {
		return portalManagement.getUserManager().findIdByLoginName(getSiteId(), userName);
	}
}
