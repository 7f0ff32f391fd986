/* Stand-in for the MessageBox Vaadin add-on: only the members this project calls. */
package de.steinwedel.messagebox;

import com.vaadin.ui.Button;

import java.io.Serializable;

/**
 * A setting applied to a message box button.
 */
public interface ButtonOption extends Serializable {

	void apply(Button button);

	/**
	 * @return an option that sets the button caption
	 */
	static ButtonOption caption(String caption) {
		return button -> button.setCaption(caption);
	}
}
