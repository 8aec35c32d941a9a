/*
 * Copies each legacy UnencryptedPatient into a new Patient and saves it through PatientDAO only
 * when at least one protected field could not be decrypted. Plain fields are copied directly,
 * while eight fields go through EncryptionUtil.de, each in its own try, so a failure keeps the raw
 * value and marks the record for saving. The loop pumps one SWT event per record, and the monitor
 * is ended in every case.
 */
package com.eldano.jraven.unencrypted.dao.encrypters;

import com.eldano.jraven.dao.i18n.internal.Messages;
import com.eldano.jraven.unencrypted.dao.dt.UnencryptedPatient;
import com.eldano.qutf.admin.text.birthdate.BirthdateFormat;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.brinorel.cart.dao.PatientDAO;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.qms.security.ui.timeout.LoginTimeOutManager;
import org.brinorel.qms.util.EncryptionUtil;

/**
 * This class encrypts the Patient Data after it has been read from
 * the formerly unencrypted tables.
 */
public class PatientDataEncrypterRunnableWithProgress implements IRunnableWithProgress {
	
	/**
	 * Assigned by reference in the constructor, so changes to the caller's array before run alter
	 * what is processed.
	 */
	private UnencryptedPatient[] upArray = null;
	/**
	 * Parses plain-text birth dates in the fallback path; one instance serves the whole run.
	 */
	private final BirthdateFormat bdFormat = new BirthdateFormat();
	
	public PatientDataEncrypterRunnableWithProgress(UnencryptedPatient[] upArray)
	{
		this.upArray = upArray;
	}
	

