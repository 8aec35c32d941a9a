/*
 * Validates a list of assessment IDs as an Eclipse progress operation, after the data submission
 * specification collections have been loaded. The IDs are handled in list order, one unit of
 * progress each, and the loop stops early once the monitor reports cancellation. For each ID,
 * getFacilityHeaderInfo looks up the assessment through the shared assessment adapter and reads
 * the patient's provider. It fills a keyed map of whitespace-stripped, mostly upper-cased,
 * length-capped header values plus fixed software fields and today's date, and run then reads that
 * map's FACTYPE entry. A failure for one assessment goes to ExceptionHandler and the loop moves on
 * to the next.
 */
package com.eldano.jraven.commons.mds2.vut;

import com.eldano.jraven.commons.mds2.Messages;
import com.eldano.jraven.commons.mds2.adapter.DataFileConverter;
import com.eldano.jraven.commons.mds2.adapter.MDS2AdaptersManager;
import com.eldano.jraven.commons.mds2.adapter.impl.AssessmentAdapter;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.exception.ExceptionHandler;

public class VutValidationExportRunnableWithProgress implements IRunnableWithProgress {

  /**
   * Assessment IDs in processing order; its size is the total unit count given to the monitor.
   */
  private List<String> asmtList = null;
  private List<String> vutResults = null;

  /**
   * Fetched once when the runnable is built and reused by every getFacilityHeaderInfo call.
   */
  private final AssessmentAdapter aAdapter = MDS2AdaptersManager.getAssessmentAdapter();

  public VutValidationExportRunnableWithProgress(List<String> assessments,
      List<String> vutResults) {
    this.asmtList = assessments;
    this.vutResults = vutResults;
  }

  @Override
  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    // Captured before the loop and used both as the beginTask total and as the "of total" figure
    // in each task name.
    int max = asmtList.size();
    monitor.beginTask(Messages.getString("dataSubmissionSpecification.loading.message"), max);
    SpecCollections mds2SpecCol = DataSpecFactory.getDataSpecCollections();
    monitor.subTask(Messages.getString("dataSubmissionSpecification.loading.message"));

    // Specifications are loaded once, up front, before any assessment is touched.
    mds2SpecCol.loadSpecCollections();

    new DataFileConverter();
    String assID = "";
    // Cancellation is checked before each ID, so a cancel takes effect after the current ID has
    // finished.
    for (Integer x = 0; (x < asmtList.size() && !monitor.isCanceled()); x++) {
      assID = asmtList.get(x).toString();

      // Shows x + 1 so numbering is 1-based: with 3 IDs the labels read 1 of 3, 2 of 3, 3 of 3.
      monitor.setTaskName(
          MessageFormat.format(Messages.getString("processing.xOfTotal.message"), Integer.valueOf(x + 1), Integer.valueOf(max)));
      monitor.worked(1);

      try {
        // The "1" argument ends up upper-cased in the map's TEST_SW entry.
        Map<String, String> facilityHeaderMap = getFacilityHeaderInfo(assID, "1");
        // equalsIgnoreCase accepts null, so a map left empty by a failed lookup simply does not
        // match.
        if (StringUtils.equalsIgnoreCase("SWB", facilityHeaderMap.get("FACTYPE"))) {
        }
      } catch (Exception phe) {
        // Handling the exception inside the loop keeps one bad assessment from ending the whole
        // run.
        ExceptionHandler.handleException(phe, this.getClass().getName(), true);
      }
    }

