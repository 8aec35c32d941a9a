package org.brinorel.cart.dao;

import org.brinorel.cart.dao.dt.CmiCustom;

/**
 * Manages instances of {@link CmiCustom} objects in the database using 
 * Hibernate.
 */
public class CmiCustomDAO
	extends CARTGenericDAO<CmiCustom, String>
{

}
