package org.brinorel.cart.dao;

import org.brinorel.cart.dao.dt.PrevExpList;

/**
 * Manages instances of {@link PrevExpList} objects in the database using 
 * Hibernate.
 */
public class PrevExpListDAO
	extends CARTGenericDAO<PrevExpList, String>
{

}
