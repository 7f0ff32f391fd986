/*
 * Shows the result of a registration. On entry it reads the notification id from the current
 * user's parameters, looks up the registration and fills an HTML label with the principal's full
 * name, site, login name and the id. Without an id, or with an id that matches no registration, it
 * sends the user to the registration view instead. Two buttons lead to login or to a new
 * registration, and the login button only appears when the user parameters are complete.
 */
package com.renlelia.wlan_portal.user.view;

import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.entities.RegistrationNotification;
import com.renlelia.wlan_portal.service.PortalManagement;
import com.renlelia.wlan_portal.user.security.CurrentUser;
import com.renlelia.wlan_portal.user.security.UserParameters;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.themes.ValoTheme;

import org.springframework.beans.factory.annotation.Autowired;

@SpringComponent
@UIScope
public class ConfirmRegistrationView extends CommonUserView {
    private static final long serialVersionUID = 1L;

    public static final String VIEW_NAME = "ConfirmRegistrationView";

    /**
     * Filled in enter; the label renders HTML, so every value inserted into it passes through
     * escapeHtml first.
     */
    private Label info;
    private Button loginLink;
    private Button registrationLink;

    @Autowired
    public ConfirmRegistrationView(final PortalManagement portalManagement) {
        super(portalManagement);
        addComponent(buildConfirmationBox());
    }

    private Component buildConfirmationBox() {
        final VerticalLayout box = new VerticalLayout();
        box.addStyleName("login-form");
        box.setSizeUndefined();

        box.addComponent(info = new Label("", ContentMode.HTML));

        HorizontalLayout buttonBar = new HorizontalLayout();
        buttonBar.addComponent(loginLink = new Button(Messages.getString("ConfirmRegistrationView.login")));
        loginLink.setStyleName(ValoTheme.BUTTON_LINK);
        // Stays hidden until enter decides, from the user parameters, whether a login can follow.
        loginLink.setVisible(false);
        loginLink.addClickListener(e -> gotoLogin());

        buttonBar.addComponent(
                registrationLink = new Button(Messages.getString("ConfirmRegistrationView.new-registration")));
        registrationLink.setStyleName(ValoTheme.BUTTON_LINK);
        registrationLink.addClickListener(e -> gotoRegistration());

        box.addComponent(buttonBar);

        return box;
    }

    private void gotoLogin() {
        UI.getCurrent().getNavigator().navigateTo(UserLoginView.VIEW_NAME);
    }

    private void gotoRegistration() {
        UI.getCurrent().getNavigator().navigateTo(UserRegistrationView.VIEW_NAME);
    }

    @Override
    public void enter(final ViewChangeListener.ViewChangeEvent event) {
        final UserParameters param = CurrentUser.getUserParameters();
        // Null when no registration was started in this session, which leads straight back to the
        // registration form.
        final String registrationId = param.getNotificationId();
        if (registrationId == null) {
            UI.getCurrent().getNavigator().navigateTo(UserRegistrationView.VIEW_NAME);
            return;
        }

        final RegistrationNotification registration =
                portalManagement.getRegistrationManager().getEntityById(registrationId);
        if (registration == null) {
            // The stale id is cleared so that a later visit does not look it up again and goes to
            // the registration form at once.
            param.setNotificationId(null);
            UI.getCurrent().getNavigator().navigateTo(UserRegistrationView.VIEW_NAME);
            return;
        }

        final Principal principal = registration.getPrincipal();
        // The values are escaped because the label uses HTML content mode; a name such as "<b>x"
        // would otherwise be rendered as markup instead of shown as text.
        info.setValue(Messages.getString("ConfirmRegistrationView.registration-successful",
                escapeHtml(principal.getFullName()), escapeHtml(principal.getSite().getName()),
                escapeHtml(principal.getLoginName()), escapeHtml(registrationId)));
        // Evaluated again on every entry, so the link can appear or disappear between visits.
        loginLink.setVisible(param.isComplete());
    }

    /**
     * Replaces &, <, >, double and single quote with entities, and returns null for null input.
     * Example: "a<b" becomes "a&lt;b".
     */
    private static String escapeHtml(final String text) {
        if (text == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(text.length());
        for (final char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public String getName() {
        return ConfirmRegistrationView.VIEW_NAME;
    }
}
