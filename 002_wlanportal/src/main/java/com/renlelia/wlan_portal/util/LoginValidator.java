/*
 * Base Vaadin validator for login names: apply rejects null or empty input, runs the overridable
 * checkSyntax, then asks the subclass for the id of an entity already using that name and lets the
 * EntityChecker decide whether that id is acceptable. The site searched comes from a SiteRetriever
 * when one is given, otherwise from the fixed siteId.
 */
package com.renlelia.wlan_portal.util;

import com.renlelia.wlan_portal.service.PortalManagement;
import com.vaadin.data.ValidationResult;
import com.vaadin.data.Validator;
import com.vaadin.data.ValueContext;

public abstract class LoginValidator implements Validator<String> {
	private static final long serialVersionUID = 1L;
	
	protected final PortalManagement portalManagement;
	protected final long siteId;
	protected final SiteRetriever siteRetriever;
	protected final EntityChecker checker;
	
	protected LoginValidator(PortalManagement portalManagement, long siteId, SiteRetriever siteRetriever, EntityChecker checker) {
		this.portalManagement = portalManagement;
		this.siteId = siteId;
		this.siteRetriever = siteRetriever;
		this.checker = checker;
	}
	
	/**
	 * Evaluated on every call, so a retriever's answer is read at validation time rather than at
	 * construction.
	 */
	protected final long getSiteId() {
		return (siteRetriever != null)? siteRetriever.getSiteId() : siteId;
	}
	
	/**
	 * Check login syntax
	 * @param userName
	 * @return error msg or null if OK
	 */
	protected String checkSyntax(String userName) {
		if (userName != null && !userName.isEmpty())
			return null;
		else
			return Messages.getString("LoginValidator.empty");
	}
	
	@Override
	public final ValidationResult apply(String userName, ValueContext context) {
		if (userName != null && !userName.isEmpty()) {
			// syntax
			String msg = checkSyntax(userName);
			if (msg != null)
				return ValidationResult.error(msg);
			// unique username
			Long userId = findEntityByUserName(userName);
			// The id, null when no entity was found, goes to the checker, which alone decides
			// whether the name counts as taken.
			if (!checker.isAcceptable(userId))
				return ValidationResult.error(Messages.getString("LoginValidator.exists"));
			// OK
			return ValidationResult.ok();
		} else {
			return ValidationResult.error(Messages.getString("LoginValidator.empty"));
		}
	}
	
	/**
	 * Returns the id of the entity with this login name in getSiteId()'s site, or null if none.
	 */
	protected abstract Long findEntityByUserName(String userName);
	
	public interface SiteRetriever {
		public long getSiteId();
	}
	
	public interface EntityChecker {
		public boolean isAcceptable(Long entityId);
	}
}
