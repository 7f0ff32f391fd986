package com.renlelia.wlan_portal.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetup;
import com.renlelia.wlan_portal.UITestBase;
import com.renlelia.wlan_portal.service.PortalManagement;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.SimpleEmail;
import org.junit.Rule;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * B2: mail goes out through the smtp.* settings; a failed delivery reaches the caller.
 */
public class SmtpMailTest extends UITestBase {

	@Rule
	public GreenMailRule smtpServer = new GreenMailRule(new ServerSetup(3026, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

	@Autowired
	private PortalManagement portalManagement;

	@Test
	public void mailReachesTheSmtpServerFromTheConfiguredSender() throws Exception {
		portalManagement.sendMail(mail());
		MimeMessage[] received = smtpServer.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("Hello", received[0].getSubject());
		// mail() sets no sender, so this address comes from the configuration.
		assertEquals("wlan-portal@localhost", ((InternetAddress) received[0].getFrom()[0]).getAddress());
	}

	@Test
	public void failedDeliveryIsThrownToTheCaller() throws Exception {
		// With the server stopped before sending, the SMTP connection fails.
		smtpServer.stop();
		try {
			portalManagement.sendMail(mail());
			fail("no server, but no EmailException");
		} catch (EmailException expected) {
			// the views show "sending failed" on this
		}
	}

	private static SimpleEmail mail() throws EmailException {
		SimpleEmail mail = new SimpleEmail();
		mail.addTo("guest@localhost");
		mail.setSubject("Hello");
		mail.setMsg("Welcome");
		return mail;
	}
}
