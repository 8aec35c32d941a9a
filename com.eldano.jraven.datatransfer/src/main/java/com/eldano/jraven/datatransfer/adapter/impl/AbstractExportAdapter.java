package com.eldano.jraven.datatransfer.adapter.impl;

import com.eldano.jraven.datatransfer.adapter.transform.TopicLtResultTransformer;
import com.eldano.qutf.admin.text.patient.PatientFormat;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.widgets.Table;
import org.brinorel.cart.dao.ExportsDAO;
import org.brinorel.cart.dao.PrevExpListDAO;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.TopicLTDAO;
import org.brinorel.cart.dao.dt.Exports;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.PrevExpList;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.IQuery;

/**
 * Adapter to talk to exports/imports database.
 */
public abstract class AbstractExportAdapter {
  // save the previous export list
  protected final PrevExpListDAO pelDao = new PrevExpListDAO();

  protected final PatientFormat pf = new PatientFormat();

  /**
   * Utility class to sort the residents
   */
  public class ResidentAssessmentInfoComparator implements Comparator<TopicLT> {
    /**
     * Orders by formatted patient name, then assessment name, target date, correction number and
     * orig id; a null field on either side, or a blank orig id on the left, skips that step.
     * Rows equal on every step are ordered by id, so the TreeSet built in find keeps every
     * assessment.
     */
    public int compare(TopicLT lhsTopicLtPojo, TopicLT rhsTopicLtPojo) {
      int result = 0;

      if (lhsTopicLtPojo != null && rhsTopicLtPojo != null) {
        Patient lhsPatient = lhsTopicLtPojo.getPatient();
        Patient rhsPatient = rhsTopicLtPojo.getPatient();

        if (lhsPatient != null && rhsPatient != null) {
          String lhsPatientFullname = pf.format(lhsPatient);

          if (lhsPatientFullname != null) {
            result = lhsPatientFullname.compareTo(pf.format(rhsPatient));
            if (result != 0) {
              return result;
            }
          }
        }

        String lhsAssessmentName = lhsTopicLtPojo.getName();
        if (lhsAssessmentName != null && rhsTopicLtPojo.getName() != null) {
          result = lhsAssessmentName.compareTo(rhsTopicLtPojo.getName());
          if (result != 0) {
            return result;
          }
        }

        Date lhsAssessmentTargetDt = lhsTopicLtPojo.getTargetDate();
        if (lhsAssessmentTargetDt != null && rhsTopicLtPojo.getTargetDate() != null) {
          result = lhsAssessmentTargetDt.compareTo(rhsTopicLtPojo.getTargetDate());
          if (result != 0) {
            return result;
          }
        }

        String lhsCorrectionNumber = lhsTopicLtPojo.getCorrectionNumber();
        if (lhsCorrectionNumber != null && rhsTopicLtPojo.getCorrectionNumber() != null) {
          result = lhsCorrectionNumber.compareTo(rhsTopicLtPojo.getCorrectionNumber());
          if (result != 0) {
            return result;
          }
        }

        // last check to differentiate between correction
        // other than the correction number is the ORIGID of the
        // assessment
        String lhsOrigId = lhsTopicLtPojo.getOrigId();
        // A blank orig id on the left is skipped.
        if (StringUtils.isNotBlank(lhsOrigId)) {
          result = lhsOrigId.compareTo(rhsTopicLtPojo.getOrigId());
          if (result != 0) {
            return result;
          }
        }

        // Two assessments that agree on all of the above are still told apart by their ids.
        result = ObjectUtils.compare(lhsTopicLtPojo.getId(), rhsTopicLtPojo.getId());
      }
      else if (lhsTopicLtPojo != null && rhsTopicLtPojo == null) {
        // A null sorts before any non-null entry.
        result = 1;
      }
      else if (lhsTopicLtPojo == null && rhsTopicLtPojo != null) {
        result = -1;
      }

      return result;
    }
  }

  /**
   * Batch delete previous export records
   * @param pels
   * @throws PersistenceException
   */
  public final void delete(final PrevExpList[] pels) throws PersistenceException {
    // A null array fails here before the DAO is called.
    Assert.isNotNull(pels);
    pelDao.delete(pels);
  }

  public abstract void loadExportReadyAssessments(Table table, String facId, String facSt)
        throws SearchException, org.brinorel.qms.search.util.SearchException;

  public abstract void loadPreviousExportList(Table table) throws SearchException,
        org.brinorel.qms.search.util.SearchException;

  public abstract void loadPreviousExportListByBatchId(Table table, String batchId)
        throws SearchException, org.brinorel.qms.search.util.SearchException;

  /**
   * Method to find by topic lt dao objects that consist of id, name, correction number, status,
   * target date, orig id, and patient id, first name, middle name, and last name.
   * 
   * @param query
   * @return the found assessments, sorted by resident and assessment info
   * @throws SearchException
   */
  public final SortedSet<TopicLT> find(IQuery query) throws SearchException {
    TopicLTDAO tLtDao = new TopicLTDAO();

    // id, name, correction number, status, target date, orig id
    SortedSet<TopicLT> topicLTs = new TreeSet<TopicLT>(new ResidentAssessmentInfoComparator());
    // The column order must match the index order read in TopicLtResultTransformer.transformTuple;
    // adding or reordering columns here needs the same change there.
    List<Object[]> strippedAssessments = tLtDao.find(
          query,
          new String[] { "id", "name", "correctionNumber", "status", "targetDate", "origId",
            "p.id", "p.firstName", "p.middleName", "p.lastName" },
          new TopicLtResultTransformer());    

    for (Object obj : strippedAssessments) {
      // Rows that did not become TopicLT are skipped without notice.
      if (obj instanceof TopicLT) {
        topicLTs.add((TopicLT) obj);
      }
    }

    return topicLTs;
  }

  /**
   * Method to search for the submission type as identified by the passed in batch ID
   * @param batchId
   * @return necessary for decider of what submission type to process
   * @throws SearchException
   */
  public final String findSubmissionTypeByBatchId(String batchId) throws SearchException {
    ExportsDAO expDao = new ExportsDAO();

    // If nothing matches the batch id, export is null and the next line throws.
    Exports export = expDao.find(batchId);

    String submissionType = export.getSubType();

    return submissionType != null ? submissionType : null;
  }

  /**
   * Grabs the proper RUG score
   * given the passed in topic id
   * @param topicDbPk
   * @return the RUG score
   */
  protected final String getRUG(final String topicDbPk) throws SearchException {
    TopicDAO tDao = new TopicDAO();

    // get the assessment in question to find its RUGs score
    Topic topicPojo = tDao.find(topicDbPk);
    // RUG items are tried in a fixed order and the first non-blank answer wins; if all three are
    // blank the last lookup's value is returned as is.
    String rugScore = topicPojo.getAnswerValue("Z0100A");

    // check if blank and continue to check for MCARE RUG item
    if (StringUtils.isBlank(rugScore)) {
      rugScore = topicPojo.getAnswerValue("T3MDCR");
    }

    // check if blank and continue to check a bit deeper for the MDSPPS RUG item
    if (StringUtils.isBlank(rugScore)) {
      rugScore = topicPojo.getAnswerValue("43a");
    }

    return rugScore;
  } 
}
