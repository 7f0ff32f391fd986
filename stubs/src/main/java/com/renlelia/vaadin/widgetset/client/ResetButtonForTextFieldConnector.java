// Small replacement written for this project: client side of ResetButtonForTextField.
package com.renlelia.vaadin.widgetset.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.ValueBoxBase;
import com.google.gwt.user.client.ui.Widget;
import com.renlelia.vaadin.widgetset.samples.ResetButtonForTextField;
import com.renlelia.vaadin.widgetset.shared.ResetButtonForTextFieldServerRpc;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ServerConnector;
import com.vaadin.client.communication.RpcProxy;
import com.vaadin.client.extensions.AbstractExtensionConnector;
import com.vaadin.shared.ui.Connect;

/**
 * Puts a reset button element right after the input element of the extended text field. A click
 * on it empties the input at once and asks the server to clear the field; the server's clear()
 * fires the field's value change listeners and sends the empty value back to this client.
 */
@Connect(ResetButtonForTextField.class)
public class ResetButtonForTextFieldConnector extends AbstractExtensionConnector {

    /** Style name prefix of the elements added by this extension. */
    public static final String CLASSNAME = "resetbuttonfortextfield";

    private final ResetButtonForTextFieldServerRpc rpc = RpcProxy
            .create(ResetButtonForTextFieldServerRpc.class, this);

    private ValueBoxBase<String> textField;
    private Element resetButton;
    private JavaScriptObject inputListener;
    private HandlerRegistration attachRegistration;
    private HandlerRegistration keyUpRegistration;
    private HandlerRegistration stateRegistration;

    @SuppressWarnings("unchecked")
    @Override
    protected void extend(final ServerConnector target) {
        final Widget widget = ((ComponentConnector) target).getWidget();
        textField = (ValueBoxBase<String>) widget;
        textField.addStyleName(CLASSNAME + "-textfield");

        resetButton = DOM.createDiv();
        resetButton.setClassName(CLASSNAME + "-resetbutton");
        resetButton.setInnerText("\u00d7");
        resetButton.setTitle("Clear");
        DOM.sinkEvents(resetButton, Event.ONCLICK | Event.ONMOUSEDOWN);
        DOM.setEventListener(resetButton, this::onResetButtonEvent);

        // the button lives beside the input element, so it follows the widget in and out of the DOM
        attachRegistration = textField.addAttachHandler(event -> {
            if (event.isAttached()) {
                insertResetButton();
            } else {
                resetButton.removeFromParent();
            }
        });
        if (textField.isAttached()) {
            insertResetButton();
        }

        keyUpRegistration = textField.addKeyUpHandler(event -> updateResetButton());
        inputListener = addInputListener(textField.getElement(), this);
        // deferred: the field's own connector may update the input after this handler
        stateRegistration = target.addStateChangeHandler(
                event -> Scheduler.get().scheduleDeferred(this::updateResetButton));
        updateResetButton();
    }

    private void insertResetButton() {
        final Element input = textField.getElement();
        final Element parent = input.getParentElement();
        if (parent != null) {
            parent.insertAfter(resetButton, input);
        }
    }

    private void onResetButtonEvent(final Event event) {
        switch (event.getTypeInt()) {
        case Event.ONMOUSEDOWN:
            // keeps the focus (and the caret) in the text field
            event.preventDefault();
            break;
        case Event.ONCLICK:
            event.preventDefault();
            event.stopPropagation();
            if (textField.isEnabled() && !textField.isReadOnly()) {
                textField.setValue("");
                updateResetButton();
                textField.setFocus(true);
                rpc.resetButtonClicked();
            }
            break;
        default:
            break;
        }
    }

    /** Called from the native "input" listener (typing, pasting, cutting). */
    private void onInput() {
        updateResetButton();
    }

    private void updateResetButton() {
        if (resetButton == null || textField == null) {
            return;
        }
        final String value = textField.getValue();
        final boolean hidden = value == null || value.isEmpty() || textField.isReadOnly()
                || !textField.isEnabled();
        if (hidden) {
            resetButton.addClassName(CLASSNAME + "-resetbutton-hidden");
        } else {
            resetButton.removeClassName(CLASSNAME + "-resetbutton-hidden");
        }
    }

    private static native JavaScriptObject addInputListener(Element element,
            ResetButtonForTextFieldConnector connector)
    /*-{
        var listener = $entry(function() {
            connector.@com.renlelia.vaadin.widgetset.client.ResetButtonForTextFieldConnector::onInput()();
        });
        element.addEventListener("input", listener, false);
        return listener;
    }-*/;

    private static native void removeInputListener(Element element, JavaScriptObject listener)
    /*-{
        element.removeEventListener("input", listener, false);
    }-*/;

    @Override
    public void onUnregister() {
        super.onUnregister();
        if (attachRegistration != null) {
            attachRegistration.removeHandler();
            keyUpRegistration.removeHandler();
            stateRegistration.removeHandler();
            removeInputListener(textField.getElement(), inputListener);
            textField.removeStyleName(CLASSNAME + "-textfield");
            DOM.setEventListener(resetButton, null);
            resetButton.removeFromParent();
            attachRegistration = null;
        }
    }
}
