package com.renlelia.wlan_portal.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Access data of an EAP controller; the admin's controller form binds description, url, login, pw
 * and redirectUrl.
 */
@Entity
@Table(name = "eap_controller")
public class EAPController implements Serializable {

	/** Serial version UID */
	private static final long serialVersionUID = 1L;
	
	
	/** ID */
	@Id
	@GeneratedValue
	private Long id;
	
	/** Description */
	@Column(name = "description", length = 255)
	private String description;
	
	/** Controller URL */
	@Column(name = "url", nullable = false, length = 255)
	private String url;
	
	/** Controller user name */
	@Column(name = "login", nullable = false, length = 64)
	private String login;
	
	/** Controller password */
	@Column(name = "pw", nullable = false, length = 64)
	private String pw;
	
	/** URL the guest is sent to after logout */
	@Column(name = "redirect_url", nullable = false, length = 255)
	private String redirectUrl;
	
	
	/**
	 * Default constructor, required by JPA
	 */
	protected EAPController() {
		/* EMPTY */
	}
	
	public EAPController(String description, String url, String login, String pw, String redirectUrl) {
		this.description = description;
		this.url = url;
		this.login = login;
		this.pw = pw;
		this.redirectUrl = redirectUrl;
	}
	
	
	public Long getId() {
		return id;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	
	public String getPw() {
		return pw;
	}
	public void setPw(String pw) {
		this.pw = pw;
	}
	
	public String getRedirectUrl() {
		return redirectUrl;
	}
	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}
	
	@Override
	public String toString() {
		return "EAPController [id=" + id + ", description=" + description + ", url=" + url + "]";
	}
}
