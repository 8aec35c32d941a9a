/*
 * Derives, from an MDS2 form map or a stored Topic, the record type code, the target date and
 * whether each date item is active. Most paths start from the provider type, which
 * getProviderTypeValue reads off REC_ID: five codes mean nursing home ("1"), anything else swing
 * bed ("2"); getTargetDate(Topic) instead asks the patient's provider. The reason-for-assessment
 * fields then select the result: AA8a/AA8b for nursing homes, 11a/11b for swing beds. isActive and
 * isInactivation call getRecordType(Map), which writes A8a and A8b into the map it is given for
 * nursing-home data.
 */
package com.eldano.jraven.commons.mds2.topic;

import com.eldano.jraven.topic.Constants;
import com.eldano.jraven.topic.AbstractReasonForAssessmentCalculator;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.util.LogUtils;
import org.osgi.framework.Version;

/**
 * The calculator is used to derive the record type (e.g., "A") and the target date of an MDS2 assessment,
 * and to decide which date items are active.
 */
public class ReasonForAssessmentCalculator extends AbstractReasonForAssessmentCalculator {
    /** Versions implemented by this plug-in. */
    public static final Version MDS2_MODDEV_VERSION = new Version(2, 0, 0);

    //-----------------------------------------------------------------
    // Record Type Methods
    //-----------------------------------------------------------------
    /**
     * Returns the derived record type.
     * @param assessmentData
     * @return String
     */
    public String getRecordType(Map<String, String> assessmentData) {
        // REC_TYPE is stripped first, so " x " also counts as inactivation, and the stripped value
        // is returned with its case as given.
        String recordType = StringUtils.stripToEmpty(assessmentData.get("REC_TYPE"));

        // Inactivation overrides everything.
        if ("X".equalsIgnoreCase(recordType)) return recordType;

        // Collect provider type and proceed as follows.
        String providerType = this.getProviderTypeFormValue(assessmentData);
        // Unless REC_TYPE is X, nursing-home data has A8a and A8b overwritten on every call; the
        // swing-bed branch only reads the map.
        if ("2".equals(providerType)) {
            String sb11a = StringUtils.stripToEmpty(assessmentData.get("11a"));
            // Every "B" is removed from 11b before mapping, so "B2" becomes "2"; the Topic variant
            // passes 11b on unchanged.
            String sb11b = StringUtils.replace(
                StringUtils.stripToEmpty(assessmentData.get("11b")),
                "B", "");
            recordType = this.getRecordType(providerType, sb11a, sb11b);
        } else {
            // Copy AA8a/AA8b into the user-supplied fields A8a/A8b.
            String aa8a = StringUtils.stripToEmpty(assessmentData.get("AA8a"));
            assessmentData.put("A8a", aa8a);

            // The same removal applies to AA8b, so "B6" becomes "6" and matches the "6" rules
            // below.
            String aa8b = StringUtils.replace(
                StringUtils.stripToEmpty(assessmentData.get("AA8b")), 
                "B", 
                "");
            assessmentData.put("A8b", aa8b);
            
            // Example: AA8a "01" with AA8b "B6" stores A8b "6" and yields "AO".
            recordType = this.getRecordType(providerType, aa8a, aa8b);
        }

        return recordType;
    }

