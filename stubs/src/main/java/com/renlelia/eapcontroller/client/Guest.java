/* Stand-in for the outside EAP controller client library: only the members this project calls. */
package com.renlelia.eapcontroller.client;

import java.io.Serializable;

/**
 * An authorized guest client as the controller reports it. Instances handed out are snapshots;
 * times are seconds since the epoch.
 */
public class Guest implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String clientMac;
	private final String site;
	private final String ssidName;
	private final short radioId;
	private long end;
	private boolean disconnected;

	Guest(String id, String site, String clientMac, String ssidName, short radioId, long end) {
		this.id = id;
		this.site = site;
		this.clientMac = clientMac;
		this.ssidName = ssidName;
		this.radioId = radioId;
		this.end = end;
	}

	Guest copy() {
		Guest g = new Guest(id, site, clientMac, ssidName, radioId, end);
		g.disconnected = disconnected;
		return g;
	}

	/**
	 * Marks the guest disconnected; the end moves to now if that is earlier.
	 */
	void disconnect(long nowSec) {
		disconnected = true;
		if (nowSec < end)
			end = nowSec;
	}

	public String getId() {
		return id;
	}

	/**
	 * @return true if not disconnected and the end time has not passed
	 */
	public boolean isValid() {
		return !disconnected && System.currentTimeMillis() / 1000L < end;
	}

	public String getClientMac() {
		return clientMac;
	}

	/**
	 * @return the site name given when the guest was authorized
	 */
	public String getSite() {
		return site;
	}

	public String getSsidName() {
		return ssidName;
	}

	/**
	 * @return the radio id (0 = 2.4 GHz, 1 = 5 GHz)
	 */
	public short getRadioId() {
		return radioId;
	}

	/**
	 * @return end of the authorization in seconds since the epoch
	 */
	public long getEnd() {
		return end;
	}

	/**
	 * @return downloaded bytes (always 0 in this stand-in)
	 */
	public long getDownload() {
		return 0L;
	}

	/**
	 * @return uploaded bytes (always 0 in this stand-in)
	 */
	public long getUpload() {
		return 0L;
	}
}
