/*
 * Persists a WLAN session in wlan_session, identified by a composite key built from the device and
 * its login time. Each row also holds the device IP as text, the guest id, the access point MAC, a
 * timeout, upload and download counters and the time the counters were last updated. The unique
 * index on guest_id allows one row per guest id. Device and login-time accessors pass through to
 * the embedded key, and equality uses only that key.
 */
package com.renlelia.wlan_portal.entities;

import com.renlelia.util.DateUtil;

import java.io.Serializable;
import java.net.InetAddress;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

@Entity
@Table(
	name = "wlan_session",
	indexes  = {
		@Index(columnList = "guest_id", unique = true)
	}
)
public class WlanSession implements Serializable {

	/** Serial version UID */
	private static final long serialVersionUID = 1L;
	
	
	/** PK - composed */
	@EmbeddedId
	private WlanSessionPK id;
	
	/** Device IP address */
	@Column(name = "device_ip", nullable = false, length = 40)
	private String deviceIP;
	
	/** Session logout time */
	@Column(name = "logout_time", nullable = true)
	private Long logoutTime;
	
	/** Guest id */
	@Column(name = "guest_id", nullable = false, length = 24)
	private String guestId;
	
	/** Access point MAC address */
	@Column(name = "ap_mac", nullable = false, length = 17)
	private String apMac;

	/** Session timeout */
	@Column(name = "session_timeout", nullable = false)
	private long sessionTimeout;
	
	/** Download volume */
	@Column(name = "download", nullable = false)
	private long download;
	
	/** Upload volume */
	@Column(name = "upload", nullable = false)
	private long upload;
	
	/** Timestamp of last update of download/upload values */
	@Column(name = "last_update", nullable = false)
	private long lastUpdate;
	
	
	// Left empty for JPA. id stays null here, so the device and login-time accessors throw
	// NullPointerException until a key is set.
	protected WlanSession() {
		
	}
	/**
	 * Constructor
	 * 
	 * @param device		Device
	 * @param loginTime		User login time
	 * @param sessionTimeout	Session timeout
	 * @param deviceIP		Device IP address
	 * @param guestId		Guest ID
	 * @param apMac		   AP MAC address, in hex format (xx:xx:xx:xx:xx:xx)
	 */
	public WlanSession(Device device, long loginTime, long sessionTimeout, InetAddress deviceIP, String guestId, String apMac) {
		// Pairing the device with the login time means the same device logging in at another time
		// yields a distinct key.
		this.id 		= new WlanSessionPK(device, loginTime);
		this.deviceIP = deviceIP.getHostAddress();
		this.guestId = guestId;
		this.sessionTimeout = sessionTimeout;
		// Counters start at zero, and lastUpdate is stamped with the current time in milliseconds.
		this.download = 0;
		this.upload = 0;
		this.lastUpdate = System.currentTimeMillis();
		this.apMac 		= apMac;
	}
	
	// The device and login time live in the embedded key, so these accessors delegate to id and
	// require it to be non-null.
	public Device getDevice() {
		return id.getDevice();
	}
	public void setDevice(Device device) {
		id.setDevice(device);
	}
	public Long getLoginTime() {
		return id.getLoginTime();
	}
	public void setLoginTime(Long loginTime) {
		id.setLoginTime(loginTime);
	}
	
	
	public WlanSessionPK getId() {
		return id;
	}
	public void setId(WlanSessionPK id) {
		this.id = id;
	}
	
	public String getDeviceIP() {
		return deviceIP;
	}

	public void setDeviceIP(String deviceIP) {
		this.deviceIP = deviceIP;
	}

	public Long getLogoutTime() {
		return logoutTime;
	}
	public void setLogoutTime(Long logoutTime) {
		this.logoutTime = logoutTime;
	}
	
	public String getGuestId() {
		return guestId;
	}
	public void setGuestId(String guestId) {
		this.guestId = guestId;
	}
	
	public long getSessionTimeout() {
		return sessionTimeout;
	}
	public void setSessionTimeout(long sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}
	
	public String getApMac() {
		return apMac;
	}
	public void setApMac(String apMac) {
		this.apMac = apMac;
	}

	public long getDownload() {
		return download;
	}

	public void setDownload(long download) {
		this.download = download;
	}

	public long getUpload() {
		return upload;
	}

	public void setUpload(long upload) {
		this.upload = upload;
	}
	
	public long getLastUpdate() {
		return lastUpdate;
	}
	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	
	@Override
	public int hashCode() {
		final int prime	= 31;
		int result	= 1;
		// Only the composite key contributes, matching equals. A null id gives 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		WlanSession other = (WlanSession) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Times are passed to the formatter unscaled. The string dereferences id and its device,
		// so it needs a fully built key.
		return "WlanSession [mac=" + id.getDevice().getMacAddress() + ", login=" + DateUtil.showTimestamp(id.getLoginTime()) + ", logout=" + DateUtil.showTimestamp(logoutTime) + ", deviceIP=" + deviceIP + ", guestId=" + guestId + ", sessionTimeout=" + DateUtil.showTimestamp(sessionTimeout) + ", apMac=" + apMac + ", download=" + download + ", upload=" + upload + ", updated=" + DateUtil.showTimestamp(lastUpdate) + "]";
	}
	
}
