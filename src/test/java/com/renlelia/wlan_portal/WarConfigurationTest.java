/*
 * Checks that the application built through configure reads application.properties from
 * .wlan-portal under user.home. A value set there overrides the packaged one, and packaged values
 * it leaves out stay in force. The test points user.home at a temporary folder and restores it
 * afterwards, because the property is global to the JVM.
 */
package com.renlelia.wlan_portal;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * B3: deployed as a WAR, the portal starts through configure and takes the settings of
 * ~/.wlan-portal/ over the packaged ones.
 */
public class WarConfigurationTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/**
	 * Read when the test instance is made, before the test changes the property, so restoreHome
	 * can put the real value back.
	 */
	private final String userHome = System.getProperty("user.home");

	@After
	public void restoreHome() {
		System.setProperty("user.home", userHome);
	}

	@Test
	public void settingsInTheHomeFolderOverrideThePackagedOnes() throws Exception {
		File confDir = home.newFolder(".wlan-portal");
		// Port 0 and an in-memory database keep the started context apart from other tests; the
		// bytes are written in ISO-8859-1, the encoding of Java properties files.
		Files.write(new File(confDir, "application.properties").toPath(),
				("smtp.from.full-name=Home Portal\nserver.port=0\nspring.datasource.url=jdbc:h2:mem:wartest\n").getBytes("ISO-8859-1"));
		System.setProperty("user.home", home.getRoot().getPath());

		SpringApplicationBuilder builder = new Application().configure(new SpringApplicationBuilder());
		try (ConfigurableApplicationContext context = builder.run()) {
			assertEquals("Home Portal", context.getEnvironment().getProperty("smtp.from.full-name"));
			// smtp.from.email is absent from the home file, so this value has to come from the
			// packaged settings.
			assertEquals("wlan-portal@localhost", context.getEnvironment().getProperty("smtp.from.email"));
		}
	}
}
