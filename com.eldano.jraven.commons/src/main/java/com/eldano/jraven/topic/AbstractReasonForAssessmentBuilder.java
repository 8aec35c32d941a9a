/*
 * Gives determination builders shared pieces: a calculator field left null for subclasses, two
 * date formatters, and one record factory that skips empty answers.
 */
package com.eldano.jraven.topic;

import com.eldano.qutf.topic.text.SubmissionSpecificationToDisplayDateFormat;

import java.text.SimpleDateFormat;

import org.apache.commons.lang.StringUtils;
import org.brinorel.cart.dao.dt.AssessmentDetermination;

/**
 *
 *
 * Base class for builders of assessment determination records.
 */
public abstract class AbstractReasonForAssessmentBuilder implements IReasonForAssessmentBuilder {
	
    protected IReasonForAssessmentCalculator rfac = null;

	protected final SubmissionSpecificationToDisplayDateFormat sstddf = new SubmissionSpecificationToDisplayDateFormat();
	
	protected final SimpleDateFormat dataSpecDateFormatter = new SimpleDateFormat(Constants.DATE_FORMAT_DATA_SUBMISSION_SPECS);
	
    /**
     * StringUtils.length treats null as 0, so a null or empty answer returns null, while
     * whitespace such as " " has length 1 and still yields a record; question code and description
     * are copied unchecked.
     */
    public AssessmentDetermination createAssessmentDeterminationRecord(String questionNameText, String answerText, String answerDescriptionText) {

		AssessmentDetermination adItem = null;
		// If the name has text
		if (StringUtils.length(answerText) > 0) {
			adItem = new AssessmentDetermination();
			adItem.setQuestionCode(questionNameText);
			adItem.setName(answerText);
			adItem.setDescription(answerDescriptionText);
		}
		return adItem;
	}
}
