package org.brinorel.cart.dao;

import org.brinorel.cart.dao.dt.GrouperSet;

/**
 * This DAO provides a way to save {@link GrouperSet} objects to the 
 * database.
 */
public class GrouperSetDAO 
	extends CARTGenericDAO<GrouperSet, String> 
{
}
