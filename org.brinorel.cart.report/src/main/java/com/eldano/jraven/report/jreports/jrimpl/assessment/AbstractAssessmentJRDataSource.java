package com.eldano.jraven.report.jreports.jrimpl.assessment;

import java.util.Iterator;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.hibernate.HibernateException;

/**
 * The rows of a report on one assessment. Beside the fields of its rows, each row has the fields that describe the
 * assessment: RESIDENT, FACILITY, ASSESSMENT, TARGET_DATE and STATUS.
 * @param <R> the type of the rows
 */
abstract class AbstractAssessmentJRDataSource<R> implements JRDataSource {

	private final Topic topic;

	private Iterator<R> rows;

	private R row;

	/**
	 * @param topicId the id of the assessment
	 * @throws HibernateException when the assessment can't be read
	 */
	AbstractAssessmentJRDataSource(String topicId) throws HibernateException {
		// The assessment is read once, when the data source is built, and every row shares it.
		topic = new TopicDAO().find(topicId);
		if (topic == null) {
			throw new HibernateException("No assessment has the id " + topicId); //$NON-NLS-1$
		}
	}

	Topic getTopic() {
		return topic;
	}

	/**
	 * @return the rows, in the order of the report
	 */
	abstract Iterator<R> rows();

	/**
	 * @return the value of a field of the row
	 */
	abstract Object getRowValue(R row, String field);

	public boolean next() throws JRException {
		// Rows are fetched on the first next(), so a subclass can supply its data after
		// construction, e.g. through setValidationErrors.
		if (rows == null) {
			rows = rows();
		}
		// After the last row, row is null.
		row = rows.hasNext() ? rows.next() : null;
		return row != null;
	}

	public Object getFieldValue(JRField field) throws JRException {
		// The assessment's own field names are checked first, so a row field with one of these
		// names is never reached.
		switch (field.getName()) {
		case "RESIDENT": //$NON-NLS-1$
			// A missing patient or provider gives null rather than throwing.
			return topic.getPatient() != null ? topic.getPatient().getFullName() : null;
		case "FACILITY": //$NON-NLS-1$
			return topic.getPatient() != null && topic.getPatient().getProvider() != null
					? topic.getPatient().getProvider().getFacilityName() : null;
		case "ASSESSMENT": //$NON-NLS-1$
			return topic.getName();
		case "TARGET_DATE": //$NON-NLS-1$
			return topic.getTargetDate();
		case "STATUS": //$NON-NLS-1$
			return topic.getStatus();
		default:
			return getRowValue(row, field.getName());
		}
	}
}
