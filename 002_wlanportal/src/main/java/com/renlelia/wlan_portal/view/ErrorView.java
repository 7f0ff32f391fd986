/*
 * Fallback view that shows a not-found heading and a line naming the requested view. That line is
 * filled in again on each navigation.
 */
package com.renlelia.wlan_portal.view;

import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

public class ErrorView extends VerticalLayout implements View {
	private static final long serialVersionUID = 1L;
	private Label explanation;

	public ErrorView() {
		final Label header = new Label(Messages.getString("ErrorView.notfound"));
		header.addStyleName("h1");
		addComponent(header);

		explanation = new Label();
		addComponent(explanation);
	}

	@Override
	public void enter(final ViewChangeListener.ViewChangeEvent event) {
		// ErrorView.missing is used as a String.format pattern, and its placeholder receives the
		// requested view name.
		explanation.setValue(String.format(Messages.getString("ErrorView.missing"), event.getViewName()));
	}
}
