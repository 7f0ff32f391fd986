/*
 * Drives the administrators view of the admin UI through its buttons and fields, then checks the
 * stored rows through the repository. The first test adds, edits and deletes one admin and reads
 * the grid row after each step. The second test seeds a validator, a user that validator validated
 * and one more admin before signing in. This lets it check the state of the Delete button for each
 * kind of admin and test the login name check on edit. The helpers used here are inherited from
 * AdminTestBase.
 */
package com.renlelia.wlan_portal.admin;

import static com.github.mvysny.kaributesting.v8.LocatorJ._setValue;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renlelia.wlan_portal.entities.Admin;
import com.renlelia.wlan_portal.entities.Principal;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.TextField;

import org.junit.Test;

/**
 * A9: admins are added to the signed-in admin's site, edited and deleted after Yes; no delete of
 * oneself or of an admin who validated users; login names are unique ignoring case.
 */
public class AdminAdminsTest extends AdminTestBase {

	@Test
	public void adminIsAddedEditedAndDeleted() {
		signIn();
		menu("Administrators");
		click("New administrator");
		_setValue(get(TextField.class, "Full name"), "Adm Added");
		_setValue(get(TextField.class, "Login name"), "admadded");
		_setValue(get(TextField.class, "E-mail"), "no mail");
		// An invalid e-mail keeps Save disabled, so the form validates before anything can be
		// stored.
		assertFalse(get(Button.class, "Save").isEnabled());
		_setValue(get(TextField.class, "E-mail"), "added@example.com");
		_setValue(get(CheckBox.class, "Notify about new registrations"), true);
		click("Save");
		// get(0) relies on the case-insensitive lookup returning this one admin, since login names
		// are unique ignoring case.
		Admin added = data.getAdminRepository().findBySiteAndLoginNameIgnoreCase(site(), "admadded").get(0);
		assertEquals("added@example.com", added.getEmail());
		assertTrue(added.isDoNotify());

		filter("admadded");
		// The columns read full name, login name, blocked and notify, so a new admin who is not
		// blocked but notified shows No, Yes.
		assertEquals(asList(asList("Adm Added", "admadded", "No", "Yes")), rows());
		select(1, "admadded");
		click("Edit");
		_setValue(get(TextField.class, "Full name"), "Adm Edited");
		_setValue(get(CheckBox.class, "Blocked"), true);
		click("Save");
		assertEquals(asList(asList("Adm Edited", "admadded", "Yes", "Yes")), rows());
		// The edit is checked in the stored row as well as in the grid.
		assertTrue(data.getAdminRepository().findOne(added.getId()).isBlocked());

		select(1, "admadded");
		click("Delete");
		click("Yes");
		// findOne gives null for a missing id, which proves the row is gone after Yes.
		assertNull(data.getAdminRepository().findOne(added.getId()));
	}

	@Test
	public void noDeleteOfOneselfOrOfValidatorAndLoginNamesAreUnique() {
		Admin validator = data.getAdminRepository().save(new Admin(site(), "admvalidator", "Adm Validator", "val@example.com"));
		Principal validated = user("admvalidated", "Validated User", null, true);
		validated.setValidatedBy(validator);
		data.getPrincipalRepository().save(validated);
		data.getAdminRepository().save(new Admin(site(), "admother", "Adm Other", "other@example.com"));
		signIn();
		menu("Administrators");
		filter("adm");
		// The signed-in admin is "admin", which the "adm" filter also matches; Delete stays off
		// for one's own row.
		select(1, "admin");
		assertFalse(get(Button.class, "Delete").isEnabled());
		select(1, "admvalidator");
		assertFalse(get(Button.class, "Delete").isEnabled());
		select(1, "admother");
		assertTrue(get(Button.class, "Delete").isEnabled());

		click("Edit");
		TextField login = get(TextField.class, "Login name");
		// Upper-case ADMIN collides with the existing admin, showing the uniqueness check ignores
		// case.
		_setValue(login, "ADMIN");
		assertEquals("This login name is already taken.", error(login));
		assertFalse(get(Button.class, "Save").isEnabled());
		// The admin being edited may keep its own login name, so the check leaves out the edited
		// row itself.
		_setValue(login, "admother");
		assertNull(error(login));
	}
}