    /**
     * Returns the derived record type.
     * @param topicPojo
     * @return String
     */
    protected String getRecordType(Topic topicPojo) {
        // REC_TYPE is read as an answer first and falls back to the stored determination value
        // when blank; unlike the map variant it is not stripped.
        String recordType = topicPojo.getAnswerValue("REC_TYPE");
        if (StringUtils.isBlank(recordType)) {
            recordType = topicPojo.getAssessmentDeterminationValue("REC_TYPE");
        }

        // Inactivation overrides everything.
        if ("X".equalsIgnoreCase(recordType)) return recordType;

        // Collect provider type and proceed as follows.
        String providerType = this.getProviderTypeAssessmentValue(topicPojo);
        // Nursing-home topics skip derivation and return REC_TYPE as read, which may be blank.
        // Other topics go through the swing-bed rules with 11b unchanged, so a value like "B2"
        // fails to parse, stays "B2" and fits no rule, giving "".
        if (!"1".equals(providerType)) {
            String sb11a = StringUtils.stripToEmpty(topicPojo.getAssessmentDeterminationValue("11a"));
            String sb11b = StringUtils.stripToEmpty(topicPojo.getAssessmentDeterminationValue("11b"));
            recordType = this.getRecordType(providerType, sb11a, sb11b);
        }

        return recordType;
    }

    
    /**
     * Maps a provider type and two reason codes to a record type, or "" when no rule fits. The
     * rules are separate ifs, but within each branch their conditions never overlap, so at most
     * one assignment takes effect.
     */
    private String getRecordType(String providerType, String primaryRfA, String theB) {
        String recordType = "";

        if ("2".equals(providerType)) {
            String tmpSbPrimaryRfA = "";
            try {
                // Swing-bed codes lose leading zeros here, so "06" becomes "6". A blank, null or
                // non-numeric value fails to parse and is kept as it is, so a blank 11b still
                // passes isBlank below.
                tmpSbPrimaryRfA = Integer.toString(Integer.parseInt(primaryRfA));
            }
            catch (Exception etmp) {
                tmpSbPrimaryRfA = primaryRfA;
            }

            String tmpSbPpsScheduled = "";
            try {
                tmpSbPpsScheduled = Integer.toString(Integer.parseInt(theB));
            }
            catch (Exception etmp) {
                tmpSbPpsScheduled = theB;
            }
            
            // Example: 11a "07" with blank 11b gives "D"; 11a "0" with 11b "6" or "8" fits no rule
            // and gives "".
            if( ("6".equals(tmpSbPrimaryRfA) || "7".equals(tmpSbPrimaryRfA)) && 
                StringUtils.isBlank(tmpSbPpsScheduled) ) {
                recordType = "D";
            }

            if( "9".equals(tmpSbPrimaryRfA) && 
                StringUtils.isBlank(tmpSbPpsScheduled) ) {
                recordType = "R";
            }

            if( ("0".equals(tmpSbPrimaryRfA) || "11".equals(tmpSbPrimaryRfA)) && 
                (
                    "1".equals(tmpSbPpsScheduled) ||
                    "2".equals(tmpSbPpsScheduled) ||
                    "3".equals(tmpSbPpsScheduled) ||
                    "4".equals(tmpSbPpsScheduled) ||
                    "5".equals(tmpSbPpsScheduled) ||
                    "7".equals(tmpSbPpsScheduled) ||
                    "9".equals(tmpSbPpsScheduled)
                )
               ) {
                recordType = "S";
            }

            // 11 with blank 11b is "S" as well, whereas 0 with blank 11b fits no rule.
            if( "11".equals(tmpSbPrimaryRfA) && 
                StringUtils.isBlank(tmpSbPpsScheduled) ) {
                recordType = "S";
            }
        }
        else {
            
            // Nursing-home codes are compared exactly as given, without parsing, so AA8a must keep
            // its two digits: "1" matches nothing here.
            String tmpNhSpecialReasonAssessmentCd = theB;

            // Example: AA8a "01" gives "A" with blank AA8b, "AM" with "1" and "AO" with "6", while
            // "2", "3" or "4" fit no rule and leave "".
            if( "01".equals(primaryRfA) && 
                StringUtils.isBlank(tmpNhSpecialReasonAssessmentCd) ) {
                recordType = "A";
            }

            if( "01".equals(primaryRfA) && 
                (
                    "1".equals(tmpNhSpecialReasonAssessmentCd) ||
                    "5".equals(tmpNhSpecialReasonAssessmentCd) ||
                    "7".equals(tmpNhSpecialReasonAssessmentCd) ||
                    "8".equals(tmpNhSpecialReasonAssessmentCd)
                )
               ) {
                recordType = "AM";
            }

            if( "01".equals(primaryRfA) && 
                (
                    "6".equals(tmpNhSpecialReasonAssessmentCd)
                )
               ) {
                recordType = "AO";
            }

            // Codes 06 to 08 give "D" whatever AA8b holds, as 09 gives "R" below.
            if (
                "06".equals(primaryRfA) ||
                "07".equals(primaryRfA) ||
                "08".equals(primaryRfA) 
               ) {
                recordType = "D";
            }

            // 00, 05/10 and 02-04 share one pattern on AA8b: blank gives the plain letter, 1 to 5,
            // 7 or 8 add M, and 6 adds O; 01 accepts only 1, 5, 7 and 8 for M.
            if( "00".equals(primaryRfA) && 
                StringUtils.isBlank(tmpNhSpecialReasonAssessmentCd) ) {
                recordType = "O";
            }

            if( "00".equals(primaryRfA) && 
                (
                    "1".equals(tmpNhSpecialReasonAssessmentCd) ||
                    "2".equals(tmpNhSpecialReasonAssessmentCd) ||
                    "3".equals(tmpNhSpecialReasonAssessmentCd) ||
                    "4".equals(tmpNhSpecialReasonAssessmentCd) ||
                    "5".equals(tmpNhSpecialReasonAssessmentCd) ||
                    "7".equals(tmpNhSpecialReasonAssessmentCd) ||
                    "8".equals(tmpNhSpecialReasonAssessmentCd)
                )
               ) {
                recordType = "OM";
            }

            if( "00".equals(primaryRfA) && 
                (
                    "6".equals(tmpNhSpecialReasonAssessmentCd)
                )
               ) {
                recordType = "OO";
            }

            if( ("05".equals(primaryRfA) || "10".equals(primaryRfA) ) && 
                StringUtils.isBlank(tmpNhSpecialReasonAssessmentCd) ) {
                recordType = "Q";
            }

            if( ("05".equals(primaryRfA) || "10".equals(primaryRfA)) && 
                (
                    "1".equals(tmpNhSpecialReasonAssessmentCd) ||
                    "2".equals(tmpNhSpecialReasonAssessmentCd) ||
                    "3".equals(tmpNhSpecialReasonAssessmentCd) ||
                    "4".equals(tmpNhSpecialReasonAssessmentCd) ||
                    "5".equals(tmpNhSpecialReasonAssessmentCd) ||
                    "7".equals(tmpNhSpecialReasonAssessmentCd) ||
                    "8".equals(tmpNhSpecialReasonAssessmentCd)
                )
               ) {
                recordType = "QM";
            }

            if( ("05".equals(primaryRfA) || "10".equals(primaryRfA) ) && 
                (
                    "6".equals(tmpNhSpecialReasonAssessmentCd)
                )
               ) {
                recordType = "QO";
            }


            if( 
                "09".equals(primaryRfA)
               ) {
                recordType = "R";
            }

            if( 
                ("02".equals(primaryRfA) ||
                 "03".equals(primaryRfA) ||
                 "04".equals(primaryRfA)
                ) &&
                StringUtils.isBlank(tmpNhSpecialReasonAssessmentCd)  
                ) {
                recordType = "Y";
            }

            if( 
                ("02".equals(primaryRfA) ||
                 "03".equals(primaryRfA) ||
                 "04".equals(primaryRfA)
                ) 
                &&
                (
                    "1".equals(tmpNhSpecialReasonAssessmentCd) ||
                    "2".equals(tmpNhSpecialReasonAssessmentCd) ||
                    "3".equals(tmpNhSpecialReasonAssessmentCd) ||
                    "4".equals(tmpNhSpecialReasonAssessmentCd) ||
                    "5".equals(tmpNhSpecialReasonAssessmentCd) ||
                    "7".equals(tmpNhSpecialReasonAssessmentCd) ||
                    "8".equals(tmpNhSpecialReasonAssessmentCd)
                )
               ) {
                recordType = "YM";
            }

            if( ("02".equals(primaryRfA) ||
                 "03".equals(primaryRfA) ||
                 "04".equals(primaryRfA)
                ) 
                &&
                (
                    "6".equals(tmpNhSpecialReasonAssessmentCd)
                )
               ) {
                recordType = "YO";
            }
        }
        return recordType;
    }

