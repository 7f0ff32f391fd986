package com.renlelia.wlan_portal;

import com.renlelia.util.OSUtil;
import com.renlelia.web.util.AppserverUtil;
import com.vaadin.spring.server.SpringVaadinServlet;

import javax.servlet.annotation.WebServlet;

import org.apache.catalina.servlets.DefaultServlet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.boot.web.support.SpringBootServletInitializer;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * The entry point of the Spring Boot application.
 */
@EnableScheduling
@SpringBootApplication
@ServletComponentScan
public class Application extends SpringBootServletInitializer {

	/**
	 * The default logger for this class.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(Application.class);

	/**
	 * @see org.springframework.boot.web.support.SpringBootServletInitializer#configure(org.springframework.boot.builder.SpringApplicationBuilder)
	 */
	@Override
	protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
		// Only the "not " prefix changes, so the log reads "operating system is Windows" or
		// "operating system is not Windows".
		LOG.info("operating system is {}Windows", OSUtil.isWindows() ? "" : "not "); //$NON-NLS-1$ //$NON-NLS-2$
		LOG.info("application server is {}", AppserverUtil.getAppserverType()); //$NON-NLS-1$

		// Extra configuration directories: on Windows a fixed drive path plus the per-user local
		// app data folder; elsewhere two system directories.
		String confExtra;
		String confAppData = ""; //$NON-NLS-1$
		if (OSUtil.isWindows()) {
			confExtra = "file:d:/usr/etc/wlan-portal/"; //$NON-NLS-1$
			try {
				String appData = System.getenv("LOCALAPPDATA"); //$NON-NLS-1$
				if (appData != null) {
					// Starts with a comma because it is appended directly after confHome. It stays
					// empty when LOCALAPPDATA is unset or cannot be read.
					confAppData = ",file:" + appData + "/ExampleVendor/wlan-portal/"; //$NON-NLS-1$ //$NON-NLS-2$
				}
			} catch (SecurityException exc) {
				//ignore
			}
		} else {
			confExtra = "file:/usr/export/etc/wlan-portal/,file:/etc/wlan-portal/"; //$NON-NLS-1$
		}
		String confHome = "file:" + System.getProperty("user.home") + "/.wlan-portal/"; //$NON-NLS-1$ //$NON-NLS-2$
		// Example on Linux with home /home/u:
		// "classpath:/,classpath:/config,file:/usr/export/etc/wlan-portal/,file:/etc/wlan-portal/,file:/home/u/.wlan-portal/".
		// Every file entry ends with '/' so it names a directory.
		String confPath = "classpath:/,classpath:/config," + confExtra + "," + confHome + confAppData; //$NON-NLS-1$ //$NON-NLS-2$
		LOG.info("configuration path: " + confPath); //$NON-NLS-1$

		builder = builder.properties(
						"spring.config.location:" + confPath); //$NON-NLS-1$
		return builder.sources(Application.class).sources(PortalConfiguration.class);
	}

	/**
	 * Main method to start the Spring-Boot application.
	 * @param args command-line arguments (none)
	 */
	public static void main(String[] args) {
		// configure() is not called on this path, so the configuration location set there applies
		// only when deployed as a WAR.
		SpringApplication.run(Application.class, args);
	}

	/**
	 * This servlet is needed to register the Default Servlet.
	 */
	@WebServlet(urlPatterns = "/html/*", name = "DefaultServlet", asyncSupported = true)
	public static class StaticServlet extends DefaultServlet {

		/**
		 * The serial version unique ID.
		 */
		private static final long serialVersionUID = 1L;
	}

	/**
	 * This servlet registers the Spring Vaadin servlet at the root path.
	 */
	@WebServlet(urlPatterns = "/*", name = "RootServlet", asyncSupported = true)
	public static class RootServlet extends SpringVaadinServlet {

		/**
		 * The serial version UID.
		 */
		private static final long serialVersionUID = 1L;
	}
}
