/*
 * Builds an assessment error report from a collection of validation errors and opens it in the
 * shared report dialog. run sorts and de-duplicates the errors. It puts the title, topic id and
 * user id into a parameter map that both the data source and the report model use, and points the
 * model at a compiled report in the report plug-in. Afterwards, isReportLoaded tells the caller
 * whether a HibernateException stopped this.
 */
package com.eldano.jraven.topic.ui.master.detail;

import com.eldano.jraven.report.jreports.jrimpl.assessment.AssessmentErrorJRDataSource;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brinorel.cart.dao.Activator;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.report.ui.dialog.MultipleReportDialog;
import org.brinorel.qms.report.ui.views.ReportViewerModel;

/**
 * Builds the assessment error report and shows it in a report dialog.
 * 
 *
 */
public class PrintAssessmentErrorReportRunner implements Runnable {

	private final Collection<ValidationError> _validationErrors;
	private final String _topicId;
	private final String _currentUserId;
	
	/**
	 * Stays true unless run catches a HibernateException, so reading it before run has finished
	 * says nothing about the outcome.
	 */
	private boolean reportLoaded = true;//default to true
	
	public PrintAssessmentErrorReportRunner(final String topicId, final String userId, final Collection<ValidationError> validationErrors) {
		super();
		this._topicId = topicId;
		this._currentUserId = userId;
		this._validationErrors = validationErrors;
	}

	@Override
	public void run() {
		try {
			Map<String, String> map = new HashMap<String, String>(5);
			map.put("ReportTitle", "Assessment Error Report");
			map.put("TOPIC_ID", this._topicId);
			map.put("USER_ID", this._currentUserId);
	
			// Ordered by item, then code, then message, each ignoring case. Because a TreeSet
			// treats a zero comparison as a duplicate, errors such as (Age, E1, Missing) and (age,
			// e1, missing) become one row. A null item, code or message throws a
			// NullPointerException.
			SortedSet<ValidationError> veSet = new TreeSet<ValidationError>(new Comparator<ValidationError>() {
				@Override
				public int compare(ValidationError lhs, ValidationError rhs) {
					if (lhs == rhs) {
						return 0;
					} 
					int result = 0;
					result = lhs.getItem().compareToIgnoreCase(rhs.getItem());
					if (result != 0) {
						return result;
					}
					result = lhs.getCode().compareToIgnoreCase(rhs.getCode());
					if (result != 0) {
						return result;
					}
					result = lhs.getMessage().compareToIgnoreCase(rhs.getMessage());
					if (result != 0) {
						return result;
					}
					// Reached only when all three fields match ignoring case, so result is 0 here.
					return result;
				}
			});
			veSet.addAll(this._validationErrors);
	
			AssessmentErrorJRDataSource aejrds = new AssessmentErrorJRDataSource(map);
			aejrds.setValidationErrors(veSet);
	
			ReportViewerModel reportModel = new ReportViewerModel();
			reportModel.setParameterMap(map);
			reportModel.setCompleteReportName("platform:/plugin/org.brinorel.cart.report/reports/assessment_errors_report.jasper");
			reportModel.setPartName("Assessment Error Report");
			reportModel.setSessionFactory(Activator.getDefault().getSessionFactory());
			reportModel.setJrDataSource(aejrds);
	
			MultipleReportDialog dialog = MultipleReportDialog.getReportDialog();
			dialog.setReportModel(reportModel);
			dialog.open();
		} catch (HibernateException e) {
			ExceptionHandler.handleException(e, getClass().getSimpleName(), false);
			this.reportLoaded = false;
		}
	}
	
	public boolean isReportLoaded() {
		return this.reportLoaded;
	}
}
