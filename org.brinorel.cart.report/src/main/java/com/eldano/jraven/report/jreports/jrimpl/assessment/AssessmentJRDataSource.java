package com.eldano.jraven.report.jreports.jrimpl.assessment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brinorel.cart.dao.dt.Answer;
import org.brinorel.qms.hibernate.HibernateException;

/**
 * The items of one assessment for the assessment report, one row each in the order of their codes: ITEM (the item
 * code), VALUE (the answer) and DESCRIPTION (the answer's text).
 */
public class AssessmentJRDataSource extends AbstractAssessmentJRDataSource<Answer> {

	/**
	 * @param params the report's parameters; <code>topic_id</code> names the assessment
	 * @throws HibernateException when the assessment can't be read
	 */
	public AssessmentJRDataSource(Map<String, String> params) throws HibernateException {
		// The key is lower-case topic_id, unlike TOPIC_ID in the error report.
		super(params.get("topic_id")); //$NON-NLS-1$
	}

	@Override
	Iterator<Answer> rows() {
		// The answers are copied so that sorting does not reorder the assessment's own collection.
		List<Answer> answers = new ArrayList<Answer>(getTopic().getAnswers());
		// A null question code sorts as the empty string, so it comes first. Answers with the same
		// code are ordered by row id, e.g. rows 2 then 5.
		answers.sort(Comparator.comparing((Answer a) -> StringUtils.defaultString(a.getQuestionCode()))
				.thenComparingInt(Answer::getRowId));
		return answers.iterator();
	}

	@Override
	Object getRowValue(Answer answer, String field) {
		switch (field) {
		case "ITEM": //$NON-NLS-1$
			return answer.getQuestionCode();
		case "VALUE": //$NON-NLS-1$
			return answer.getName();
		case "DESCRIPTION": //$NON-NLS-1$
			return answer.getDescription();
		default:
			return null;
		}
	}
}
