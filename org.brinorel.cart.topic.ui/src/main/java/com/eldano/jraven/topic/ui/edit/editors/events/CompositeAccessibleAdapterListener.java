package com.eldano.jraven.topic.ui.edit.editors.events;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.brinorel.cart.topic.ui.Messages;

/**
 * Accessible listener that supplies a localized name
 */
public class CompositeAccessibleAdapterListener extends AccessibleAdapter {

	/**
	 * Key for the resource
	 */
	private String key = ""; //$NON-NLS-1$

	/**
	 * Constructor
	 * 
	 * @param key
	 *            resource key of the name
	 */
	public CompositeAccessibleAdapterListener(String key) {
		this.key = key;
	}

	/**
	 * Listen and set name
	 */
	public void getName(AccessibleEvent event) {
		// The name is resolved on each request, so the current message bundle text is always used.
		event.result = Messages.getString(key);
		
	}
}
