package org.brinorel.cart.dao;

import org.brinorel.cart.dao.dt.AuditTable;

/**
 * Manages instances of {@link AuditTable} objects in the database using 
 * Hibernate.
 */
public class AuditTableDAO
	extends CARTGenericDAO<AuditTable, String>
{
}
