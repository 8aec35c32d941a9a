package com.eldano.jraven.search.criteria.adapter.abstraction;

import com.eldano.jraven.search.criteria.adapter.AbstractSearchResultAdapter;

import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.runtime.Assert;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.qms.search.util.SearchCriteria;
import org.brinorel.qms.search.util.SearchException;

/**
 * 
 * Adapter for search results where the search results return
 * search-related data transfer objects.
 * 
 */
public class AbstractionSearchResultAdapter
extends AbstractSearchResultAdapter {

  /**
   * 
   * Remove any search results that do not match the user's
   * search criteria. 
   * 
   * @param results
   * @param cList
   * @throws SearchException
   */
  public void apply(List<TopicLT> results, List<SearchCriteria> cList)
  throws SearchException {
    Assert.isNotNull(results);
    Assert.isNotNull(cList);
    // This must run before filtering, since it fills the criteria list and flag that the loop
    // below reads.
    super.populateEncryptedSearchCriteriaCollection(cList);
    if (haveSearchForEncryptedFields) {
      Patient patient = null;
      TopicLT topicLt = null;
      ListIterator<TopicLT> li = results.listIterator();
      while (li.hasNext()) {
        topicLt = li.next();
        patient = topicLt.getPatient();
        // The same iterator is passed so that super.apply can remove the current element in place.
        // It removes at most one element per next().
        super.apply(li, patient);
      }
    }
    for (TopicLT topic : results) {
      // Topics without a version are treated as version "3.0". This is set before sorting, so the
      // sort order can take it into account.
      if (topic.getVersion() == null) {
        topic.setVersion("3.0");
      }
    }
    // Sorting relies on TopicLT's natural ordering.
    Collections.sort(results);
  }

}
