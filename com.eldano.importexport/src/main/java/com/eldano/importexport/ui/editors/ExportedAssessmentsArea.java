/*
 * Holds one ExportedAssessmentsForm in a form container, registering it at construction; dispose
 * disposes the form and clears the reference before the container's own dispose runs.
 */
package com.eldano.importexport.ui.editors;

import org.brinorel.qms.ui.forms.DefaultFormContainer;

public class ExportedAssessmentsArea extends DefaultFormContainer {

	private ExportedAssessmentsForm form = new ExportedAssessmentsForm();
	
	public ExportedAssessmentsArea() {
		super();

		addForm(form);
		
	}

	public ExportedAssessmentsForm getExportedAssessmentsForm() {
		return form;
	}
	
	@Override
	public void dispose() {
		if(form != null)
			form.dispose();
		form = null;
		super.dispose();
	}
}
