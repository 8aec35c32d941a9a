package com.eldano.jraven.commons.vut.impl;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * I am the class used to re-enable the parent composite once the STATUS REPORT is closed
 * 
 * 
 */
public class StatusReportCloseListener implements Listener {

	private Composite comp = null;
	
	public StatusReportCloseListener(Composite comp) {
		this.comp = comp;
	}
	
	public void handleEvent(Event event) {
		// Null check lets the listener be built without a composite; closing then does nothing.
		if(comp != null)
		{
			comp.setEnabled(true);
		}
		
	}

}
