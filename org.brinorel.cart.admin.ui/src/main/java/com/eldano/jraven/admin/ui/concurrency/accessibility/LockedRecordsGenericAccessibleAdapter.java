/*
 * Supplies a fixed accessible name for a control: the message given to the constructor is returned
 * each time a screen reader asks for the name.
 */
package com.eldano.jraven.admin.ui.concurrency.accessibility;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;

public class LockedRecordsGenericAccessibleAdapter extends AccessibleAdapter {
	private String accessibilityMessage = null;

	public LockedRecordsGenericAccessibleAdapter(String accessibilityMessage) {
		this.accessibilityMessage = accessibilityMessage;
	}
	@Override
	public void getName(AccessibleEvent e) {
		e.result = accessibilityMessage;
	}
}
