package com.eldano.jraven.unencrypted.dao.encrypters.util;

import com.eldano.jraven.unencrypted.dao.UnencryptedAssessmentHistoryDAO;
import com.eldano.jraven.unencrypted.dao.UnencryptedPatientDAO;
import com.eldano.jraven.unencrypted.dao.UnencryptedPatientHistoryDAO;
import com.eldano.jraven.unencrypted.dao.dt.UnencryptedAssessmentHistory;
import com.eldano.jraven.unencrypted.dao.dt.UnencryptedPatient;
import com.eldano.jraven.unencrypted.dao.dt.UnencryptedPatientHistory;
import com.eldano.jraven.unencrypted.dao.encrypters.AdministrationHistoryDataEncrypterRunnableWithProgress;
import com.eldano.jraven.unencrypted.dao.encrypters.PatientDataEncrypterRunnableWithProgress;
import com.eldano.jraven.unencrypted.dao.encrypters.PatientHistoryDataEncrypterRunnableWithProgress;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.database.mysql.client.RemoteDatabase;
import org.brinorel.qms.database.DatabasePlugin;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.util.PerspectiveUtils;

public class EncryptExistingData {
	
	/**
	 * Runs the three passes in order: patients, patient histories, then assessment histories. Each
	 * pass is skipped when its query returns no rows.
	 */
	public static final void encrypt() {
		
		Shell activeShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		ProgressMonitorDialog pmd = new ProgressMonitorDialog(activeShell);
		
		//initialize the database structure before touching unencrypted data
		RemoteDatabase rd = (RemoteDatabase) DatabasePlugin.getDefault().getEmbeddedDatabase(PerspectiveUtils.getCurrentPerspectiveId());
		// Only a RemoteDatabase gets its structure initialised; the cast fails at runtime if the
		// embedded database is any other type.
		if (rd != null) {
			rd.initializeDatabaseStructure();
		}
		
		//get patient records
		UnencryptedPatient[] unencryptedPatients = getUnencryptedPatients();
		if (unencryptedPatients != null && unencryptedPatients.length != 0) {
			doPatientDataEncryption(pmd, unencryptedPatients);
			// Clearing the array slots after each pass drops the references before the next query
			// loads its own set of rows.
			for (int i = 0; i < unencryptedPatients.length; i++) {
				unencryptedPatients[i] = null;
			}
		}
		unencryptedPatients = null;
				
		UnencryptedPatientHistory[] unencryptedPatientHistories = getUnencryptedPatientHistories();
		if (unencryptedPatientHistories != null && unencryptedPatientHistories.length != 0) {
			doPatientHistoryDataEncryption(pmd, unencryptedPatientHistories);
			for (int i = 0; i < unencryptedPatientHistories.length; i++) {
				unencryptedPatientHistories[i] = null;
			}
		}
		unencryptedPatientHistories = null;
				
		//get assessment history records
		UnencryptedAssessmentHistory[] unencryptedAssessmentHistories = getUnencryptedAssessmentHistories();
		if (unencryptedAssessmentHistories != null && unencryptedAssessmentHistories.length != 0) {
			doAdminHistoryDataEncryption(pmd, unencryptedAssessmentHistories);
			for (int i = 0; i < unencryptedAssessmentHistories.length; i++) {
				unencryptedAssessmentHistories[i] = null;
			}
		}
		unencryptedAssessmentHistories = null;
		
	}

	
	/**
     * Start the background task
     * 
     * @param pmd ProgressMonitorDialog
     * @param uahArray UnencryptedAssessmentHistory[]
     */
    private static void doAdminHistoryDataEncryption(ProgressMonitorDialog pmd, UnencryptedAssessmentHistory[] uahArray) {
    	try {
    		//run the re-encryption of data without forking, not cancelable
			pmd.run(false, false, new AdministrationHistoryDataEncrypterRunnableWithProgress(uahArray));
		} catch (InvocationTargetException | InterruptedException e) {
			ExceptionHandler.handleException(e, EncryptExistingData.class.getName(), false);
		}
		
	}
	
	 /**
     * Start the background task
     * 
     * @param pmd ProgressMonitorDialog
     * @param uphArray UnencryptedPatientHistory[]
     */
    private static void doPatientHistoryDataEncryption(ProgressMonitorDialog pmd, UnencryptedPatientHistory[] uphArray) {
    	try {
    		//run the re-encryption of data without forking, not cancelable
			pmd.run(false, false, new PatientHistoryDataEncrypterRunnableWithProgress(uphArray));
		} catch (InvocationTargetException | InterruptedException e) {
			ExceptionHandler.handleException(e, EncryptExistingData.class.getName(), false);
		}
		
	}
    
    
	
	 /**
     * Start the background task
     * 
     * @param pmd ProgressMonitorDialog
     * @param upArray UnencryptedPatient[]
     */
    private static void doPatientDataEncryption(ProgressMonitorDialog pmd, UnencryptedPatient[] upArray) {
    	try {
    		//run the encryption process without forking, not cancelable
			pmd.run(false, false, new PatientDataEncrypterRunnableWithProgress(upArray));
		} catch (InvocationTargetException | InterruptedException e) {
			ExceptionHandler.handleException(e, EncryptExistingData.class.getName(), false);
		}
    	
    }
	
