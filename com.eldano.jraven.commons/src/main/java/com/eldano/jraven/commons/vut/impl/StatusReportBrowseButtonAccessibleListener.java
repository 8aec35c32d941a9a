package com.eldano.jraven.commons.vut.impl;

import com.eldano.jraven.commons.Messages;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;

/**
 * I am used to apply an accessibility listener for the Status Report Dialog's "Browse..." button
 * 
 * 
 */
public class StatusReportBrowseButtonAccessibleListener extends AccessibleAdapter {

	@Override
	public void getName(AccessibleEvent event) {
		// Supplies the button's name for assistive tools, since the visible label alone may not
		// describe the action.
		event.result = Messages.getString("StatusReportBrowseButtonAccessibleListener.accessible.message");
	}

}
