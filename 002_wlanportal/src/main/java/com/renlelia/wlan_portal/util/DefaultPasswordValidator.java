/*
 * Password rule requiring at least eight characters with a lowercase letter, an uppercase letter,
 * a digit and a punctuation character.
 */
package com.renlelia.wlan_portal.util;

public class DefaultPasswordValidator extends PasswordValidator {
	private static final long serialVersionUID = 1L;
	
	public DefaultPasswordValidator(String errorMsg) {
		super(8, new String[] {"Lower", "Upper", "Digit", "Punct"}, new String[0], errorMsg);
	}
}
