/*
 * Holds one ExportAssessmentsForm, created and registered by the constructor and reachable
 * package-wide through its getter; dispose releases that form first, drops the reference, then
 * runs the inherited teardown.
 */
package com.eldano.jraven.datatransfer.ui.editors.mds2;

import org.brinorel.qms.ui.forms.DefaultFormContainer;

public class ExportAssessmentsArea extends DefaultFormContainer {

	/**
	 * Default Constructor
	 */
	public ExportAssessmentsArea() {
		eaf = new ExportAssessmentsForm();
		addForm(eaf);
	}

	private ExportAssessmentsForm eaf = null;

	ExportAssessmentsForm getExportedAssessmentsForm() {
		return eaf;
	}
	
	@Override
	public void dispose() {
		if(eaf != null) {
			eaf.dispose();
		}
		eaf = null;
		super.dispose();
	}
}
