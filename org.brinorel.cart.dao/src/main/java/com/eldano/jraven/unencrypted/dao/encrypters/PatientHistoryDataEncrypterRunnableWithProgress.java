/*
 * Copies each UnencryptedPatientHistory handed to the constructor into a new PatientHistory and
 * saves it through PatientHistoryDAO when at least one of its eight sensitive fields could not be
 * passed through EncryptionUtil.de. Plain fields are copied as they are. For each sensitive field
 * the result of EncryptionUtil.de is used, and if that call throws, the raw value is kept and the
 * record is flagged for saving. A ProgressMonitorDialog drives run(), and any failure ends the
 * loop and is rethrown wrapped in InvocationTargetException.
 */
package com.eldano.jraven.unencrypted.dao.encrypters;

import com.eldano.jraven.dao.PatientHistoryDAO;
import com.eldano.jraven.dao.dt.PatientHistory;
import com.eldano.jraven.dao.i18n.internal.Messages;
import com.eldano.jraven.unencrypted.dao.dt.UnencryptedPatientHistory;
import com.eldano.qutf.admin.text.birthdate.BirthdateFormat;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.brinorel.qms.security.ui.timeout.LoginTimeOutManager;
import org.brinorel.qms.util.EncryptionUtil;

public class PatientHistoryDataEncrypterRunnableWithProgress implements IRunnableWithProgress {
	
	/**
	 * Held as passed in, without copying. run() reads it in order, and a null array fails at the
	 * length check inside the try, so it is rethrown wrapped.
	 */
	private UnencryptedPatientHistory[] uphArray = null;
	
	/**
	 * One instance serves every birth-date fallback in the loop.
	 */
	private final BirthdateFormat bdFormat = new BirthdateFormat();
	
	public PatientHistoryDataEncrypterRunnableWithProgress(UnencryptedPatientHistory[] uphArray) {
		this.uphArray = uphArray;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		Display theDisplay = null;
		try {
			// Prefers the display of the calling thread and falls back to the default one, so
			// readAndDispatch below always has a display to pump.
			theDisplay = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
			PatientHistoryDAO phDao = new PatientHistoryDAO();
			boolean wasEncrypted = false;
			PatientHistory phRecord = null;
			UnencryptedPatientHistory uphRecord = null;
			// Total work is UNKNOWN and worked() is never called, so the dialog shows activity
			// rather than a percentage.
			monitor.beginTask(Messages.EncryptExistingData_encryptingResidentHistoryData_ProgressMonitor_name, IProgressMonitor.UNKNOWN);
			for (int z = 0; z < this.uphArray.length; z++) {
				// Each record first refreshes the login idle timer and then dispatches pending UI
				// events. This keeps the session alive and the dialog responsive while a long
				// array is processed on the calling thread, which is the UI thread when the dialog
				// runs it without forking.
				LoginTimeOutManager.newInstance().updateLastActivityTime();
				theDisplay.readAndDispatch();
				uphRecord = this.uphArray[z];
				
				phRecord = new PatientHistory();
				phRecord.setId(uphRecord.getId());
				phRecord.setBirthSubmitCode(uphRecord.getBirthSubmitCode());
				phRecord.setCreateDate(uphRecord.getCreateDate());
				phRecord.setCreateUser(uphRecord.getCreateUser());
				phRecord.setDocidcd(uphRecord.getDocidcd());
				phRecord.setEthnicityCode(uphRecord.getEthnicityCode());
				phRecord.setFacspecid(uphRecord.getFacspecid());
				phRecord.setGenderCode(uphRecord.getGenderCode());
				phRecord.setHideResident(uphRecord.getHideResident());
				phRecord.setInterpreterNeeded(uphRecord.getInterpreterNeeded());
				phRecord.setLifetimeOccupation(uphRecord.getLifetimeOccupation());
				phRecord.setMaritalStatus(uphRecord.getMaritalStatus());
				phRecord.setMedicalRecordNumber(uphRecord.getMedicalRecordNumber());
				phRecord.setPreferredLanguage(uphRecord.getPreferredLanguage());
				phRecord.setRoomNumber(uphRecord.getRoomNumber());
				phRecord.setRsdntProviderId(uphRecord.getRsdntProviderId());
				phRecord.setSuffix(uphRecord.getSuffix());
				phRecord.setUnit(uphRecord.getUnit());
				phRecord.setUpdateDate(uphRecord.getUpdateDate());
				phRecord.setUpdateUser(uphRecord.getUpdateUser());
				phRecord.setUresid(uphRecord.getUresid());
				
				try {
					phRecord.setPreferredName(EncryptionUtil.de(uphRecord.getPreferredName()));
				} catch (Exception e) {
					phRecord.setPreferredName(uphRecord.getPreferredName());
					wasEncrypted = true;
				}
				
				try {
					phRecord.setMedicareNumber(EncryptionUtil.de(uphRecord.getMedicareNumber()));
				} catch (Exception e) {
					phRecord.setMedicareNumber(uphRecord.getMedicareNumber());
					wasEncrypted = true;
				}
				
				try {
					phRecord.setMedicaidNumber(EncryptionUtil.de(uphRecord.getMedicaidNumber()));
				} catch (Exception e) {
					phRecord.setMedicaidNumber(uphRecord.getMedicaidNumber());
					wasEncrypted = true;
				}
				
				try {
					phRecord.setMiddleName(EncryptionUtil.de(uphRecord.getMiddleName()));
				} catch (Exception e) {
					phRecord.setMiddleName(uphRecord.getMiddleName());
					wasEncrypted = true;
				}
				
				try {
					phRecord.setFirstName(EncryptionUtil.de(uphRecord.getFirstName()));
				} catch (Exception e) {
					phRecord.setFirstName(uphRecord.getFirstName());
					wasEncrypted = true;
				}
				
				try {
					phRecord.setLastName(EncryptionUtil.de(uphRecord.getLastName()));
				} catch (Exception e) {
					phRecord.setLastName(uphRecord.getLastName());
					wasEncrypted = true;
				}
				
				try {
					// Any exception here, including Long.parseLong rejecting the result, falls
					// back to reading the raw string as yyyy-MM-dd. If that parse also throws, the
					// outer catch stops the whole run, and records already saved stay saved.
					phRecord.setBirthDate(new Date(Long.parseLong(EncryptionUtil.de(uphRecord.getBirthDate()))));
				} catch (Exception e) {
					phRecord.setBirthDate(bdFormat.getDateFromString(uphRecord.getBirthDate(), "yyyy-MM-dd"));
					wasEncrypted = true;
				}
				
				try {
					phRecord.setSocialSecurityNumber(EncryptionUtil.de(uphRecord.getSocialSecurityNumber()));
				} catch (Exception e) {
					phRecord.setSocialSecurityNumber(uphRecord.getSocialSecurityNumber());
					wasEncrypted = true;
				}
				
				//only save if we read from unencrypted data
				if (wasEncrypted) {
					phDao.save(phRecord);
				}
				
				phRecord = null;
				uphRecord = null;
				// The flag must be reset for each record; without this, one flagged record would
				// cause every later record to be saved too.
				wasEncrypted = false;
			}
		} catch (Exception e) {
			// The monitor is closed before rethrowing so the dialog also ends on failure, and the
			// caller receives the original cause inside InvocationTargetException.
			monitor.done();
			throw new InvocationTargetException(e);
			
		}
		monitor.done();
	}

}
