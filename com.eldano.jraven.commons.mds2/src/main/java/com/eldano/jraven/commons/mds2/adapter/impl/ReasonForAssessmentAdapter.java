/*
 * Chooses the assessment wizard model for a stored topic: the project model named "Assessment 2.0
 * SB" for swing-bed topics, otherwise "Assessment 2.0". The chosen model is then handed to the
 * inherited overload.
 */
package com.eldano.jraven.commons.mds2.adapter.impl;

import com.eldano.jraven.commons.impl.AbstractReasonForAssessmentAdapter;
import com.eldano.jraven.commons.mds2.topic.ReasonForAssessmentCalculator;

import org.apache.commons.lang.StringUtils;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.project.Project;
import org.brinorel.qms.util.ProjectUtils;

public class ReasonForAssessmentAdapter 
       extends AbstractReasonForAssessmentAdapter {
	
	private static final long serialVersionUID = 8861754897457510018L;

	public ReasonForAssessmentAdapter() {
		rfac= new ReasonForAssessmentCalculator();
	}
	
	// this method gets the assessment wizard model from the assessment
	// topic pojo object.
	//
	public Model getAssessmentWizardModel(Topic topicPojo) {
		
		String assessmentModelName= rfac.isSwingBed(topicPojo)==true?"Assessment 2.0 SB":"Assessment 2.0";
		Project p= ProjectUtils.getProject();
		org.brinorel.qms.project.Model projModel= null;
		// The first model whose name matches exactly wins; when none matches, null is passed on to
		// the inherited method.
		for(org.brinorel.qms.project.Model findTheProjMod: p.getModel()) {
			if(StringUtils.equals(findTheProjMod.getName(), assessmentModelName)) {
				projModel= findTheProjMod;
				break;
			}
		}
		return super.getAssessmentWizardModel(projModel); 
	}

}
