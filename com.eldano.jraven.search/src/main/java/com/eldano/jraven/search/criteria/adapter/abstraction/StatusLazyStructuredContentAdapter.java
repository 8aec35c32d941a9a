/*
 * Supplies the distinct topic status values as a sorted String array for a lazily filled choice
 * list. Only the status column is fetched through the topic DAO, and each String value is added to
 * a TreeSet, so repeated statuses collapse to one entry.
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
 * Hibernate-based adapter for the status field of a 
 * Topic.
 * 
 */
public class StatusLazyStructuredContentAdapter
extends LazyStructuredContentAdapter {

  private final String STATUS = "status";

  @Override
  protected Object[] getElementsRaw(Object inputElement) {
    SortedSet<String> collection = new TreeSet<String>();

    try {
      TopicDAO tDao = new TopicDAO();
      CriteriaQuery query = new CriteriaQuery();
      query.add(new Order[] {Order.asc(STATUS)});
      List<Object[]> topics = (List<Object[]>)tDao.find(
          query, new String[] {STATUS}, new SingleFieldResultTransformer()
      );
          
      if (topics != null && !topics.isEmpty()) {
        String element = null;
        for (Object obj : topics) {
          // Only String values are collected; nulls fall through this check.
          if (obj instanceof String) {
            element = obj.toString(); 
            if (!collection.contains(element)) {
              collection.add(element);
            }
          }
        }
      }
    } catch (Exception e) {
      // Exceptions are logged and not rethrown, leaving an empty array as the result of a query
      // that fails.
      ExceptionHandler.handleException(e, this.getClass().getName(), false);
    }
    // Returns an empty array, not null, when no String status is found.
    return collection.toArray(new String[0]);
  }

}
