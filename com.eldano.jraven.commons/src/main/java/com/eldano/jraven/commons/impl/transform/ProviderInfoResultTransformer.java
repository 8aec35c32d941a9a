/*
 * Turns a positional query row of provider columns into a Topic whose new Patient holds a new
 * Provider. Hibernate calls transformTuple for each row and then transformList on the results.
 * Only the provider is filled; the topic and patient exist only to carry it, and the alias names
 * are ignored.
 */
package com.eldano.jraven.commons.impl.transform;

import java.util.List;

import org.hibernate.transform.ResultTransformer;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;

/**
 * ProviderInfoResultTransformer.java
 *
 * This class will bring together the fragmented properties of
 * a selected topic, its owning patient, and the patient's owning
 * facility and populate a pseudo-topic.
 *
 */
public class ProviderInfoResultTransformer implements ResultTransformer
{

    private static final long serialVersionUID = 6435579477185931210L;
    
    /*
     * (non-Javadoc)
     * 
     * @see org.hibernate.transform.ResultTransformer#transformList(java.util.List)
     */
    @Override
    public List transformList(final List paramList) {
        // Each element is already a Topic, so the list is returned as is.
        return paramList;
    }


    /*
     * (non-Javadoc)
     * 
     * @see org.hibernate.transform.ResultTransformer#transformTuple(java.lang.Object[], java.lang.String[])
     */
    @Override
    public Object transformTuple(final Object[] theObjectArray, final String[] theStringArray)
    {
        final Topic topicPojo = new Topic();
        final Patient patientPojo = new Patient();
        topicPojo.setPatient(patientPojo);
        final Provider provPojo = new Provider();
        // The whole Topic → Patient → Provider chain is built before any column is read, so it is
        // present even for an empty row.
        patientPojo.setProvider(provPojo);
        // Columns 0 to 3 are id, facility name, facility ID and state code, the same order as the
        // projection in findAllProviderInfo. A missing trailing column leaves its field unset, and
        // a non-String value throws ClassCastException.
        if (theObjectArray.length > 0) {
            provPojo.setId((String) theObjectArray[0]);
        }
        if (theObjectArray.length > 1) {
            provPojo.setFacilityName((String) theObjectArray[1]);
        }
        if (theObjectArray.length > 2) {
            provPojo.setFacilityId((String) theObjectArray[2]);
        }
        if (theObjectArray.length > 3) {
            provPojo.setFacilityStateCode((String) theObjectArray[3]);
        }
        return topicPojo;
    }
}
