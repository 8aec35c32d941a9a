/*
 * Wraps one MDS 3.0 ExportAssessmentsForm in a form container, creating and registering it on
 * construction and disposing it before the container itself.
 */
package com.eldano.jraven.datatransfer.ui.editors.mds3;

import org.brinorel.qms.ui.forms.DefaultFormContainer;

/**
 * 
 * Container class for the ExportAssessmentForm for the MDS3 perspective.
 * 
 */
public class ExportAssessmentsArea extends DefaultFormContainer {

	private ExportAssessmentsForm eaf = null;
	
	public ExportAssessmentsArea()
	{
		super();
		
		eaf = new ExportAssessmentsForm();
		addForm( eaf );
	}
	
	ExportAssessmentsForm getExportedAssessmentsForm()
	{
		return eaf;
	}

	@Override
	public void dispose() {
		
		if (eaf != null) {
			
			eaf.dispose();
		}
		
		// After this, a repeated dispose skips the form and the getter returns null.
		eaf = null;
		
		super.dispose();
	}
}
