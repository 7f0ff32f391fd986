/*
 * Signs admins in per HTTP session by matching the login name to exactly one admin of the given
 * site in the database, checking the password with the injected Authenticator, and refusing
 * blocked admins. On success the admin is stored through CurrentAdmin, which is also what
 * isAdminSignedIn reads.
 */
package com.renlelia.wlan_portal.admin.security;

import com.renlelia.auth.Authenticator;
import com.renlelia.wlan_portal.backend.DataService;
import com.renlelia.wlan_portal.entities.Admin;
import com.renlelia.wlan_portal.entities.Site;
import com.vaadin.spring.annotation.SpringComponent;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.context.annotation.SessionScope;

@SpringComponent
@SessionScope
public class ADAccessControl implements AdminAccessControl {
    private static final Logger LOG = LoggerFactory.getLogger(ADAccessControl.class);

    /**
     * The admin repository comes from the DataService bean named dbDataService.
     */
    @Autowired @Qualifier("dbDataService")
    private DataService dataService;

    @Autowired
    private Authenticator authenticator;

    @Override
    public boolean isAdminSignedIn() {
        return CurrentAdmin.isValid();
    }

    @Override
    public boolean signIn(Site site, final String username, final String password) {
        // A null site or a null or empty user name fails without any lookup.
        if (null != site) {
            if (null != username && !username.isEmpty()) {
                // The name match ignores case and is limited to the given site.
                final List<Admin> admins = dataService.getAdminRepository().findBySiteAndLoginNameIgnoreCase(site, username);
                if (admins.isEmpty()) { // user name not in database
                    LOG.info("portal \"{}\" admin \"{}\" not in database", site.getName(), username);
                    return false;
                }
                // Two or more matches are a data error and are thrown rather than returned as
                // false.
                if (admins.size() != 1) {
                    LOG.error("portal \"{}\" has more than one admin named \"{}\"", site.getName(), username);
                    throw new IllegalStateException("admin \"" + username + "\" not unique");
                }
                // The password is checked only after the lookup, so unknown names never reach the
                // authenticator; the blocked flag is checked only once the password passes.
                final boolean authenticated = authenticator.authenticate(username, password);
                if (!authenticated) {
                    LOG.info("AD login failed for user \"{}\"", username);
                    return false;
                }
                final Admin admin = admins.get(0);
                if (admin.isBlocked()) {
                    LOG.info("portal \"{}\" admin \"{}\" is blocked", site.getName(), admin.getLoginName());
                    return false;
                }
                CurrentAdmin.set(admin);
                LOG.info("portal \"{}\" admin \"{}\" logged in", site.getName(), admin.getLoginName());
                return true;
            }
        }
        return false;
    }
}
