/*
 * Turns each Hibernate result row into a TopicLT with a Patient attached, filling fields by column
 * position rather than by alias name. The find projection in AbstractExportAdapter lists its
 * columns in this same order.
 */
package com.eldano.jraven.datatransfer.adapter.transform;

import java.util.Date;
import java.util.List;

import org.hibernate.transform.ResultTransformer;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.TopicLT;

public class TopicLtResultTransformer implements ResultTransformer {
  private static final long serialVersionUID = -1574655906153314562L;

  /**
   * Returns the list unchanged, since each element is already a TopicLT built by transformTuple.
   */
  public List transformList(List paramList) {
    return paramList;
  }

  public Object transformTuple(Object[] rowData, String[] aliasName) {
    TopicLT topic = new TopicLT();
    Patient pat = new Patient();

    // The Patient is attached even for rows of seven or fewer columns, so getPatient is non-null
    // and its fields are simply left unfilled.
    topic.setPatient(pat);

    // Each length check lets a shorter row fill only its leading columns. A value of the wrong
    // type fails its cast with ClassCastException.
    if (rowData.length > 0) {
      topic.setId((String) rowData[0]);
    }

    if (rowData.length > 1) {
      topic.setName((String) rowData[1]);
    }

    if (rowData.length > 2) {
      topic.setCorrectionNumber((String) rowData[2]);
    }

    if (rowData.length > 3) {
      topic.setStatus((String) rowData[3]);
    }

    if (rowData.length > 4) {
      topic.setTargetDate((Date) rowData[4]);
    }

    if (rowData.length > 5) {
      topic.setOrigId((String) rowData[5]);
    }

    if (rowData.length > 6) {
      pat.setId((String) rowData[6]);
    }

    if (rowData.length > 7) {
      pat.setFirstName((String) rowData[7]);
    }

    // Column 8 is projected as the middle name but is stored as the middle initial.
    if (rowData.length > 8) {
      pat.setMiddleInitial((String) rowData[8]);
    }

    if (rowData.length > 9) {
      pat.setLastName((String) rowData[9]);
    }

    return topic;
  }

}
