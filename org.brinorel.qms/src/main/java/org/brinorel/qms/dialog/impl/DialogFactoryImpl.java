package org.brinorel.qms.dialog.impl;

import org.brinorel.qms.dialog.WidgetGridData;

/**
 * Creates the layout objects of the dialogs.
 */
public class DialogFactoryImpl {

	/** The shared factory. */
	public static final DialogFactoryImpl eINSTANCE = new DialogFactoryImpl();

	/**
	 * @return new layout wishes with no width hint
	 */
	public WidgetGridData createWidgetGridData() {
		// Each call gives a new object, so a caller may change it alone.
		return new WidgetGridData();
	}
}
