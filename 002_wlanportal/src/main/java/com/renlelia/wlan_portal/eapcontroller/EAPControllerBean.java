/*
 * Runs guest operations on a site's access-point controller through one client session per site,
 * cached under both the site id and the site name. A session is created lazily from the site's
 * stored controller URL, credentials and redirect URL the first time that site is looked up. Each
 * public operation looks up the session, logs in, does its work and logs out in a finally block.
 * The operations that log in are synchronized on the bean, so they take turns over the shared
 * sessions. On shutdown each cached client is closed and both maps are emptied.
 */
package com.renlelia.wlan_portal.eapcontroller;

import com.renlelia.eapcontroller.client.EAPControllerClient;
import com.renlelia.eapcontroller.client.EAPControllerClientFactory;
import com.renlelia.eapcontroller.client.EAPControllerException;
import com.renlelia.eapcontroller.client.Guest;
import com.renlelia.wlan_portal.backend.DataService;
import com.renlelia.wlan_portal.entities.EAPController;
import com.renlelia.wlan_portal.entities.Site;
import com.vaadin.spring.annotation.SpringComponent;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.annotation.ApplicationScope;

@SpringComponent
@ApplicationScope
public class EAPControllerBean {
	/**
	 * Holds one controller client together with the login, password and redirect URL read from the
	 * site's controller entity when it is constructed.
	 */
	private static final class EAPClientSession implements Closeable{
		
		private final EAPControllerClient client;
		private final String username;
		private final String password;
		private final String redirectUrl;
				
		public EAPClientSession(EAPController eapController, EAPControllerClientFactory clientFactory) {
			this.client = clientFactory.create(eapController.getUrl());
			this.username = eapController.getLogin();
			this.password = eapController.getPw();
			this.redirectUrl = eapController.getRedirectUrl();
		}
		
		public void login() throws EAPControllerException {
			client.login(username, password);
		}
		
		public void logout() {
			client.logout();
		}

		public String authenticate(String siteName, String clientMac, String apMac, String ssid, int rId,
				int duration_sec) throws EAPControllerException {
			return client.authenticate(siteName, clientMac, apMac, ssid, rId, duration_sec);
		}
		
		public void disconnect(String guestId) throws EAPControllerException {
			client.disconnect(guestId);			
		}
		
		public void delete(String guestId) throws EAPControllerException {
			client.delete(guestId);
		}
		
		public List<Guest> guestList(String filterMac) throws EAPControllerException {
			return client.guestList(filterMac);
		}
		
		public String getRedirectUrl() {
			return redirectUrl;
		}
		
		@Override
		public void close() throws IOException {
			client.close();
		}
		
	}

	private final DataService dataService;
	@Autowired
	private EAPControllerClientFactory clientFactory;
	
	/**
	 * Both maps point to the same session objects; createClient puts each new session into both,
	 * so close only needs to walk one map.
	 */
	private Map<Long, EAPClientSession> sessions = new HashMap<>();
	private Map<String, EAPClientSession> sessionsByName = new HashMap<>(); 
	
	@Autowired
	public EAPControllerBean(DataService dataService) {
		this.dataService = dataService;
	}
	
	
	
	/**
	 * On a miss the site is loaded by id and a session created; an unknown id throws, which
	 * getRedirectUrl turns into a relative redirect.
	 */
	private synchronized EAPClientSession initClient(long siteId) throws EAPControllerException {
		EAPClientSession session = sessions.get(siteId);
		if (session == null) {
			Site site = dataService.getSiteRepository().findOne(siteId);
			if (site == null) 
				throw new EAPControllerException("Unknown site id");
			session = createClient(site);
		} 
		return session;
	}
	
