/*
 * Form container holding one HomeScreenForm, added at construction and disposed before the
 * container itself. HomeScreenEditor reaches it through getForm.
 */
package com.eldano.jraven.homescreen.ui.editors;

import org.brinorel.qms.ui.forms.DefaultFormContainer;

public class HomeScreenArea extends DefaultFormContainer {

	private HomeScreenForm hsf = null;
	
	public HomeScreenArea() {
		super();

		this.hsf = new HomeScreenForm();
        
		//add the general area 
		addForm(hsf);
	}

	public void dispose()
	{
		if( this.hsf != null )
		{
			this.hsf.dispose();
		}
		super.dispose();
	}

	protected HomeScreenForm getForm()
	{
		return this.hsf;
	}
}
