package org.brinorel.cart.dao;

import org.brinorel.cart.dao.dt.Exports;

/**
 * DAO for {@link Exports} business objects.
 */
public class ExportsDAO
	extends CARTGenericDAO<Exports, String>
{

}
