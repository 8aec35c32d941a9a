/*
 * Copies a topic's patient, provider, demographic and answer data into a form value map keyed by
 * question code, and publishes visibility values into the session of the current perspective.
 * populateFormFields is the only public entry point. It calls getRecordType to pick a transaction
 * type from the topic's version and answers. For version 2.0.0 topics it also calls
 * calculateMDS20RecType, which turns the determinations into Properties and maps the AA8a/AA8b
 * pair, through contains, to a record type code. A later put with the same key replaces an earlier
 * one, so the order of the puts decides each key's final value.
 */
package org.brinorel.cart.topic.ui.util;

import com.eldano.jraven.topic.JRAVENTopicRequest;
import com.eldano.qutf.admin.text.birthdate.BirthdateFormat;
import com.eldano.qutf.admin.text.birthdate.BirthdateSubmitCode;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.brinorel.cart.dao.dt.Answer;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.util.ResidentMap;
import org.brinorel.qms.entity.demographic.Demographic;
import org.brinorel.qms.expression.engine.data.DataTypes.Type;
import org.brinorel.qms.expression.engine.data.SingleData;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.util.DemographicModelUtil;
import org.brinorel.qms.util.DateUtils;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;
import org.osgi.framework.Version;

/**
 * Only static methods and no fields, so each call depends only on its arguments, the session and
 * the static lookups it invokes.
 */
public class TopicUtil {

