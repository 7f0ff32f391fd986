// Small replacement written for this project: server side of a reset ("×") button for text fields.
package com.renlelia.vaadin.widgetset.samples;

import com.renlelia.vaadin.widgetset.shared.ResetButtonForTextFieldServerRpc;
import com.vaadin.server.AbstractClientConnector;
import com.vaadin.server.AbstractExtension;
import com.vaadin.ui.AbstractTextField;

/**
 * Adds a small reset button ("×") to the right end of a text field. Clicking it empties the field
 * in the browser and on the server, so the field's value change listeners are called with an
 * empty string.
 * <p>
 * The client side is
 * {@code com.renlelia.vaadin.widgetset.client.ResetButtonForTextFieldConnector}, compiled into
 * the widgetset {@code com.renlelia.vaadin.widgetset.WebAppWidgetset}.
 */
public class ResetButtonForTextField extends AbstractExtension {

    private static final long serialVersionUID = 1L;

    private final AbstractTextField field;

    private ResetButtonForTextField(final AbstractTextField field) {
        this.field = field;
        registerRpc((ResetButtonForTextFieldServerRpc) this::reset);
        // super: the static extend(AbstractTextField) below would be chosen otherwise
        super.extend(field);
    }

    /**
     * Adds a reset button to the given text field.
     *
     * @param field
     *            the text field to extend, not <code>null</code>
     * @return the new extension
     */
    public static ResetButtonForTextField extend(final AbstractTextField field) {
        return new ResetButtonForTextField(field);
    }

    @Override
    protected Class<? extends AbstractClientConnector> getSupportedParentType() {
        return AbstractTextField.class;
    }

    private void reset() {
        if (!field.isReadOnly() && field.isEnabled()) {
            field.clear();
        }
    }
}
