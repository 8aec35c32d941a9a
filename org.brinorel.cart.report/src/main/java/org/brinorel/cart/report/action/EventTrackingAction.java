package org.brinorel.cart.report.action;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.brinorel.cart.dao.AssessmentDeterminationDAO;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.hibernate.criterion.Restrictions;

/**
 * The event tracking report: the entries and discharges of the residents, that is the assessments whose
 * entry/discharge reporting (A0310F) is other than 99, by resident and date.
 */
public class EventTrackingAction extends AbstractReportAction {

	public EventTrackingAction() {
		super("Event Tracking Report", "event_tracking_report.jasper"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	Collection<?> rows() throws HibernateException {
		CriteriaQuery query = new CriteriaQuery();
		// Both restrictions apply together, giving only determinations for A0310F whose answer is
		// not 99.
		query.add(Restrictions.eq("questionCode", "A0310F")); //$NON-NLS-1$ //$NON-NLS-2$
		query.add(Restrictions.ne("name", "99")); //$NON-NLS-1$ //$NON-NLS-2$
		List<AssessmentDetermination> events = new AssessmentDeterminationDAO().find(query);
		// Rows are ordered by resident name, then by target date with missing dates last. A
		// determination without a topic or patient throws.
		events.sort(Comparator.comparing((AssessmentDetermination e) -> e.getTopic().getPatient().getFullName())
				.thenComparing(e -> e.getTopic().getTargetDate(), Comparator.nullsLast(Comparator.naturalOrder())));
		return events;
	}
}
