package org.brinorel.cart.dao;

import org.brinorel.cart.dao.dt.Measure;

/**
 * Manages instances of {@link Measure} objects in the database using 
 * Hibernate.
 */
public class MeasuresDAO
	extends CARTGenericDAO<Measure, String>
{
}
