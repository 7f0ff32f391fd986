/*
 * Persists a registration notification in the notification table, keyed by the string form of a
 * UUID and carrying a time and a principal. The join column is required, unique and not updatable,
 * so each row belongs to one principal and a principal can have at most one notification. equals
 * and hashCode rest only on the notification id.
 */
package com.renlelia.wlan_portal.entities;

import com.renlelia.util.DateUtil;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "notification")
public class RegistrationNotification implements Serializable {

	/** Serial version UID */
	private static final long serialVersionUID = 1L;
	
	
	/** Notification ID */
	@Id
	@Column(name = "notification_id", nullable = false, length = 36)
	private String notificationId;
	
	/** Time (added) */
	@Column(name = "notification_time", nullable = false)
	private long notificationTime;
	
	/** Principal */
	@OneToOne(optional = false)
	@JoinColumn(name = "principal_id", unique = true, nullable = false, updatable = false)
	private Principal principal;
	
	
	/**
	 * Default constructor, required by JPA
	 */
	protected RegistrationNotification() {
		/* EMPTY */
	}
	
	/**
	 * A UUID's canonical string, such as 123e4567-e89b-12d3-a456-426614174000, is 36 characters,
	 * which matches the id column length. A null UUID throws NullPointerException.
	 */
	public RegistrationNotification(UUID notificationId, long notificationTime, Principal principal) {
		this.notificationId	 = notificationId.toString();
		this.notificationTime= notificationTime;
		this.principal		 = principal;
	}
	
	
	public String getNotificationId() {
		return notificationId;
	}
	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	public long getNotificationTime() {
		return notificationTime;
	}

	public void setNotificationTime(long notificationTime) {
		this.notificationTime = notificationTime;
	}

	public Principal getPrincipal() {
		return principal;
	}

	public void setPrincipal(Principal principal) {
		this.principal = principal;
	}


	@Override
	public int hashCode() {
		final int prime	= 31;
		int result	= 1;
		// Only the id is hashed, so the hash stays consistent with equals. A null id gives 31 * 1
		// + 0 = 31.
		result = prime * result + ((notificationId == null) ? 0 : notificationId.hashCode());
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
		RegistrationNotification other = (RegistrationNotification) obj;
		// Two instances that both have null ids compare equal, as do instances with equal id
		// strings, whatever their times or principals.
		if (notificationId == null) {
			if (other.notificationId != null) {
				return false;
			}
		} else if (!notificationId.equals(other.notificationId)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// The time is multiplied by 1000 before formatting, so here it is read as seconds; for
		// example, 60 becomes 60000. The principal must be non-null, or getLoginName throws
		// NullPointerException.
		return "Notification [notificationId=" + notificationId + ", notificationTime=" + DateUtil.showTimestamp(notificationTime * 1000L) + ", principal=" + principal.getLoginName() + "]";
	}
	
}
