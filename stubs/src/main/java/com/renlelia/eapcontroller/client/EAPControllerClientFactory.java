/* Stand-in for the outside EAP controller client library: only the members this project calls. */
package com.renlelia.eapcontroller.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates clients. Instead of talking to a controller over HTTP, each URL gets an in-memory guest
 * table held here, so all clients created for the same URL by this factory share their guests.
 */
public class EAPControllerClientFactory {

	private final Map<String, Map<String, Guest>> controllers = new ConcurrentHashMap<>();

	/**
	 * @param url controller URL; null is treated as ""
	 */
	public EAPControllerClient create(String url) {
		String key = url == null ? "" : url;
		return new EAPControllerClient(controllers.computeIfAbsent(key, k -> new ConcurrentHashMap<>()));
	}
}
