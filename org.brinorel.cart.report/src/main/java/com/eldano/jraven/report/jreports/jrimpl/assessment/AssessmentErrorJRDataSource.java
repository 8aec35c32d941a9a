package com.eldano.jraven.report.jreports.jrimpl.assessment;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;

import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.hibernate.HibernateException;

/**
 * The edit errors of one assessment for the assessment error report, one row each in the order given: ITEM, CODE,
 * MESSAGE and SEVERITY (Info, Warning or Fatal).
 */
public class AssessmentErrorJRDataSource extends AbstractAssessmentJRDataSource<ValidationError> {

	/**
	 * Indexed by severity: 0 is Info, 1 Warning and 2 Fatal.
	 */
	private static final String[] SEVERITIES = { "Info", "Warning", "Fatal" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private SortedSet<ValidationError> validationErrors;

	/**
	 * @param params the report's parameters; <code>TOPIC_ID</code> names the assessment
	 * @throws HibernateException when the assessment can't be read
	 */
	public AssessmentErrorJRDataSource(Map<String, String> params) throws HibernateException {
		super(params.get("TOPIC_ID")); //$NON-NLS-1$
	}

	/**
	 * @param validationErrors the errors, in the order of the report
	 */
	public void setValidationErrors(SortedSet<ValidationError> validationErrors) {
		// Set this before the report calls next(). A set that is null or never set gives no rows.
		this.validationErrors = validationErrors;
	}

	@Override
	Iterator<ValidationError> rows() {
		return validationErrors != null ? validationErrors.iterator() : Collections.<ValidationError> emptyIterator();
	}

	@Override
	Object getRowValue(ValidationError error, String field) {
		switch (field) {
		case "ITEM": //$NON-NLS-1$
			return error.getItem();
		case "CODE": //$NON-NLS-1$
			return error.getCode();
		case "MESSAGE": //$NON-NLS-1$
			return error.getMessage();
		case "SEVERITY": //$NON-NLS-1$
			// A severity outside 0 to 2 gives null instead of an index error.
			return error.getSeverity() >= 0 && error.getSeverity() < SEVERITIES.length
					? SEVERITIES[error.getSeverity()] : null;
		default:
			return null;
		}
	}
}
