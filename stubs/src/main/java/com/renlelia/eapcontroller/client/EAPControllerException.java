/* Stand-in for the outside EAP controller client library: only the members this project calls. */
package com.renlelia.eapcontroller.client;

/**
 * A failed controller operation.
 */
public class EAPControllerException extends Exception {

	private static final long serialVersionUID = 1L;

	public EAPControllerException(String message) {
		super(message);
	}
}
