package com.eldano.jraven.search.criteria.adapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang.StringUtils;
import org.brinorel.cart.dao.AssessmentHistoryDAO;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.search.util.Operator;
import org.brinorel.qms.search.util.SearchCriteria;
import org.brinorel.qms.search.util.SearchException;

/**
 * Supertype for search result adapters. Implements the algorithms
 * for processing the results of a CART search where... 
 * 
 * <p> 1. At least one of the fields in the user's search criteria
 * is not "searchable" because the result field is encrypted.
 * <p> 2. The user wants the result in a specific order, and that
 * order is not represented in the database (e.g., column does 
 * not exist).
 * 
 */
public abstract class AbstractSearchResultAdapter {

  /**
   * Holds a list of a searchable Pojo fields that also are 
   * encrypted at the field level in an encrypted store.
   * 
   */
  protected String[] encryptedFieldNames = null;
  
  /**
   * Holds a list of SearchCriteria objects for which the
   * specified field is encrypted. These fields are not 
   * "searchable" in the normal sense. Instead, matches must
   * be made in memory.
   * 
   */
  protected final List<SearchCriteria> searchCriteriaForEncryptedFields = new ArrayList<SearchCriteria>();

  /**
   * Flag to signal whether or not a specified search 
   * criteria objects are for encrypted fields.
   * 
   */
  protected boolean haveSearchForEncryptedFields = false;

  /**
   * 
   * Remove result items (objects) that are found to be noncompliant
   * with the specified search criteria. This will be the case when
   * the field in the search criteria is encrypted in the database,
   * and rather than use an encrypted search token, CART's service
   * layer returns all results so long as the rest of the query
   * (i.e., those at the top level) compliant with the search
   * criteria. In this step, we complete the process by verifying
   * that fields at lower levels (i.e., that cannot be introspected
   * by a criteria expression) of the query are valid. 
   * 
   * @param resultsIter
   * @param source
   * @throws SearchException
   */
  protected void apply(ListIterator<?> resultsIter, Patient source)
  throws SearchException {
    Operator scOp = null;
    Object scFieldValue = null;
    Class<?> clazz = null;
    Method worker = null;
    Date dtFieldValue = null;
    Object pojoWorkerMethodValue = null;
    StringBuilder sb = new StringBuilder();
    for (SearchCriteria sc : searchCriteriaForEncryptedFields) {
      // The builder is reused across criteria, so it must be cleared first. Otherwise the second
      // getter name would be appended to the first, e.g. "getFirstNamegetLastName".
      sb.delete(0, sb.length());
      scFieldValue = sc.getValue();
      scOp = sc.getOp();
      clazz = source.getClass();
      try {
        // The getter name is derived from the criteria field name, so "lastName" looks up
        // getLastName(). Only public methods are found, and a missing getter fails the whole
        // search.
        worker = clazz.getMethod(
            sb
            .append("get")
            .append(StringUtils.capitalize(sc.getFieldName()))
            .toString()
        );
      } catch (NoSuchMethodException e) {
        ExceptionHandler.handleException(e, this.getClass().getName(), false);
        throw new SearchException(e);
      } catch (SecurityException e) {
        ExceptionHandler.handleException(e, this.getClass().getName(), false);
        throw new SearchException(e);
      }
      try {
        pojoWorkerMethodValue = worker.invoke(source);
        if (pojoWorkerMethodValue instanceof String) {
          // Only the first failing criterion removes the item, and the method then returns at
          // once. This is required because ListIterator.remove may be called only once per next().
          // An operator not listed here keeps the item.
          if (Operator.EQ.equals(scOp)) {
            if (!StringUtils.equals(pojoWorkerMethodValue.toString(), scFieldValue.toString())) {
              resultsIter.remove();
              return;
            }
          } else if (Operator.NE.equals(scOp)) {
            if (StringUtils.equals(pojoWorkerMethodValue.toString(), scFieldValue.toString())) {
              resultsIter.remove();
              return;
            }
          } else if (Operator.LIKE.equals(scOp)) {
            // LIKE is a case-insensitive substring test done in memory, not a SQL pattern. A '%'
            // in the value is matched literally.
            if (!StringUtils.containsIgnoreCase(pojoWorkerMethodValue.toString(), scFieldValue.toString())) {
              resultsIter.remove();
              return;
            }
          } else if (Operator.NOT_LIKE.equals(scOp)) {
            if (StringUtils.containsIgnoreCase(pojoWorkerMethodValue.toString(), scFieldValue.toString())) {
              resultsIter.remove();
              return;
            }
          }
        } else if (pojoWorkerMethodValue instanceof Date) {
          // A Date field assumes the criterion value is a Date. Any other type throws
          // ClassCastException, which is rethrown below as a SearchException.
          dtFieldValue = (Date)scFieldValue;
          if (Operator.GT.equals(scOp)) {
            if (!((Date)pojoWorkerMethodValue).after(dtFieldValue)) {
              resultsIter.remove();
              return;
            }
          } else if (Operator.GTE.equals(scOp)) {
            // GTE is expressed as after-or-equal, because Date has no combined test. Equality
            // compares millisecond values.
            if (!(((Date)pojoWorkerMethodValue).after(dtFieldValue)) && !((Date)pojoWorkerMethodValue).equals(dtFieldValue)) {
              resultsIter.remove();
              return;
            }
          } else if (Operator.LT.equals(scOp)) {
            if (!((Date)pojoWorkerMethodValue).before(dtFieldValue)) {
              resultsIter.remove();
              return;
            }
          } else if (Operator.LTE.equals(scOp)) {
            if (!(((Date)pojoWorkerMethodValue).before(dtFieldValue)) && !((Date)pojoWorkerMethodValue).equals(dtFieldValue)) {
              resultsIter.remove();
              return;
            }
          }
        }
      } catch (Exception e) {
        ExceptionHandler.handleException(e, this.getClass().getName(), false);
        throw new SearchException(e.getMessage());
      }
    }
  }

  /**
   * 
   * Populate a collection of SearchCriteria objects that 
   * represent those searchable fields from the user that are 
   * encrypted. We will request all, and do the matching
   * in memory.
   * 
   * @param cList
   * @throws SearchException
   */
  protected void populateEncryptedSearchCriteriaCollection(List<SearchCriteria> cList)
  throws SearchException {
    try {
      AssessmentHistoryDAO ahDao = new AssessmentHistoryDAO();
      // The encrypted field names are always read from a fresh Patient. Only Patient fields are
      // therefore matched, whatever the result type is.
      encryptedFieldNames = ahDao.getEncryptedStringPojoFieldNames(new Patient());
    } catch (HibernateException e) {
      ExceptionHandler.handleException(e, this.getClass().getName(), false);
      throw new SearchException(e);
    }
    SearchCriteria sc = null;
    ListIterator<SearchCriteria> li = cList.listIterator();
    while (li.hasNext()) {
      sc = li.next();
      // A criterion is added at most once, on its first matching encrypted name. The list and flag
      // are never cleared, so reusing this adapter instance accumulates criteria from earlier
      // calls.
      for (int i = 0; i < encryptedFieldNames.length; i++) {
        if (StringUtils.equals(sc.getFieldName(), encryptedFieldNames[i])) {
          searchCriteriaForEncryptedFields.add(sc);
          haveSearchForEncryptedFields = true;
          break;
        }
      }
    }
  }

}