    // done() runs before the cancel check, so the monitor is closed on both the normal and the
    // cancelled path.
    monitor.done();
    if (monitor.isCanceled())
      throw new InterruptedException("Assessment error check was cancelled.");
  }

  /**
   * Returns whatever entries were added before any failure: if the lookup or cast throws early,
   * the map comes back empty. Text fields follow one pattern: null becomes "", surrounding
   * whitespace is stripped, the value is upper-cased, then it is cut to a fixed width.
   */
  private Map<String, String> getFacilityHeaderInfo(String assessmentId, String prodTestCd) {
    // The file date is taken once per call as eight digits in year, month, day order.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    String fileDate = sdf.format(new Date());
    Map<String, String> result = new HashMap<>();

    try {
      Topic t = aAdapter.find(assessmentId);
      Provider p = (Provider) t.getPatient().getProvider();

      // Only provider type "1" gives the NH form with record ID A0 and an N_PROV_ID entry. Any
      // other type, null included, gives SWB with A3 and no N_PROV_ID.
      if (StringUtils.equals("1", p.getProviderType())) {
        result.put("N_PROV_ID", StringUtils.stripToEmpty(p.getFacilityNationalProviderId()));
        result.put("REC_ID", "A0");
        result.put("FACTYPE", "NH");
      } else {
        result.put("REC_ID", "A3");
        result.put("FACTYPE", "SWB");
      }

      String value = StringUtils.upperCase(StringUtils.stripToEmpty(p.getFacilityCmsCertificationNumber()));

      // stripToEmpty has already turned null into "", so length is 0 there and the short branch
      // stores "".
      if (StringUtils.length(value) > 11) {
        result.put("FED_ID", StringUtils.substring(value, 0, 11));
      } else {
        result.put("FED_ID", value);
      }

      result.put("ST_ID", StringUtils.stripToEmpty(p.getFacilityStateProviderNumber()));

      // not section A, but need to get facility id
      result.put("FAC_ID", StringUtils.stripToEmpty(StringUtils.upperCase(p.getFacilityId())));

      value = StringUtils.upperCase(StringUtils.stripToEmpty(p.getFacilityName()));

      // Example: a 35-character name keeps characters 0 through 29, and the other 5 are dropped.
      if (StringUtils.length(value) > 30) {
        result.put("FAC_NAME", StringUtils.substring(value, 0, 30));
      } else {
        result.put("FAC_NAME", value);
      }

      value = StringUtils.upperCase(StringUtils.stripToEmpty(p.getFacilityAddress1()));

      if ((StringUtils.length(value) > 30)) {
        result.put("FAC_ADDR_1", StringUtils.substring(value, 0, 30));
      } else {
        result.put("FAC_ADDR_1", value);
      }

      value = StringUtils.upperCase(StringUtils.stripToEmpty(p.getFacilityAddress2()));

      if ((StringUtils.length(value) > 30)) {
        result.put("FAC_ADDR_2", StringUtils.substring(value, 0, 30));
      } else {
        result.put("FAC_ADDR_2", value);
      }

      value = StringUtils.upperCase(StringUtils.stripToEmpty(p.getFacilityCity()));

      if ((StringUtils.length(value) > 20)) {
        result.put("FAC_CITY", StringUtils.substring(value, 0, 20));
      } else {
        result.put("FAC_CITY", value);
      }

      result.put("FAC_ST", StringUtils.stripToEmpty(StringUtils.upperCase(p.getFacilityStateCode())));
      result.put("FAC_ZIP", StringUtils.stripToEmpty(StringUtils.upperCase(p.getFacilityZipCode())));

      value = StringUtils.upperCase(StringUtils.stripToEmpty(p.getFacilityContactPersonName()));

      if (StringUtils.length(value) > 30) {
        result.put("FAC_CNTCT", StringUtils.substring(value, 0, 30));
      } else {
        result.put("FAC_CNTCT", value);
      }

      // Phone and extension for the facility are stored stripped only, with no case change or
      // length cap.
      value = StringUtils.stripToEmpty(p.getFacilityContactPersonPhoneNumber());
      result.put("FAC_PHONE", value);

      value = StringUtils.stripToEmpty(p.getFacilityContactPersonPhoneExtension());
      result.put("FAC_EXTEN", value);

      value = StringUtils.upperCase(StringUtils.stripToEmpty(p.getAgentFederalTaxId()));

      // One 9-character cut feeds both AGT_ID and SFTW_ID, so the two entries always hold the same
      // value.
      if (StringUtils.length(value) > 9) {
        result.put("AGT_ID", StringUtils.substring(value, 0, 9));
        result.put("SFTW_ID", StringUtils.substring(value, 0, 9));
      } else {
        result.put("AGT_ID", value);
        result.put("SFTW_ID", value);
      }

      value = StringUtils.upperCase(StringUtils.stripToEmpty(p.getAgentContactPersonName()));

      if (StringUtils.length(value) > 30) {
        result.put("AGT_NAME", StringUtils.substring(value, 0, 30));
      } else {
        result.put("AGT_NAME", value);
      }

      value = StringUtils.upperCase(StringUtils.stripToEmpty(p.getAgentAddress1()));

      if (StringUtils.length(value) > 30) {
        result.put("AGT_ADDR_1", StringUtils.substring(value, 0, 30));
      } else {
        result.put("AGT_ADDR_1", value);
      }

      value = StringUtils.upperCase(StringUtils.stripToEmpty(p.getAgentCity()));

      if ((StringUtils.length(value) > 30)) {
        result.put("AGT_CITY", StringUtils.substring(value, 0, 30));
      } else {
        result.put("AGT_CITY", value);
      }

      value = StringUtils.upperCase(StringUtils.stripToEmpty(p.getAgentStateCode()));
      result.put("AGT_ST", value);

      value = StringUtils.upperCase(StringUtils.stripToEmpty(p.getAgentZipCode()));
      result.put("AGT_ZIP", value);

      // AGT_CNTCT reads the same getter as AGT_NAME with the same 30-character cap, so both
      // entries match.
      value = StringUtils.upperCase(StringUtils.stripToEmpty(p.getAgentContactPersonName()));

      if (StringUtils.length(value) > 30) {
        result.put("AGT_CNTCT", StringUtils.substring(value, 0, 30));
      } else {
        result.put("AGT_CNTCT", value);
      }

      value = StringUtils.upperCase(StringUtils.stripToEmpty(p.getAgentContactPersonPhoneNumber()));
      result.put("AGT_PHONE", value);

      value = StringUtils.upperCase(StringUtils.stripToEmpty(p.getAgentContactPersonPhoneExtension()));

      // Unlike FAC_EXTEN, the agent extension is capped at 5 characters.
      if (StringUtils.length(value) > 5) {
        result.put("AGT_EXTEN", StringUtils.substring(value, 0, 5));
      } else {
        result.put("AGT_EXTEN", value);
      }

      // Fixed software identification values, identical on every call.
      result.put("SFW_ID", "000000000");
      result.put("SFW_NAME", "JRAVEN");
      result.put("SFW_PHONE", "5555550100");
      result.put("SFW_CNTCT", "CMS");

      result.put("FILE_DT", fileDate);
      result.put("TEST_SW", StringUtils.upperCase(prodTestCd));
      result.put("DATA_END", "%");

    } catch (Exception e) {
      // Handled here so the caller still gets a map rather than an exception.
      ExceptionHandler.handleException(e, getClass().getName(), false);
    }

    return result;
  }
}
