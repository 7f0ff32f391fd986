package com.renlelia.wlan_portal;

import com.renlelia.auth.Authenticator;
import com.renlelia.eapcontroller.client.EAPControllerClientFactory;
import com.vaadin.spring.annotation.EnableVaadin;

import java.io.File;

import org.springframework.beans.factory.annotation.Value;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * Spring Data repositories are limited to the backend package, while component scanning covers the
 * whole portal package.
 */
@Configuration
@EnableVaadin
@EnableJpaRepositories("com.renlelia.wlan_portal.backend")
@ComponentScan("com.renlelia.wlan_portal")
public class PortalConfiguration {

	/**
	 * The base URI for the admin web application.
	 */
	public static final String ADMIN_BASE_URI = "/admin";

	/**
	 * The base URI for the user web application.
	 */
	public static final String USER_BASE_URI = "/user";

	/**
	 * The base URI for registration.
	 */
	public static final String REGISTRATION_BASE_URI = "/reg";

	/**
	 * The URL regexp used for validating URLs input by users.
	 */
	public static final String URL_REGEXP = "https?://[-a-zA-Z0-9]+(\\.[-a-zA-Z0-9]+)*(:\\d{1,5})?(/[-a-zA-Z0-9_.]+)*/?"; //$NON-NLS-1$

	/**
	 * The constructor.
	 */
	public PortalConfiguration() {
	}

	@Bean
	public TaskScheduler taskScheduler() {
		ThreadPoolTaskScheduler taskScheduler = new ThreadPoolTaskScheduler();
		taskScheduler.setPoolSize(2);
		taskScheduler.setThreadNamePrefix("task-pool-"); //$NON-NLS-1$
		// Creates the underlying executor before the bean is handed out.
		taskScheduler.initialize();
		return taskScheduler;
	}

	/**
	 * The directory sign-in of the admins; the accounts come from the settings.
	 */
	@Bean
	public Authenticator authenticator(@Value("${directory.accounts:}") String accounts) {
		return new Authenticator(accounts);
	}

	/**
	 * The EAP controller client; its stand-in keeps its guests in the file that the settings name.
	 */
	@Bean
	public EAPControllerClientFactory eapControllerClientFactory(@Value("${eapcontroller.guest-file:}") String guestFile) {
		return new EAPControllerClientFactory(guestFile.isEmpty() ? null : new File(guestFile));
	}
}
