/*
 * Vaadin UI for guests at the user base path. init builds UserParameters from the request, or from
 * an active WLAN session found for the client IP, and stores them through CurrentUser. When a
 * guest session exists, it first makes the URL carry that session's parameters and then reuses the
 * session. It then shows either a site error view or the main screen, depending on CurrentSite.
 */
package com.renlelia.wlan_portal.user;

import com.renlelia.util.URIBuilder;
import com.renlelia.wlan_portal.PortalConfiguration;
import com.renlelia.wlan_portal.service.PortalManagement;
import com.renlelia.wlan_portal.user.security.CurrentUser;
import com.renlelia.wlan_portal.user.security.UserParameters;
import com.renlelia.wlan_portal.user.view.UserMainScreen;
import com.renlelia.wlan_portal.util.CurrentSite;
import com.renlelia.wlan_portal.view.SiteErrorView;
import com.vaadin.annotations.Theme;
import com.vaadin.annotations.Viewport;
import com.vaadin.annotations.Widgetset;
import com.vaadin.server.Page;
import com.vaadin.server.Responsive;
import com.vaadin.server.VaadinRequest;
import com.vaadin.spring.annotation.SpringUI;
import com.vaadin.ui.UI;
import com.vaadin.ui.themes.ValoTheme;

import java.net.URI;

import org.springframework.beans.factory.annotation.Autowired;

@SpringUI(path= PortalConfiguration.USER_BASE_URI)
@Theme("tttheme")
@Widgetset("com.renlelia.vaadin.widgetset.WebAppWidgetset")
@Viewport("user-scalable=no,initial-scale=1.0")
public class UserUI extends UI
{
    private static final long serialVersionUID = 1L;

    @Autowired private PortalManagement portalManagement;
    @Autowired private UserMainScreen mainScreen;

    @Override
    protected void init(VaadinRequest vaadinRequest)
    {
        Responsive.makeResponsive(this);
        setLocale(vaadinRequest.getLocale());
        getPage().setTitle("WLAN Portal");

        UserParameters params = UserParameters.create(vaadinRequest, portalManagement);
        // Storing the parameters also records their site id as the current user site in
        // CurrentSite.
        CurrentUser.setUserParameters(params);
        // A guest id is set only when UserParameters took its values from an active session for
        // this client's IP.
        if (params.getGuestId() != null)
        {
            // If the URL's portal parameters differ from the session's, the page is sent to its
            // own location with those parameters added and init stops here, so the reloaded page
            // runs init again.
            if (!params.matchesRequest(vaadinRequest))
            {
                // Reload with the parameters of the existing session
                Page page = getPage();
                URI uri = URIBuilder.from(page.getLocation()).useFragment()
                        .addParameters(params.getRequestParameters()).build();
                page.setLocation(uri);
                return;
            }
            portalManagement.useExistingSession(params);
        }
        // The site check comes after any redirect, so it applies only to a request whose URL
        // already holds the right parameters.
        if (!CurrentSite.isUserSiteValid())
        {
            setContent(new SiteErrorView());
        }
        else
        {
            showMainView();
        }
    }

    private void showMainView()
    {
        addStyleName(ValoTheme.UI_WITH_MENU);
        mainScreen.init(this);
        setContent(mainScreen);
    }
}
