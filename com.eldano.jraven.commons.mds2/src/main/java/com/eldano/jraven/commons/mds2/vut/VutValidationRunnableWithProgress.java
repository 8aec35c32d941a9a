/*
 * Error-checks raw assessment records as an Eclipse progress operation and appends a readable
 * report to the caller's vutResults list. Each record is converted to a field map with
 * DataFileConverter and fileName. Patient name and SSN come from different keys depending on
 * whether ReasonForAssessmentCalculator sees a swing bed record. Inactivations are reported as
 * skipped. Other records get the chosen facility ID written into their fixed-width facility field
 * if blank, then are validated against the loaded spec collections with a state code. The field
 * map and StringBuilder are reused across records and cleared after each non-blank one is handled.
 */
package com.eldano.jraven.commons.mds2.vut;

import com.eldano.jraven.commons.mds2.Messages;
import com.eldano.jraven.commons.mds2.adapter.DataFileConverter;
import com.eldano.jraven.commons.mds2.adapter.MDS2AdaptersManager;
import com.eldano.jraven.commons.mds2.adapter.impl.ProviderAdapter;
import com.eldano.jraven.commons.mds2.topic.ReasonForAssessmentCalculator;
import com.eldano.jraven.topic.state.AssessmentStatus;
import com.eldano.qutf.admin.text.patient.SocialSecurityNumberFormat;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.brinorel.qms.exception.ExceptionHandler;

public class VutValidationRunnableWithProgress implements IRunnableWithProgress {
  private final ReasonForAssessmentCalculator rfac = new ReasonForAssessmentCalculator();

  private List<String> asmtList = null;
  private String fileName = null;
  /**
   * Supplies the current facility ID and state code whenever useUserFacInfo is false.
   */
  private ProviderAdapter fUtil = null;
  private String selectedFacId = null;
  private String selectedFacStCd = null;
  private boolean useUserFacInfo = false;
  /**
   * Caller-owned list: the report is appended to it, and it is never cleared here.
   */
  private List<String> vutResults = null;

  public VutValidationRunnableWithProgress(List<String> assessments, String fileName, ProviderAdapter fUtil,
      String selectedFacID, String selectedFacStCd, boolean useUserFac, List<String> vutResults) {
    this.asmtList = assessments;
    this.fileName = fileName;
    this.fUtil = fUtil;
    this.selectedFacId = selectedFacID;
    this.selectedFacStCd = selectedFacStCd;
    this.useUserFacInfo = useUserFac;
    this.vutResults = vutResults;
  }

  @Override
  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    SocialSecurityNumberFormat ssnf = new SocialSecurityNumberFormat();
    int max = asmtList.size();
    monitor.beginTask("Error checking file ...", asmtList.size());
    SpecCollections mds2SpecCol = DataSpecFactory.getDataSpecCollections();
    monitor.subTask(Messages.getString("dataSubmissionSpecification.loading.message"));

    mds2SpecCol.loadSpecCollections();

