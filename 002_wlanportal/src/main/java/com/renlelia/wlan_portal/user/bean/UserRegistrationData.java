/*
 * Carries the fields of the guest registration form as a plain serializable bean, with one
 * property per input and no checks of its own. The password is held only as a hash in pwHash, next
 * to a separate repeat field. The terms flag stays false until the form sets it.
 */
package com.renlelia.wlan_portal.user.bean;

import java.io.Serializable;

/**
 * Input of the guest registration form. The password reaches the bean already hashed.
 */
public class UserRegistrationData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String userName;
	private String fullName;
	private String pwHash;
	/**
	 * The bean never compares this value with pwHash; it only stores what the form binds.
	 */
	private String passwordRepeat;
	private String email;
	private boolean termsAccepted;
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	
	public String getPwHash() {
		return pwHash;
	}
	public void setPwHash(String pwHash) {
		this.pwHash = pwHash;
	}
	
	public String getPasswordRepeat() {
		return passwordRepeat;
	}
	public void setPasswordRepeat(String passwordRepeat) {
		this.passwordRepeat = passwordRepeat;
	}
	
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
	public boolean isTermsAccepted() {
		return termsAccepted;
	}
	public void setTermsAccepted(boolean termsAccepted) {
		this.termsAccepted = termsAccepted;
	}
}
