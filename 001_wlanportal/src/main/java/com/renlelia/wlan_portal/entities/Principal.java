package com.renlelia.wlan_portal.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * A guest account: a user with login name and password, or a voucher whose login name is its key.
 * validFrom, validUntil and timeQuota are in seconds, validatedAt in milliseconds, sessionQuota in
 * hours. A voucher that was never used has no validFrom, and its validUntil is then a duration.
 */
@Entity
@Table(
	name = "principal",
	uniqueConstraints = {
		@UniqueConstraint(columnNames = {"site_id", "voucher", "login_name"})
	}
)
public class Principal implements Serializable {

	/** Serial version UID */
	private static final long serialVersionUID = 1L;
	
	
	/** ID */
	@Id
	@GeneratedValue
	private Long id;
	
	/** Site */
	@ManyToOne(optional = false)
	@JoinColumn(name = "site_id", nullable = false, updatable = false)
	private Site site;
	
	/** Voucher or user */
	@Column(name = "voucher", nullable = false, updatable = false)
	private boolean voucher;
	
	/** Login name, or the key of a voucher */
	@Column(name = "login_name", nullable = false, length = 64)
	private String loginName;
	
	/** Password hash; vouchers have none */
	@Column(name = "pw_hash", length = 255)
	private String pwHash;
	
	/** Full name */
	@Column(name = "full_name", length = 128)
	private String fullName;
	
	/** Email address */
	@Column(name = "email", length = 128)
	private String email;
	
	/** Language of the user */
	@Column(name = "language", length = 8)
	private String language;
	
	/** Blocked */
	@Column(name = "blocked", nullable = false)
	private boolean blocked;
	
	/** Maximum number of devices, null for no limit */
	@Column(name = "max_devices")
	private Short maxDevices;
	
	/** Start of validity */
	@Column(name = "valid_from")
	private Long validFrom;
	
	/** End of validity */
	@Column(name = "valid_until")
	private Long validUntil;
	
	/** Total session time allowed, null for no limit */
	@Column(name = "time_quota")
	private Long timeQuota;
	
	/** Maximum length of one session */
	@Column(name = "session_quota", nullable = false)
	private int sessionQuota;
	
	/** Admin who validated the principal */
	@ManyToOne
	@JoinColumn(name = "validated_by")
	private Admin validatedBy;
	
	/** Time of validation, null while not validated */
	@Column(name = "validated_at")
	private Long validatedAt;
	
	/** Devices of the principal */
	@OneToMany(mappedBy = "principal", cascade = CascadeType.REMOVE)
	private List<Device> devices = new ArrayList<>();
	
	/** Pending registration */
	@OneToOne(mappedBy = "principal", cascade = CascadeType.REMOVE)
	private RegistrationNotification registration;
	
	
	/**
	 * Default constructor, required by JPA
	 */
	protected Principal() {
		/* EMPTY */
	}
	
	private Principal(Site site, boolean voucher, String loginName, int sessionQuota) {
		this.site = site;
		this.voucher = voucher;
		this.loginName = loginName;
		this.sessionQuota = sessionQuota;
	}
	
	public static Principal createUser(Site site, String loginName, String pwHash, String fullName, String language, int sessionQuota) {
		Principal user = new Principal(site, false, loginName, sessionQuota);
		user.pwHash = pwHash;
		user.fullName = fullName;
		user.language = language;
		return user;
	}
	
	public static Principal createVoucher(Site site, String key, int sessionQuota) {
		return new Principal(site, true, key, sessionQuota);
	}
	
	
	public Long getId() {
		return id;
	}
	
	public Site getSite() {
		return site;
	}
	
	public boolean isVoucher() {
		return voucher;
	}
	
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	
	public String getPwHash() {
		return pwHash;
	}
	public void setPwHash(String pwHash) {
		this.pwHash = pwHash;
	}
	
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
	public boolean isBlocked() {
		return blocked;
	}
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}
	
	public Short getMaxDevices() {
		return maxDevices;
	}
	public void setMaxDevices(Short maxDevices) {
		this.maxDevices = maxDevices;
	}
	
	public Long getValidFrom() {
		return validFrom;
	}
	public void setValidFrom(Long validFrom) {
		this.validFrom = validFrom;
	}
	
	public Long getValidUntil() {
		return validUntil;
	}
	public void setValidUntil(Long validUntil) {
		this.validUntil = validUntil;
	}
	// for a plain number, such as the duration of a new voucher
	public void setValidUntil(long validUntil) {
		this.validUntil = validUntil;
	}
	
	public Long getTimeQuota() {
		return timeQuota;
	}
	public void setTimeQuota(Long timeQuota) {
		this.timeQuota = timeQuota;
	}
	
	public int getSessionQuota() {
		return sessionQuota;
	}
	public void setSessionQuota(int sessionQuota) {
		this.sessionQuota = sessionQuota;
	}
	
	public Admin getValidatedBy() {
		return validatedBy;
	}
	public void setValidatedBy(Admin validatedBy) {
		this.validatedBy = validatedBy;
	}
	
	public Long getValidatedAt() {
		return validatedAt;
	}
	public void setValidatedAt(Long validatedAt) {
		this.validatedAt = validatedAt;
	}
	
	public List<Device> getDevices() {
		return devices;
	}
	
	public RegistrationNotification getRegistration() {
		return registration;
	}
	
	@Override
	public String toString() {
		return "Principal [id=" + id + ", loginName=" + loginName + ", voucher=" + voucher + "]";
	}
}
