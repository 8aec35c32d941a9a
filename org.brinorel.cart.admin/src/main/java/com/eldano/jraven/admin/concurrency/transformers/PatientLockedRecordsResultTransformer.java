/*
 * Builds a Patient from each Hibernate query row, reading the id, first name, middle initial, last
 * name, birth date and birth-date submit code in that column order; transformList returns the list
 * as given.
 */
package com.eldano.jraven.admin.concurrency.transformers;

import java.util.Date;
import java.util.List;

import org.hibernate.transform.ResultTransformer;
import org.brinorel.cart.dao.dt.Patient;

/**
 * PatientLockedRecordsResultTransformer
 */
public class PatientLockedRecordsResultTransformer implements
    ResultTransformer {

  private static final long serialVersionUID = -3861167651348646019L;

  @SuppressWarnings("rawtypes")
  public List transformList(List list) {
    return list;
  }

  public Object transformTuple(Object[] rowData, String[] aliasName) {
    Patient pat = new Patient();
    if (rowData.length > 0) { pat.setId((String) rowData[0]); }
    if (rowData.length > 1) { pat.setFirstName((String) rowData[1]); }
    if (rowData.length > 2) { pat.setMiddleInitial((String) rowData[2]); }
    if (rowData.length > 3) { pat.setLastName((String) rowData[3]); }
    // Column 4 must hold a java.util.Date or a subclass of it, or the cast throws a
    // ClassCastException.
    if (rowData.length > 4) { pat.setBirthDate((Date)rowData[4]); }
    if (rowData.length > 5) { pat.setBirthDateSubmitCode((String) rowData[5]); }
    return pat;
  }
}