	/**
	 * Copies every unencrypted patient into a new Patient and saves it only when at least one
	 * protected field was still plain text. Any exception aborts the rest of the loop and is
	 * reported to the caller as an InvocationTargetException.
	 */
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {

		Display theDisplay = null;
		try {

			// Takes the current thread's Display if it has one, otherwise the default one, so
			// readAndDispatch below has a display to pump.
			theDisplay = (Display.getCurrent()!=null)?Display.getCurrent():Display.getDefault();
		
			PatientDAO patDao = new PatientDAO();
			// Reset at the end of each pass so one record's fallback does not force the next
			// record to be saved.
			boolean wasEncrypted = false;
			
			UnencryptedPatient uPatRecord = null;
			Patient patRecord = null;
			
			// A total of -1 is the unknown-amount marker, so the monitor shows activity without a
			// percentage.
			monitor.beginTask(Messages
					.EncryptExistingData_encryptingResidentData_ProgressMonitor_name, -1);
			
			for (int z=0; z<this.upArray.length; z++)
			{
				LoginTimeOutManager.newInstance().updateLastActivityTime();
				// Dispatches at most one pending UI event per record, keeping the interface
				// responsive through a long loop.
				theDisplay.readAndDispatch();
				uPatRecord = this.upArray[z];
				patRecord = new Patient();
	
				patRecord.setId(uPatRecord.getId());
				patRecord.setProvider(uPatRecord.getProvider());
				patRecord.setInterpreterNeeded(uPatRecord.getInterpreterNeeded());
				patRecord.setPreferredLanguage(uPatRecord.getPreferredLanguage());
				patRecord.setStateProvidedPatientIdentifier(uPatRecord.getUresid());	
				patRecord.setFacilitySpecificPatientIdentifier(uPatRecord.getFacspecid());	
				patRecord.setUnit(uPatRecord.getUnit());
				patRecord.setFacilityDocumentIdentifier(uPatRecord.getDocidcd());
				patRecord.setRsdntProviderId(uPatRecord.getRsdntProviderId());
				patRecord.setRoomNumber(uPatRecord.getRoomNumber());
				patRecord.setLifetimeOccupation(uPatRecord.getLifetimeOccupation());
				patRecord.setHideResident(uPatRecord.getHideResident());
				patRecord.setCreateDate(uPatRecord.getCreateDate());
				patRecord.setCreateUser(uPatRecord.getCreateUser());
				patRecord.setUpdateDate(uPatRecord.getUpdateDate());
				patRecord.setUpdateUser(uPatRecord.getUpdateUser());
				patRecord.setBirthDateSubmitCode(uPatRecord.getBirthSubmitCode());
				
				// A value that cannot be decrypted is still plain text and must be saved
				try 
				{
					// A decrypted birth date must be a millisecond count, e.g. "0" gives the
					// epoch; a failure to decrypt or to parse as a long both fall to the catch.
					patRecord.setBirthDate(new Date(Long.parseLong(EncryptionUtil.de(uPatRecord.getBirthDate()))));
				} 
				catch (Exception e) 
				{
					// The raw text is read as yyyy-MM-dd, e.g. "1950-03-14"; if this parse throws,
					// the outer catch ends the run.
					patRecord.setBirthDate(this.bdFormat.getDateFromString(uPatRecord.getBirthDate(), "yyyy-MM-dd"));	
					wasEncrypted = true;
				}
				try
				{
					patRecord.setSocialSecurityNumber(EncryptionUtil.de(uPatRecord.getSocialSecurityNumber()));
				}
				catch(Exception e)
				{
					patRecord.setSocialSecurityNumber(uPatRecord.getSocialSecurityNumber());
					wasEncrypted = true;
				}
				try
				{
					patRecord.setLastName(EncryptionUtil.de(uPatRecord.getLastName()));
				}
				catch(Exception e)
				{
					patRecord.setLastName(uPatRecord.getLastName());
					wasEncrypted = true;
				}
				try
				{
					patRecord.setFirstName(EncryptionUtil.de(uPatRecord.getFirstName()));
				}
				catch(Exception e)
				{
					patRecord.setFirstName(uPatRecord.getFirstName());
					wasEncrypted = true;
				}
				try
				{
					// The legacy middle name fills the middle initial property.
					patRecord.setMiddleInitial(EncryptionUtil.de(uPatRecord.getMiddleName()));
				}
				catch(Exception e)
				{
					patRecord.setMiddleInitial(uPatRecord.getMiddleName());
					wasEncrypted = true;
				}
				try
				{
					patRecord.setMedicaidNumber(EncryptionUtil.de(uPatRecord.getMedicaidNumber()));
				}
				catch(Exception e)
				{
					patRecord.setMedicaidNumber(uPatRecord.getMedicaidNumber());
					wasEncrypted = true;
				}
				try
				{
					patRecord.setMedicareNumber(EncryptionUtil.de(uPatRecord.getMedicareNumber()));
				}
				catch(Exception e)
				{
					patRecord.setMedicareNumber(uPatRecord.getMedicareNumber());
					wasEncrypted = true;
				}
				try
				{
					patRecord.setPreferredName(EncryptionUtil.de(uPatRecord.getPreferredName()));
				}
				catch(Exception e)
				{
					patRecord.setPreferredName(uPatRecord.getPreferredName());
					wasEncrypted = true;
				}
				
				// These five values are copied unchanged and never decide whether the record is
				// saved.
				patRecord.setGenderCode(uPatRecord.getGenderCode());
				patRecord.setEthnicityCode(uPatRecord.getEthnicityCode());
				patRecord.setSuffix(uPatRecord.getSuffix());
				patRecord.setMaritalStatusCode(uPatRecord.getMaritalStatus());
				patRecord.setMedicalRecordNumber(uPatRecord.getMedicalRecordNumber());
				
				// Records whose protected fields all decrypted are skipped and stay as stored.
				if (wasEncrypted)
				{
					patDao.save(patRecord);
				}
				uPatRecord = null;
				patRecord = null;
				wasEncrypted = false;
				
				
			}
			
		} catch (Exception e) {
			
			/**
			 * Any exception here leaves the remaining records unprocessed, so it is
			 * passed on to the caller. This operation runs in the background.
			 */
			throw new InvocationTargetException(e);
		} finally {
			// Runs after success or failure, so the monitor is ended even when the run aborts.
			monitor.done();
		}
	}


}
