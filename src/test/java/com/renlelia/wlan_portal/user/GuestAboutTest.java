package com.renlelia.wlan_portal.user;

import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._find;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static org.junit.Assert.assertTrue;

import com.renlelia.wlan_portal.view.AboutView;
import com.renlelia.wlan_portal.view.Menu;
import com.vaadin.shared.Version;
import com.vaadin.ui.Button;
import com.vaadin.ui.Label;

import java.util.stream.Collectors;

import org.junit.Test;

/**
 * U9 (and A11, the same view): About shows version, build time, Vaadin version and copyright.
 */
public class GuestAboutTest extends GuestTestBase {

	@Test
	public void aboutShowsVersionBuildTimeAndCopyright() {
		openPortal("aa:00:00:00:04:01");
		_click(_get(_get(Menu.class), Button.class, spec -> spec.withCaption("About")));
		String text = _find(_get(AboutView.class), Label.class).stream().map(Label::getValue).collect(Collectors.joining(" "));
		// String.matches must cover the whole joined text, and '.' does not match line breaks, so
		// a label value that contains a newline makes this fail.
		assertTrue(text, text.matches(".*Version \\d+\\.\\d+\\.\\d+.*Built on \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"));
		assertTrue(text, text.contains("Powered by Vaadin " + Version.getFullVersion()));
		// The label value must hold the HTML entity text "&copy;", not the © character itself.
		assertTrue(text, text.matches(".*Copyright &copy; \\d{4} \\S+.*"));
	}
}
