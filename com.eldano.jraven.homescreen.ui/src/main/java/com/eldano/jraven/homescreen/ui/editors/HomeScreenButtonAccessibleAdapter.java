/*
 * Accessibility adapter that reports the fixed string given at construction as the accessible name
 * of the control it is attached to.
 */
package com.eldano.jraven.homescreen.ui.editors;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;

public class HomeScreenButtonAccessibleAdapter extends AccessibleAdapter {

	private String accessibilityText = null;
	
	private HomeScreenButtonAccessibleAdapter()
	{
		super();
	}
	
	public HomeScreenButtonAccessibleAdapter( final String accessibilityTxt )
	{
		this.accessibilityText = accessibilityTxt;
	}
	
	public void getName(AccessibleEvent e) {
		e.result = this.accessibilityText;
	}

}
