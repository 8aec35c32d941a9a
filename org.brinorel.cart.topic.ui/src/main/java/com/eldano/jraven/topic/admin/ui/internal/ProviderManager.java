/*
 * Ties the shared admin-manager logic to the provider of a topic's patient, compared with the
 * "Facility" model. getChangedData handles the submission requirement type on its own: it is
 * written straight into the assessment history when the status allows, then dropped from the
 * returned map. Only the remaining changes reach doUpdateAssessmentHistory.
 */
package com.eldano.jraven.topic.admin.ui.internal;

import com.eldano.jraven.topic.state.AssessmentStatus;

import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.widgets.Shell;
import org.brinorel.cart.dao.dt.AssessmentHistory;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.hibernate.HibernateException;

public class ProviderManager extends AbstractAdminManager {

	public SortedMap<String, String[]> getChangedData(final Shell shell, final Topic topicPojo) throws Exception {

		Assert.isNotNull(shell);
		Assert.isNotNull(topicPojo);

		final Set<AssessmentHistory> assessmentHistorySet = topicPojo.getAssessmentHistory();
		final SortedMap<String, String[]> changes = super.getChangedData(topicPojo.getPatient().getProvider(), assessmentHistorySet, "Facility");

		/*
		 * A changed submission requirement type is persisted right away, unless the
		 * assessment is already exported or complete, and is never shown in the
		 * AdminChangedDataMessageDialog.
		 */
		if ( changes.containsKey("SUBMISSION_REQUIREMENT_TYPE") ) {

			// Of the status values, only EXPORTED and COMPLETE2 block the direct write.
			AssessmentStatus topicPojoStatus = AssessmentStatus.get(topicPojo.getStatus());
			if ((AssessmentStatus.EXPORTED != topicPojoStatus) && (AssessmentStatus.COMPLETE2 != topicPojoStatus) ) {

				// A one-entry map, so the DAO writes only this item; the topic itself is not saved
				// here.
				final SortedMap<String, String[]> saveItAnyway = new TreeMap<String, String[]>();
				saveItAnyway.put("SUBMISSION_REQUIREMENT_TYPE", changes.get("SUBMISSION_REQUIREMENT_TYPE"));

				this.ahDao.updateAssessmentHistoryCollection(topicPojo.getAssessmentHistory(), saveItAnyway, topicPojo.getPatient().getProvider());
			}

			// Removed whatever the status, so callers of this method never receive the item.
			changes.remove("SUBMISSION_REQUIREMENT_TYPE");
		}

		return changes;
	}

	public int doUpdateAssessmentHistory(
			final Shell shell, 
			final Topic topicPojo,
			final SortedMap<String, String[]> changedCollection) throws HibernateException {

		// The provider is reached through the topic's patient, so both must be set.
		return super.doUpdateAssessmentHistory(shell, topicPojo, changedCollection, topicPojo.getPatient().getProvider());
	}
}
