/* Stand-in for the MessageBox Vaadin add-on: only the members this project calls. */
package de.steinwedel.messagebox;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.io.Serializable;

/**
 * A modal window with a message and Yes/No buttons. Buttons appear in the order they are added;
 * each closes the window (Yes first runs its action).
 */
public class MessageBox implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Window window = new Window();
	private final Label message = new Label();
	private final HorizontalLayout buttons = new HorizontalLayout();

	private MessageBox() {
		window.setModal(true);
		window.setResizable(false);
		window.addStyleName("messagebox");
		buttons.setSpacing(true);
		VerticalLayout content = new VerticalLayout(message, buttons);
		content.setComponentAlignment(buttons, Alignment.BOTTOM_RIGHT);
		window.setContent(content);
	}

	/**
	 * @return a new question box
	 */
	public static MessageBox createQuestion() {
		MessageBox box = new MessageBox();
		box.window.addStyleName("messagebox-question");
		return box;
	}

	public MessageBox withCaption(String caption) {
		window.setCaption(caption);
		return this;
	}

	public MessageBox withMessage(String text) {
		message.setValue(text);
		return this;
	}

	/**
	 * Adds a Yes button that runs the action and then closes the window.
	 */
	public MessageBox withYesButton(Runnable action, ButtonOption... options) {
		addButton("Yes", action, options);
		return this;
	}

	/**
	 * Adds a No button that closes the window.
	 */
	public MessageBox withNoButton(ButtonOption... options) {
		addButton("No", null, options);
		return this;
	}

	/**
	 * Shows the window centered in the current UI.
	 */
	public void open() {
		window.center();
		UI.getCurrent().addWindow(window);
	}

	private void addButton(String caption, Runnable action, ButtonOption... options) {
		Button button = new Button(caption, event -> {
			try {
				if (action != null)
					action.run();
			} finally {
				window.close();
			}
		});
		for (ButtonOption option : options)
			option.apply(button);
		buttons.addComponent(button);
	}
}
