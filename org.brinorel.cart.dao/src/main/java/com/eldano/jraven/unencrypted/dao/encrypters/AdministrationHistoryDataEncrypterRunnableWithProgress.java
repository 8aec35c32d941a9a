package com.eldano.jraven.unencrypted.dao.encrypters;

import com.eldano.jraven.dao.nationalization.Messages;
import com.eldano.jraven.unencrypted.dao.dt.UnencryptedAssessmentHistory;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.brinorel.cart.dao.AssessmentHistoryDAO;
import org.brinorel.cart.dao.dt.AssessmentHistory;
import org.brinorel.qms.security.ui.timeout.LoginTimeOutManager;
import org.brinorel.qms.util.EncryptionUtil;

/**
 * This class encrypts the AdministrationHistory Data after it has been read from
 * the formerly unencrypted tables.  It alters the PATIENT_HISTORY table data.
 */
public class AdministrationHistoryDataEncrypterRunnableWithProgress  implements IRunnableWithProgress {
	
	private UnencryptedAssessmentHistory[] uahArray = null;
	
	/**
	 * The array is kept by reference, not copied; a null array makes run end at once through the
	 * outer catch.
	 */
	public AdministrationHistoryDataEncrypterRunnableWithProgress(UnencryptedAssessmentHistory[] uahArray)
	{
		this.uahArray = uahArray;
	}
	

	/**
	 * Saves a record only when a field failed to decrypt, meaning it still held plain text. An
	 * exception on one record is reported and the loop goes on with the remaining records.
	 */
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		
		Display theDisplay = null;
		try {
			// Falls back to the default display when called off the UI thread.
			theDisplay = (Display.getCurrent()!=null)?Display.getCurrent():Display.getDefault();
			AssessmentHistoryDAO ahDao = new AssessmentHistoryDAO();
			boolean wasEncrypted = false;
			
			AssessmentHistory ahRecord = null;
			UnencryptedAssessmentHistory uahRecord = null;
			
			monitor.beginTask(Messages
					.getString("EncryptExistingData.encryptingAdministrationHistoryData.monitor.name"), -1);
			
			for (int z=0; z<this.uahArray.length; z++)
			{
				// Keeps the login session alive and the UI responsive during a long loop.
				LoginTimeOutManager.newInstance().updateLastActivityTime();				
				theDisplay.readAndDispatch();
				try {
				uahRecord = this.uahArray[z];
				
				ahRecord = new AssessmentHistory();
				ahRecord.setId(uahRecord.getId());
				ahRecord.setQuestionCode(uahRecord.getQuestionCode());
				ahRecord.setTopic(uahRecord.getTopic());
	
				// A value that cannot be decrypted is still plain text and must be saved
				try 
				{
					ahRecord.setDescription(EncryptionUtil.de(uahRecord.getDescription()));
				}
				catch (Exception e) 
				{
					ahRecord.setDescription(uahRecord.getDescription());
					wasEncrypted = true;
				}
				try
				{
					ahRecord.setName(EncryptionUtil.de(uahRecord.getName()));
				}
				catch (Exception e)
				{
					ahRecord.setName(uahRecord.getName());
					wasEncrypted = true;
				}
				
				if (wasEncrypted)
				{
					ahDao.save(ahRecord);
				}
				} catch (Exception e) {
					// Report the record and go on so the remaining records are still processed.
					e.printStackTrace();
				}
				ahRecord = null;
				uahRecord = null;
				// Reset for each record so one plain-text field does not force saving later
				// records.
				wasEncrypted = false;
				
			}
			
		}
		catch (Exception e) {			
			/**
			 * Any exceptions here should NOT stop the operation or warn the user. 
			 * This operation runs in the background.
			 */
		}
		// Runs even after a swallowed exception, so the monitor always finishes.
		monitor.done();
	}


}
