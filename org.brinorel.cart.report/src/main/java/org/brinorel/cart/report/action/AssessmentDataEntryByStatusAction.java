package org.brinorel.cart.report.action;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brinorel.cart.dao.TopicLTDAO;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.qms.hibernate.HibernateException;

/**
 * The report of the assessments by status: every assessment, grouped by its status, by resident and target date.
 */
public class AssessmentDataEntryByStatusAction extends AbstractReportAction {

	public AssessmentDataEntryByStatusAction() {
		super("Assessments by Status", "assessments_by_status_report.jasper"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	Collection<?> rows() throws HibernateException {
		List<TopicLT> topics = new TopicLTDAO().find();
		// A null status sorts first as empty and a null target date sorts last. A topic without a
		// patient throws here.
		topics.sort(Comparator.comparing((TopicLT t) -> StringUtils.defaultString(t.getStatus()))
				.thenComparing(t -> t.getPatient().getFullName())
				.thenComparing(TopicLT::getTargetDate, Comparator.nullsLast(Comparator.naturalOrder())));
		return topics;
	}
}
