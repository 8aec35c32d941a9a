package com.eldano.jraven.datatransfer.ui.editors.mds3;

import org.brinorel.qms.ui.forms.ExpandableForm;

/**
 * 
 * Shared MDS 3.0 export assessment form. 
 * Currently this is just a placeholder for shared MDS3 functionality.
 * 
 * 
 */
public class ExportAssessmentsForm extends ExpandableForm {

}
