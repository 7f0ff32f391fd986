/*
 * Signs the user out as soon as the view is entered and shows a logging-out message meanwhile. If
 * PortalManagement returns a follow-up URL, the browser is sent there after a short delay;
 * otherwise a failure notification is shown. It overrides enter itself, so the inherited loadData
 * step does not run here.
 */
package com.renlelia.wlan_portal.user.view;

import com.renlelia.wlan_portal.service.PortalManagement;
import com.renlelia.wlan_portal.view.NotificationHelper;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Page;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.VerticalLayout;

import elemental.json.Json;

@SpringComponent
@UIScope
public class UserLogoutView extends ActiveUserView {
    private static final long serialVersionUID = 1L;

    public static final String VIEW_NAME = "UserLogoutView";

    public UserLogoutView(final PortalManagement portalManagement) {
        super(portalManagement);

        final VerticalLayout info = new VerticalLayout();
        info.setStyleName("user-content");
        info.addComponent(new Label(Messages.getString("UserLogoutView.logging-out")));

        addComponent(info);
        setComponentAlignment(info, Alignment.MIDDLE_CENTER);
    }

    @Override
    public String getName() {
        return UserLogoutView.VIEW_NAME;
    }

    @Override
    public void enter(final ViewChangeListener.ViewChangeEvent event) {
        final String postLogoutUrl = portalManagement.performUserSignOut();
        if (postLogoutUrl != null) {
            // Keeps the logging-out label on screen for two seconds before the page changes.
            final int milliseconds = 2000;
            // the URL is embedded as a quoted JSON string literal
            final String js =
                    "setTimeout(function() { window.location.replace(" + Json.create(postLogoutUrl).toJson() + "); }, "
                            + milliseconds + ");";
            // location.replace swaps the page without adding a history entry, so the back button
            // does not return to this view.
            Page.getCurrent().getJavaScript().execute(js);
        } else {
            // A null URL from performUserSignOut is treated as a failed sign-out.
            NotificationHelper
                    .show(new Notification(Messages.getString("UserMainScreen.logout-failed"), Notification.Type.HUMANIZED_MESSAGE));
        }
    }
}
