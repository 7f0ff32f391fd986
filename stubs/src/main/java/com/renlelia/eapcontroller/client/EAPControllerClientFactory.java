/* Stand-in for the outside EAP controller client library: only the members this project calls. */
package com.renlelia.eapcontroller.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates clients. Instead of talking to a controller over HTTP, each URL gets a guest table held
 * here, so all clients created for the same URL by this factory share their guests. A controller is
 * a server of its own that still knows its guests when the portal restarts: with a guest file, the
 * tables are written to it after every change and read back from it when the factory is created.
 */
public class EAPControllerClientFactory {

	private final Map<String, Map<String, Guest>> controllers;
	private final File guestFile;

	/**
	 * @param guestFile the file that keeps the guest tables, or null to keep them in memory only
	 */
	@SuppressWarnings("unchecked")
	public EAPControllerClientFactory(File guestFile) {
		this.guestFile = guestFile;
		if (guestFile == null || !guestFile.exists()) {
			controllers = new ConcurrentHashMap<>();
			return;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(guestFile))) {
			controllers = (Map<String, Map<String, Guest>>) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("cannot read the guest file " + guestFile, e);
		}
	}

	/**
	 * @param url controller URL; null is treated as ""
	 */
	public EAPControllerClient create(String url) {
		String key = url == null ? "" : url;
		return new EAPControllerClient(controllers.computeIfAbsent(key, k -> new ConcurrentHashMap<>()), this);
	}

	/**
	 * Writes all guest tables to the guest file, if there is one.
	 */
	synchronized void save() throws EAPControllerException {
		if (guestFile == null)
			return;
		guestFile.getAbsoluteFile().getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(guestFile))) {
			out.writeObject(controllers);
		} catch (IOException e) {
			throw new EAPControllerException("cannot write the guest file " + guestFile + ": " + e);
		}
	}
}
