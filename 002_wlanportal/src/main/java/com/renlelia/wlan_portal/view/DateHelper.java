/*
 * Per-UI bean that builds one date format from the localized pattern and the current UI's locale,
 * then reuses it.
 */
package com.renlelia.wlan_portal.view;

import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;
import com.vaadin.ui.UI;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

@SpringComponent
@UIScope
public class DateHelper {
	private DateFormat format = null;

	public DateFormat dateFormat() {
		// This runs only on the first call, so UI.getCurrent() must be available at that point.
		if (format == null)
			format = new SimpleDateFormat(Messages.getString("DateHelper.format"), UI.getCurrent().getLocale());
		return format;
	}
}
