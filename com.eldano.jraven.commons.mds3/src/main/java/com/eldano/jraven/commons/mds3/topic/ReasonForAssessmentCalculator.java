package com.eldano.jraven.commons.mds3.topic;

import com.eldano.jraven.topic.AbstractReasonForAssessmentCalculator;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.util.LogUtils;
import org.osgi.framework.Version;

/**
 * Maps item ids of a reason-for-assessment section to values and decides, per specification
 * version and per inactivation or normal record, which item ids apply, whether an item is active,
 * and whether an assessment is an OSA, nursing home or swing bed record.
 */
public class ReasonForAssessmentCalculator extends AbstractReasonForAssessmentCalculator {
        
    /**
     * The INACTIVE_ON arrays are public and mutable, and the getters return them directly, so a
     * caller that writes into a returned array changes it for every later caller.
     */
    public static final String[] INACTIVE_ON_OSA_2019 = {"A0310A", "A0310B", "A0310E", "A0310F", "A0310G", "A0310G1", "A0310H", "A2000"};
    public static final String[] INACTIVE_ON_OSA_202x = {"A0310E", "A0310G", "A0310G1",                      "A2000"};
    public static final String[] INACTIVE_ON_IPA_2019 = {                "A0310G1", "A0310H", "A1600",      "A2000"};
    public static final String[] INACTIVE_ON_IPA_202x = {                "A0310G1",           "A1600",      "A2000"};
    public static final String[] INACTIVE_ON_NPE      = {                                                   "A0310G1"};
    public static final String[] INACTIVE_ON_BOTH_TRACKING = {"A0310G1", "A2300"};
    public static final String[] INACTIVE_ON_SB_DISCHARGE = {"A0300A"};
    public static final String[] INACTIVE_ON_SB_PPS = {"A0300A"};
    
    /**
     * This is an instance field filled from instance getters during construction, so a subclass
     * override of those getters is called before the subclass's own fields are set. The order
     * matters, because getItemsIntroducedAndRemovedSinceBeginningCollection reads it by index 0 to
     * 6.
     */
    public final String[] ITEMS_INTRODUCED_AND_REMOVED_SINCE_BEGINNING =
            {
                    getStatePaymentAssessmentPurposeItemId(false),
                    getStatePaymentAssessmentTypeItemId(false),
                    getOmraItemId(false),
                    getSwingBedClinicalChangeItemId(false),
                    getPlannedUnplannedDischargeItemId(),
                    getInterruptedStayItemId(),
                    getSnfPpsPartADischargeItemId(false)
            };
    
    /**
     * Keys come from the assessment-side ids (false flag), paired by index with the matching
     * exists check. Reordering the array or the puts here silently pairs an id with the wrong
     * version check.
     */
    public Map<String, Boolean> getItemsIntroducedAndRemovedSinceBeginningCollection(Version modDevVersion){
        Map<String, Boolean> doTheseItemsExistForThisTimePeriodOrAreActive = new HashMap<>();
        doTheseItemsExistForThisTimePeriodOrAreActive.put(ITEMS_INTRODUCED_AND_REMOVED_SINCE_BEGINNING[0], doesStatePaymentAssessmentPurposeExist(modDevVersion)); 
        doTheseItemsExistForThisTimePeriodOrAreActive.put(ITEMS_INTRODUCED_AND_REMOVED_SINCE_BEGINNING[1], doesStatePaymentAssessmentTypeExist(modDevVersion));
        doTheseItemsExistForThisTimePeriodOrAreActive.put(ITEMS_INTRODUCED_AND_REMOVED_SINCE_BEGINNING[2], doesOmraExist(modDevVersion));
        doTheseItemsExistForThisTimePeriodOrAreActive.put(ITEMS_INTRODUCED_AND_REMOVED_SINCE_BEGINNING[3], doesSwingBedClinicalChangeExist(modDevVersion));
        doTheseItemsExistForThisTimePeriodOrAreActive.put(ITEMS_INTRODUCED_AND_REMOVED_SINCE_BEGINNING[4], doesPlannedUnplannedDischargeExist(modDevVersion));
        doTheseItemsExistForThisTimePeriodOrAreActive.put(ITEMS_INTRODUCED_AND_REMOVED_SINCE_BEGINNING[5], doesInterruptedStayExist(modDevVersion));
        doTheseItemsExistForThisTimePeriodOrAreActive.put(ITEMS_INTRODUCED_AND_REMOVED_SINCE_BEGINNING[6], doesSnfPpsPartADischargeExist(modDevVersion));

        // The result is read-only, so callers cannot add or flip an entry. A fresh map is built on
        // each call.
        return Collections.unmodifiableMap(doTheseItemsExistForThisTimePeriodOrAreActive);
    }
    
