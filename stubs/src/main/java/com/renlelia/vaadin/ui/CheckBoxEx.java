/* Stand-in for the outside library's check box: only the members this project calls. */
package com.renlelia.vaadin.ui;

import com.vaadin.ui.CheckBox;

/**
 * A plain Vaadin check box.
 */
public class CheckBoxEx extends CheckBox {

	private static final long serialVersionUID = 1L;

	public CheckBoxEx(String caption) {
		super(caption);
	}
}