    /**
     * Returns the derived target date, or null if it is empty or cannot be parsed.
     * @param rfaData
     * @return Date
     */
    @Override
    public Date getTargetDate(Map<String, String> rfaData) {
        String dateStr = "";

        boolean isSwingBed = (isSwingBed(rfaData));

        String primaryRfaValue = null;
        if(isSwingBed)
        {
            // 11a is read unstripped and matched as an exact two-digit string, so " 06" or "6"
            // selects no item. 00 and 11 read 10a, 06 and 07 read 15, and 09 reads 16.
            primaryRfaValue = rfaData.get("11a");
            // A missing 11a or AA8a, like an unlisted code, leaves dateStr as "".
            switch (StringUtils.defaultString(primaryRfaValue)) {
                case "00": dateStr = rfaData.get("10a"); break;
                case "06": dateStr = rfaData.get("15");  break;
                case "07": dateStr = rfaData.get("15");  break;
                case "09": dateStr = rfaData.get("16");  break;
                case "11": dateStr = rfaData.get("10a"); break;
            }
        }
        else
        {
            // Codes 00 to 05 and 10 read A3a, 06 to 08 read R4, and 09 reads A4a. These are the
            // same items isActive treats as active for each code.
            primaryRfaValue = rfaData.get("AA8a");
            switch (StringUtils.defaultString(primaryRfaValue)) {
                case "00": dateStr = rfaData.get("A3a");          break;
                case "01": dateStr = rfaData.get("A3a");          break;
                case "02": dateStr = rfaData.get("A3a");          break;
                case "03": dateStr = rfaData.get("A3a");          break;
                case "04": dateStr = rfaData.get("A3a");          break;
                case "05": dateStr = rfaData.get("A3a");          break;
                case "06": dateStr = rfaData.get("R4");           break;
                case "07": dateStr = rfaData.get("R4");           break;
                case "08": dateStr = rfaData.get("R4");           break;
                case "09": dateStr = rfaData.get("A4a");          break;
                case "10": dateStr = rfaData.get("A3a");          break;
            }
        }
        
        // A selected item missing from the map gives null, which stripToEmpty turns into "" so
        // this returns null instead of failing in the parse.
        if ("".equals(StringUtils.stripToEmpty(dateStr))) {
            return null;
        }
        else if (StringUtils.equals(dateStr, "  -  -    "))
        {
            // A date field that holds only its input mask of dashes and spaces counts as empty.
            return null;
        }

        // Exactly eight digits selects the data-submission format from Constants. Anything else,
        // including eight digits with surrounding spaces, goes to the inherited defaultDateFormat.
        try {
            // A date that is only partly valid may still parse, depending on defaultDateFormat's
            // leniency. The items of an imported record are dates of the data specifications.
            Date targetDate = dateStr.matches("\\d{8}")
                ? new SimpleDateFormat(Constants.DATE_FORMAT_DATA_SUBMISSION_SPECS).parse(dateStr)
                : defaultDateFormat.parse(dateStr);
            return targetDate;
        } catch (ParseException e) {
            // A failed parse is logged under this package's name and then returns null, so callers
            // see the same result as for an empty date.
            LogUtils.log(
                MessageFormat.format("Unable to parse {0} into a valid target date.", dateStr),
                this.getClass().getPackage().getName(),
                e);
            return null;
        }
    }

