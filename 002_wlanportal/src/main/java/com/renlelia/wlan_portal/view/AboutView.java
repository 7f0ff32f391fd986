package com.renlelia.wlan_portal.view;

import com.vaadin.icons.VaadinIcons;
import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.shared.Version;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.CustomLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AboutView extends VerticalLayout implements View {
	private static final long serialVersionUID = 1L;

	public static final String VIEW_NAME = "About";

	public AboutView() {
		final Properties prop = new Properties();
		// Try-with-resources closes the stream after loading; any read failure becomes an
		// unchecked exception, so the view cannot be built.
		try (final InputStream is = getClass().getClassLoader().getResourceAsStream("about.properties")) {
			prop.load(is);
		} catch (final IOException ex) {
			throw new RuntimeException("missing properties 'about.properties'");
		}

		// Each slot name passed to addComponent must match a location in this template.
		final CustomLayout aboutContent = new CustomLayout("aboutview");
		aboutContent.setStyleName("about-content");

		// HTML mode renders icon markup and message text as HTML, not as plain text.
		aboutContent.addComponent(new Label(Messages.getString("AboutView.heading"), ContentMode.HTML), "appname");
		aboutContent.addComponent(new Label(//
				VaadinIcons.INFO_CIRCLE.getHtml() //
						+ "&nbsp;&nbsp;" //
						+ Messages.getString("AboutView.version", prop.getProperty("app.version")), //
				ContentMode.HTML), "version");
		aboutContent.addComponent(new Label(//
				VaadinIcons.CALENDAR.getHtml() //
						+ "&nbsp;&nbsp;" //
						+ Messages.getString("AboutView.created", prop.getProperty("app.build-timestamp")), //
				ContentMode.HTML), "timestamp");

		aboutContent.addComponent(
				new Label(Messages.getString("AboutView.vaadin", Version.getFullVersion()), ContentMode.HTML),
				"vaadin");

		aboutContent.addComponent(
				new Label(Messages.getString("AboutView.copyright", prop.getProperty("app.copyright-year"),
						prop.getProperty("app.copyright-name")), ContentMode.HTML),
				"copyright");
		aboutContent.addComponent(new Label("", ContentMode.HTML), "config");

		setSizeFull();
		setMargin(false);
		setStyleName("about-view");
		addComponent(aboutContent);
		// The alignment must be set after addComponent, because it applies to a child already in
		// this layout.
		setComponentAlignment(aboutContent, Alignment.MIDDLE_CENTER);
	}

	/**
	 * Does nothing, so the page shows the same content on every visit.
	 */
	@Override
	public void enter(final ViewChangeListener.ViewChangeEvent event) {
	}
}
