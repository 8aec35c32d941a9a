/*
 * Ties the shared admin-manager logic to a topic's patient, comparing it with the "Resident" model
 * and passing the patient as the record to update.
 */
package com.eldano.jraven.topic.admin.ui.internal;

import java.util.Set;
import java.util.SortedMap;

import org.apache.commons.lang.NullArgumentException;
import org.eclipse.swt.widgets.Shell;
import org.brinorel.cart.dao.dt.AssessmentHistory;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.hibernate.HibernateException;

public class PatientManager extends AbstractAdminManager {

	public SortedMap<String, String[]> getChangedData(final Patient patientPojo, final Set<AssessmentHistory> assessmentHistorySet) throws Exception {

		// A null patient fails here with NullArgumentException instead of at the base class's
		// assertion.
		if (patientPojo == null) {
			throw new NullArgumentException("patientPojo");
		}

		return this.getChangedData(patientPojo, assessmentHistorySet, "Resident");
	}
	
	public int doUpdateAssessmentHistory(
			final Shell shell, 
			final Topic topicPojo,
			final SortedMap<String, String[]> changedCollection) throws HibernateException {

		// The patient is read from the topic, so it must be set there; a Patient also makes the
		// dialog say "resident".
		return super.doUpdateAssessmentHistory(shell, topicPojo, changedCollection, topicPojo.getPatient());
	}
}