    /**
     * Returns the derived target date.
     * @param topicPojo
     * @return Date
     */
    @Override
    public Date getTargetDate(Topic topicPojo) throws ParseException {
        // A null topic fails here through Eclipse's Assert, which throws an unchecked exception
        // before the provider lookup.
        Assert.isNotNull(topicPojo);
        
        final Provider currentProvider = (Provider) topicPojo.getPatient().getProvider();
        // Unlike the map variant and isSwingBed(Topic), swing bed here comes from the patient's
        // provider record, not from REC_ID; any provider type other than "2" is taken as nursing
        // home.
        final boolean isSwingBed = StringUtils.equals("2", currentProvider.getProviderType());
        String strTargetDt = "";
        if (!isSwingBed) {
            // Collect the data.
            String aa8a = topicPojo.getAssessmentDeterminationValue("AA8a");
            // Determine Target Date value.
            if( StringUtils.equals("06", aa8a) ) {
                strTargetDt = topicPojo.getAssessmentDeterminationValue("R4");
            }
            else if ( StringUtils.equals("07", aa8a) ) {
                strTargetDt = topicPojo.getAssessmentDeterminationValue("R4");
            }
            else if ( StringUtils.equals("08", aa8a) ) {
                strTargetDt = topicPojo.getAssessmentDeterminationValue("R4");
            }
            else if ( StringUtils.equals("09", aa8a) ) {
                strTargetDt = topicPojo.getAssessmentDeterminationValue("A4a");
            }
            else {
                // Any AA8a other than 06 to 09, blank or missing included, falls back to A3a,
                // whereas the map variant returns null for unlisted codes.
                strTargetDt = topicPojo.getAssessmentDeterminationValue("A3a");
            }
        }
        else {
            // Collect the data.
            String sb11a = topicPojo.getAssessmentDeterminationValue("11a");
            // Determine Target Date value.
            if( StringUtils.equals("06", sb11a) ) {
                strTargetDt = StringUtils.stripToEmpty(topicPojo.getAssessmentDeterminationValue("15"));
            }
            else if ( StringUtils.equals("07", sb11a) ) {
                strTargetDt = StringUtils.stripToEmpty(topicPojo.getAssessmentDeterminationValue("15"));
            }
            else if ( StringUtils.equals("09", sb11a) ) {
                strTargetDt = StringUtils.stripToEmpty(topicPojo.getAssessmentDeterminationValue("16"));
            }
            else {
                // Swing-bed values are stripped and nursing-home ones are not. Any 11a other than
                // 06, 07 or 09, 00 and 11 among them, reads 10a.
                strTargetDt = StringUtils.stripToEmpty(topicPojo.getAssessmentDeterminationValue("10a"));
            }
        }
        
        // There is no empty check here: an empty value, as a blank swing-bed item gives after
        // stripping, makes parse throw ParseException to the caller instead of returning null.
        return defaultDateFormat.parse(strTargetDt);
    }

