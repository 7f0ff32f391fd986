/*
 * Gives the admin UI tests a shared toolkit: signing in, finding components by caption or
 * placeholder, reading the single grid as formatted text, choosing combo items by their shown
 * caption, and saving users, registrations, devices and sessions straight into the repositories.
 * Sessions made open are authenticated at the controller bean and remembered in openSessions, and
 * the After method closes those still open in the store. The lookups search the current UI, so a
 * test calls signIn before using them.
 */
package com.renlelia.wlan_portal.admin;

import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static com.github.mvysny.kaributesting.v8.LocatorJ._setValue;

import com.github.mvysny.kaributesting.v8.GridKt;
import com.github.mvysny.kaributesting.v8.VaadinUtilsKt;
import com.renlelia.wlan_portal.UITestBase;
import com.renlelia.wlan_portal.eapcontroller.EAPControllerBean;
import com.renlelia.wlan_portal.entities.Device;
import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.entities.RegistrationNotification;
import com.renlelia.wlan_portal.entities.Site;
import com.renlelia.wlan_portal.entities.WlanSession;
import com.renlelia.wlan_portal.view.Menu;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.server.ErrorMessage;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Grid;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.After;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Sign-in as the seeded admin, lookups by caption, and test data of one's own. An open session
 * gets a guest of the controller stand-in and a loopback address other than 127.0.0.1 (it answers
 * the cleanup's ping; the guest UI does not find it), and is closed after the test.
 */
public abstract class AdminTestBase extends UITestBase {

	/**
	 * Placeholder of the name filter field that filter() types into.
	 */
	protected static final String FILTER_HINT = "Filter by name or login name";

	@Autowired
	protected EAPControllerBean eapController;

	/**
	 * JUnit 4 makes a new instance for each test method, so this list holds only the current
	 * test's open sessions.
	 */
	private final List<WlanSession> openSessions = new ArrayList<>();

	/**
	 * Opens a fresh AdminUI and signs in as the seeded admin with the password that
	 * AdminSignInTest also accepts.
	 */
	protected void signIn() {
		openUI(AdminUI.class);
		_setValue(get(TextField.class, "User name"), "admin");
		_setValue(get(PasswordField.class, "Password"), "Admin.123");
		click("Sign in");
	}

	/**
	 * The button is searched only inside the Menu component, so a view button with the same
	 * caption is not picked.
	 */
	protected static void menu(String caption) {
		_click(_get(_get(Menu.class), Button.class, spec -> spec.withCaption(caption)));
	}

	protected static <T extends Component> T get(Class<T> type, String caption) {
		return _get(type, spec -> spec.withCaption(caption));
	}

	protected static void click(String caption) {
		_click(get(Button.class, caption));
	}

	protected static void filter(String text) {
		_setValue(_get(TextField.class, spec -> spec.withPlaceholder(FILTER_HINT)), text);
	}

	/**
	 * Returns the text of the component error, or null when none is set; the cast requires an
	 * AbstractComponent.
	 */
	protected static String error(Component field) {
		ErrorMessage error = ((AbstractComponent) field).getComponentError();
		return error == null ? null : VaadinUtilsKt.getMessage(error);
	}

	/**
	 * Expects exactly one Grid in the UI; the raw type is cast to whatever item type the caller
	 * needs.
	 */
	@SuppressWarnings("unchecked")
	protected static <T> Grid<T> grid() {
		return _get(Grid.class);
	}

	/**
	 * Each row as its formatted cell strings, in the order the grid's data provider returns, so a
	 * sort or filter set on the grid shows up here.
	 */
	protected static List<List<String>> rows() {
		Grid<Object> grid = grid();
		return GridKt._findAll(grid).stream().map(row -> GridKt._getFormattedRow(grid, row)).collect(Collectors.toList());
	}

	/**
	 * The index is zero-based and counts the grid's columns.
	 */
	protected static List<String> column(int index) {
		return rows().stream().map(row -> row.get(index)).collect(Collectors.toList());
	}

	/** Selects the first row that shows the text in the column. */
	protected static void select(int index, String text) {
		// When no row shows the text, indexOf gives -1 and get throws, failing the test.
		grid().select(GridKt._findAll(grid()).get(column(index).indexOf(text)));
	}

	/** Picks the first item that the combo box shows as the text. */
	@SuppressWarnings("unchecked")
	protected static <T> void pick(String comboCaption, String text) {
		// Works only with a ListDataProvider; Optional.get throws NoSuchElementException when no
		// item's caption equals the text.
		ComboBox<T> combo = get(ComboBox.class, comboCaption);
		_setValue(combo, ((ListDataProvider<T>) combo.getDataProvider()).getItems().stream()
				.filter(item -> combo.getItemCaptionGenerator().apply(item).equals(text)).findFirst().get());
	}

	protected Site site() {
		return data.getSiteRepository().findByName("default").get();
	}

	protected Principal user(String login, String fullName, String email, boolean validated) {
		// Each user gets the same hashed password Old.Pass1; validatedAt is set to now when
		// validated is true and stays null otherwise.
		Principal user = Principal.createUser(site(), login, data.hashPassword("Old.Pass1"), fullName, null, 8);
		user.setEmail(email);
		user.setValidatedAt(validated ? System.currentTimeMillis() : null);
		return data.getPrincipalRepository().save(user);
	}

	protected RegistrationNotification registration(Principal user, long secondsAgo) {
		// The time is in epoch seconds; for secondsAgo 300 it is now/1000 − 300, so older
		// registrations get smaller values.
		return data.getNotificationRepository()
				.save(new RegistrationNotification(UUID.randomUUID(), System.currentTimeMillis() / 1000L - secondsAgo, user));
	}

	protected Device device(Principal owner, String mac) {
		return data.getDeviceRepository().save(new Device(mac, owner));
	}

	/** A session begun minutes ago; open, or closed a minute after its start. */
	protected WlanSession session(Device device, int minutesAgo, String ip, boolean open) throws Exception {
		// The long factor keeps the product from overflowing int; 5 minutes gives now − 300000 ms.
		long login = System.currentTimeMillis() - minutesAgo * 60_000L;
		// Open sessions get a guest id from the controller's authenticate; closed ones get the
		// first 24 characters of a random UUID.
		String guestId = open
				? eapController.authenticate("default", device.getMacAddress(), "11:22:33:44:55:66", "guest", 0, 3_600_000L)
				: UUID.randomUUID().toString().substring(0, 24);
		// The session ends one hour (3600000 ms) after its login.
		WlanSession session = new WlanSession(device, login, login + 3_600_000L, InetAddress.getByName(ip), guestId,
				"11:22:33:44:55:66");
		// A closed session logs out one minute after login, so one begun 120 minutes ago ended 119
		// minutes ago.
		session.setLogoutTime(open ? null : login + 60_000L);
		if (open) {
			// Remembered before saving; the After method reloads each by its id.
			openSessions.add(session);
		}
		return data.getWlanSessionRepository().save(session);
	}

	@After
	public void closeOpenSessions() {
		// A session deleted during the test (null) or already closed, for example by Terminate, is
		// skipped; the rest get logout time now.
		for (WlanSession session : openSessions) {
			WlanSession stored = data.getWlanSessionRepository().findOne(session.getId());
			if (stored != null && stored.getLogoutTime() == null) {
				stored.setLogoutTime(System.currentTimeMillis());
				data.getWlanSessionRepository().save(stored);
			}
		}
	}
}
