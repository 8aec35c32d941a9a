/*
 * Wraps one Exported2AssessmentsForm in a form container: it is added at construction, handed out
 * by the getter and the reference is dropped on dispose.
 */
package com.eldano.importexport.ui.editors;

import org.brinorel.qms.ui.forms.DefaultFormContainer;

public class Exported2AssessmentsArea extends DefaultFormContainer{

private Exported2AssessmentsForm form = new Exported2AssessmentsForm();
	
	public Exported2AssessmentsArea() {
		super();
		addForm(form);
	}

	public Exported2AssessmentsForm getExported2AssessmentsForm() {
		return form;
	}
	
	@Override
	public void dispose() {
		form = null;
		super.dispose();
	}
}
