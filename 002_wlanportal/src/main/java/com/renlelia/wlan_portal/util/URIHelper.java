/*
 * Answers URI questions for a Vaadin UI and request, falling back lazily to UI.getCurrent() and
 * VaadinRequest.getCurrent() for whichever was not supplied. The browser location from the UI's
 * Page is compared with the UI root path and the servlet context path to get the UI path within
 * the context and the location path below the UI root.
 */
package com.renlelia.wlan_portal.util;

import com.renlelia.util.URIBuilder;
import com.vaadin.server.Page;
import com.vaadin.server.VaadinRequest;
import com.vaadin.ui.UI;

import java.net.URI;

public final class URIHelper {
	private UI ui;
	private VaadinRequest request;
	
	public URIHelper(UI ui, VaadinRequest request) {
		this.ui = ui;
		this.request = request;
	}
	
	public static URIHelper with(UI ui, VaadinRequest request) {
		return new URIHelper(ui, request);
	}
	
	public static URIHelper with(UI ui) {
		return with(ui, null);
	}
	
	public static URIHelper with(VaadinRequest request) {
		return with(null, request);
	}
	
	public static URIHelper current() {
		return with(null, null);
	}
	
	/**
	 * The current UI is fetched on first use and then cached, so later calls keep that UI even if
	 * the thread's current UI changes.
	 */
	public UI getUI() {
		if (ui == null)
			ui = UI.getCurrent();
		return ui;
	}
	
	public VaadinRequest getRequest() {
		if (request == null)
			request = VaadinRequest.getCurrent();
		return request;
	}
	
	public Page getPage() {
		return getUI().getPage();
	}
	
	public URI getURI() {
		return getPage().getLocation();
	}
	
	public String getPath() {
		return getURI().getPath();
	}
	
	public String getContextPath() {
		return getRequest().getContextPath();
	}
	
	public String getUIRootPath() {
		return getUI().getUiRootPath();
	}
	
	public String getUIPath() {
		String rootPath = getUIRootPath();
		String contextPath = getContextPath();
		// Throws rather than return a wrong substring when the root path lies outside the context.
		if (!rootPath.startsWith(contextPath))
			throw new IllegalStateException(rootPath + " does not start with " + contextPath);
		// E.g. root /app/portal/ with context /app gives /portal/.
		return rootPath.substring(contextPath.length());
	}
	
	public String getRelativePath() {
		String path = getPath();
		String rootPath = getUIRootPath();
		if (!path.startsWith(rootPath))
			throw new IllegalStateException(path + " does not start with " + rootPath);
		return path.substring(rootPath.length());		
	}
	
	public URIBuilder getURIBuilder() {
		// Keeps the scheme and host of the browser location but sets the path to the context path.
		return URIBuilder.from(getURI()).path(getContextPath());
	}
}
