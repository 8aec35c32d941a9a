package org.brinorel.cart.dao;

import org.brinorel.cart.dao.dt.Mds20AssessmentHeading;
import org.brinorel.qms.hibernate.PersistenceException;

/**
 * Manages instances of {@link Mds20AssessmentHeading} objects.  The
 * data in these items should not be modified.
 */
public class Mds20AssessmentHeadingDAO
	extends CARTGenericDAO<Mds20AssessmentHeading, String>
{

	/* (non-Javadoc)
	 * @see org.brinorel.qms.hibernate.dao.GenericDAO#save(org.brinorel.qms.hibernate.bo.BusinessObject)
	 */
	@Override
	public void save(Mds20AssessmentHeading entity)
			throws PersistenceException
	{
		// Writes are refused; rows of this type are read-only through this DAO.
		throw new PersistenceException(
				"Objects of type Mds20AssessmentHeading are not meant to be modified");
	}

	/* (non-Javadoc)
	 * @see org.brinorel.qms.hibernate.dao.GenericDAO#delete(org.brinorel.qms.hibernate.bo.BusinessObject[])
	 */
	@Override
	public void delete(Mds20AssessmentHeading... entities) 
			throws PersistenceException 
	{
		// Delete by entity is refused; only this overload is overridden.
		throw new PersistenceException(
				"Objects of type Mds20AssessmentHeading are not meant to be modified");
	}

}
