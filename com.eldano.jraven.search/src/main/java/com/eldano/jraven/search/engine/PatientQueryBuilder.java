/*
 * Concrete AbstractPatientQueryBuilder adding no members; other classes name it to reach its field
 * constants.
 */
package com.eldano.jraven.search.engine;

public class PatientQueryBuilder extends AbstractPatientQueryBuilder {
	
}
