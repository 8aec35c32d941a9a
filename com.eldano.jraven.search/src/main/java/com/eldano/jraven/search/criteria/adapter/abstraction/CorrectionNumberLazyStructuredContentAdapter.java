/*
 * Supplies the distinct correction numbers held on topics as a sorted String array for a lazily
 * filled choice list. It does this by querying the topic DAO for that one column and collecting
 * the String values into a TreeSet.
 */
package com.eldano.jraven.search.criteria.adapter.abstraction;

import com.eldano.jraven.search.transform.SingleFieldResultTransformer;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.Order;
import org.brinorel.qms.ui.model.attribute.adapter.LazyStructuredContentAdapter;

/**
 * Hibernate-based adapter for the correction number field of a 
 * Topic.
 * 
 */
public class CorrectionNumberLazyStructuredContentAdapter
extends LazyStructuredContentAdapter {
  
  private final String CORR_NUM = "correctionNumber";

  @Override
  protected Object[] getElementsRaw(Object inputElement) {
    SortedSet<String> collection = new TreeSet<String>();
    
    try {
      TopicDAO tDao = new TopicDAO();
      CriteriaQuery query = new CriteriaQuery();
      query.add(new Order[] {Order.asc(CORR_NUM)});
      List<Object[]> topics = (List<Object[]>)tDao.find(
          query, new String[] {CORR_NUM}, new SingleFieldResultTransformer()
      );
      if (topics != null && !topics.isEmpty()) {
        String element = null;
        // Only String values are kept; nulls and values of any other type are skipped.
        for (Object obj : topics) {
          if (obj instanceof String) {
            element = obj.toString(); 
            if (!collection.contains(element)) {
              collection.add(element);
            }
          }
        }
      }
    } catch (Exception e) {
      // Failures are logged, not rethrown, so the caller gets an empty array when the query itself
      // fails.
      ExceptionHandler.handleException(e, this.getClass().getName(), false);
    }
    // The array is in ascending natural string order, so for example "10" sorts before "9".
    return collection.toArray(new String[0]);
  }

}
