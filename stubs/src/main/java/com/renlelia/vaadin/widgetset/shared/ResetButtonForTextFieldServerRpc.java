// Small replacement written for this project: RPC from the reset button in the browser to the server.
package com.renlelia.vaadin.widgetset.shared;

import com.vaadin.shared.communication.ServerRpc;

/**
 * Sent by the client side of {@code ResetButtonForTextField} when the user clicks the reset
 * button of the extended text field.
 */
public interface ResetButtonForTextFieldServerRpc extends ServerRpc {

    /**
     * The reset button was clicked: the field's value is to be emptied.
     */
    void resetButtonClicked();
}