  /**
   * Fills valueMap in place and sets session attributes visibleRecordType, visibleState and, for
   * version 2.0.0, visibleMDS20RecType. The topic's patient and that patient's provider are
   * dereferenced without checks, so both must be non-null; assDeter may be null.
   */
  public static void populateFormFields(Topic topic,
      Map<String, FormData> valueMap, Set<AssessmentDetermination> assDeter) {
    ISession session = SessionManager.newInstance().getSession(
        PerspectiveUtils.getCurrentPerspectiveId());
    JRAVENTopicRequest model = CARTTopicUtil.createJRAVENTopicRequest(topic);
    Demographic d = model.getDemographic();
    DemographicModelUtil demoUtil = new DemographicModelUtil();
    // Each demographic date is rendered as MM-dd-yyyy; for example, 5 March 2020 becomes
    // "03-05-2020".
    String strAdmitDate = DateUtils.getDate((Date) demoUtil.getDemographicProperty(d, "AdmitDate"), "MM-dd-yyyy");
    String strDischargeDate = DateUtils.getDate((Date) demoUtil.getDemographicProperty(d, "DischargeDate"), "MM-dd-yyyy");
    String strAbstractionDate = DateUtils.getDate((Date) demoUtil.getDemographicProperty(d, "abstractionDate"), "MM-dd-yyyy");
    
    String recordType = getRecordType(topic);
    session.setAttribute("visibleRecordType", recordType);
    // StringUtils.length counts null as 0, so a missing or empty date string leaves its key out of
    // the map instead of storing an empty value.
    if (StringUtils.length(strAdmitDate) > 0)
      valueMap.put("AdmitDate", new FormData(new SingleData(strAdmitDate, Type.Date)));
    if (StringUtils.length(strDischargeDate) > 0)
      valueMap.put("DischargeDate", new FormData(new SingleData(strDischargeDate, Type.Date)));
    if (StringUtils.length(strAbstractionDate) > 0)
      valueMap.put("ABSTRACT_DATE", new FormData(new SingleData(strAbstractionDate, Type.Date)));
    valueMap.put("TOPIC", new FormData(new SingleData(topic.getName(), Type.String)));
    // The search area is loaded before the patient's field values are read. The ninth entry (index
    // 8) becomes A1000DESC, so the list must hold at least nine entries.
    ResidentMap.loadSearchArea(null);
    List<String> fieldValues = ResidentMap.getFieldValues(topic.getPatient());
    String raceValues = fieldValues.get(8);
    valueMap.put("A1000DESC", new FormData(new SingleData(raceValues, Type.String)));
    try {
      // If the birth date cannot be formatted, the ParseException is swallowed and A0900 is simply
      // not put; every later field is still filled.
      BirthdateFormat bdFormat = new BirthdateFormat();
      valueMap.put("A0900", new FormData(new SingleData(bdFormat
          .getDisplayFormattedDateString(topic.getPatient().getBirthDate(),
              BirthdateSubmitCode.FULL_DATE.getValue()), Type.Date)));
    } catch (ParseException e) {
    }
    valueMap.put("A0500C", new FormData(new SingleData(topic.getPatient().getLastName(), Type.String)));
    valueMap.put("RSDNT_FULL_NAME", new FormData(new SingleData(topic.getPatient().getFullName(), Type.String)));
    valueMap.put("A0500A", new FormData(new SingleData(topic.getPatient().getFirstName(), Type.String)));
    valueMap.put("A0500B", new FormData(new SingleData(topic.getPatient().getMiddleInitial(), Type.String)));
    // A0800 keeps the raw gender code, even if it is null, while A0800DESC gets the label. "1"
    // gives "Male" and "2" gives "Female"; a null code becomes "", and any other code is passed
    // through unchanged.
    String gender = topic.getPatient().getGenderCode();
    if (gender == null) gender = "";
    if (gender.equals("1")) gender = "Male"; else if (gender.equals("2")) gender = "Female";
    valueMap.put("A0800", new FormData(new SingleData(topic.getPatient().getGenderCode(), Type.String)));
    valueMap.put("A0800DESC", new FormData(new SingleData(gender, Type.String)));
    valueMap.put("A0500D", new FormData(new SingleData(topic.getPatient().getSuffix(), Type.String)));
    valueMap.put("A0600A", new FormData(new SingleData(topic.getPatient().getSocialSecurityNumber(), Type.String)));
    valueMap.put("A0600B", new FormData(new SingleData(topic.getPatient().getMedicareNumber(), Type.String)));
    valueMap.put("A0700", new FormData(new SingleData(topic.getPatient().getMedicaidNumber(), Type.String)));
    valueMap.put("A0600B", new FormData(new SingleData(topic.getPatient().getMedicareNumber(), Type.String)));
    valueMap.put("A1200", new FormData(new SingleData(topic.getPatient().getMaritalStatusCode(), Type.String)));
    // Medical record and room numbers are put only when non-null, so a null value leaves any
    // earlier entry for A1300A or A1300B in place.
    if (topic.getPatient().getMedicalRecordNumber() != null) valueMap.put("A1300A", new FormData(new SingleData(topic.getPatient().getMedicalRecordNumber(), Type.String)));
    if (topic.getPatient().getRoomNumber() != null) valueMap.put("A1300B", new FormData(new SingleData(topic.getPatient().getRoomNumber(), Type.String)));
    String maritialStatus = topic.getPatient().getMaritalStatusCode();
    // Codes 1 to 5 gain their numbered label, for example "3" becomes "3. Widowed". "-" and null
    // both become "Not assessed/no information", and any other code stays as it is.
    if (maritialStatus != null) {
      if (maritialStatus.equals("1")) maritialStatus = "1. Never Married"; else if (maritialStatus.equals("2")) maritialStatus = "2. Married"; else if (maritialStatus.equals("3")) maritialStatus = "3. Widowed"; else if (maritialStatus.equals("4")) maritialStatus = "4. Separated"; else if (maritialStatus.equals("5")) maritialStatus = "5. Divorced"; else if (maritialStatus.equals("-")) maritialStatus = "Not assessed/no information"; 
    } else {
      maritialStatus = "Not assessed/no information";
    }
    // The patient's provider must be a Provider instance, or this cast throws ClassCastException.
    Provider topicProvider = (Provider) topic.getPatient().getProvider();
    valueMap.put("A1200DESC", new FormData(new SingleData(maritialStatus, Type.String)));
    valueMap.put("PRVDR_ID", new FormData(new SingleData(topicProvider.getFacilityId(), Type.String)));
    valueMap.put("A0100C", new FormData(new SingleData(topicProvider.getFacilityStateProviderNumber(), Type.String))); 
    valueMap.put("A0100A", new FormData(new SingleData(topicProvider.getFacilityNationalProviderId(), Type.String))); 
    valueMap.put("A0100B", new FormData(new SingleData(topicProvider.getFacilityCmsCertificationNumber(), Type.String))); 
    valueMap.put("TOPIC_X0800", new FormData(new SingleData(topic.getCorrectionNumber(), Type.String)));
    // Any version that parses as 2.0.0, such as "2", "2.0" or "2.0.0", gets REC_TYPE and
    // visibleMDS20RecType, matching getRecordType. A null version skips this block.
    if (topic.getVersion() != null && new Version(topic.getVersion()).compareTo(new Version(2, 0, 0)) == 0) {
      String recType = calculateMDS20RecType(assDeter);
      valueMap.put("REC_TYPE", new FormData(new SingleData(recType, Type.String)));
      valueMap.put("visibleMDS20RecType", new FormData(new SingleData(recType, Type.String)));
      session.setAttribute("visibleMDS20RecType", recType);
    } 
    // The state code is read through the request model built at the start, not through
    // topicProvider.
    session.setAttribute("visibleState", model.getPatient().getProvider().getFacilityStateCode());
    LogUtils.log("Setting VISIBLE_STATE to: " + model.getPatient().getProvider().getFacilityStateCode(), "pvw");
    Properties p = new Properties();
    // Each determination with a non-empty name is written as its question code plus a "DESC"
    // companion key. These puts come after the fixed fields, so a determination whose code matches
    // one of those keys replaces it.
    if (assDeter != null) {
      Iterator<AssessmentDetermination> i = assDeter.iterator();
      while (i.hasNext()) {
        AssessmentDetermination ad = i.next();
        String qc = ad.getQuestionCode();
        String value = ad.getName();
        if (!value.equals("")) {
          Type type = Type.String;
          valueMap.put(qc, new FormData(new SingleData(value, type)));
          valueMap.put(qc + "DESC", new FormData(new SingleData(ad.getDescription(), type)));
          if (qc.equals("AA8b") && value != null && value.equals("B")) value = null;
          if (value != null && value.trim().length() != 0) p.setProperty(qc, value);
        }
      }
    }
    // The prior-answer list and the name question codes are filled only for version 2.0.0. For any
    // other version the list stays empty, every answer is skipped, and PRIOR_FULL_NAME ends up "".
    List<String> priorQuestions = new ArrayList<String>();
    String lastNameQuestion = "";
    String middleNameQuestion = "";
    String firstNameQuestion = "";
    if (topic.getVersion() != null && new Version(topic.getVersion()).compareTo(new Version(2, 0, 0)) == 0) {
      lastNameQuestion = "AA1c";
      middleNameQuestion = "AA1b";
      firstNameQuestion = "AA1a";
      priorQuestions.add("AA1a");
      priorQuestions.add("AA1b");
      priorQuestions.add("AA1c");
      priorQuestions.add("AA5a");
      priorQuestions.add("AA3");
      priorQuestions.add("AAA8a");
      priorQuestions.add("AA8b");
      priorQuestions.add("A3a");
      priorQuestions.add("A4a");
      priorQuestions.add("R4");
      priorQuestions.add("AA2");
    } 
    String lastName = "";
    String firstName = "";
    String middleName = "";
    // If several answers share a listed question code, the last one iterated wins, both for the
    // PRIOR_ keys and for the name parts.
    Iterator<Answer> i = topic.getAnswers().iterator();
    Answer answer;
    for (; i.hasNext();) {
      answer = i.next();
      if (!priorQuestions.contains(answer.getQuestionCode())) continue;
      valueMap.put("PRIOR_" + answer.getQuestionCode() + "DESC", new FormData(new SingleData(answer
          .getDescription(), Type.String)));
      valueMap.put("PRIOR_" + answer.getQuestionCode(), new FormData(new SingleData(answer
          .getName(), Type.String)));
      if (answer.getQuestionCode().equals(lastNameQuestion)) lastName = answer.getName(); else if (answer
          .getQuestionCode().equals(firstNameQuestion)) firstName = answer.getName(); 
      if (answer.getQuestionCode().equals(middleNameQuestion)) middleName = answer.getName(); 
    } 
    String priorFullName = "";
    // Needs both first and last name. For example, last "L", first "F" and middle "M" give "L, F
    // M". Without a middle name the result is "L, F", and a missing first or last name gives "".
    if (firstName == null || firstName.equals("") || lastName == null || lastName.equals("")) priorFullName = ""; else if (middleName == null || middleName.equals("")) priorFullName = lastName + ", " + firstName; else priorFullName = lastName + ", " + firstName + " " + middleName; 
    valueMap.put("PRIOR_FULL_NAME", new FormData(new SingleData(priorFullName, Type.String)));
  }

