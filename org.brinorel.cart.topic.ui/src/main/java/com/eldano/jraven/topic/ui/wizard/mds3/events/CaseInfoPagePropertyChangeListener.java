/*
 * Keeps the reason-for-assessment fields on the case info page consistent each time one of the
 * page's editors changes. It reads the current codes of A0200, A0310A, A0310B, A0310F and A0300A.
 * From them it enables or disables dependent fields, then applies rules that depend on the
 * specification version of the target date's time period. Finally it updates the page's
 * completeness flags. Rules run in sequence, and a later rule for the same field overrides an
 * earlier one. Disabling a field also clears its value.
 */
package com.eldano.jraven.topic.ui.wizard.mds3.events;

import com.eldano.jraven.commons.mds3.topic.ReasonForAssessmentCalculator;
import com.eldano.jraven.commons.mds3.topic.SpecificationsVersionCode;
import com.eldano.jraven.topic.IReasonForAssessmentCalculator;
import com.eldano.jraven.topic.ui.i18n.internal.Messages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.topic.ui.wizard.CaseInfoPage;
import org.brinorel.cart.topic.ui.wizard.ICaseInfoPage;
import org.brinorel.qms.project.TimePeriod;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxEditor;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.DateFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.IPropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.brinorel.qms.util.ProjectUtils;
import org.osgi.framework.Version;

public class CaseInfoPagePropertyChangeListener implements PropertyChangeListener {

	/**
	 * This is always a ReasonForAssessmentCalculator, which is why the casts to that class further
	 * down succeed.
	 */
	private IReasonForAssessmentCalculator rfac = new ReasonForAssessmentCalculator();
	/**
	 * The constructor accepts only a CaseInfoPage, so the casts back to CaseInfoPage at the end of
	 * propertyChange succeed.
	 */
	private ICaseInfoPage page;

