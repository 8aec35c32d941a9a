package org.brinorel.cart.dao;

import org.brinorel.cart.dao.dt.GrouperConfig;

/**
 * This DAO provides a way to save {@link GrouperConfig} objects to the 
 * database.
 */
public class GrouperConfigDAO 
	extends CARTGenericDAO<GrouperConfig, String> 
{
}
