package com.renlelia.wlan_portal.admin;

import static com.github.mvysny.kaributesting.v8.LocatorJ._find;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static com.github.mvysny.kaributesting.v8.LocatorJ._setValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.github.mvysny.kaributesting.v8.GridKt;
import com.github.mvysny.kaributesting.v8.NotificationsKt;
import com.renlelia.vaadin.widgetset.samples.ResetButtonForTextField;
import com.renlelia.vaadin.widgetset.shared.ResetButtonForTextFieldServerRpc;
import com.renlelia.wlan_portal.admin.security.CurrentAdmin;
import com.renlelia.wlan_portal.admin.view.AdminView;
import com.renlelia.wlan_portal.admin.view.EAPControllerView;
import com.renlelia.wlan_portal.admin.view.RegistrationView;
import com.renlelia.wlan_portal.admin.view.UserView;
import com.renlelia.wlan_portal.entities.EAPController;
import com.vaadin.server.ExternalResource;
import com.vaadin.server.Page;
import com.vaadin.server.ServerRpcManager;
import com.vaadin.shared.Version;
import com.vaadin.ui.Button;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * A10 EAP controller settings, A11 About, A12 Logout, A13 the reset button of the text filters.
 */
public class AdminControllerAboutLogoutTest extends AdminTestBase {

	@Test
	public void controllerSettingsAreCheckedSavedDiscardedAndKeptOnLeave() {
		// Read before signing in, so the stored URL and description serve as the reference and the
		// restore value.
		EAPController stored = site().getEapController();
		String description = stored.getDescription();
		signIn();
		menu("EAP controller");
		TextField url = get(TextField.class, "Controller URL");
		assertEquals(stored.getUrl(), url.getValue());
		_setValue(url, "ftp://nowhere");
		// An ftp address fails because only http and https URLs pass the check.
		assertEquals("Please enter a valid http:// or https:// URL.", error(url));
		assertFalse(get(Button.class, "Save").isEnabled());
		click("Discard");
		assertEquals(stored.getUrl(), url.getValue());

		// From here the test changes the stored row, so the finally block puts the description
		// back even when an assertion fails.
		try {
			_setValue(get(TextField.class, "Description"), "Controller of the admin test");
			menu("Users");
			assertEquals("There are unsaved changes. Please save or discard them first.",
					NotificationsKt.getNotifications().get(0).getCaption());
			// The navigator state may carry parameters after the view name, hence startsWith and
			// not equals.
			assertTrue(UI.getCurrent().getNavigator().getState().startsWith(EAPControllerView.VIEW_NAME));
			click("Save");
			assertEquals("Controller of the admin test",
					data.getEAPControllerRepository().findOne(stored.getId()).getDescription());
			menu("Users");
			assertTrue(UI.getCurrent().getNavigator().getState().startsWith(UserView.VIEW_NAME));
		} finally {
			EAPController restored = data.getEAPControllerRepository().findOne(stored.getId());
			restored.setDescription(description);
			data.getEAPControllerRepository().save(restored);
		}
	}

	@Test
	public void aboutShowsVersionBuildTimeVaadinAndCopyright() {
		signIn();
		menu("About");
		String text = _find(Label.class).stream().map(Label::getValue).collect(Collectors.joining("\n"));
		// (?s) lets .* cross line breaks, needed because the labels are joined with newlines.
		assertTrue(text, text.matches("(?s).*Version \\d+\\.\\d+\\.\\d+.*"));
		assertTrue(text, text.matches("(?s).*Built on \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"));
		assertTrue(text, text.contains("Powered by Vaadin " + Version.getFullVersion()));
		assertTrue(text, text.contains("Copyright &copy; 2026 WLAN Portal developers"));
	}

	@Test
	public void logoutEndsSessionAndSendsBrowserToSignIn() throws Exception {
		signIn();
		menu("Log out");
		// Page.setLocation queues the address for the browser
		Field openList = Page.class.getDeclaredField("openList");
		// The queue is private, so the test opens it and the resource of its first entry by
		// reflection; renaming either field in Vaadin breaks this test.
		openList.setAccessible(true);
		Object open = ((List<?>) openList.get(UI.getCurrent().getPage())).get(0);
		Field resource = open.getClass().getDeclaredField("resource");
		resource.setAccessible(true);
		assertEquals("http://localhost:8080/admin", ((ExternalResource) resource.get(open)).getURL());
		try {
			// Returning normally would mean the admin is still known; the invalidated session must
			// make this call throw IllegalStateException.
			CurrentAdmin.getAdminId();
			fail("the session is still valid");
		} catch (IllegalStateException invalidated) {
			// so /admin starts a new session with the sign-in screen
		}
	}

	@Test
	public void resetButtonEmptiesEachTextFilter() {
		// Adds a pending registration so the registration grid has at least one row to filter
		// away.
		registration(user("admresetreg", "Reset Reg", null, false), 10);
		signIn();
		for (String view : new String[] {UserView.VIEW_NAME, RegistrationView.VIEW_NAME, AdminView.VIEW_NAME}) {
			UI.getCurrent().getNavigator().navigateTo(view);
			// The full row count of each grid must be positive, or showing zero rows after
			// filtering would prove nothing.
			int all = GridKt._size(grid());
			assertTrue(view, all > 0);
			filter("no such name");
			assertEquals(view, 0, GridKt._size(grid()));
			TextField filter = _get(TextField.class, spec -> spec.withPlaceholder(FILTER_HINT));
			// Takes the first extension of the filter field as its reset button.
			ResetButtonForTextField reset = (ResetButtonForTextField) filter.getExtensions().iterator().next();
			// Calls the server side of the button's RPC directly, as a click in the browser would.
			ServerRpcManager.getRpcProxy(reset, ResetButtonForTextFieldServerRpc.class).resetButtonClicked();
			assertEquals("", filter.getValue());
			// The grid returns to its full count, so clearing the value also clears the filter.
			assertEquals(view, all, GridKt._size(grid()));
		}
	}
}
