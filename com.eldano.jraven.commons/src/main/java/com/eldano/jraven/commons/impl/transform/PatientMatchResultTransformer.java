/*
 * Turns a positional query row into a Patient that holds a new, attached Provider, filling patient
 * identity and demographic fields and the provider's ID, state code and facility ID. Hibernate
 * calls transformTuple once per row and then transformList on the collected results. Columns are
 * read by position only; the alias names are ignored.
 */
package com.eldano.jraven.commons.impl.transform;

import java.util.Date;
import java.util.List;

import org.hibernate.transform.ResultTransformer;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;

/**
 * PatientMatchResultTransformer.java
 *
 * This class will bring together the fragmented properties of
 * the selected duplicate patients and populate a pseudo-patient.
 *
 */
public class PatientMatchResultTransformer implements ResultTransformer
{
    
    private static final long serialVersionUID = 8176239409355695180L;
    
    /*
     * (non-Javadoc)
     * 
     * @see org.hibernate.transform.ResultTransformer#transformList(java.util.List)
     */
    @Override
    public List transformList(final List paramList) {
        // Rows are already Patient objects by this point, so the list passes through unchanged.
        return paramList;
    }
    
    
    /*
     * (non-Javadoc)
     * 
     * @see org.hibernate.transform.ResultTransformer#transformTuple(java.lang.Object[], java.lang.String[])
     */
    @Override
    public Object transformTuple(final Object[] theObjectArray, final String[] theStringArray) {
        final Patient pat = new Patient();
        final Provider prov = new Provider();
        // The Provider is attached even when the row has fewer than seven columns, so
        // getProvider() is never null on the result.
        pat.setProvider(prov);
        // Each field is set only if the row reaches that index. A three-column row, for example,
        // sets just id, first name and last name. Columns must be in this fixed order and of these
        // types, or the cast throws ClassCastException.
        if (theObjectArray.length > 0) {
            pat.setId((String)theObjectArray[0]);
        }
        if (theObjectArray.length > 1) {
            pat.setFirstName((String)theObjectArray[1]);
        }
        if (theObjectArray.length > 2) {
            pat.setLastName((String)theObjectArray[2]);
        }
        if (theObjectArray.length > 3) {
            pat.setBirthDate((Date)theObjectArray[3]);
        }
        if (theObjectArray.length > 4) {
            pat.setSocialSecurityNumber((String)theObjectArray[4]);
        }
        if (theObjectArray.length > 5) {
            pat.setGenderCode((String)theObjectArray[5]);
        }
        if (theObjectArray.length > 6) {
            // Columns 6 to 8 fill the provider: id, state code, then facility ID.
            prov.setId((String)theObjectArray[6]);
        }
        if (theObjectArray.length > 7) {
            prov.setFacilityStateCode((String)theObjectArray[7]);
        }
        if (theObjectArray.length > 8) {
            prov.setFacilityId((String)theObjectArray[8]);
        }
        return pat;
    }
}