  private static String calculateMDS20RecType(Set<AssessmentDetermination> assDeter) {
    // Only non-blank determination names go into the Properties, and an AA8b of "B" is dropped.
    // Either way, such a value reaches the mapping below as an absent key.
    Properties p = new Properties();
    if (assDeter != null) {
      Iterator<AssessmentDetermination> i = assDeter.iterator();
      while (i.hasNext()) {
        AssessmentDetermination ad = i.next();
        String qc = ad.getQuestionCode();
        String value = ad.getName();
        if (qc.equals("AA8b") && value != null && value.equals("B")) value = null;
        if (value != null && value.trim().length() != 0) p.setProperty(qc, value);
      }
    }
    return calculateMDS20RecType(p);
  }

  // Derives the MDS 2.0 record type from the AA8a/AA8b answer combination.
  private static String calculateMDS20RecType(Properties p) {
    String ms = "--";
    // Conditions are tested in order and the first match wins. An absent AA8b defaults to " "
    // where a blank is tested, and to "_", which matches no listed value, elsewhere. For example,
    // AA8a "01" with no AA8b gives "A", with AA8b "1" gives "AM", and with AA8b "2" matches
    // nothing and stays "--". AA8a "06" gives "D" whatever AA8b is.
    if (p.getProperty("AA8a", "_").equals("01") && p.getProperty("AA8b", " ").equals(" ")) ms = "A"; else if (p.getProperty("AA8a", "_").equals("01") && contains(p.getProperty("AA8b", "_"), "1,5,7,8")) ms = "AM"; else if (p
        .getProperty("AA8a", "_").equals("01") && p.getProperty("AA8b", "_").equals("6")) ms = "AO"; else if (contains(p.getProperty("AA8a", "_"), "02,03,04") && p
        .getProperty("AA8b", " ").equals(" ")) ms = "Y"; else if (contains(p.getProperty("AA8a", "_"), "02,03,04") && contains(p.getProperty("AA8b", "_"), "1,2,3,4,5,7,8")) ms = "YM"; else if (contains(p
        .getProperty("AA8a", "_"), "02,03,04") && p.getProperty("AA8b", "_").equals("6")) ms = "YO"; else if (contains(p.getProperty("AA8a", "_"), "05,10") && p
        .getProperty("AA8b", " ").equals(" ")) ms = "Q"; else if (contains(p.getProperty("AA8a", "_"), "05,10") && contains(p.getProperty("AA8b", "_"), "1,2,3,4,5,7,8")) ms = "QM"; else if (contains(p
        .getProperty("AA8a", "_"), "05,10") && p.getProperty("AA8b", "_").equals("6")) ms = "QO"; else if (p.getProperty("AA8a", "_").equals("00") && p
        .getProperty("AA8b", " ").equals(" ")) ms = "O"; else if (p.getProperty("AA8a", "_").equals("00") && contains(p.getProperty("AA8b", " "), "1,2,3,4,5,7,8")) ms = "OM"; else if (p
        .getProperty("AA8a", "_").equals("00") && p.getProperty("AA8b", "_").equals("6")) ms = "OO"; else if (contains(p.getProperty("AA8a", "_"), "06,07,08")) ms = "D"; else if (p
        .getProperty("AA8a", "_").equals("09") && p.getProperty("AA8b", " ").equals(" ")) ms = "R"; else
      ms = "--"; 
    return ms;
  }

