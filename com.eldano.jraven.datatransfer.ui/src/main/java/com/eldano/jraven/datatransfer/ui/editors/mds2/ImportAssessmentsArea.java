/*
 * Holds one ImportAssessmentsForm, which the field initializer creates before the constructor body
 * adds it; dispose releases the form once, nulls it, then runs the inherited teardown.
 */
package com.eldano.jraven.datatransfer.ui.editors.mds2;

import org.brinorel.qms.ui.forms.DefaultFormContainer;

public class ImportAssessmentsArea extends DefaultFormContainer {

	/**
	 *Default Constructor 
	 */
	public ImportAssessmentsArea() {
		addForm(form);
	}
	
	private ImportAssessmentsForm form = new ImportAssessmentsForm();

	@Override
	public void dispose() {
		if(form != null) {
			form.dispose();
			form = null;
		}
		super.dispose();
	}
	
	public ImportAssessmentsForm getImportAssessmentsForm() {
		return form;
	}	
}
