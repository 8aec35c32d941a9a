package com.eldano.jraven.datatransfer.ui.editors.mds3;

import org.brinorel.qms.ui.forms.DefaultFormContainer;

/**
 * 
 * Container class for the Import Assessment Form.
 * 
 */
public class ImportAssessmentsArea extends DefaultFormContainer {

	/** Form for the import perspective. */
	private ImportAssessmentsForm form = new ImportAssessmentsForm();
	
	/**
	 * Constructor
	 */
	public ImportAssessmentsArea()
	{
		super();
		
		addForm( form );
	}
	
	@Override
	public void dispose() {

		// The form is disposed only once and the field is then cleared, so repeated dispose calls
		// reach only the superclass.
		if (form != null) {
			
			form.dispose();
			form = null;
		}
		
		super.dispose();
	}
	
	/**
	 * Returns null once dispose has run.
	 */
	public ImportAssessmentsForm getImportAssessmentsForm()
	{
		return form;
	}
}
