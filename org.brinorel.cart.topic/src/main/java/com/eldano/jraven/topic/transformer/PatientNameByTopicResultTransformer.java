/*
 * Turns each projected row, ordered as topic id, patient id, first name and last name, into a new
 * Topic that holds a new Patient; transformList returns the list unchanged.
 */
package com.eldano.jraven.topic.transformer;

import java.util.List;

import org.hibernate.transform.ResultTransformer;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Topic;

public class PatientNameByTopicResultTransformer implements ResultTransformer {

    private static final long serialVersionUID = 2278042074283460105L;

    public List transformList(List paramList) {
        
        return paramList;
    }

    /**
     * Columns are read by position and the aliases are ignored. Each field is set only if the row
     * is long enough, so a short row leaves later fields unset; every value is cast to String.
     */
    public Object transformTuple(Object[] rowData, String[] aliasName) {

        Topic topicPojo = new Topic();
        Patient patientPojo = new Patient();
        topicPojo.setPatient(patientPojo);

        if(rowData.length > 0) {
            topicPojo.setId((String)rowData[0]);
        }

        if(rowData.length > 1) {
            patientPojo.setId((String)rowData[1]);
        }

        if(rowData.length > 2) {
            patientPojo.setFirstName((String)rowData[2]);
        }

        if(rowData.length > 3) {
            patientPojo.setLastName((String)rowData[3]);
        }

        return topicPojo;
    }
}