	/**
	 * A session first created through an id lookup is found here too, because createClient also
	 * registers it under the site name.
	 */
	private synchronized EAPClientSession initClient(String siteName) throws EAPControllerException {
		EAPClientSession session = sessionsByName.get(siteName);
		if (session == null) {
			Optional<Site> site = dataService.getSiteRepository().findByName(siteName);
			if (!site.isPresent()) 
				throw new EAPControllerException("Unknown site named " + siteName);
			session = createClient(site.get());
		}
		return session;
	}
	
	/**
	 * Called only from the synchronized initClient methods, which keep the two map insertions
	 * together.
	 */
	private EAPClientSession createClient(Site site) {
		EAPController eapController = site.getEapController();
		EAPClientSession session = new EAPClientSession(eapController, clientFactory);
		sessions.put(site.getId(), session);
		sessionsByName.put(site.getName(), session);
		return session;
	}



	/**
	 * Each call logs in, works and logs out in finally, so no controller login is held between
	 * calls. Calls take turns, since they share the cached sessions and their logins. The duration
	 * is passed in whole seconds, truncated: 90500 ms becomes 90.
	 */
	public synchronized String authenticate(String siteName, String clientMac, String apMac, String ssid, int rId,
			long duration_ms) throws EAPControllerException {
		final EAPClientSession client = initClient(siteName);
		client.login();
		try {
			// disconnect still valid guest entries of this client before authorizing it again
			for (Guest g : client.guestList(clientMac)) {
				// Only guest entries reported as valid are disconnected; other entries for this
				// MAC are left as they are.
				if (g.isValid()) 
					client.disconnect(g.getId());
			}
			return client.authenticate(siteName, clientMac, apMac, ssid, rId, (int)(duration_ms / 1000));
		} finally {
			client.logout();
		}
	}
	
	public synchronized void disconnect(String siteName, String guestId) throws EAPControllerException {
		final EAPClientSession client = initClient(siteName);
		client.login();
		try {
			client.disconnect(guestId);
		} finally {
			client.logout();
		}
	}
	
	public synchronized void delete(String siteName, String guestId) throws EAPControllerException {
		final EAPClientSession client = initClient(siteName);
		client.login();
		try {
			client.delete(guestId);
		} finally {
			client.logout();
		}
	}
	
	public synchronized List<Guest> guestList(String siteName, String filterMac) throws EAPControllerException {
		final EAPClientSession client = initClient(siteName);
		client.login();
		try {
			return client.guestList(filterMac);
		} finally {
			client.logout();
		}
	}
	
	/**
	 * Passes a null MAC filter to the filtered overload.
	 */
	public List<Guest> guestList(String siteName) throws EAPControllerException {
		return guestList(siteName, null);
	}
	
	/**
	 * Fetches the guest list, narrowed by MAC when a filter is given, and returns the entry whose
	 * id equals guestId, or null when none matches.
	 */
	public synchronized Guest getGuest(String siteName, String guestId, String filterMac) throws EAPControllerException {
		EAPClientSession client = initClient(siteName);
		client.login();
		try {
			for (Guest g : client.guestList(filterMac)) {
				if (g.getId().equals(guestId)) {
					return g;
				}
			}
			return null;
		} finally {
			client.logout();
		}
	}
	
	public Guest getGuest(String siteName, String guestId) throws EAPControllerException {
		return getGuest(siteName, guestId, null);
	}
	
	/**
	 * Needs no controller login: the redirect URL comes from the cached session, loading the site
	 * on a miss.
	 */
	public String getRedirectUrl(long siteId) {
		try {
			EAPClientSession client = initClient(siteId);
			return client.getRedirectUrl();
		} catch (EAPControllerException x) {
			// unknown site: fall back to a relative redirect
			return ".";
		}
	}
	
	@PreDestroy
	private void close() {
		for (EAPClientSession s : sessions.values()) {
			// An IOException from one client is swallowed so the remaining clients are still
			// closed.
			try { s.close(); } catch (IOException e) {}
		}
		sessions.clear();
		sessionsByName.clear();
	}
}
