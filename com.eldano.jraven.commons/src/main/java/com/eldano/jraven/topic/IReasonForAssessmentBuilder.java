package com.eldano.jraven.topic;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brinorel.cart.dao.dt.AssessmentDetermination;

/**
 *
 *
 * Builds assessment determination records.
 */
public interface IReasonForAssessmentBuilder {
	
	/**
	 * Creates a collection of assessment determination items based on the values in the supplied question code and answer map.
	 * 
	 * @param answers
	 *            The map of question code/values
	 * @param dxCodes
	 *            List of codes.
	 * @throws Exception
	 */
	Set<AssessmentDetermination> createAssessmentDeterminationCollection(Map<String, String> answers, List<String> dxCodes) throws Exception;
	
	/**
	 * Creates an assessment determination record.
	 * 
	 * @param questionNameText
	 *            Name of the question.
	 * @param answerText
	 *            Answer to the question.
	 * @param answerDescriptionText
	 *            Description of the answer.
	 * @return A value of {@code null} if the answer text value is {@code null} or empty.
	 */
	AssessmentDetermination createAssessmentDeterminationRecord(String questionNameText, String answerText, String answerDescriptionText);
}
