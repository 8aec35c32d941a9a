/*
 * Turns each Hibernate query row into a Topic whose linked Patient holds the patient's id and
 * first and last names, with the topic id taken from the first column; transformList returns the
 * list unchanged.
 */
package com.eldano.jraven.admin.concurrency.transformers;

import java.util.List;

import org.hibernate.transform.ResultTransformer;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Topic;

/**
 * TopicLockedRecordsResultTransformer
 */
public class TopicLockedRecordsResultTransformer implements
    ResultTransformer {

  private static final long serialVersionUID = 3468417294449067177L;

  /**
   * Provide no transformation.
   */
  @SuppressWarnings("rawtypes")
  public List transformList(List collection) {
    return collection;
  }

  /**
   * Extract the topic ID and the patient's ID and names.
   */
  public Object transformTuple(Object[] tuple, String[] aliases) {
    Patient patientPojo;
    
    Topic topicPojo = new Topic();
    patientPojo = new Patient();
    // The Patient is linked before any column is read, so even an empty row yields a Topic with a
    // non-null but blank Patient.
    topicPojo.setPatient(patientPojo);

    if (tuple.length > 0) { topicPojo.setId( (String) tuple[0]); }
    if (tuple.length > 1) { patientPojo.setId( (String) tuple[1]); } // Patient ID
    if (tuple.length > 2) { patientPojo.setFirstName( (String) tuple[2]); }
    if (tuple.length > 3) { patientPojo.setLastName( (String) tuple[3]); }
    
    return topicPojo;
  }
}
