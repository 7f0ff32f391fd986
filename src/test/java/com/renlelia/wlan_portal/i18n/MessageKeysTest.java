/*
 * Reads the Java sources of the listed packages under both source roots as text, pulls
 * string-literal keys out of Messages.getString calls with a regex, and looks each up in the
 * messages.properties of the bundle package that the file imports or, without such an import, of
 * its own package. Missing keys are collected and reported together. All paths are relative, so
 * the test must run from the project root; the checked counter fails the test if nothing was found
 * at all.
 */
package com.renlelia.wlan_portal.i18n;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Fails when a key passed as a string literal to a Messages.getString call (both branches of a
 * ternary included) is missing from the messages.properties of the bundle that the calling class
 * uses: its own package's Messages, or the one it imports from another package.
 */
public class MessageKeysTest {

	private static final String ROOT = "com/renlelia/wlan_portal/";
	private static final List<String> PACKAGES =
			Arrays.asList("admin/logic", "admin/view", "util", "view", "user/view");
	private static final List<String> SOURCE_ROOTS =
			Arrays.asList("001_wlanportal/src/main/java/", "002_wlanportal/src/main/java/");
	private static final String RESOURCES = "002_wlanportal/src/main/resources/";

	/**
	 * Group 1 is the first literal after the parenthesis, optionally after a condition ending in
	 * "?" with no ";" or quote; group 2 is the literal after ":". For Messages.getString(ok ?
	 * "a.yes" : "a.no") both a.yes and a.no are checked.
	 */
	private static final Pattern CALL = Pattern.compile(
			"Messages\\.getString\\(\\s*(?:[^;\"]*?\\?\\s*)?\"([^\"]+)\"(?:\\s*:\\s*\"([^\"]+)\")?");
	/**
	 * Group 1 is the package between wlan_portal. and .Messages, so an import of
	 * com.renlelia.wlan_portal.view.Messages selects the bundle path view.
	 */
	private static final Pattern IMPORT = Pattern.compile(
			"import\\s+com\\.renlelia\\.wlan_portal\\.([\\w.]+)\\.Messages\\s*;");

	@Test
	public void everyUsedKeyIsInItsBundle() throws IOException {
		List<String> missing = new ArrayList<>();
		int checked = 0;
		for (String pkg : PACKAGES) {
			for (String sourceRoot : SOURCE_ROOTS) {
				Path dir = Paths.get(sourceRoot + ROOT + pkg);
				if (!Files.isDirectory(dir)) {
					continue;
				}
				try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.java")) {
					for (Path file : files) {
						String source = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
						// find is called once, so only the first matching import decides the
						// bundle.
						Matcher imported = IMPORT.matcher(source);
						String bundlePkg = imported.find() ? imported.group(1).replace('.', '/') : pkg;
						// A bundle file that does not exist gives null, and every key of this
						// source file is then reported missing.
						Properties bundle = load(bundlePkg);
						Matcher call = CALL.matcher(source);
						while (call.find()) {
							for (int g = 1; g <= 2; g++) {
								String key = call.group(g);
								// Group 2 is null unless the call has the ternary form.
								if (key == null) {
									continue;
								}
								checked++;
								if (bundle == null || !bundle.containsKey(key)) {
									missing.add(bundlePkg + ": " + key + " (" + file.getFileName() + ")");
								}
							}
						}
					}
				}
			}
		}
		assertTrue("no Messages.getString keys found; run from the project root", checked > 0);
		assertTrue("keys missing from messages.properties:\n" + String.join("\n", missing), missing.isEmpty());
	}

	private static Properties load(String pkg) throws IOException {
		Path file = Paths.get(RESOURCES + ROOT + pkg + "/messages.properties");
		if (!Files.isRegularFile(file)) {
			return null;
		}
		Properties properties = new Properties();
		try (InputStream in = Files.newInputStream(file)) {
			// Properties.load with a stream reads the file as ISO-8859-1.
			properties.load(in);
		}
		return properties;
	}
}
