/*
 * Installs a ReasonForAssessmentCalculator in the inherited rfac field and resolves the wizard
 * model for a topic from the current project.
 */
package com.eldano.jraven.commons.mds3.adapter.impl;

import com.eldano.jraven.commons.impl.AbstractReasonForAssessmentAdapter;
import com.eldano.jraven.commons.mds3.topic.ReasonForAssessmentCalculator;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.project.Project;
import org.brinorel.qms.util.ProjectUtils;

/** 
* Class contains MDS 3.0 specific methods for the Quality MDS APPs wizards
*/
public class ReasonForAssessmentAdapter extends AbstractReasonForAssessmentAdapter {
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 4842447856542744955L;

	/**
	 * ctr
	 */
	public ReasonForAssessmentAdapter() {
		super();
		this.rfac = new ReasonForAssessmentCalculator();
	}//end ctr

	@Override
	public Model getAssessmentWizardModel(Topic topicPojo) {

		Assert.isNotNull(topicPojo);

        Project p = ProjectUtils.getProject();
        
		org.brinorel.qms.project.Model projModel = null;
        // The first project model whose name equals "Assessment", compared case-sensitively, is
        // taken; if none matches, projModel stays null.
        for (Object element: p.getModel()) {
			
        	org.brinorel.qms.project.Model findTheProjMod = (org.brinorel.qms.project.Model)element;
        	
        	if(StringUtils.equals(findTheProjMod.getName(), "Assessment") == true) {
        		
            	projModel = findTheProjMod;
            	break;

        	}//end if
			
		}// end for
        
		// The topic is only checked for null, and the model lookup does not depend on it.
		return getAssessmentWizardModel(projModel);
	}//end method

}//end class
