package com.renlelia.wlan_portal.user.bean;

import java.io.Serializable;

/**
 * Input of the guest sign-in form. A voucher signs in with its key as user name and no password.
 */
public class UserLoginData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private boolean voucher;
	private String username;
	private String password;
	
	public boolean isVoucher() {
		return voucher;
	}
	public void setVoucher(boolean voucher) {
		this.voucher = voucher;
	}
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