    /**
     * Versions before ThreeDot00Dot0 get an empty array rather than null, so callers can loop
     * without a null check. The equal version counts as the later span.
     */
    public String[] getInativeOnIpaItems(Version modDevVersion){
    	Version firstTimeSpan = SpecificationsVersionCode.ThreeDot00Dot0.getModDevVersion();
        
        if (modDevVersion.compareTo(firstTimeSpan) >= 0){
            return INACTIVE_ON_IPA_2019;
        }
        return new String[0];
    }
    
	/**
	 * Same cut-off rule as the IPA list: at or after ThreeDot00Dot0 the OSA list applies,
	 * otherwise an empty array.
	 */
	public String[] getInativeOnOsaItems(Version modDevVersion){
        Version firstTimeSpan = SpecificationsVersionCode.ThreeDot00Dot0.getModDevVersion();
        
        if (modDevVersion.compareTo(firstTimeSpan) >= 0){
            return INACTIVE_ON_OSA_2019;
        }
        return new String[0];
    }
    
    /**
     * Gets the specified providertype code based on the item id in the provided assessment.
     * 
     * @param assessmentData The assessment containing the providertype item.
     * @param fromFinderRecord indicator for whether to check the finder record or assessment data
     */
    public String getProviderTypeAssessmentValue(Map<String, String> assessmentData, boolean fromFinderRecord){
        // stripToEmpty turns a missing key or an all-whitespace value into "", so callers compare
        // against codes without a null check.
        return StringUtils.stripToEmpty(assessmentData.get(this.getProviderTypeItemId(fromFinderRecord)));
    }
    
    /**
     * Gets the specified providertype code based on the item id in the provided topic. It is either directly from items, or an override
     * in the assessment history.
     */
    public String getProviderTypeAssessmentValue(Topic topicPojo, boolean fromFinderRecord){
        // The finder record path reads the answer under X0150. The other path reads the
        // PROVIDER_TYPE history entry, not A0200, so an override in history wins there.
        if (fromFinderRecord){
            return topicPojo.getAnswerValue(getProviderTypeItemId(fromFinderRecord));    
        } else {
            return topicPojo.getAssessmentHistoryValue(getProviderTypeAssessmentHistoryItemId());
        }
    }
    
    
    /**
     * Returns the item id.
     */
    public String getProviderTypeItemId(boolean useFinderRecordItemId){
        if(useFinderRecordItemId){
            return "X0150";
        } else {
            return "A0200";
        }
    }
    
    public String getProviderTypeAssessmentHistoryItemId(){
        return "PROVIDER_TYPE";
    }
    
    /**
     * Gets the specified entry/discharge reporting code based on the item id in the provided assessment.
     * 
     * @param assessmentData The assessment containing the entrydischargereporting item.
     * @param fromFinderRecord indicator for whether to check the finder record or assessment data
     */
    public String getEntryDischargeReportingAssessmentValue(Map<String, String> assessmentData, boolean fromFinderRecord){
        return StringUtils.stripToEmpty(assessmentData.get(this.getEntryDischargeReportingItemId(fromFinderRecord)));
    }
    
    /**
     * Gets the specified entry/discharge reporting code based on the item id in the provided topic. It is either directly from items, or from
     * the assessment determination.
     */
    public String getEntryDischargeReportingAssessmentValue(Topic topicPojo, boolean fromFinderRecord){
        // Unlike the provider type, the assessment-side value comes from the assessment
        // determination under A0310F. No stripping is done on this Topic path, so the result may
        // be null or padded.
        if (fromFinderRecord){
            return topicPojo.getAnswerValue(getEntryDischargeReportingItemId(fromFinderRecord));    
        } else {
            return topicPojo.getAssessmentDeterminationValue(getEntryDischargeReportingItemId(fromFinderRecord));
        }
    }
    
    
    /**
     * Returns the item id.
     */
    public String getEntryDischargeReportingItemId(boolean useFinderRecordItemId){
        if(useFinderRecordItemId){
            return "X0600F";
        } else {
            return "A0310F";
        }
    }
    
    /**
     * Gets the specified obraAssessmentValue based on the item id in the provided assessment.
     * 
     * @param assessmentData The assessment containing the obra item.
     * @param useFinderRecordItemId whether or not to use the finderrecord xml value.
     */
    public String getObraAssessmentValue(Map<String, String> assessmentData, boolean useFinderRecordItemId){
        return StringUtils.stripToEmpty(assessmentData.get(this.getObraItemId(useFinderRecordItemId)));
    }
    
    public String getObraItemId(boolean useFinderRecordItemId){
        
        if (useFinderRecordItemId){
            return "X0600A";
        } else {
            return "A0310A";
        }
    }
    
