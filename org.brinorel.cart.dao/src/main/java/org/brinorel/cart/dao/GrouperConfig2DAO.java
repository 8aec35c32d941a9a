package org.brinorel.cart.dao;

import org.brinorel.cart.dao.dt.GrouperConfig2;

/**
 * This DAO provides a way to save {@link GrouperConfig2} objects to the 
 * database.
 */
public class GrouperConfig2DAO 
	extends CARTGenericDAO<GrouperConfig2, String> 
{
}
