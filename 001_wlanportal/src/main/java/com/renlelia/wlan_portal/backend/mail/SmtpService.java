/*
 * Sends mail over SMTP using settings read once from the Spring environment. init fills the
 * connection and sender fields after injection, and sendMail applies them to each Email the caller
 * builds before sending it.
 */
package com.renlelia.wlan_portal.backend.mail;

import com.renlelia.wlan_portal.backend.SendMailService;
import com.vaadin.spring.annotation.SpringComponent;

import javax.annotation.PostConstruct;

import org.apache.commons.mail.DefaultAuthenticator;
import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.web.context.annotation.ApplicationScope;

@SpringComponent("smtpService")
@ApplicationScope
public class SmtpService implements SendMailService {
	
	private String smtpHost;
	private int smtpPort;
	private boolean smtpSSL;
	private String smtpUser;
	private String smtpPassword;
	private String fromEmail;
	private String fromFullName;
	
	@Autowired
	private ApplicationContext appContext;
	
	@PostConstruct
	private void init() {
		
		final Environment env = appContext.getEnvironment();
		
		smtpHost	= env.getProperty("smtp.host");
		String prop	= env.getProperty("smtp.port");
		// An absent or empty smtp.port gives 25, and "587" gives 587. Text that is not an integer,
		// such as "abc", throws NumberFormatException and aborts bean initialisation.
		smtpPort	= prop == null || prop.isEmpty() ? 25 : Integer.parseInt(prop);
		prop 		= env.getProperty("smtp.ssl");
		// Boolean.parseBoolean returns true only for "true" in any letter case, so "yes" or "1"
		// leave SSL off.
		smtpSSL 	= prop == null || prop.isEmpty() ? false : Boolean.parseBoolean(prop);
		smtpUser	= env.getProperty("smtp.user");
		// Defaulting to empty rather than null lets the emptiness check in sendMail decide whether
		// to authenticate.
		if (smtpUser == null) {
			smtpUser = "";
		}
		smtpPassword = env.getProperty("smtp.password");
		if (smtpPassword == null) {
			smtpPassword = "";
		}
		fromEmail	= env.getProperty("smtp.from.email");
		fromFullName= env.getProperty("smtp.from.full-name");
	}

	@Override
	public void sendMail(Email email) throws EmailException {
		email.setFrom(fromEmail, fromFullName);
		email.setHostName(smtpHost);
		email.setSmtpPort(smtpPort);
		// Authenticate only when a user is configured
		if (smtpUser != null && !smtpUser.isEmpty()) {
			email.setAuthenticator(new DefaultAuthenticator(smtpUser, smtpPassword));
		}
		email.setSSLOnConnect(smtpSSL);
		// Every setting must be applied before send; a failure while sending reaches the caller as
		// EmailException.
		email.send();
	}

}
