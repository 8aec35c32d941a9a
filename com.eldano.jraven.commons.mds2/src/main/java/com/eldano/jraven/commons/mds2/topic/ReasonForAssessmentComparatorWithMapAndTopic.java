package com.eldano.jraven.commons.mds2.topic;

import com.eldano.jraven.topic.AbstractReasonForAssessmentComparatorWithMapAndTopic;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brinorel.cart.dao.dt.Topic;

/**
 * Orders assessments by reason for assessment, primary RFA first and secondary RFA only when the
 * primary values match.
 */
public class ReasonForAssessmentComparatorWithMapAndTopic 
  extends AbstractReasonForAssessmentComparatorWithMapAndTopic {

  public ReasonForAssessmentComparatorWithMapAndTopic () {
    rfac = new ReasonForAssessmentCalculator ();
  }

  @Override
  public int compare (Map<String, String> assessmentData, Topic assessmentTopic) {
    int result = 0;
    // Swing-bed assessments carry their RFA in items 11a/11b, all others in AA8a/AA8b, so this
    // flag picks which pair of keys is read.
    boolean isSwingBed = rfac.isSwingBed (assessmentData);

    // Test AA8a / 11a RFA (Primary)
    String primaryRfa = !isSwingBed ? "AA8a" : "11a";
    // A missing or padded map entry becomes "", so a blank assessment value compares as the empty
    // string rather than throwing.
    String primaryRfaAssmtValue = StringUtils.stripToEmpty (assessmentData.get (primaryRfa));
    // Get value in topic
    String primaryRfaTopicValue = assessmentTopic.getAssessmentDeterminationValue (primaryRfa);

    // Compare the 2 values
    result = primaryRfaTopicValue.compareToIgnoreCase (primaryRfaAssmtValue);

    // If RFA is not the same return the results (sorted by RFA).
    if (result != 0){
      // The sign follows the topic value against the assessment value, the reverse of the
      // parameter order.
      return result;
    }
    
    // Test AA8b / 11b RFA (Secondary)
    String secondaryRfa = !isSwingBed ? "AA8b" : "11b";
    String secondaryRfaAssmtValue = StringUtils.stripToEmpty (assessmentData.get (secondaryRfa));
    // Get value in topic
    String secondaryRfaTopicValue = assessmentTopic.getAssessmentDeterminationValue (secondaryRfa);

    // Compare the 2 values
    result = secondaryRfaTopicValue.compareToIgnoreCase (secondaryRfaAssmtValue);
    // If RFA is different, return value;
    if (result != 0){
      return result;
    }

    return result;
  }

}
