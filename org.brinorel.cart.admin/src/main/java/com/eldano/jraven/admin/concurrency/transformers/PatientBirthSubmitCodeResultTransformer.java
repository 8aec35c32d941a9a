/*
 * Turns each Hibernate query row into a Patient that holds only an id and a birth-date submit
 * code; transformList returns the row list as given.
 */
package com.eldano.jraven.admin.concurrency.transformers;

import java.util.List;

import org.hibernate.transform.ResultTransformer;
import org.brinorel.cart.dao.dt.Patient;

/**
 * PatientBirthSubmitCodeResultTransformer
 */
public class PatientBirthSubmitCodeResultTransformer implements
    ResultTransformer {

  private static final long serialVersionUID = -1625538723356671445L;

  @SuppressWarnings("rawtypes")
  public List transformList(List list) {
    return list;
  }

  public Object transformTuple(Object[] rowData, String[] aliasName) {
    Patient pat = new Patient();
    // A column is read only if the row is long enough, so a one-column row yields a Patient with
    // just its id.
    if (rowData.length > 0) {
      pat.setId((String) rowData[0]);
    }
    if (rowData.length > 1) { pat.setBirthDateSubmitCode((String) rowData[1]); }
    return pat;
  }
}
