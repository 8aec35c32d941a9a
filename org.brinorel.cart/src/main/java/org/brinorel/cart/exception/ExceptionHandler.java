package org.brinorel.cart.exception;

import org.brinorel.cart.CARTPlugin;

/**
 * Top level class for handling exceptions; delegates to the QMS
 * exception handler.
 */
public class ExceptionHandler {
	
	/*
	 * Use this method to handle the exception under the CART plugin id.
     */
	public static void handleException(final Throwable t, final boolean display) {
		// Reports under the CART plugin id so callers need not pass it themselves.
		handleException(t, CARTPlugin.pluginId(), display);
	}
	
	public static void handleException(final Throwable t, String pluginId, final boolean display) {
		// All handling, including whether the error is displayed, is left to the QMS handler.
		org.brinorel.qms.exception.ExceptionHandler.handleException(t, pluginId, display);
	}
	
}
