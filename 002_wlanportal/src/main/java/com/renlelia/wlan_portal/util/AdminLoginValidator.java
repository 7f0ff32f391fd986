/*
 * Checks an administrator login name within one site, using the inherited empty and uniqueness
 * checks and looking the name up among that site's administrators.
 */
package com.renlelia.wlan_portal.util;

import com.renlelia.wlan_portal.service.PortalManagement;

public class AdminLoginValidator extends LoginValidator {
	private static final long serialVersionUID = 1L;
	
	public AdminLoginValidator(PortalManagement portalManagement, long siteId, EntityChecker checker) {
		super(portalManagement, siteId, null, checker);
	}
	
	public AdminLoginValidator(PortalManagement portalManagement, SiteRetriever siteRetriever, EntityChecker checker) {
		// The 0 is never read, since getSiteId prefers a non-null retriever.
		super(portalManagement, 0, siteRetriever, checker);
	}
	
	@Override
	protected Long findEntityByUserName(String userName) {
		return portalManagement.getAdminManager().findIdByLoginName(getSiteId(), userName);
	}
}