    String flatFN = "";
    String flatLN = "";
    String flatMI = "";
    String flatSSN = "";
    MDS2AdaptersManager.getPatientAdapter();
    MDS2AdaptersManager.getAssessmentAdapter();
    DataFileConverter dfc = new DataFileConverter();
    StringBuilder sb = new StringBuilder();
    Map<String, String> assessmentData = new HashMap<String, String>();
    for (int x = 0; (x < asmtList.size() && !monitor.isCanceled()); x++) {
      try {
        // putAll merges into the reused map. If conversion throws, the record is still processed
        // with whatever the map holds. A blank record skips the clears below, so its entries carry
        // over into the next record's map.
        assessmentData.putAll(dfc.assessmentStringToMap(asmtList.get(x), fileName));
      } catch (Exception e) {
        ExceptionHandler.handleException(e, this.getClass().getName(), false);
      }

      monitor.setTaskName(
          MessageFormat.format(Messages.getString("processing.xOfTotal.message"), Integer.valueOf(x + 1), Integer.valueOf(max)));
      monitor.worked(1);
      // Only this local copy is changed by the facility insertion below; the list entry stays as
      // it was.
      String asmt = asmtList.get(x);

      if (!StringUtils.isBlank(asmt)) {
        // Swing bed records take name and SSN from keys 1a/1b/1c/7a; all others use
        // AA1a/AA1b/AA1c/AA5a.
        if (!rfac.isSwingBed(assessmentData)) {
          flatFN = StringUtils.stripToEmpty(assessmentData.get("AA1a"));
          flatLN = StringUtils.stripToEmpty(assessmentData.get("AA1c"));
          flatMI = StringUtils.stripToEmpty(assessmentData.get("AA1b"));
          flatSSN = ssnf.format(StringUtils.stripToEmpty(assessmentData.get("AA5a")));
        } else {
          flatFN = StringUtils.stripToEmpty(assessmentData.get("1a"));
          flatLN = StringUtils.stripToEmpty(assessmentData.get("1c"));
          flatMI = StringUtils.stripToEmpty(assessmentData.get("1b"));
          flatSSN = ssnf.format(StringUtils.stripToEmpty(assessmentData.get("7a")));
        }

        // Builds "Last, First Middle"; with an empty middle initial the result ends in a trailing
        // space.
        String name = sb.append(flatLN).append(", ").append(flatFN).append(" ").append(flatMI).toString();
        sb.delete(0, sb.length());

        boolean isInactivation = this.rfac.isInactivation(assessmentData);
        if (isInactivation) {
          // replaceAll("\\s+$", "") trims trailing whitespace only, leaving leading spaces
          // untouched.
          String result = sb.append("Skipping the import of ").append(flatFN.replaceAll("\\s+$", "")).append(" ")
              .append(flatLN.replaceAll("\\s+$", "")).append(" ")
              .append(flatSSN.replaceAll("\\s+$", "") + " because it is an inactivation.").toString();
          vutResults.add(result);
          sb.delete(0, sb.length());
          vutResults.add("");
          monitor.worked(1);
          assessmentData.clear();
        } else {
          // The user's facility choice wins when useUserFacInfo is set; otherwise the adapter's
          // current values are used.
          String facID = this.useUserFacInfo ? this.selectedFacId : this.fUtil.getCurrentFacilityId();
          String facStCd = this.useUserFacInfo ? this.selectedFacStCd : this.fUtil.getCurrentStateCode();

          // insert the facility id into its fixed-width field (columns 60-75) when the record has none
          if (StringUtils.isBlank(StringUtils.stripToEmpty(assessmentData.get("FAC_ID")))) {
            if (facID != null && !StringUtils.isBlank(facID)) {
              sb.delete(0, sb.length());
              sb.append(StringUtils.substring(asmt, 0, 60)).append(facID).toString();

              // Pads the ID to 16 characters so the tail resumes at column 76: a 10-character ID
              // gets 6 spaces. An ID longer than 16 gets no padding and shifts the tail right.
              int blanks = 16 - StringUtils.length(facID);
              for (int i = 0; i < blanks; i++) {
                sb.append(" ").toString();
              }
              sb.append(StringUtils.substring(asmt, 76, StringUtils.length(asmt)));
              asmt = sb.toString();
              sb.delete(0, sb.length());
            }

          }

          List<String> collection = new ArrayList<String>();
          // Validation messages are collected into the fresh list; x is passed as the record's
          // position in asmtList.
          mds2SpecCol.Validate20AsmtString(collection, asmt, x, facStCd, false);

          if (!collection.isEmpty()) {
            // A trailing fatal-errors status line is dropped so the report shows only the
            // validation messages.
            if (collection.get(collection.size() - 1)
                .equals("Fatal Errors, setting status to " + AssessmentStatus.EDIT_ERRORS)) {
              collection.remove(collection.size() - 1);
            }

            vutResults.add(MessageFormat.format("Validation Results for: {0}.", new Object[] { name }));
            vutResults.addAll(collection);
            vutResults.add("");
          } else {
            // An empty message list means the record passed, and a pass line is written instead.
            vutResults.add(MessageFormat.format("Validation Results for: {0}.", new Object[] { name }));
            vutResults.add("-Assessment passed without error or warning.");
            vutResults.add("");
          }
          assessmentData.clear();
          sb.delete(0, sb.length());
        }
      }
    }
    monitor.done();
    // Cancellation is reported as InterruptedException only after done() has closed the monitor.
    if (monitor.isCanceled())
      throw new InterruptedException("Assessment error check was cancelled.");
  }
}