	/**
	 * Rows whose last_name is shorter than 24 characters are treated as unencrypted; longer values
	 * are taken to be encrypted already.
	 */
	private static UnencryptedPatient[] getUnencryptedPatients() {
		List<UnencryptedPatient> results = Collections.emptyList();
		try {
			UnencryptedPatientDAO upDao = new UnencryptedPatientDAO();
			CriteriaQuery q = new CriteriaQuery();
			//using sql restriction for lengths of encrypted values
			q.add(Restrictions.sqlRestriction("length({alias}.`last_name`) < 24"));
			results = upDao.find(q);
		} catch (SearchException s) {
			ExceptionHandler.handleException(s, EncryptExistingData.class.getName(), false);
		}
		// On a SearchException the empty list stays in place, so callers get a zero-length array,
		// never null.
		return results.toArray(new UnencryptedPatient[]{});
	}
	
	private static UnencryptedPatientHistory[] getUnencryptedPatientHistories() {
		List<UnencryptedPatientHistory> results = Collections.emptyList();
		try {
			UnencryptedPatientHistoryDAO uphDao = new UnencryptedPatientHistoryDAO();
			CriteriaQuery q = new CriteriaQuery();
			//using sql restriction for lengths of encrypted values
			q.add(Restrictions.sqlRestriction("length({alias}.`last_name`) < 24"));
			results = uphDao.find(q);
		} catch (SearchException s) {
			ExceptionHandler.handleException(s, EncryptExistingData.class.getName(), false);
		}
		
		return results.toArray(new UnencryptedPatientHistory[]{}); 
	}
	
	/**
	 * Retrieves unencrypted records from assessment_history as UnencryptedAssessmentHistory objects.
	 * These are the records whose name field is 25 to 43 characters long for the qcodes
	 * "NAME","ADDRESS1","ADDRESS2","CONTACT","AGENT_NAME","AGENT_ADDRESS","PROVIDER_ID","FACSPECID","UNIT",
	 * plus the records whose name field is shorter than 25 characters and does not end in "==".
	 * 
	 * */
	private static UnencryptedAssessmentHistory[] getUnencryptedAssessmentHistories() {
		// TreeSet needs UnencryptedAssessmentHistory to be Comparable; it merges the two queries,
		// so a row matched by both appears once.
		Set<UnencryptedAssessmentHistory> results = new TreeSet<>();
		//TreeSet keeps the elements sorted and ensures no duplicate elements will be inserted.
		
		try {
			UnencryptedAssessmentHistoryDAO uahDao = new UnencryptedAssessmentHistoryDAO();
			CriteriaQuery q = new CriteriaQuery();
			
			//first add unencrypted fields that have a length between 25 and 43
			//with only the following qcodes: NAME, ADDRESS1, ADDRESS2, CONTACT, AGENT_NAME, AGENT_ADDRESS, PROVIDER_ID, FACSPECID, UNIT.
			results.addAll(getUnencryptedAssessmentHistoryLessThan44Fields());
			//now look for values with a length < 25 that do not end in "=="
			StringBuilder sb = new StringBuilder();
			sb.append("length({alias}.`name`) < 25")
				.append(" AND ")
				.append("substring({alias}.`name`, length({alias}.`name`) - 1, length({alias}.`name`)) <> '=='");
			q.add(Restrictions.sqlRestriction(sb.toString()));
			results.addAll(uahDao.find(q));
			
		} catch (SearchException s) {
				ExceptionHandler.handleException(s, EncryptExistingData.class.getName(), false);
		}
		
		return results.toArray(new UnencryptedAssessmentHistory[]{}); 
	}
	
	/**
	 * Returns rows whose name is 25 to 43 characters long and whose qcode is in the fixed list;
	 * other qcodes in that length range are not selected.
	 */
	private static List<UnencryptedAssessmentHistory> getUnencryptedAssessmentHistoryLessThan44Fields() {
		List<UnencryptedAssessmentHistory> results = Collections.emptyList();
		
		try {
			UnencryptedAssessmentHistoryDAO uahDao = new UnencryptedAssessmentHistoryDAO();
			CriteriaQuery q = new CriteriaQuery();
			StringBuilder sb = new StringBuilder();
			sb.append("length({alias}.`name`)").append(" BETWEEN 25 AND 43").append(" AND ")
			.append("{alias}.`qcode` IN ('NAME','ADDRESS1','ADDRESS2','CONTACT','AGENT_NAME','AGENT_ADDRESS','PROVIDER_ID','FACSPECID','UNIT')");
			q.add(Restrictions.sqlRestriction(sb.toString()));
			results = uahDao.find(q);
		} catch (SearchException s) {
			ExceptionHandler.handleException(s, EncryptExistingData.class.getName(), false);
		}
		return results;
	}

}