  private static boolean contains(String value, String values) {
    // Matches value exactly against each comma-separated entry, without trimming. contains("05",
    // "05,10") is true, contains("5", "05,10") is false, and a null value never matches.
    String[] validValues = values.split(",");
    for (int i = 0; i < validValues.length; i++) {
      if (validValues[i].equals(value)) return true; 
    } 
    return false;
  }
  
  // Maps the transaction-type answer of the topic's MDS version to E, C or I.
  private static String getRecordType(Topic topic) {
    String question = "";
    
    // A null topic version stays 0.0.0, which is neither 2.0.0 nor above 3.2.0, so it selects
    // X0100. A version string that OSGi Version cannot parse throws IllegalArgumentException.
    Version topicVersion = Version.emptyVersion;
    Version mds2Version = new Version(2, 0, 0);
    Version mds3TransactionTypeVersionPivotPoint = new Version(3, 2, 0);

    if (topic.getVersion() != null) {
        topicVersion = new Version(topic.getVersion());
    }

    // 2.0.0 reads AT2. Only versions strictly above 3.2.0, such as 3.2.1 or 3.3, read A0050; 3.2.0
    // itself and all other versions read X0100.
    if (topicVersion.compareTo(mds2Version) == 0) {
        question = "AT2";
    } else if (topicVersion.compareTo(mds3TransactionTypeVersionPivotPoint) > 0) {
        question = "A0050";
    } else {
        question = "X0100";
    }

    String type = "";
    String answerValue = "";
    // Scans every answer without stopping early, so the last answer with the chosen question code
    // supplies the value. If none matches, the value stays "".
    Iterator<Answer> i = topic.getAnswers().iterator();
    for (; i.hasNext();) {
        Answer answer = i.next();
        if (answer.getQuestionCode().equals(question)) {
            answerValue = answer.getName();
        }
    }

    // For AT2, an empty or absent answer counts as "E", "1" gives "C" and "2" gives "I". Any other
    // value returns "".
    if (question.equals("AT2")) {
        if (answerValue.equals("")) {
            type = "E";
        } else if (answerValue.equals("2")) {
            type = "I";
        } else if (answerValue.equals("1")) {
            type = "C";
        }
    } else {
        // For A0050 and X0100, "1" gives "E", "2" gives "C" and "3" gives "I". An absent or
        // unlisted answer returns "".
        if (answerValue.equals("1")) {
            type = "E";
        } else if (answerValue.equals("2")) {
            type = "C";
        } else if (answerValue.equals("3")) {
            type = "I";
        }
    }

    return type;
}
  
}
