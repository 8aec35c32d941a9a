package com.eldano.jraven.commons.mds2.vut;

import MDS2.basMDS2Validation;

import MDS3.beelucid.Err;
import MDS3.beelucid.SystemBridge;
import MDS3.beelucid.plugin.VisualBasic.CollectionOfclsMDS2ValidationErrors;

import com.eldano.jraven.commons.mds2.Messages;
import com.eldano.jraven.commons.mds2.adapter.DataFileConverter;
import com.eldano.jraven.commons.mds2.adapter.MDS2AdaptersManager;
import com.eldano.jraven.commons.mds2.adapter.impl.ProviderAdapter;
import com.eldano.jraven.commons.vut.ISpecCollections;
import com.eldano.jraven.commons.vut.impl.AbstractVUT;
import com.eldano.jraven.topic.state.AssessmentStatus;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.HibernateException;

/**
 * A class which provides utilities and data required for MDS2 VUT
 */
public class SpecCollections
  extends AbstractVUT implements ISpecCollections {
  
  /**
   * Static, so the load state is shared by every instance and the spec collections are loaded once
   * per class, not per object.
   */
  private static Boolean isLoaded = Boolean.FALSE;

  @Override
  public void loadSpecCollections () {
    // Comparison is by reference; it works because only the Boolean.TRUE and Boolean.FALSE
    // constants are ever assigned.
    if (isLoaded != Boolean.TRUE) {
      basMDS2Validation.LoadMDS2SpecCollections (VUT_DIRECTORY);
      isLoaded = Boolean.TRUE;
    }
  }

  @Override
  public void unloadSpecCollections () {
    // isLoaded is reset to FALSE after unloading, so a later loadSpecCollections call will reload.
    if (isLoaded == Boolean.TRUE) {
      basMDS2Validation.UnloadMDS2Spec ();
      isLoaded = Boolean.FALSE;
    }
  }
  
  /*
   * Append the error/warning messages to applied VUT report
   * set EW marker to true if there are Fatal/Error messages
   */
  public Boolean appendEW (String assessmentStr, Integer assessmentLineNmbr, String facStCd, String patientName,
      boolean doNotDisplayWarnings, boolean justErrorCheck, List<String> markCompleted, List<String> vutResults) {
    // All text and list arguments must be non-null; Assert fails fast rather than letting the
    // validation run half way.
    Assert.isNotNull (assessmentStr);
    Assert.isNotNull (assessmentLineNmbr);
    Assert.isNotNull (facStCd);
    Assert.isNotNull (patientName);
    Assert.isNotNull (markCompleted);
    Assert.isNotNull (vutResults);

    Boolean editErrors = Boolean.FALSE;

    // Will contain validation results for current assessment
    List<String> collection = new ArrayList<> ();

    // Perform a new VUT validation and collect the resulting messages
    this.listVutResultsFrom_thisAssessment (collection, doNotDisplayWarnings, markCompleted,
        assessmentStr, assessmentLineNmbr, facStCd);

    // Add the patient identification with the message (ASMT ID, name, etc.)
    vutResults.add (MessageFormat.format (Messages.getString ("SpecCollections.validationResults.message"), patientName));

    // The fatal marker line is matched by its exact formatted text, so it must stay identical to
    // the line built in WriteResultsToArray_20.
    if (collection.isEmpty () != Boolean.TRUE) {
      String tmp =
          MessageFormat.format (Messages.getString ("SpecCollections.FatalErrorsSettingStatusToX.message"),
              AssessmentStatus.EDIT_ERRORS);

      // Look for the target string within the collection, if present set the status to E + remove the "Fatal" phrase
      // from the output if requested
      if (collection.contains (tmp) == Boolean.TRUE) {
        // With justErrorCheck the marker line is dropped from the report but editErrors is still
        // set, so the caller learns of fatal errors either way.
        if (justErrorCheck == Boolean.TRUE) {
          collection.remove (tmp);
        }

        editErrors = Boolean.TRUE;
      }

      // Concatenate the encountered errors and warnings
      vutResults.addAll (collection);
    }
    else {
      // Add feedback is nothing is encountered (a 'passed' message is shown)
      vutResults.add (Messages.getString ("SpecCollections.validationResultsPassed.message"));
    }

    // Provide consistency with the titles & feedback
    vutResults.add ("");

    // TRUE only when the fatal marker was produced for this assessment; warnings alone leave it
    // FALSE.
    return editErrors;
  }
  
  public void listVutResultsFrom_thisAssessment (List<String> results, boolean doNotShowVutWarnings,
      List<String> markCompleted, String strAssessment, Integer asmtLineNumber, String facStCd) {
    Assert.isNotNull (results);
    Assert.isNotNull (markCompleted);
    Assert.isNotNull (strAssessment);
    Assert.isNotNull (facStCd);
    Assert.isNotNull (asmtLineNumber);
    
    results.addAll (this.validate20AsmtString (markCompleted, doNotShowVutWarnings, strAssessment, 
                    asmtLineNumber, facStCd));
  }

  public void showVutResultsFrom_listOfAssIDs (List<String> assessmentList, Shell shell) {
  }

  public void showVutResultsFrom_listOfAssessmentStrings (List<String> assessmentList,
      Composite parentComposite, String fileLocation, String selectedFacID,
      String selectedFacStCd, boolean useUserFac) {
    // The argument must actually be an ArrayList, since it is cast and cloned below; the clone is
    // shallow, so removals of header and footer leave the caller's list intact.
    Shell shell = parentComposite.getShell ();
    ProgressMonitorDialog dialog = new ProgressMonitorDialog (shell);

    // Clone the list to be on the safe side
    List<String> asmtList = (List<String>) ((ArrayList<String>) assessmentList).clone ();

    // Flags to determine if the given assessment is quarterly or annual
    boolean isQW = true;

    boolean validFile = true;

    // Check if data is properly formatted
    String line = asmtList.get (0);

    // An empty list fails here with an exception; a blank first line is reported as an invalid
    // header and nothing is validated.
    if (StringUtils.isBlank (StringUtils.stripToEmpty (line))) {
      validFile = false;
    }

    List<String> vutResults = new ArrayList<String> ();

    // File not properly formatted
    if (!validFile) {
      vutResults.add (MessageFormat.format (Messages.getString ("SpecCollections.importing.message"), fileLocation));
      vutResults.add (Calendar.getInstance ().getTime ().toString ());
      vutResults.add (Messages.getString ("SpecCollections.importing.invalidHeader.message"));

      showVUTErrors (parentComposite, vutResults);
      return;
    }

    // Check if the information is formatted for a quarterly or annual assessment
    if (StringUtils.equalsIgnoreCase ("A", StringUtils.substring (asmtList.get (0), 0, 1))) {
      isQW = false;
    }

    // Is Nursing Home Assessment?
    boolean nh = false;

    // A second character of "0" selects the nursing home layout file; any other value selects the
    // swing-bed one.
    if (StringUtils.equals ("0", StringUtils.substring (asmtList.get (0), 1, 2))) {
      nh = true;
    }

    String locAll = nh ? "MDS2_NH_All.txt" : "MDS2_SWB_All.txt";

    vutResults.add (MessageFormat.format (Messages.getString ("SpecCollections.importing.vutResult.message"),
        fileLocation));
    vutResults.add ("");

    ProviderAdapter fUtil = MDS2AdaptersManager.getProviderAdapter ();
    Map<String, String> headData = Collections.emptyMap ();
    DataFileConverter dfc = new DataFileConverter ();

    // Format the data based on assessment type
    // Quarterly
    if (isQW) {
      try {
        // For quarterly files the first line is itself an assessment, so it is parsed with the
        // full layout and also stays in the list to be validated.
        headData = dfc.assessmentStringToMap (asmtList.get (0), locAll);
      }
      catch (Exception e) {
        ExceptionHandler.handleException (e, this.getClass ().getName (), false);
      }
    }
    else {
      // Annual
      try {
        // If parsing fails the error is only reported and headData stays an empty map for the
        // facility check below.
        headData = dfc.assessmentStringToMap (asmtList.get (0), "MDS2_SWB_header.txt");
      }
      catch (Exception e) {
        ExceptionHandler.handleException (e, this.getClass ().getName (), false);
      }

      // Read before the header is removed, so a one-line file checks the header line itself as
      // footer.
      String footerCheck = asmtList.get (asmtList.size () - 1);

      // If footer is valid, remove footer prior to sending the data for VUT
      if ((StringUtils.length (footerCheck) > 0)
          && StringUtils.equalsIgnoreCase ("Z", StringUtils.substring (footerCheck, 0, 1))) {
        // Only a trailing line starting with "Z" is treated as a footer; anything else is
        // validated as an assessment.
        asmtList.remove (asmtList.size () - 1);
      }

      // Remove header prior to sending the data for VUT
      asmtList.remove (0);
    }

    // Check with the header data that the facility info is VUT compliant before running
    // the list against VUT.
    try {
      fUtil.isValidFacilityIdentifiers (headData, selectedFacID, selectedFacStCd, useUserFac, vutResults, null);
    }
    catch (HibernateException | ParseException e) {
      // A failed facility check stops the run silently; any messages already placed in vutResults
      // are not shown.
      return;
    }

    // Monitor threads to allow update on progress bar
    try {
      // Run the validation
      dialog
          .run (true, true, new VutValidationRunnableWithProgress (asmtList, locAll, fUtil, selectedFacID, selectedFacStCd, useUserFac, vutResults));
    }
    catch (InvocationTargetException e) {
      ExceptionHandler.handleException (e, this.getClass ().getName (), false);
    }
    catch (InterruptedException e) {
      // Cancelling from the progress dialog discards all partial results and shows no report.
      MessageBox messageBox = new MessageBox (shell, SWT.ICON_INFORMATION);
      messageBox.setText ("Error check cancelled");
      messageBox.setMessage (e.getMessage ());
      messageBox.open ();

      vutResults.clear ();

      return;
    }

    // vutResults already holds the heading and blank line added earlier, so this branch is reached
    // only if the runnable clears the list.
    if (vutResults.size () == 0) {
      MessageBox messageBox = new MessageBox (shell, SWT.ICON_INFORMATION);
      messageBox.setText ("Check complete");
      messageBox.setMessage ("All assessments within the file have passed without error or warning.");
      messageBox.open ();
    }
    else {
      // Present window with files and what failed
      showVUTErrors (parentComposite, vutResults);
    }
  }

  /**
   * Fatal Error Example: AttentionMotivation_Type "Attention/Motivation"
   * Item: "B100_ATTENTION_MOTIVATION" ; Value:'R'; ID:-3514; Text:
   * "Reference Check Failed for: B100_ATTENTION_MOTIVATION='R'; Expected: not in (R)"
   *
   * Error Example: Admission Date "Admission Date" Item: "ADMISSION_DATE" ;
   * Value:''; ID:-2010; Text: "Required field missing: ADMISSION_DATE"
   *
   * @param ErrorArray
   * @param strAssessmentEntry
   * @param assessmentEntryLineNumber
   * @param facStCd
   * @param noWarnings
   */
  public void Validate20AsmtString (List<String> ErrorArray, String strAssessmentEntry,
      int assessmentEntryLineNumber, String facStCd, boolean noWarnings) {
    Assert.isNotNull (ErrorArray);
    Assert.isNotNull (strAssessmentEntry);
    Assert.isNotNull (facStCd);

    CollectionOfclsMDS2ValidationErrors ErrorsCollection = null;

    try {
      // Pre-load MDS2_SpecCollections module
      loadSpecCollections ();

      // Each call replaces the validator's loaded assessment, so validation must follow loading
      // with no other load in between.
      basMDS2Validation.LoadAssessmentDataFromFixedLengthString (strAssessmentEntry);

      // Retrieve validation errors and write result into ErrorArray
      CollectionOfclsMDS2ValidationErrors[] errorsHolder = new CollectionOfclsMDS2ValidationErrors[1];
      // The validator reads and writes its result through a one-element array, so the collection
      // is taken back from the holder after the call.
      errorsHolder[0] = ErrorsCollection;

      basMDS2Validation.ValidateMDS2Data (errorsHolder, String.valueOf (assessmentEntryLineNumber), facStCd,
          strAssessmentEntry);

      ErrorsCollection = errorsHolder[0];

      WriteResultsToArray_20 (ErrorsCollection, ErrorArray, noWarnings);
    }
    catch (Exception e) {
      // Any failure while loading, validating or formatting is reported in a message box and
      // leaves whatever results were already added.
      SystemBridge.MsgBox (MessageFormat.format ("Error in basMDS2Validation.ValidateAsmtString(): {0}.", Err.Description));
    }

    ErrorsCollection = null;
  }

  /*
   *
   * Fatal Error Example:
   * AttentionMotivation_Type "Attention/Motivation"
   * Item: "B100_ATTENTION_MOTIVATION" ; Value:'R'; ID:-3514; Text: "Reference Check Failed for: B100_ATTENTION_MOTIVATION='R'; Expected: not in (R)"
   *
   *
   * Error Example:
   * Admission Date "Admission Date"
   * Item: "ADMISSION_DATE" ; Value:''; ID:-2010; Text: "Required field missing: ADMISSION_DATE"
   *
   */
  private List<String> validate20AsmtString (List<String> markCompleted, boolean doNotShowVutWarnings,
      String asmtEntry, int asmtLineNumber, String asmtFacStCd) {
    List<String> results = new ArrayList<> ();
    CollectionOfclsMDS2ValidationErrors ErrorsCollection = null;

    try {
      // Pre-load MDS2_SpecCollections module
      loadSpecCollections ();

      // Load assessment data
      basMDS2Validation.LoadAssessmentDataFromFixedLengthString (asmtEntry);

      // Retrieve validation errors and write result into ResultsArray
      CollectionOfclsMDS2ValidationErrors[] errorsHolder = new CollectionOfclsMDS2ValidationErrors[1];
      errorsHolder[0] = ErrorsCollection;

      basMDS2Validation.ValidateMDS2Data (errorsHolder, String.valueOf (asmtLineNumber), asmtFacStCd, asmtEntry);

      ErrorsCollection = errorsHolder[0];

      WriteResultsToArray_20 (ErrorsCollection, results, doNotShowVutWarnings, markCompleted);
    }
    catch (Exception e) {
      SystemBridge.MsgBox ("Error in basMDS2Validation.ValidateAsmtString():  " + Err.Description);
    }

    ErrorsCollection = null;

    return results;
  }

  /**
   * Legacy
   *
   * @param ErrorsCollection
   * @param ErrorArray
   * @param noWarnings
   */
  private void WriteResultsToArray_20 (CollectionOfclsMDS2ValidationErrors ErrorsCollection,
      List<String> ErrorArray, boolean noWarnings) {
    int I = 0;
    boolean fatalErrors = false;
    try {
      // The error collection is indexed from 1 to Count inclusive; starting at 0 or stopping
      // before Count would miss or misread items.
      for (I = 1; I <= ErrorsCollection.Count (); I++) {

        // Type is compared case-sensitively here; a null collection or Type ends the loop through
        // the catch block.
        if (ErrorsCollection.get_Item (I).Type.equals ("FATAL") || ErrorsCollection.get_Item (I).Type.equals ("ERROR")) {
          ErrorArray.add ("[ERROR] Item: " + ErrorsCollection.get_Item (I).itemID
              + ";Value: " + ErrorsCollection.get_Item (I).itemvalue
              + ";ID: " + ErrorsCollection.get_Item (I).id
              + ";Text: " + ErrorsCollection.get_Item (I).Text);
          fatalErrors = true;
        }
        else if (ErrorsCollection.get_Item (I).Type.equals ("WARNING") && !noWarnings) {
          ErrorArray.add ("[WARNING] Item: " + ErrorsCollection.get_Item (I).itemID
              + ";Value: " + ErrorsCollection.get_Item (I).itemvalue
              + ";ID: " + ErrorsCollection.get_Item (I).id
              + ";Text: " + ErrorsCollection.get_Item (I).Text);
        }

      }
      // The marker is added once after all items, and only if at least one FATAL or ERROR entry
      // was seen.
      if (fatalErrors) {
        ErrorArray.add ("Fatal Errors, setting status to " + AssessmentStatus.EDIT_ERRORS);
      }
    }
    catch (Exception e) {
      SystemBridge.MsgBox ("Error in WriteResultsToArray:  " + Err.Description);
    }
  }

  /**
   * Generates text results (results) for validation received in ErrorsCollection
   *
   * @param ErrorsCollection   The list of errors/warnings found for a single assessment.
   * @param results            A list of string messages that the list of errors/warnings are converted into.
   * @param doNotShowVutWarnings Boolean variable that determines if we need to transform warnings into string messages.
   * @param markCompleted      A list of assessment IDs that need to have status EDIT_ERRORS
   *                           (if there are -3707 errors).
   */
  private void WriteResultsToArray_20 (CollectionOfclsMDS2ValidationErrors ErrorsCollection,
      List<String> results, boolean doNotShowVutWarnings, List<String> markCompleted) {
    // A null collection from the validator fails this assertion, which the enclosing catch does
    // not cover.
    Assert.isNotNull (ErrorsCollection);
    Assert.isNotNull (results);
    Assert.isNotNull (markCompleted);

    int i = 0;
    Boolean fatalErrors = Boolean.FALSE;

    try {
      // Loop over all the generated error/warnings
      for (i = 1; i <= ErrorsCollection.Count (); i++) {
        if (StringUtils.equalsIgnoreCase ("FATAL", ErrorsCollection.get_Item (i).Type)
            || StringUtils.equalsIgnoreCase ("ERROR", ErrorsCollection.get_Item (i).Type)) {
          // Process (ERROR) for identifying Assessment ID if item.id is -3707
          if (StringUtils.equals ("-3707", ErrorsCollection.get_Item (i).id)) {
            // Mark assessment for editing
            markCompleted.add (ErrorsCollection.get_Item (i).itemID);

            // Print the (ERROR) message
            results.add (MessageFormat.format ("[ERROR] Item: {0}; Value: {1}; ID: {2}; Text: {3}",
                ErrorsCollection.get_Item (i).itemID, ErrorsCollection.get_Item (i).itemvalue,
                ErrorsCollection.get_Item (i).id, ErrorsCollection.get_Item (i).Text));
            fatalErrors = Boolean.TRUE;
          }
          else if (StringUtils.equals ("-2010", ErrorsCollection.get_Item (i).id)
                   && StringUtils.equalsIgnoreCase ("FAC_ID", ErrorsCollection.get_Item (i).itemID)) {
            // Omit -2010 FAC_ID errors as they are taken care of by the VUT compliant facility check
          }
          else {
            results.add (MessageFormat.format ("[ERROR] Item: {0}; Value: {1}; ID: {2}; Text: {3}",
                ErrorsCollection.get_Item (i).itemID, ErrorsCollection.get_Item (i).itemvalue,
                ErrorsCollection.get_Item (i).id, ErrorsCollection.get_Item (i).Text));
            fatalErrors = Boolean.TRUE;
          }
        }
        else if (StringUtils.equalsIgnoreCase ("WARNING", ErrorsCollection.get_Item (i).Type) && !doNotShowVutWarnings) {
          // Print the (WARNING)
          results.add (MessageFormat.format ("[WARNING] Item: {0}; Value: {1}; ID: {2}; Text: {3}",
              ErrorsCollection.get_Item (i).itemID, ErrorsCollection.get_Item (i).itemvalue,
              ErrorsCollection.get_Item (i).id, ErrorsCollection.get_Item (i).Text));
        }
      }

      // This text must stay equal to the marker appendEW formats from its message resource, or
      // fatal errors will not be detected there.
      if (fatalErrors == Boolean.TRUE) {
        results.add (MessageFormat.format ("Fatal Errors, setting status to {0}", AssessmentStatus.EDIT_ERRORS));
      }
    }
    catch (Exception e) {
      SystemBridge.MsgBox (MessageFormat.format ("Error in WriteResultsToArray: {0}", Err.Description));
    }
  }
}