	public CaseInfoPagePropertyChangeListener(CaseInfoPage page) {
		this.page = page;
	}
	
	
	public void propertyChange(PropertyChangeEvent evt) {
		IPropertyEditor foundIpe = null;
		// Matches the editor by identity of its input. Events from an unknown source are ignored.
		for (IPropertyEditor searchIpe : page.getCntrls().values()) {
			if (evt.getSource() == searchIpe.getInput()) {
				foundIpe = searchIpe;
				break;
			}
		}
		if (foundIpe == null) {
			return;
		}


		// A0200 value "2" marks a swing bed provider
		boolean isProviderSwingBed = "2".equals(page.getReasonForAssessmentMap().get("A0200"));
		
		//OBRA
		String strObraValue =  page.getStringValue((ComboBoxEditor) page.getCntrls().get("A0310A"));
		
		//PPS
		String strPpsValue =  page.getStringValue((ComboBoxEditor) page.getCntrls().get("A0310B"));
		
		//A0310F: IMPACT Entry Discharge Reporting
		String strEntryDischargeReportingValue =  page.getStringValue((ComboBoxEditor) page.getCntrls().get("A0310F"));
		
		//A0300A: State Payment Assessment Purpose
		String strStatePaymentAssessmentPurposeValue =  page.getStringValue((ComboBoxEditor) page.getCntrls().get("A0300A"));
		
		// A0300A value "1" switches on the state payment purpose rules used below.
		boolean isStatePaymentAssessmentPurpose =  "1".equals(strStatePaymentAssessmentPurposeValue);
		
		// Example: A0310A "99", A0310B "08" and A0310F "99" give isIpa true, which disables A1600
		// and later the version's IPA items.
		boolean isIpa = "99".equals(strObraValue) && "08".equals(strPpsValue) && "99".equals(strEntryDischargeReportingValue);
		boolean isTracking = "01".equals(strEntryDischargeReportingValue) || "12".equals(strEntryDischargeReportingValue);
		boolean isDischarge = "10".equals(strEntryDischargeReportingValue) || "11".equals(strEntryDischargeReportingValue);

		// Without a version, this only clears A0300B and sets A0300A. A0310D is left alone until
		// the version-dependent pass.
		if (isProviderSwingBed) {
			propertyChangeForSwingBedAndStatePaymentAssessmentPurpose(null, strObraValue, strPpsValue, strEntryDischargeReportingValue);
		}

		IPropertyEditor targetFieldEditor = null;
		String value = null;
		
		//for A1600
		targetFieldEditor = page.getCntrls().get("A1600");
		if (isIpa) {
			enableDisplayField(targetFieldEditor,false);
		}
		else {
			enableDisplayField(targetFieldEditor,true); 
		}
		
				
		//for A2000
		targetFieldEditor = page.getCntrls().get("A2000");
		// StringUtils.isBlank also treats null as blank, so A2000 stays disabled until an A0310F
		// value is chosen.
		if("01".equals(strEntryDischargeReportingValue) || "99".equals(strEntryDischargeReportingValue) || StringUtils.isBlank(strEntryDischargeReportingValue)){
			enableDisplayField(targetFieldEditor,false); 			
		}			
	    else{
			enableDisplayField(targetFieldEditor,true);
		}
				
		//for A2300
		targetFieldEditor = page.getCntrls().get("A2300");
		if (isTracking && !isStatePaymentAssessmentPurpose) {
			enableDisplayField(targetFieldEditor,false);
		}
		else {
			enableDisplayField(targetFieldEditor,true);
		}
		
		//for A0300A
		if (foundIpe.getQuestion() != null && "A0300A".equalsIgnoreCase(foundIpe.getQuestion().getName())) {
			//for A0310E
			targetFieldEditor = page.getCntrls().get("A0310E");
			if (isStatePaymentAssessmentPurpose ){
				enableDisplayField(targetFieldEditor,false);
			}
			else{
				enableDisplayField(targetFieldEditor,true); 
			}
			
			//for A0300B
			targetFieldEditor = page.getCntrls().get("A0300B");					
			if (isStatePaymentAssessmentPurpose){
				enableDisplayField(targetFieldEditor,true); 
			}
			else{
				enableDisplayField(targetFieldEditor,false);
			}
		}
		
		// the target date decides which specification version's fields apply
		Date assmtWizTargetDate = rfac.getTargetDate(page.getReasonForAssessmentMap());
		if (assmtWizTargetDate != null) {
			TimePeriod tp = ProjectUtils.findTimeFrameForDate(assmtWizTargetDate);
		    if(CaseInfoPage.isMds3TimePeriod(tp)) {
		    	// A target date with no matching time period, or one of no MDS 3.0 specification, still
		    	// marks the target date complete, but it skips every version-dependent rule.
		    	Version bdTimePeriodVersion = new Version(
		    			tp.getVersion().toPlainString());
				
				//for A0310H
				targetFieldEditor = page.getCntrls().get("A0310H");
				enableDisplayField(targetFieldEditor,
						((ReasonForAssessmentCalculator) rfac).doesSnfPpsPartADischargeExist(bdTimePeriodVersion));
		
				//for A0310G
				targetFieldEditor =page.getCntrls().get("A0310G");
				// A0310G and A0310G1 are enabled only for A0310F "10" or "11" without a state
				// payment purpose, and then only if the version defines the item.
				if (isStatePaymentAssessmentPurpose || !isDischarge) {
					enableDisplayField(targetFieldEditor,false);
				}
				else{
					enableDisplayField(targetFieldEditor,
						((ReasonForAssessmentCalculator) rfac).doesPlannedUnplannedDischargeExist(bdTimePeriodVersion));
				}
				
				//for A0310G1 Interrupted Stay
				targetFieldEditor =page.getCntrls().get("A0310G1");
				if (isStatePaymentAssessmentPurpose || !isDischarge) {
					enableDisplayField(targetFieldEditor,false);
				}
				else{
					enableDisplayField(targetFieldEditor,
							((ReasonForAssessmentCalculator) rfac).doesInterruptedStayExist(bdTimePeriodVersion));
				}

				//for A0300A
				targetFieldEditor =page.getCntrls().get("A0300A");
				// For swing bed providers the swing bed rules decide A0300A instead of the plain
				// version check.
				if (isProviderSwingBed) {
					propertyChangeForSwingBedAndStatePaymentAssessmentPurpose(bdTimePeriodVersion, strObraValue,strPpsValue,strEntryDischargeReportingValue);
				}
				else {
					enableDisplayField(targetFieldEditor,
							((ReasonForAssessmentCalculator) rfac).doesStatePaymentAssessmentPurposeExist(bdTimePeriodVersion));
				}
				
				//for A0300B
				targetFieldEditor = page.getCntrls().get("A0300B");
				if (isStatePaymentAssessmentPurpose){
					enableDisplayField(targetFieldEditor,
							((ReasonForAssessmentCalculator) rfac).doesStatePaymentAssessmentTypeExist(bdTimePeriodVersion));
				}
				else{
					enableDisplayField(targetFieldEditor,false);
				}
						
				
				//for A0310C - OMRA
				targetFieldEditor = page.getCntrls().get("A0310C");
				enableDisplayField(targetFieldEditor,
						((ReasonForAssessmentCalculator) rfac).doesOmraExist(bdTimePeriodVersion));
				

				// Runs again after A0300B may have been enabled above, because the swing bed rules
				// disable A0300B.
				if (isProviderSwingBed) {
					propertyChangeForSwingBedAndStatePaymentAssessmentPurpose(bdTimePeriodVersion, strObraValue,strPpsValue,strEntryDischargeReportingValue);
				}
				
				// These items are disabled late, so they override any enable made earlier in this
				// pass.
				if(isIpa){
					for (String itemId : ((ReasonForAssessmentCalculator) rfac).getInativeOnIpaItems(bdTimePeriodVersion)) {
						targetFieldEditor = page.getCntrls().get(itemId);
						enableDisplayField(targetFieldEditor,false);
					}
				
				}

				//OSA items inactive from specification version 3.00.0 on
				if (isStatePaymentAssessmentPurpose && bdTimePeriodVersion
						.compareTo(SpecificationsVersionCode.ThreeDot00Dot0.getModDevVersion()) >= 0) {
					
						for (String itemId : ReasonForAssessmentCalculator.INACTIVE_ON_OSA_2019) {
							targetFieldEditor = page.getCntrls().get(itemId);
							enableDisplayField(targetFieldEditor,false);
						}
				}
				
				
				
			}
		    page.setTargetDateComplete(true);
		} else {
			page.setTargetDateComplete(false);
		}

		// The field is identified by its label text compared with the localized label, ignoring
		// case.
		if (Messages.CaseInfoPage_assessorEditor_ComboBox_label.equalsIgnoreCase(foundIpe.getLabelText())) {
			value = page.getAbstractorStr();
			page.setAbstractorComplete((value != null && StringUtils.length(value) > 0));
		}

		if (Messages.CaseInfoPage_topicEditor_StringEditor_label.equalsIgnoreCase(foundIpe.getLabelText())) {
			// The new value is assumed to be a String.
			page.setTopic((String) evt.getNewValue());
			value = page.getTopic();
			page.setTopicComplete((value != null && value.length() > 0));
		}

		// The abs array is reset to an empty array on every change, whatever field changed.
		page.setAbs(new Topic[0]);
		((CaseInfoPage) page).setTopicValidated(true);

		((CaseInfoPage) page).setPageComplete(page.isPageComplete());
	}

	
	//For Swing Bed Clinical Change, State Payment Assessment Purpose
	private void propertyChangeForSwingBedAndStatePaymentAssessmentPurpose(Version bdTimePeriodVersion, String strObra, String strPps, String strEntryDischargeReporting){
		//for State Payment Assessment Type
		enableDisplayField(page.getCntrls().get("A0300B"),false);
				
		//Swingbed Clinical Change
		if (bdTimePeriodVersion != null){
			enableDisplayField(page.getCntrls().get("A0310D"),
				((ReasonForAssessmentCalculator) rfac).doesSwingBedClinicalChangeExist(bdTimePeriodVersion));
		}

		//OBRA = 99, PPS = 01 or 99, Entry Discharge Reporting = 10, 11 or 99
		if ("99".equals(strObra) &&  ("01".equals(strPps) || "99".equals(strPps)) && ("10".equals(strEntryDischargeReporting)|| "11".equals(strEntryDischargeReporting) || "99".equals(strEntryDischargeReporting))){
			enableDisplayField(page.getCntrls().get("A0300A"),false);
		}
		else if (bdTimePeriodVersion != null){
			enableDisplayField(page.getCntrls().get("A0300A"),
				((ReasonForAssessmentCalculator) rfac).doesStatePaymentAssessmentPurposeExist(bdTimePeriodVersion));
		}
		else{
			enableDisplayField(page.getCntrls().get("A0300A"),true);
		}				

	}

	/**
	 * The editor for each field id must exist in the controls map, and its input must be a
	 * DefaultValueAdapter. Disabling clears the value: date fields get a blank date mask, combo
	 * boxes lose their selection, and other fields get the adapter's empty value. Enabling
	 * restores no earlier value.
	 */
	private void enableDisplayField(IPropertyEditor ipe, boolean enable){
		QMSFieldEditor fieldEditor = ipe.getFieldEditor(null);
		if(!enable){
			DefaultValueAdapter adapter = (DefaultValueAdapter) ipe.getInput();
			
			// The cast to Object lets these instanceof checks compile whatever the static types of
			// the field editor classes are.
			if ((Object) fieldEditor instanceof DateFieldEditor){
				ipe.setValue("  -  -    ");
			}
			else if ((Object) fieldEditor instanceof ComboBoxFieldEditor){
				((ComboBoxFieldEditor)(Object)fieldEditor).getComboField().deselectAll();
			}
			else{
				ipe.setValue(adapter.defaultEmptyValue());
			}
			
			fieldEditor.setEnabled(false);
		} else{
			fieldEditor.setEnabled(true);
		}
	}

}