    /**
     * Gets the specified PPS Assessment Value based on the item id in the provided assessment.
     * 
     * @param assessmentData The assessment containing the pps item.
     * @param useFinderRecordItemId whether or not to use the finderrecord xml value.
     */
    public String getPpsAssessmentValue(Map<String, String> assessmentData, boolean useFinderRecordItemId){
        return StringUtils.stripToEmpty(assessmentData.get(this.getPpsItemId(useFinderRecordItemId)));
    }    
    
    
    public String getPpsItemId(boolean useFinderRecordItemId){
        if (useFinderRecordItemId){
            return "X0600B";
        } else {
            return "A0310B";
        }
    }
    
    /**
     * Gets the specified OMRA value based on the item id in the provided assessment.
     * 
     * @param assessmentData The assessment containing the omra item.
     * @param useFinderRecordItemId whether or not to use the finderrecord xml value.
     */
    public String getOmraAssessmentValue(Map<String, String> assessmentData, boolean useFinderRecordItemId){
        return StringUtils.stripToEmpty(assessmentData.get(this.getOmraItemId(useFinderRecordItemId)));
    }
    
    public String getOmraItemId(boolean useFinderRecordItemId){

        if (useFinderRecordItemId){
            return "X0600C";
        } else {
            return "A0310C";
        }
    }    
    /**
     * This is true only for spec versions strictly before ThreeDot00Dot0. getEnumByModDevVersion
     * must map the given version to an enum entry, since its result is dereferenced at once.
     */
    public boolean doesOmraExist(Version activeVersion){
        if(SpecificationsVersionCode.getEnumByModDevVersion(activeVersion).getVersion().compareTo(SpecificationsVersionCode.ThreeDot00Dot0.getVersion()) < 0){
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Gets the specified Clinical Change Assessment Value based on the item id in the provided assessment.
     * 
     * @param assessmentData The assessment containing the clinical change  item.
     * @param useFinderRecordItemId whether or not to use the finderrecord xml value.
     */
    public String getSwingBedClinicalChangeAssessmentValue(Map<String, String> assessmentData, boolean useFinderRecordItemId){
        return StringUtils.stripToEmpty(assessmentData.get(this.getSwingBedClinicalChangeItemId(useFinderRecordItemId)));
    }
    
    public String getSwingBedClinicalChangeItemId(boolean useFinderRecordItemId){
        
        if (useFinderRecordItemId){
            return "X0600D";
        } else {
            return "A0310D";
        }
    }
    /**
     * This uses the same before-ThreeDot00Dot0 rule as doesOmraExist.
     */
    public boolean doesSwingBedClinicalChangeExist(Version activeVersion){
        if(SpecificationsVersionCode.getEnumByModDevVersion(activeVersion).getVersion().compareTo(SpecificationsVersionCode.ThreeDot00Dot0.getVersion()) < 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Specifies if the planned/unplanned discharge item exists in this version.
     * 
     * @param activeVersion - The version to check
     */
    public boolean doesPlannedUnplannedDischargeExist(Version activeVersion){
        // The item exists from OneDot10Dot0 on, inclusive.
        if(SpecificationsVersionCode.getEnumByModDevVersion(activeVersion).getVersion().compareTo(SpecificationsVersionCode.OneDot10Dot0.getVersion()) >= 0) {
            return true;
        } else {
            return false;
        }
    }
    
    public String getPlannedUnplannedDischargeItemId(){
        return ("A0310G");

    }
    
    /**
     * Specifies if the interrupted stay item exists in this version.
     * 
     * @param activeVersion - The version to check
     */
    public boolean doesInterruptedStayExist(Version activeVersion) {
        // The item exists from ThreeDot00Dot0 on, inclusive. It has no finder-record variant, so
        // its getter takes no flag.
        if(SpecificationsVersionCode.getEnumByModDevVersion(activeVersion).getVersion().compareTo(SpecificationsVersionCode.ThreeDot00Dot0.getVersion()) >= 0){
            return true;
        } else {
            return false;
        }
    }
    
    public String getInterruptedStayItemId(){
        return ("A0310G1");
    }
    
    /**
     * Returns the SnfPpsPartADischarge item id.
     */
    public String getSnfPpsPartADischargeItemId(boolean useFinderRecordItemId){
        if(useFinderRecordItemId){
            return "X0600H";
        } else {
            return "A0310H";
        }
    }
    
    /**
     * Gets the specified SnfPpsPartADischarge value based on the item id in the provided assessment.
     * 
     * @param assessmentData The assessment containing the SNF PPS Part A discharge item.
     * @param useFinderRecordItemId whether or not to use the finderrecord xml value.
     */
    public String getSnfPpsPartADischargeAssessmentValue(Map<String, String> assessmentData, boolean useFinderRecordItemId){
        return StringUtils.stripToEmpty(assessmentData.get(this.getSnfPpsPartADischargeItemId(useFinderRecordItemId)));
    }
    
    public boolean doesSnfPpsPartADischargeExist(Version activeVersion) {
        // The cut-off here is TwoDot00Dot0, not ThreeDot00Dot0 like the other items.
        if(SpecificationsVersionCode.getEnumByModDevVersion(activeVersion).getVersion().compareTo(SpecificationsVersionCode.TwoDot00Dot0.getVersion()) >= 0){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets the specified statePaymentAssessmentType code based on the item id in the provided assessment.
     * 
     * @param assessmentData The assessment containing the statePaymentAssessmentType item.
     * @param useFinderRecordItemId indicating to use the finderrecord xml value.
     */
    public String getStatePaymentAssessmentTypeValue(Map<String, String> assessmentData, boolean useFinderRecordItemId){
        return StringUtils.stripToEmpty(assessmentData.get(this.getStatePaymentAssessmentTypeItemId(useFinderRecordItemId)));
    }
    
    /**
     * Returns the item id.
     */
    public String getStatePaymentAssessmentTypeItemId(boolean useFinderRecordItemId){
        if(useFinderRecordItemId){
            return "X0570B";
        } else {
            return "A0300B";
        }
    }
    
    /**
     * Specifies if the state payment assessment type item exists in this version.
     * @param activeVersion - The version to check
     * @return True if the state payment assessment type item exists, false if not.
     */
    public boolean doesStatePaymentAssessmentTypeExist(Version activeVersion){
        if(SpecificationsVersionCode.getEnumByModDevVersion(activeVersion).getVersion().compareTo(SpecificationsVersionCode.ThreeDot00Dot0.getVersion()) >= 0){
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Gets the specified statePaymentAssessmentPurpose code based on the item id in the provided assessment.
     * 
     * @param assessmentData The assessment containing the statePaymentAssessmentPurpose item.
     * @param useFinderRecordItemId indicating to use the finderrecord xml value.
     */
    public String getStatePaymentAssessmentPurposeValue(Map<String, String> assessmentData, boolean useFinderRecordItemId){
        return StringUtils.stripToEmpty(assessmentData.get(this.getStatePaymentAssessmentPurposeItemId(useFinderRecordItemId)));
    }
    
    /**
     * Returns the item id.
     */
    public String getStatePaymentAssessmentPurposeItemId(boolean useFinderRecordItemId){
        if(useFinderRecordItemId){
            return "X0570A";
        } else {
            return "A0300A";
        }
    }
    
    /**
     * Specifies if the state payment assessment purpose item exists in this version.
     * @param activeVersion - The version to check
     * @return True if the state payment assessment purpose item exists, false if not.
     */
    public boolean doesStatePaymentAssessmentPurposeExist(Version activeVersion){
        if(SpecificationsVersionCode.getEnumByModDevVersion(activeVersion).getVersion().compareTo(SpecificationsVersionCode.ThreeDot00Dot0.getVersion()) >= 0){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets the value of the target date from the assessment data.
     * 
     * @param assessmentData Map of data of the assessment.
     * @param fromFinderRecord indicator for whether to check the finder record or assessment data
     * @return String - the value of A1600, A2000 or A2300(OSA), or X0700A/B/C from the finder record.
     */
    public String getTargetDateAssessmentValue(Map<String, String> assessmentData, boolean fromFinderRecord){
        // This may return null when the chosen id is absent. When no branch of getTargetDateItemId
        // matches, it looks up "" as a key.
        return assessmentData.get(this.getTargetDateItemId(assessmentData, fromFinderRecord));
    }
    
    /**
     * Gets the value of the target date from the assessment data.
     * 
     * @param topicPojo Topic of data of the assessment.
     * @param useFinderRecord indicator for whether to check the finder record or assessment data
     * @return String - the value of A1600, A2000 or A2300(OSA), or X0700A/B/C from the finder record.
     */
    public String getTargetDateAnsValue(Topic topicPojo, boolean useFinderRecord){
        // The item id is resolved once so that the same id is used for whichever source is read
        // below.
        String itemId = this.getTargetDateItemId(topicPojo, useFinderRecord);
        
        if (useFinderRecord){
            return topicPojo.getAnswerValue(itemId);
        } else {
            return topicPojo.getAssessmentDeterminationValue(itemId);
        }
    }
    

    /**
     * Gets the item id that is contained the target date for the assessment.
     * @param assessmentData
     * @param fromFinderRecord indicator for whether to check the finder record or assessment data
     */
    public String getTargetDateItemId(Map<String,String> assessmentData, boolean fromFinderRecord) {
        // The branches are checked in order. The "99" branch is tested last and also catches any
        // OSA, so for an OSA with code 01 or 10 to 12 the first two branches are skipped by !isOSA
        // and the OSA date item wins. For any other code on a non-OSA, the id stays "".
        String entryDischargeReportingValue = getEntryDischargeReportingAssessmentValue(assessmentData, fromFinderRecord);
        String targetDateItemId = "";
        if(fromFinderRecord){
            if ("01".equals(entryDischargeReportingValue) && !isOSA(assessmentData)) {
                // Inpatient assessment [A1600] local code X0700C
                targetDateItemId = "X0700C";
            } else if (("10".equals(entryDischargeReportingValue) || "11".equals(entryDischargeReportingValue) || "12"
                    .equals(entryDischargeReportingValue))
                    && !isOSA(assessmentData)) {
                // Discharge assessment [A2000] local code X0700B
                targetDateItemId = "X0700B";
            } else if ("99".equals(entryDischargeReportingValue) || isOSA(assessmentData)) {
                // OSA assessment [A2300] local code X0700A
                targetDateItemId = "X0700A";
            }
        }else{
            // This mirrors the finder branch with assessment-side ids: A1600 matches X0700C, A2000
            // matches X0700B, and A2300 matches X0700A. Keep the two branches in step.
            if ("01".equals(entryDischargeReportingValue) && !isOSA(assessmentData)) {
                // Inpatient assessment
                targetDateItemId = "A1600";
            } else if (("10".equals(entryDischargeReportingValue) || "11".equals(entryDischargeReportingValue) || "12"
                    .equals(entryDischargeReportingValue))
                    && !isOSA(assessmentData)) {
                // Discharge assessment
                targetDateItemId = "A2000";
            } else if ("99".equals(entryDischargeReportingValue) || isOSA(assessmentData)) {
                targetDateItemId = "A2300";
            }
        }
        return targetDateItemId;
    }
    
    public String getTargetDateItemId(Topic topicPojo, boolean useFinderRecord) {
        // This is the Topic twin of the map version. Keep its branch order and codes identical to
        // it.
        String entryDischargeReportingValue = getEntryDischargeReportingAssessmentValue(topicPojo, useFinderRecord);
        String targetDateItemId = "";
        if(useFinderRecord){
            if ("01".equals(entryDischargeReportingValue) && !isOSA(topicPojo)) {
                // Inpatient assessment [A1600] local code X0700C
                targetDateItemId = "X0700C";
            } else if (("10".equals(entryDischargeReportingValue) || "11".equals(entryDischargeReportingValue) || "12".equals(entryDischargeReportingValue)) && !isOSA(topicPojo)) {
                // Discharge assessment [A2000] local code X0700B
                targetDateItemId = "X0700B";
            } else if ("99".equals(entryDischargeReportingValue) || isOSA(topicPojo)) {
                // OSA assessment [A2300] local code X0700A
                targetDateItemId = "X0700A";
            } 
        }else{
            if ("01".equals(entryDischargeReportingValue) && !isOSA(topicPojo)) {
                // Inpatient assessment
                targetDateItemId = "A1600";
            } else if (("10".equals(entryDischargeReportingValue) || "11".equals(entryDischargeReportingValue) || "12".equals(entryDischargeReportingValue)) && !isOSA(topicPojo)) {
                // Discharge assessment
                targetDateItemId = "A2000";
            } else if ("99".equals(entryDischargeReportingValue) || isOSA(topicPojo)){
                targetDateItemId = "A2300";
            } 
        }
        return targetDateItemId;
    }
    
    /**
     * Gets the target date from the assessment.
     * @param topicPojo
     * @throws ParseException
     */
    public Date getTargetDate(Topic topicPojo) throws ParseException{
        // Inactivation records carry the target date in the finder record items, so the
        // inactivation flag picks the source. A missing value makes parse fail, unlike the map
        // overload, which returns null.
        String strTargetDt = this.getTargetDateAnsValue(topicPojo, this.isInactivation(topicPojo));
        
        return defaultDateFormat.parse(strTargetDt) ;
    }
    
    /**
     * Gets the target date from the assessment.
     * @return Date object or NULL if the value can't be parsed or the target date doesn't exist
     */
    public Date getTargetDate(Map<String, String> rfaData) {
        // Any unparsable value is logged and yields null instead of throwing. Callers must handle
        // null.
        String dateStr = rfaData.get(getTargetDateItemId(rfaData, isInactivation(rfaData)));
        Date targetDate = null;
        if(("".equals(StringUtils.stripToEmpty(dateStr))) || (StringUtils.equals(dateStr, "  -  -    "))){ // an empty masked date counts as missing
            return targetDate;
        }
        try {
            targetDate = defaultDateFormat.parse(dateStr);
        } catch (ParseException e) {
            LogUtils.log(MessageFormat.format("Unable to parse {0} into a valid target date.", dateStr),  this.getClass().getPackage().getName(), e);
            // null will be returned
        }
        return targetDate;
    }
    
    /**
     * Finds the appropriate transaction type item based on the specification version for an assessment.
     * @param assessmentData
     */
    private String getTransactionTypeItemId(Map<String,String> assessmentData){
        // Determine the transaction id
        String specVrsnCdValue = (assessmentData.containsKey("SPEC_VRSN_CD")) ? assessmentData.get("SPEC_VRSN_CD") : "";
        // A0050 and X0100 are the transaction type items. Which one applies depends on
        // SPEC_VRSN_CD relative to OneDot10Dot0.
        boolean haveTransactionTypeKey = assessmentData.containsKey("A0050") || assessmentData.containsKey("X0100"); 
        
        
        // Without a spec version or either key, "" is returned. The caller then looks up "" and
        // gets an empty value after stripping.
        if (haveTransactionTypeKey && !"".equals(specVrsnCdValue)){
            // The OSGi Version constructor throws IllegalArgumentException on a malformed
            // SPEC_VRSN_CD; nothing here catches it.
            Version xmlSpecVersionCd = new Version(specVrsnCdValue);
            int result = xmlSpecVersionCd.compareTo(SpecificationsVersionCode.OneDot10Dot0.getVersion()); 
            // At or above OneDot10Dot0 only A0050 is accepted, and below it only X0100. If the key
            // for the other era is present, the result is "".
            if( result >= 0 && assessmentData.containsKey("A0050")){
                return "A0050";
             
            } else if(result < 0 && assessmentData.containsKey("X0100")){
                return "X0100";
            
            } else {
                return "";
            }
        } else {
            return "";
        }
    }
    
    public String getTransactionTypeAssessmentValue(Map<String, String> assessmentData){
        return StringUtils.stripToEmpty(assessmentData.get(this.getTransactionTypeItemId(assessmentData)));
    }

    
    @Override
    public boolean isActive(Map<String,String> assessmentData, String itemId){

    	String entryDischargeReportingValue;
    	
        // On an inactivation (transaction type "3") none of the target date items A1600, A2000 or
        // A2300 are active. Every other item continues to the checks below.
        if("3".equals(this.getTransactionTypeAssessmentValue(assessmentData))){
        	if("A1600".equalsIgnoreCase(itemId)){
        		return false;
        	}
        	else if("A2000".equalsIgnoreCase(itemId)){
            	return false;
            }
            else if("A2300".equalsIgnoreCase(itemId)){
            	return false;
            }
        }
        
        // This always reads the assessment-side A0310F, even for finder-record data. A missing key
        // counts as "".
        entryDischargeReportingValue = StringUtils.stripToEmpty(assessmentData.get("A0310F"));
        
        if("A2000".equalsIgnoreCase(itemId)){
            // A2000 is inactive only for entry code 01 or 99. An empty code leaves it active.
            if((!"01".equalsIgnoreCase(entryDischargeReportingValue))
                    &&  !"99".equals(entryDischargeReportingValue)){
                return true;
            }
            else{
                return false;
            }
        }
        else if("A2300".equalsIgnoreCase(itemId)){
            // A2300 is inactive only for entry code 01 or 12. Unlike the A2000 check, 99 keeps it
            // active.
            if((!"01".equals(entryDischargeReportingValue))
                    &&  !"12".equals(entryDischargeReportingValue)){
                return true;
            }
            else{
                return false;
            }
        }
        else{
            return true;
        }
    }
    
    @Override
    public boolean isInactivation(Topic topicPojo){
        
        // The Topic's version string is parsed as an OSGi Version and compared with the mod-dev
        // version. The map overload instead uses SPEC_VRSN_CD.
        Version xmlModDevVersion = new Version(topicPojo.getVersion());
        int result = xmlModDevVersion.compareTo(SpecificationsVersionCode.OneDot10Dot0.getModDevVersion()); 
        // At or above OneDot10Dot0 only A0050 is read as the transaction type, and below it only
        // X0100. "3" marks an inactivation.
        if(result >= 0 && "3".equals(topicPojo.getAnswerValue("A0050"))){
            //it is an inactivation
            return true;
        } else if(result < 0 && "3".equals(topicPojo.getAnswerValue("X0100"))){
            return true;
        } 
        return false;
    }
    
    @Override
    public boolean isInactivation(Map<String, String> assessmentData){
        if("3".equals(this.getTransactionTypeAssessmentValue(assessmentData))){
            return true;
        } else {
            return false;
        }
        
    }
    
    public boolean isNursingHome(Map<String, String> assessmentData){
        boolean isInactivation = isInactivation(assessmentData);
        // Provider type "1" means nursing home. Inactivations read the finder record item.
        return "1".equals(getProviderTypeAssessmentValue(assessmentData, isInactivation));
    }
    
    public boolean isNursingHome(Topic topicPojo){
        boolean isInactivation = isInactivation(topicPojo);
        return "1".equals(getProviderTypeAssessmentValue(topicPojo, isInactivation));
    }
    
    /**
     * The checks are cheapest first: provider type, then state payment purpose, then the target
     * date.
     */
    public boolean isOSA(Map<String, String> assessmentData) {
        // If it isn't a nursing home then can't be an OSA
        boolean isNursingHome = isNursingHome(assessmentData);
        if(!isNursingHome){
            return false;
        }
        // If the state payment assessment purpose doesn't match then can't be osa
        boolean isInactivation = isInactivation(assessmentData);
        boolean isStatePaymentAssessmentPurpose = "1".equals(this.getStatePaymentAssessmentPurposeValue(assessmentData, isInactivation));
        if(!isStatePaymentAssessmentPurpose){
            return false;
        }
        
        // If target date exists and is before 3.0 then can't be osa
        Date targetDt = null;
        // For inactivations the OSA date is read from finder record X0700A, otherwise from A2300.
        String dateStr = (isInactivation) ? assessmentData.get("X0700A") : assessmentData.get("A2300");
        if(dateStr != null){
            try{
                // Two formats are tried: the default display format first, then "yyyyMMdd". Both
                // failures are silent here, leaving targetDt null.
                targetDt = defaultDateFormat.parse(dateStr);
            } catch (ParseException e){
                // do nothing
            }
            
            // try the specDtFormatter
            if(targetDt == null){
                try{
                    // SimpleDateFormat is lenient by default, so out-of-range parts roll over. For
                    // example, 20110231 parses as 3 March 2011.
                    SimpleDateFormat specDtFormatter = new SimpleDateFormat("yyyyMMdd");
                    targetDt = specDtFormatter.parse(dateStr);
                }catch(ParseException e){
                    // do nothing
                }
            }
        }
        if(null != targetDt){
            
            boolean isOsaObraValue = "99".equals(this.getObraAssessmentValue(assessmentData, isInactivation));
            boolean isOsaPpsValue = "99".equals(this.getPpsAssessmentValue(assessmentData, isInactivation));
            boolean isOsaEntryDischargeReportingValue = "99".equals(getEntryDischargeReportingAssessmentValue(assessmentData, isInactivation));
            boolean isOsaSnfPpsPartADischargeValue = "0".equals(getSnfPpsPartADischargeAssessmentValue(assessmentData, isInactivation));
            
            // This is the 3.01+ rule: the target date is on or after the ThreeDot01Dot0 start, and
            // the OBRA, PPS and entry/discharge codes are all "99" with SNF PPS Part A equal to
            // "0".
            boolean isFull3dot01andAboveMatch = targetDt.compareTo(SpecificationsVersionCode.ThreeDot01Dot0.getStartDate().getTime()) >=0 &&
                   isStatePaymentAssessmentPurpose && isOsaObraValue && isOsaPpsValue && isOsaEntryDischargeReportingValue && isOsaSnfPpsPartADischargeValue;
                       
            // This is the 3.00 rule: only the purpose has to match, within ThreeDot00Dot0 start
            // inclusive to ThreeDot01Dot0 start exclusive. A date before 3.00 matches neither
            // rule, so it is not an OSA.
            boolean isFull3dot00Match = isStatePaymentAssessmentPurpose &&
                   targetDt.compareTo(SpecificationsVersionCode.ThreeDot00Dot0.getStartDate().getTime()) >=0 &&
                   targetDt.compareTo(SpecificationsVersionCode.ThreeDot01Dot0.getStartDate().getTime()) < 0;
                   
            if(!isFull3dot01andAboveMatch && !isFull3dot00Match){
                return false;
            } else {
                return true;
            }
                
        }
        else{
        // If there isn't any other information to contradict this being an OSA, it must be an old OSA; assume so
            return isStatePaymentAssessmentPurpose;
        }
    }
    
    /**
     * Figures out whether the assessment is OSA based on the state payment purpose.
     * Conditionally uses the obra, pps, entry/discharge reporting and SNF PPS Part A discharge fields depending on the date of the assessment. The target date is used to determine which of the 3.0 versions to
     * use, whether 3.00 or 3.01+.
     * @param topicPojo
     */
    public boolean isOSA(Topic topicPojo){
        // If it isn't a nursing home then can't be an OSA
        boolean isNursingHome = isNursingHome(topicPojo);
        if(!isNursingHome){
            return false;
        }
        // If the state payment assessment purpose doesn't match then can't be osa
        boolean isInactivation = isInactivation(topicPojo);
        String statePaymentAssmtPurposeItemId = getStatePaymentAssessmentPurposeItemId(isInactivation);
        // Inactivations read the finder record answers. Other records read the assessment
        // determination.
        boolean isStatePaymentAssessmentPurpose = (isInactivation) ? "1".equals(topicPojo.getAnswerValue(statePaymentAssmtPurposeItemId)) : "1".equals(topicPojo.getAssessmentDeterminationValue(statePaymentAssmtPurposeItemId));
        if(!isStatePaymentAssessmentPurpose){
            return false;
        }
        
        // Get the item ids for OSAs now, so they don't have to be calculated multiple times
        String obraItemId = getObraItemId(isInactivation);
        String ppsItemId = getPpsItemId(isInactivation);
        String entryDischargeReportingItemId = getEntryDischargeReportingItemId(isInactivation);
        String snfPpsPartADischargeItemId = getSnfPpsPartADischargeItemId(isInactivation);
        
        // The target date decides which OSA rules apply, see chart below
        Date targetDt = null;
        // A null or missing dateStr is not parsed, and both parse failures are only
        // logged.
        String dateStr = (isInactivation) ? topicPojo.getAnswerValue("X0700A") : topicPojo.getAssessmentDeterminationValue("A2300");
        try{
            if(dateStr != null){
                targetDt = defaultDateFormat.parse(dateStr);
            }

        } catch(ParseException e){
            LogUtils.log(MessageFormat.format("Unable to parse {0} into a valid target date using the form display date format.", dateStr), this.getClass().getPackage().getName(), e);
        }
        
        // If the default date format failed - then try the spec version
        if (targetDt == null && dateStr != null){
            try {
                SimpleDateFormat specDtFormatter = new SimpleDateFormat("yyyyMMdd");
                targetDt = specDtFormatter.parse(dateStr);
            } catch(ParseException e) {
                LogUtils.log(MessageFormat.format("Unable to parse {0} into a valid target date using the submission date format.", dateStr), this.getClass().getPackage().getName(), e);
            }
        }
        
       
        // Must conditionally use different parts of the decision strategy to determine if this is an OSA or not. This is based off the effective date of the assessment.
        //
        //                            3.00 3.01+
        // Stay Purpose    == OSA     x    x
        // Provider Type   == NH      x    x
        // OBRA            == OSA          x
        // PPS             == OSA          x
        // Entry/Discharge == OSA          x
        // SNF PPS Part A  == OSA          x
         
        if(targetDt == null){
            // If there isn't any other information to contradict this being an OSA, it must be an old OSA; assume so
            return isStatePaymentAssessmentPurpose;
        }
        if(isInactivation){
            // Check assessment date for for 3.0 -- 3.0 is "short form"
            if(targetDt.compareTo(SpecificationsVersionCode.ThreeDot00Dot0.getStartDate().getTime()) >= 0 && targetDt.compareTo(SpecificationsVersionCode.ThreeDot01Dot0.getStartDate().getTime()) < 0){
                // 3.00 osa - short form
                return isStatePaymentAssessmentPurpose;
                
            // Then check for 3.1 -- 3.1 is "long form"
            } else if (targetDt.compareTo(SpecificationsVersionCode.ThreeDot01Dot0.getStartDate().getTime()) >= 0){
                // 3.01 osa - long form
                if(isStatePaymentAssessmentPurpose 
                        && "99".equals(topicPojo.getAnswerValue(obraItemId)) 
                        && "99".equals(topicPojo.getAnswerValue(ppsItemId)) 
                        && "99".equals(topicPojo.getAnswerValue(entryDischargeReportingItemId)) 
                        && "0".equals(topicPojo.getAnswerValue(snfPpsPartADischargeItemId))
                        ){
                    return true;
                } else {
                    return false;
                }
                
            // If the assessment was before 3.0 then it isn't OSA
            } else {
                return false;
            }
        } else {
            // Check assessment date for for 3.0
            if(targetDt.compareTo(SpecificationsVersionCode.ThreeDot00Dot0.getStartDate().getTime()) >= 0 && targetDt.compareTo(SpecificationsVersionCode.ThreeDot01Dot0.getStartDate().getTime()) < 0){
                // 3.00 osa - short form
                return isStatePaymentAssessmentPurpose;
                
            } else if (targetDt.compareTo(SpecificationsVersionCode.ThreeDot01Dot0.getStartDate().getTime()) >= 0){
                // Then check for 3.01+
                // 3.01 osa - long form
                if(isStatePaymentAssessmentPurpose 
                        && "99".equals(topicPojo.getAssessmentDeterminationValue(obraItemId)) 
                        && "99".equals(topicPojo.getAssessmentDeterminationValue(ppsItemId)) 
                        && "99".equals(topicPojo.getAssessmentDeterminationValue(entryDischargeReportingItemId)) 
                        && "0".equals(topicPojo.getAssessmentDeterminationValue(snfPpsPartADischargeItemId))
                        ){
                    return true;
                } else {
                    return false;
                }
                
            // If the assessment was before 3.0 then it isn't OSA
            } else {
                return false;
            }
        }
    }
    
    public boolean isSwingBed(Map<String, String> assessmentData){
        boolean isInactivation = isInactivation(assessmentData);
        // Provider type "2" means swing bed, read from the same source rule as isNursingHome.
        return "2".equals(getProviderTypeAssessmentValue(assessmentData, isInactivation));
    }
    
    public boolean isSwingBed(Topic topicPojo){
        boolean isInactivation = isInactivation(topicPojo);
        return "2".equals(getProviderTypeAssessmentValue(topicPojo, isInactivation));
    }

}
