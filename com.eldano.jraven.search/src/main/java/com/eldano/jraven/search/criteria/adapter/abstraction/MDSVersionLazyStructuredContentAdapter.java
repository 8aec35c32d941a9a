/*
 * Supplies the distinct MDS version strings stored on topics, limited to one major version, as a
 * sorted String array for a choice list. The constructor reduces its argument to a prefix pattern
 * in majorVersion. getElementsRaw applies that pattern as a case-insensitive LIKE on the version
 * column, then collects the String results into a TreeSet, which removes repeats and orders them.
 */
package com.eldano.jraven.search.criteria.adapter.abstraction;

import com.eldano.jraven.search.transform.SingleFieldResultTransformer;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.Order;
import org.brinorel.qms.ui.model.attribute.adapter.LazyStructuredContentAdapter;

/**
 * Resolves the choices for MDS version for the end user.
 * Restricts choices based on the MDS major version,
 * when specified.
 * 
 */
public class MDSVersionLazyStructuredContentAdapter
extends LazyStructuredContentAdapter {

  private final String VERSION = "version";
  /**
   * Default major version used when the argument gives no usable digit; every constructor branch
   * replaces this field with a pattern ending in "%".
   */
  private String majorVersion = "2";

  public MDSVersionLazyStructuredContentAdapter(String mdsMajorVersion) {
    StringBuilder sb = new StringBuilder();
    // Only the first character of a longer argument counts: "3.0" gives "3%", while "x2" falls
    // back to "2%".
    if (StringUtils.length(mdsMajorVersion) > 1) {
      String firstChar = String.valueOf(mdsMajorVersion.charAt(0)); 
      if (NumberUtils.isNumber(firstChar)) {
        sb.append(firstChar).append("%");        
      } else {
        sb.append(majorVersion).append("%");
      }
      majorVersion = sb.toString();
    } else {
      // StringUtils.length returns 0 for null, so null and "" both give "2%". A single character
      // like "4" gives "4%", and a non-numeric one like "a" gives "2%".
      if (StringUtils.length(mdsMajorVersion) < 1) {
        sb.append(majorVersion).append("%");
        majorVersion = sb.toString();
      } else {
        if (NumberUtils.isNumber(mdsMajorVersion)) {
          sb.append(mdsMajorVersion).append("%");
        } else {
          sb.append(majorVersion).append("%");          
        }
        majorVersion = sb.toString();
      }
    }
  }
  
  @Override
  protected Object[] getElementsRaw(Object inputElement) {
    SortedSet<String> collection = new TreeSet<String>();

    try {
      TopicDAO tDao = new TopicDAO();
      CriteriaQuery query = new CriteriaQuery();
      // With the pattern "3%", this keeps versions beginning with 3, such as "3.0", regardless of
      // letter case.
      query.add(new Criterion[] {Restrictions.ilike(VERSION, majorVersion)});
      query.add(new Order[]{Order.asc(VERSION)});
      @SuppressWarnings("unchecked")
      List<Object[]> topics = 
        (List<Object[]>)tDao.find(query, new String[] {VERSION}, new SingleFieldResultTransformer());
      if (topics != null && !topics.isEmpty()) {
        String element = null;
        for (Object obj : topics) {
          // skip values that are not strings
          if (obj instanceof String) {
            element = obj.toString();          
            if (!collection.contains(element)) {
              collection.add(element);
            }
          }
        }
      }
    } catch (Exception e) {
      // Failures are logged, not rethrown, so a query that fails yields an empty array.
      ExceptionHandler.handleException(e, this.getClass().getName(), false);
    }
    return collection.toArray(new String[0]);
  }

}
