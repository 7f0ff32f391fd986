package com.renlelia.wlan_portal.backend;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailException;

//Interface to provide service to send emails
public interface SendMailService {
	/**
	 * Sends an already built mail; delivery failures reach the caller as EmailException.
	 */
	public void sendMail(Email mail) throws EmailException;
}
