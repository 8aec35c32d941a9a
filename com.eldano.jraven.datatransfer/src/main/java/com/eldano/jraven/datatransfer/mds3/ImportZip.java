/*
 * Drives two zip-file actions from a UI composite: a validation-only check and a full import. Each
 * runs in a ProgressMonitorDialog with a runnable that fills a shared list of validation messages.
 * After the run, that list decides whether the spec collections' error view is shown, and a
 * MessageDialog reports the outcome. The session attribute enable508features switches every dialog
 * to the iconless NONE type when it equals "true", ignoring case.
 */
package com.eldano.jraven.datatransfer.mds3;

import com.eldano.jraven.commons.mds3.vut.DataSpecFactory;
import com.eldano.jraven.commons.mds3.vut.SpecCollections;
import com.eldano.jraven.datatransfer.Messages;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;

public class ImportZip {

	/**
	 * Both failure and cancellation show a dialog with the exception message and return before any
	 * validation result is shown.
	 */
	public void errorCheck(final Composite parent, final String fileName,
		boolean doNotDispVutWarnings) throws Exception {
		Shell shell = parent.getShell();

		List<String> vutResults = new ArrayList<String>();
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
		ISession session = SessionManager.newInstance().getSession(
			PerspectiveUtils.getCurrentPerspectiveId());
		// Any value other than "true" ignoring case, including a missing attribute, keeps the
		// standard dialog icons.
		boolean enableAccessibility = StringUtils.equalsIgnoreCase(Boolean.TRUE
			.toString(), (String) session.getAttribute("enable508features"));

		try {
			// Forked and cancelable: the check runs off the UI thread while the dialog stays
			// responsive.
			dialog.run(true, true,
				new ErrorCheckZipFileRunnableWithProgress(fileName,
					doNotDispVutWarnings, vutResults));
		}
		catch (InvocationTargetException e) {
			MessageDialog md = new MessageDialog(
				shell,
				Messages.getString("ImportZip.errorCheckCanceled.title"),
				null,
				e.getMessage(),
				enableAccessibility ? MessageDialog.NONE
					: MessageDialog.INFORMATION,
				new String[] { JFaceResources.getString("ok") }, 0);
			md.open();
			return;
		}
		catch (InterruptedException e) {
			MessageDialog md = new MessageDialog(
				shell,
				Messages.getString("ImportZip.errorCheckCanceled.title"),
				null,
				e.getMessage(),
				enableAccessibility ? MessageDialog.NONE
					: MessageDialog.INFORMATION,
				new String[] { JFaceResources.getString("ok") }, 0);
			md.open();
			return;
		}

		// An empty list means no entry produced a message; the pass text depends on whether
		// warnings were suppressed.
		if (vutResults.isEmpty()) {
			MessageDialog md = new MessageDialog(
				shell,
				Messages.getString("ImportZip.importCheckComplete.title"),
				null,
				doNotDispVutWarnings ? Messages
					.getString("ImportZip.assessmentPassedNoWarnings.message")
					: Messages.getString("ImportZip.assessmentPassed.message"),
				enableAccessibility ? MessageDialog.NONE
					: MessageDialog.INFORMATION,
				new String[] { JFaceResources.getString("ok") }, 0);
			md.open();
		}
		else {
			SpecCollections sc = DataSpecFactory.getDataSpecCollections();
			sc.showVUTErrors(parent, vutResults);
		}
	}

	/**
	 * <p>Processes a zip file containing MDS 3.0 assessments in XML format.</p>
	 * 
	 * <p>Optionally, once an assessment is imported it may be marked as exported.</p>
	 *  
	 * @param parentComp
	 * @param zipFileLocation
	 * @param userSelectedFacId
	 * @param userSelectedFacStCd
	 * @param useUserSelectedFacInfo
	 * @param markExportedStatus
	 * @param doNotShowAddedPatientWarning
	 * @param doNotShowVutWarnings
	 */
	public void importZipFile(final Composite parentComp,
		final String zipFileLocation, final String userSelectedFacId,
		final String userSelectedFacStCd, final boolean useUserSelectedFacInfo,
		final boolean markExportedStatus,
		final boolean doNotShowAddedPatientWarning,
		final boolean doNotShowVutWarnings) {
		ISession session = SessionManager.newInstance().getSession(
			PerspectiveUtils.getCurrentPerspectiveId());
		boolean enableAccessibility = StringUtils.equalsIgnoreCase(Boolean.TRUE
			.toString(), (String) session.getAttribute("enable508features"));

		List<String> vutResults = new ArrayList<String>();
		Shell shell = parentComp.getShell();
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);

		MessageDialog md = null;
		ImportZipFileRunnableWithProgress izfrwp = null;

