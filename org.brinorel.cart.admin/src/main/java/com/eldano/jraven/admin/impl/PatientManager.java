package com.eldano.jraven.admin.impl;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.brinorel.cart.dao.PatientDAO;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.PersistenceException;

public class PatientManager  extends AbstractAdminManager {

	private static final long serialVersionUID = 8328740108019640585L;
	private final PatientDAO patDao;
	
	public PatientManager() {
	  patDao = new PatientDAO();
	}

	
	/**
	 * Factory method for creating a new <code>Patient</code>.
	 * @return <code>Patient</code> 
	 */
	public Patient createNewPatient() {
	  return new Patient();
	}

	
	/**
	 * Delete the given <code>Patient</code> objects.
	 * @param residents <code>Patient</code>[]
	 * @throws PersistenceException if an error occurs during deletion
	 */
	public void doDelete(Patient[] residents) throws PersistenceException {
		Assert.isNotNull(residents);
		
	  // An empty array returns without touching the DAO; a null array fails the assertion above.
	  if (residents.length == 0) { return; }
		
		patDao.delete(residents);
	}

	
	/**
	 * Save the given Patient object.
	 * @param saveMe <code>Patient</code>
	 * @param oldKey String
	 * @return the saved patient, or null if saving failed.
	 */
	public Patient save(Patient saveMe, String oldKey) {
		Patient detachedPatient = null;
		try {
		  patDao.save(saveMe);
			// Assigned only after save returns, so a failed save leaves this null and no change
			// event fires.
			detachedPatient = saveMe;

			firePropertyChange("PATIENT", oldKey, detachedPatient);

		} catch (Exception e) {
			// Any exception, not only persistence errors, is handled here and reported to the
			// caller as a null return.
			ExceptionHandler.handleException(e, this.getClass().getName(), true);
		}
		return detachedPatient;
	}

	
  /**
   * Maps "1" to "Male" and "2" to "Female"; null or any other code gives an empty string.
   */
  public String getGenderFromCode(String genderCode) {
    if (StringUtils.equals("1", genderCode)) {
      return "Male";
    } else if (StringUtils.equals("2", genderCode)) {
      return "Female";
    } else {
      return "";
    }
  }

}
