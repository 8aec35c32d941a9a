package com.eldano.jraven.datatransfer.mds2;

import com.eldano.jraven.commons.mds2.vut.DataSpecFactory;
import com.eldano.jraven.commons.mds2.vut.SpecCollections;
import com.eldano.jraven.datatransfer.Messages;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * Entry point to performing the import action on a fixed flat file, showing
 * the task progress in a progress dialog.
 * 
 */
public class ImportFixedFlatTextFile {
  /**
   * Imports the selected plain text file.
   * 
   * @param parentComp the current composite from current perspective.
   * @param fileLocation
   * @param facId facility id
   * @param facSt facility state
   * @param useUserFacInfo flag to say to change the export information.
   * @param markExported True means to set the export-import flag on all assessments to TRUE.
   * @param doNotShowAddPatientWarning
   * @param doNotShowVutWarnings
   */
  public void importFixedFlatTextFile(final Composite parentComp, final String fileLocation,
        final String facId, final String facSt, final boolean useUserFacInfo,
        final boolean markExported, final boolean doNotShowAddPatientWarning,
        final boolean doNotShowVutWarnings) {
    int importCount;
    boolean importWasCanceled;
    ISession session = SessionManager.newInstance().getSession(
          PerspectiveUtils.getCurrentPerspectiveId());
    boolean enableAccessibility = StringUtils.equalsIgnoreCase(Boolean.TRUE.toString(), (String) session
          .getAttribute("enable508features"));

    /** Container to hold warnings and errors for VUT assessment items */
    List<String> vutResults = new ArrayList<String>();

    Shell shell = parentComp.getShell();
    ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
    // Stays null unless one of the branches below builds a dialog; the final null check relies on
    // this.
    MessageDialog md = null;

    // allows VUT component to display error and warning messages to the parent composite
    SpecCollections mds2SpecCol = DataSpecFactory.getDataSpecCollections();

    // runnable that performs the import and collects the VUT results
    ImportTextFileRunnableWithProgress itfrwp = new ImportTextFileRunnableWithProgress(
          fileLocation,
          facId,
          facSt,
          useUserFacInfo,
          markExported,
          doNotShowAddPatientWarning,
          doNotShowVutWarnings,
          vutResults);
    // Runs on the UI thread, not forked, and can be cancelled; the runnable fills vutResults,
    // which the branches below read afterwards.
    try {
      // run in the UI thread (not forked), cancelable
      dialog.run(false, true, itfrwp);
    }
    catch (InvocationTargetException e) {
      // VUT warnings/errors are only displayed if ImportTextFileRunnableWithProgress's vutResults
      // isn't empty
      if (!vutResults.isEmpty()) {
        // disable the parameter composite so users do not invoke something while
        // they're reviewing error messages
        parentComp.setEnabled(false);

        mds2SpecCol.showVUTErrors(parentComp, vutResults);
      }
      ExceptionHandler.handleException(e,this.getClass().getName(), false);
      md = new MessageDialog(
            shell,
            Messages.getString("ImportFixedFlatTextFile.importFailed.MessageDialog.title"), null,
            e.getMessage(),
            enableAccessibility ? MessageDialog.NONE : MessageDialog.ERROR,
            new String[] { JFaceResources.getString("ok") }, 0);
      md.open();
      return;
    }
    catch (Exception e) {
      // Other exceptions, such as InterruptedException, are only logged; the code then falls
      // through and reports whatever the runnable counted.
      ExceptionHandler.handleException(e,this.getClass().getName(), false);
    }

    // check if import was successful
    importCount = itfrwp.getImportCount();
    importWasCanceled = itfrwp.isCanceled();
    String dialogMsg = Messages.getString("ImportFixedFlatTextFile.importComplete.MessageDialog.message");
    String dialogTitle = Messages.getString("ImportFixedFlatTextFile.importComplete.MessageDialog.title");
    // A cancel changes only the title and message text; the count checks below still choose which
    // dialog is shown.
    if (importWasCanceled) {
      dialogMsg = Messages.getString("ImportFixedFlatTextFile.importCanceled.MessageDialog.message");
      dialogTitle = Messages.getString("ImportFixedFlatTextFile.importCanceled.MessageDialog.title");
    }

    // check the import counters
    if (importCount == 0) {
      // VUT warnings/errors are only displayed if ImportTextFileRunnableWithProgress's vutResults
      // isn't empty
      if (!vutResults.isEmpty()) {
        // disable the parameter composite so users do not invoke something while
        // they're reviewing error messages
        parentComp.setEnabled(false);

        mds2SpecCol.showVUTErrors(parentComp, vutResults);
      }

      if (importWasCanceled) {
        md = new MessageDialog(
              shell,
              dialogTitle,
              null,
              dialogMsg,
              (enableAccessibility) ? MessageDialog.NONE : MessageDialog.INFORMATION,
              new String[] { JFaceResources.getString("ok") }, 0);
      }
      else {
        // The failure dialog shows regardless of cancel state only when the run was not cancelled,
        // so a cancelled empty run gets the cancel message instead.
        md = new MessageDialog(
              shell,
              Messages.getString("ImportFixedFlatTextFile.importFailed.MessageDialog.title"),
              null,
              Messages.getString("ImportFixedFlatTextFile.assessmentsFailedImport.MessageDialog.message"),
              enableAccessibility ? MessageDialog.NONE : MessageDialog.ERROR,
              new String[] { JFaceResources.getString("ok") }, 0);
      }
      md.open();
    }
    else if (importCount > 0) {
      // VUT warnings/errors are only displayed if ImportTextFileRunnableWithProgress's vutResults
      // isn't empty
      if (!vutResults.isEmpty()) {
        // disable the parameter composite so users do not invoke something while
        // they're reviewing error messages
        parentComp.setEnabled(false);

        mds2SpecCol.showVUTErrors(parentComp, vutResults);
      }     
      if (importCount > 1) {        
        // The message pattern takes the base message as {0} and the count as {1}; for example a
        // count of 3 passes "3".
        md = new MessageDialog(
              shell,
              dialogTitle,
              null,
              MessageFormat.format(Messages.getString("ImportFixedFlatTextFile.multipleAssessmentsCompleted.MessageDialog.message"), dialogMsg, String.valueOf(importCount)),
              (enableAccessibility) ? MessageDialog.NONE : MessageDialog.INFORMATION,     // High Contrast
              new String[] { JFaceResources.getString("ok") }, 0);
      }
      else if(importCount == 1){
        md = new MessageDialog(
              shell,
              dialogTitle,
              null,
              MessageFormat.format(Messages.getString("ImportFixedFlatTextFile.oneAssessmentCompleted.MessageDialog.message"), dialogMsg),
              (enableAccessibility) ?  MessageDialog.NONE : MessageDialog.INFORMATION,     // High Contrast
              new String[] { JFaceResources.getString("ok") }, 0);
      }
      // A negative count builds no dialog, so md stays null and nothing opens.
      if (md != null) {
        md.open();
      }
    }
  }
}