    //-----------------------------------------------------------------
    // Provider Type Methods
    //-----------------------------------------------------------------
    private String getProviderTypeAssessmentValue(Topic topicPojo) {
        String flatIsc = StringUtils.stripToEmpty(topicPojo.getAnswerValue("REC_ID"));
        return this.getProviderTypeValue(flatIsc);
    }

    public String getProviderTypeFormValue(Map<String, String> assessmentData) {
        String flatIsc = StringUtils.stripToEmpty(assessmentData.get("REC_ID"));
        return this.getProviderTypeValue(flatIsc);
    }

    /**
     * Only A0, B0, M0, X0 and Z0 give "1"; every other value, including the empty string from a
     * missing REC_ID, gives "2". Both callers strip to empty first, which matters because a switch
     * on a null String throws NullPointerException.
     */
    private String getProviderTypeValue(String flatIsc) {
        // Determine provider type value: "1" nursing home, "2" swing bed.
        switch (flatIsc) {
            case "A0":
                return "1";
            case "B0":
                return "1";
            case "M0":
                return "1";
            case "X0":
                return "1";
            case "Z0":
                return "1";
            default:
                return "2";
        }
    }
    
    /**
     * An item is active only when a provider matrix below returns true; every other path, unknown
     * item ids included, ends in false. Each call also runs isInactivation, which derives the
     * record type again and so can write A8a and A8b into the map.
     */
    @Override
    public boolean isActive (Map<String, String> assessmentData, String itemId) {
        // Inactivation Matrix
        if (this.isInactivation(assessmentData)) {
            // An inactivated record returns false for these six date items before the provider
            // matrices are consulted.
            if ("A3a".equals(itemId))     return false;
            if ("A4a".equalsIgnoreCase(itemId))  return false;
            if ("R4".equalsIgnoreCase(itemId))   return false;
            if ("10a".equalsIgnoreCase(itemId))  return false;
            if ("15".equals(itemId))      return false;
            if ("16".equals(itemId))      return false;
        }

        // Nursing Home Matrix
        if (this.isNursingHome(assessmentData)) {
            // We are in a Nursing Home; which means we need to further
            // distinguish MD AA8a before marking item as active.
            String aa8aAssessmentValue = StringUtils.stripToEmpty(assessmentData.get("AA8a"));
            // AA8a is stripped here but must still carry its leading zero: "01" makes A3a active,
            // "1" does not.
            if ("A3a".equalsIgnoreCase(itemId)) {
                if ("01".equals(aa8aAssessmentValue)) return true; // A3a
                if ("02".equals(aa8aAssessmentValue)) return true; // A3a
                if ("03".equals(aa8aAssessmentValue)) return true; // A3a
                if ("04".equals(aa8aAssessmentValue)) return true; // A3a
                if ("05".equals(aa8aAssessmentValue)) return true; // A3a
                if ("10".equals(aa8aAssessmentValue)) return true; // A3a
                if ("00".equals(aa8aAssessmentValue)) return true; // A3a
            }
            else if ("A4a".equalsIgnoreCase(itemId)) {
                // AA8a is compared here with the same two-digit codes ("09", "06", "07", "08")
                // that getRecordType and getTargetDate use.
                if ("09".equals(aa8aAssessmentValue))  return true; // A4a
            }
            else if ("R4".equalsIgnoreCase(itemId)) {
                if ("06".equals(aa8aAssessmentValue))  return true; // R4
                if ("07".equals(aa8aAssessmentValue))  return true; // R4
                if ("08".equals(aa8aAssessmentValue))  return true; // R4
            }
        }
        
        // Swing Bed Matrix
        if(this.isSwingBed(assessmentData))
        {
            // The provider type is always either "1" or "2", so at most one of the nursing-home
            // and swing-bed matrices can apply. Example: 11a "11" activates 10a, but item 15 with
            // 11a "11" falls through to false.
            final String assessementValue11a = StringUtils.stripToEmpty(assessmentData.get("11a"));
            if("10a".equalsIgnoreCase(itemId) && 
                    ("00".equals(assessementValue11a) || 
                     "11".equals(assessementValue11a)))
            {
                return true;
            }
            else if ("15".equals(itemId)
                     && ("06".equals(assessementValue11a) || 
                         "07".equals(assessementValue11a))) 
            {
                return true;
            }
            else if ("16".equals(itemId)
                     && "09".equals(assessementValue11a))
            {
                // Item 16 is active for 11a = "09", the code for which getTargetDate reads 16.
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * An AT2 value of "2" inactivates directly. Otherwise the derived record type decides, and
     * deriving it writes A8a and A8b into the map for nursing-home data.
     */
    public boolean isInactivation(Map<String, String> assessmentData) {
        final String ansValue = assessmentData.containsKey("AT2") ? StringUtils.stripToEmpty(assessmentData.get("AT2")) : "";
        if ("2".equals(ansValue)) return true;
        if ("X".equalsIgnoreCase(this.getRecordType(assessmentData))) return true;
        return false;
    }

    /**
     * For a stored topic, only AT2 "2" or a REC_TYPE of X inactivates, since getRecordType(Topic)
     * returns X before any derivation.
     */
    public boolean isInactivation(Topic topicPojo) {
        final String ansValue = StringUtils.stripToEmpty(topicPojo.getAnswerValue("AT2"));
        if ("2".equals(ansValue)) return true;
        if ("X".equalsIgnoreCase(this.getRecordType(topicPojo))) return true;
        return false;
    }

    /**
     * isNursingHome and isSwingBed share getProviderTypeValue, so for the same REC_ID exactly one
     * of them is true.
     */
    public boolean isNursingHome(Map<String, String> assessmentData) {
        return "1".equals(this.getProviderTypeFormValue(assessmentData));
    }

    public boolean isNursingHome(Topic topicPojo) {
        return StringUtils.equals("1", this.getProviderTypeAssessmentValue(topicPojo));
    }

    @Override
    public boolean isSwingBed(Map<String, String> assessmentData) {
        return "2".equals(this.getProviderTypeFormValue(assessmentData));
    }
    
    @Override
    public boolean isSwingBed(Topic topicPojo) {
        return "2".equals(this.getProviderTypeAssessmentValue(topicPojo));
    }
}
