package org.brinorel.cart.report.action;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.brinorel.cart.dao.Activator;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.report.ui.dialog.MultipleReportDialog;
import org.brinorel.qms.report.ui.views.ReportViewerModel;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Shows a report of this bundle on the assessments of the database in the report window. The rows are beans, whose
 * properties the report's fields name in their descriptions.
 */
abstract class AbstractReportAction extends Action implements IWorkbenchWindowActionDelegate {

	/**
	 * Report names are resolved inside this bundle's reports folder through a platform URL.
	 */
	private static final String REPORTS = "platform:/plugin/org.brinorel.cart.report/reports/"; //$NON-NLS-1$

	private final String title;

	private final String report;

	/**
	 * @param title the title of the report and of its tab
	 * @param report the file name of the compiled report in the folder reports
	 */
	AbstractReportAction(String title, String report) {
		this.title = title;
		this.report = report;
	}

	/**
	 * @return the rows of the report, in their order
	 * @throws HibernateException when they can't be read
	 */
	abstract Collection<?> rows() throws HibernateException;

	/**
	 * The report opens in a window of its own.
	 */
	public void init(IWorkbenchWindow window) {
	}

	@Override
	public void run() {
		// Display.getCurrent() returns null off the UI thread. The busy cursor covers reading the
		// rows and building the model.
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					// ReportTitle is the only parameter passed to the report.
					map.put("ReportTitle", title); //$NON-NLS-1$
					ReportViewerModel reportModel = new ReportViewerModel();
					reportModel.setParameterMap(map);
					reportModel.setCompleteReportName(REPORTS + report);
					reportModel.setPartName(title);
					// All rows are read here, before the dialog opens, so a HibernateException
					// means no dialog is shown.
					reportModel.setJrDataSource(new JRBeanCollectionDataSource(rows()));
					reportModel.setSessionFactory(Activator.getDefault().getSessionFactory());
					MultipleReportDialog dialog = MultipleReportDialog.getReportDialog();
					dialog.setReportModel(reportModel);
					dialog.open();
				} catch (HibernateException e) {
					// Only HibernateException is handled here. Other runtime failures pass out of
					// run.
					ExceptionHandler.handleException(e, AbstractReportAction.this.getClass().getName(), true);
				}
			}
		});
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}
}
