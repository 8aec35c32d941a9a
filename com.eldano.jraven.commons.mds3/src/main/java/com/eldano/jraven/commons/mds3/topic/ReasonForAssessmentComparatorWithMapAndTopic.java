package com.eldano.jraven.commons.mds3.topic;

import com.eldano.jraven.topic.AbstractReasonForAssessmentComparatorWithMapAndTopic;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.brinorel.cart.dao.dt.Topic;
import org.osgi.framework.Version;

/**
 * For MDS3.
 * 
 * 
 */
public class ReasonForAssessmentComparatorWithMapAndTopic extends AbstractReasonForAssessmentComparatorWithMapAndTopic
{
	
	public ReasonForAssessmentComparatorWithMapAndTopic() { this.rfac = new ReasonForAssessmentCalculator(); }

	@Override
  public int compare(Map<String, String> assessmentData, Topic topicPojo)
  {
		int result = 0;
		boolean isInactivation = ((ReasonForAssessmentCalculator)this.rfac).isInactivation(assessmentData);
		String topicProviderTypeValue = ((ReasonForAssessmentCalculator)this.rfac).getProviderTypeAssessmentValue(topicPojo, isInactivation);
		String xmlProviderTypeValue = ((ReasonForAssessmentCalculator)this.rfac).getProviderTypeAssessmentValue(assessmentData, isInactivation);
    result = topicProviderTypeValue.compareTo(xmlProviderTypeValue);
    if (result != 0) return result;
    boolean isXmlOSA = ((ReasonForAssessmentCalculator)this.rfac).isOSA(assessmentData);
    boolean isTopicOSA = ((ReasonForAssessmentCalculator)this.rfac).isOSA(topicPojo);
    if (isXmlOSA != isTopicOSA) return -1; // they are different (OSA),no need to compare further
		Version assmtTopicModDevVersion = new Version(topicPojo.getVersion()); 
		Version xmlAssmtModDevVersion = SpecificationsVersionCode.getEnumBySpecificationsVersionCodeVersion(new Version(assessmentData.get("SPEC_VRSN_CD"))).getModDevVersion();
		boolean dontUseWhenRfaArent0310sTimeframeAndIsOsa = isXmlOSA && isTopicOSA && 
				                                                SpecificationsVersionCode.getEnumByModDevVersion(assmtTopicModDevVersion).getVersion().compareTo(SpecificationsVersionCode.TwoDot02Dot0.getVersion()) > 0 &&
				                                                SpecificationsVersionCode.getEnumByModDevVersion(assmtTopicModDevVersion).getVersion().compareTo(SpecificationsVersionCode.ThreeDot01Dot0.getVersion()) < 0 &&
				                                                SpecificationsVersionCode.getEnumByModDevVersion(xmlAssmtModDevVersion).getVersion().compareTo(SpecificationsVersionCode.TwoDot02Dot0.getVersion()) > 0 &&
				                                                SpecificationsVersionCode.getEnumByModDevVersion(xmlAssmtModDevVersion).getVersion().compareTo(SpecificationsVersionCode.ThreeDot01Dot0.getVersion()) < 0;
	    if (!dontUseWhenRfaArent0310sTimeframeAndIsOsa) // do not compare obra, pps, omra, swing bed or entry/discharge if we are dealing with an OSA between these modDev timeframes
	    {
	    	String xmlObraValue = ((ReasonForAssessmentCalculator)this.rfac).getObraAssessmentValue(assessmentData, isInactivation);
	      String topicObraValue = isInactivation ? topicPojo.getAnswerValue(((ReasonForAssessmentCalculator)this.rfac).getObraItemId(isInactivation)) : topicPojo.getAssessmentDeterminationValue(((ReasonForAssessmentCalculator)this.rfac).getObraItemId(isInactivation));
	      result = topicObraValue.compareTo(xmlObraValue);
	      if (result != 0) return result;
	      String xmlPpsValue = ((ReasonForAssessmentCalculator)this.rfac).getPpsAssessmentValue(assessmentData, isInactivation);
	      String topicPpsValue = isInactivation ? topicPojo.getAnswerValue(((ReasonForAssessmentCalculator)this.rfac).getPpsItemId(isInactivation)) : topicPojo.getAssessmentDeterminationValue(((ReasonForAssessmentCalculator)this.rfac).getPpsItemId(isInactivation));
	      result = topicPpsValue.compareTo(xmlPpsValue);
	      if (result != 0) return result;
		    boolean doesTopicOmraExist = ((ReasonForAssessmentCalculator)this.rfac).doesOmraExist(assmtTopicModDevVersion);
				boolean doesXmlAssmtOmraExist = ((ReasonForAssessmentCalculator)this.rfac).doesOmraExist(xmlAssmtModDevVersion);
				if (doesTopicOmraExist && doesXmlAssmtOmraExist) // OMRA is only compared when both versions have it
				{
		      String xmlOmraValue = ((ReasonForAssessmentCalculator)this.rfac).getOmraAssessmentValue(assessmentData, isInactivation);
		      String topicOmraValue = isInactivation ? topicPojo.getAnswerValue(((ReasonForAssessmentCalculator)this.rfac).getOmraItemId(isInactivation)) : topicPojo.getAssessmentDeterminationValue(((ReasonForAssessmentCalculator)this.rfac).getOmraItemId(isInactivation));
		      result = topicOmraValue.compareTo(xmlOmraValue);
		      if (result != 0) return result;
				}
				// Swing Bed Clinical Change is only compared when both versions have it
				boolean doesTopicSwingBedClinicalChangeExist = ((ReasonForAssessmentCalculator)this.rfac).doesSwingBedClinicalChangeExist(assmtTopicModDevVersion);
				boolean doesXmlAssmtSwingBedClinicalChangeExist = ((ReasonForAssessmentCalculator)this.rfac).doesSwingBedClinicalChangeExist(xmlAssmtModDevVersion);
				if (doesTopicSwingBedClinicalChangeExist && doesXmlAssmtSwingBedClinicalChangeExist)
				{
		      String xmlSwingBedClinicalChangeValue = ((ReasonForAssessmentCalculator)this.rfac).getSwingBedClinicalChangeAssessmentValue(assessmentData, isInactivation);
		      String topicSwingBedClinicalChangeValue = isInactivation ? topicPojo.getAnswerValue(((ReasonForAssessmentCalculator)this.rfac).getSwingBedClinicalChangeItemId(isInactivation)) : topicPojo.getAssessmentDeterminationValue(((ReasonForAssessmentCalculator)this.rfac).getSwingBedClinicalChangeItemId(isInactivation));
		      result = topicSwingBedClinicalChangeValue.compareTo(xmlSwingBedClinicalChangeValue);
		      if (result != 0) return result;
				}
				String xmlEntryDischargeReportingValue = ((ReasonForAssessmentCalculator)this.rfac).getEntryDischargeReportingAssessmentValue(assessmentData, isInactivation);
	      String topicEntryDischargeReportingValue = isInactivation ? topicPojo.getAnswerValue(((ReasonForAssessmentCalculator)this.rfac).getEntryDischargeReportingItemId(isInactivation)) : topicPojo.getAssessmentDeterminationValue(((ReasonForAssessmentCalculator)this.rfac).getEntryDischargeReportingItemId(isInactivation));
	      result = topicEntryDischargeReportingValue.compareTo(xmlEntryDischargeReportingValue);
	      if (result != 0) return result;
				// SNF PPS Part A Discharge is only compared when both versions have it
				boolean doesTopicSnfPpsPartADischargeExist = ((ReasonForAssessmentCalculator)this.rfac).doesSnfPpsPartADischargeExist(assmtTopicModDevVersion);
				boolean doesXmlSnfPpsPartADischargeExist = ((ReasonForAssessmentCalculator)this.rfac).doesSnfPpsPartADischargeExist(xmlAssmtModDevVersion);
				if (doesTopicSnfPpsPartADischargeExist && doesXmlSnfPpsPartADischargeExist)
				{
		      String xmlSnfPpsPartADischargeValue = ((ReasonForAssessmentCalculator)this.rfac).getSnfPpsPartADischargeAssessmentValue(assessmentData, isInactivation);
	        String topicSnfPpsPartADischargeValue = isInactivation ? topicPojo.getAnswerValue(((ReasonForAssessmentCalculator)this.rfac).getSnfPpsPartADischargeItemId(isInactivation)) : topicPojo.getAssessmentDeterminationValue(((ReasonForAssessmentCalculator)this.rfac).getSnfPpsPartADischargeItemId(isInactivation));
	        result = topicSnfPpsPartADischargeValue.compareTo(xmlSnfPpsPartADischargeValue);
	        if (result != 0) return result;
				}
	    }
		// State Payment Assessment Purpose is only compared when both versions have it
		boolean doesTopicStatePaymentPurposeExist = ((ReasonForAssessmentCalculator)this.rfac).doesStatePaymentAssessmentPurposeExist(assmtTopicModDevVersion);
		boolean doesXmlStatePaymentPurposeExist = ((ReasonForAssessmentCalculator)this.rfac).doesStatePaymentAssessmentPurposeExist(xmlAssmtModDevVersion);
		if (doesTopicStatePaymentPurposeExist && doesXmlStatePaymentPurposeExist)
		{
      String xmlStatePaymentAssessmentPurposeValue = ((ReasonForAssessmentCalculator)this.rfac).getStatePaymentAssessmentPurposeValue(assessmentData, isInactivation);
      String topicStatePaymentAssessmentPurposeValue = isInactivation ? topicPojo.getAnswerValue(((ReasonForAssessmentCalculator)this.rfac).getStatePaymentAssessmentPurposeItemId(isInactivation)) : topicPojo.getAssessmentDeterminationValue(((ReasonForAssessmentCalculator)this.rfac).getStatePaymentAssessmentPurposeItemId(isInactivation));
      result = topicStatePaymentAssessmentPurposeValue.compareTo(xmlStatePaymentAssessmentPurposeValue);
      if (result != 0) return result;
		}
    Date dtTmp = null;
    String strXmlTargetDateValue = ((ReasonForAssessmentCalculator)this.rfac).getTargetDateAssessmentValue(assessmentData, isInactivation);
    String strTopicTargetDateValue = ((ReasonForAssessmentCalculator)this.rfac).getTargetDateAnsValue(topicPojo, isInactivation);
    SimpleDateFormat displayDtFormatter = new SimpleDateFormat("MM-dd-yyyy");
    try
    {
    	dtTmp = displayDtFormatter.parse(strXmlTargetDateValue);
    } catch (ParseException e) {}
    if (dtTmp == null) try { SimpleDateFormat specDtFormatter = new SimpleDateFormat("yyyyMMdd"); dtTmp = specDtFormatter.parse(strXmlTargetDateValue); }  catch (ParseException e) {}
    // A target date that is blank or in neither format is no date, and comes before any date.
    Date xmlTargetDateValue = dtTmp;
    dtTmp = null;
    try
    {
    	dtTmp = displayDtFormatter.parse(strTopicTargetDateValue);
    } catch (ParseException e) {}
    Date topicTargetDateValue = dtTmp;
    result = ObjectUtils.compare(topicTargetDateValue, xmlTargetDateValue);
    if (result != 0) return result;
		return result;
  }
	
}