		SpecCollections mds3SpecColl = DataSpecFactory
			.getDataSpecCollections();

		// The zip stays open only while dialog.run executes. The runnable runs unforked on the UI
		// thread, so it finishes its reads before the file is closed.
		try (ZipFile zipFile = new ZipFile(zipFileLocation)) {
			izfrwp = new ImportZipFileRunnableWithProgress(
				zipFile,
				userSelectedFacId,
				userSelectedFacStCd,
				useUserSelectedFacInfo,
				markExportedStatus,
				doNotShowAddedPatientWarning,
				doNotShowVutWarnings,
				vutResults);
			dialog.run(false, true, izfrwp);
		}
		catch (InvocationTargetException e) {
			// Messages gathered before the failure are still shown, with the composite re-enabled
			// first. The error is then logged and reported, and the method returns without the
			// summary dialog.
			if (!vutResults.isEmpty()) {
				parentComp.setEnabled(true);

				mds3SpecColl.showVUTErrors(parentComp, vutResults);
			}

			LogUtils.log("Unknown error:\r\n", getClass().getName(), e);
			md = new MessageDialog(
				shell,
				Messages.getString("ImportZip.importFailed.MessageDialog.title"),
				null,
				e.getMessage(),
				enableAccessibility ? MessageDialog.NONE
					: MessageDialog.ERROR,
				new String[] { JFaceResources.getString("ok") },
				0);
			md.open();
			return;
		}
		catch (InterruptedException e) {
			// canceled
		}
		catch (Exception e) {
			// Other failures, such as a zip that cannot be opened, are only logged; if the
			// runnable was never built, no summary appears.
			LogUtils.log("Error while processing zip file.", getClass()
				.getName(), e);
		}

		// A cancel reaches this point too, and the runnable's own canceled flag then picks the
		// wording.
		if (izfrwp != null) {
			int importCount = izfrwp.getImportCount();
			boolean importWasCanceled = izfrwp.isCanceled();
			String dialogMsg = Messages
				.getString("ImportZip.importComplete.MessageDialog.message");
			String dialogTitle = Messages
				.getString("ImportZip.importComplete.MessageDialog.title");

			// A cancel swaps in the canceled title and message for both count branches below.
			if (importWasCanceled) {
				dialogMsg = Messages
					.getString("ImportZip.importCanceled.MessageDialog.message");
				dialogTitle = Messages
					.getString("ImportZip.importCanceled.MessageDialog.title");
			}

			// With nothing imported, a cancel gets an information dialog; otherwise the import is
			// reported as failed with an error dialog.
			if (importCount == 0) {
				if (!vutResults.isEmpty()) {
					parentComp.setEnabled(true);

					mds3SpecColl.showVUTErrors(parentComp, vutResults);
				}

				if (importWasCanceled)
					md = new MessageDialog(shell, dialogTitle, null, dialogMsg,

						enableAccessibility ? MessageDialog.NONE
							: MessageDialog.INFORMATION,

					new String[] { JFaceResources.getString("ok") }, 0);
				else
					md = new MessageDialog(
						shell,
						Messages
							.getString("ImportZip.importFailed.MessageDialog.title"),
						null,
						Messages
							.getString("ImportZip.assessmentsFailedImport.MessageDialog.message"),
						enableAccessibility ? MessageDialog.NONE
							: MessageDialog.ERROR,
						new String[] { JFaceResources.getString("ok") }, 0);

				md.open();
			}
			else if (importCount > 0) {
				if (!vutResults.isEmpty()) {
					parentComp.setEnabled(true);

					mds3SpecColl.showVUTErrors(parentComp, vutResults);
				}

				// For several imports the chosen message and the count are formatted into a
				// template, e.g. 3 imports pass dialogMsg and "3". A single import uses a template
				// that takes only the message.
				if (importCount > 1)
					md = new MessageDialog(
						shell,
						dialogTitle,
						null,
						MessageFormat
							.format(
								Messages
									.getString("ImportZip.multipleAssessmentsCompleted.MessageDialog.message"), dialogMsg, String
									.valueOf(importCount)),
						enableAccessibility ? MessageDialog.NONE
							: MessageDialog.INFORMATION,
						new String[] { JFaceResources.getString("ok") }, 0);
				else if (importCount == 1)
					md = new MessageDialog(
						shell,
						dialogTitle,
						null,
						MessageFormat
							.format(Messages
								.getString("ImportZip.oneAssessmentCompleted.MessageDialog.message"), dialogMsg),

						enableAccessibility ? MessageDialog.NONE
							: MessageDialog.INFORMATION,

						new String[] { JFaceResources
							.getString("ok") }, 0);

				if (md != null)
					md.open();
			}
		}
	}
}
