package com.eldano.jraven.topic.ui.edit.editors.events;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.auditing.AuditTableEvent;
import com.eldano.jraven.commons.permissions.PermissionsManager;
import com.eldano.jraven.topic.IAssessmentManager;
import com.eldano.jraven.topic.concurrency.impl.LockTableTopicHandler;
import com.eldano.jraven.topic.impl.AssessmentManager;

import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.AuditTableDAO;
import org.brinorel.cart.dao.dt.AuditTable;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.cart.topic.ui.Messages;
import org.brinorel.qms.paging.model.PagingModel;
import org.brinorel.qms.security.ui.timeout.LoginTimeOutManager;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * Class to run cart abstraction delete operations in the background
 * and display a progress monitor, showing the progress of the user's
 * operation. 
 */
public class AbstractionDeletionRunnableWithProgress implements IRunnableWithProgress {

    /**
     * Each key is unlocked, audited and deleted, and the record count drops by the number of keys.
     */
    private String[] selectedTopicDbKeys = null;
    private PagingModel pagingModel = null;

    /**
     * Constructor
     * @param topicDbKeys keys of the abstractions to be deleted
     * @param pagingModel paging model whose record count is updated
     */
    public AbstractionDeletionRunnableWithProgress(String[] topicDbKeys, 
        			PagingModel pagingModel) {
    	
        selectedTopicDbKeys = topicDbKeys;
        this.pagingModel = pagingModel;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void run(IProgressMonitor monitor) throws InvocationTargetException,
            InterruptedException {

        try {

	        	IAssessmentManager am = AssessmentManager.getInstance();
	    		UserManager userAdapter = AdminManager.getUserManager();
	    		PermissionsManager permMan = new PermissionsManager();
	    		AuditTableDAO auditTableDAO = new AuditTableDAO();
	    		
	    		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId()); 
	    		// The "client" attribute is unboxed directly, so a missing attribute throws; the
	    		// catch below reports it.
	    		boolean isClient = (Boolean)session.getAttribute("client");
	    		User currentUser = userAdapter.getLoggedInUser();
	    		
	    		// Two work units per key: one for the audit rows and one for the delete. For
	    		// example, 5 keys give 10 units.
	    		monitor.beginTask(Messages
                           .getString("AbstractionDeletionRunnableWithProgress.DeleteTask.title"),
                           selectedTopicDbKeys.length * 2);
	
	    		// Determine if remote client
	    		// If user is not client, db handles concurrency issues, no further work necessary.
	    		if ((isClient) && (permMan
	    				.userHasPermission(currentUser,
	    						PermissionsManager.Permission.VIEW_ONLY_PERMISSION)
	    						!= Boolean.TRUE)) {
	    			
	    			// Remote clients also unlock records, so the total becomes three units per
	    			// key. For example, 5 keys give 15 units.
	    			monitor.beginTask(Messages
	    	                   .getString("AbstractionDeletionRunnableWithProgress.DeleteTask.title"),
	    	                   (selectedTopicDbKeys.length) * 3);
	    			
	    			LockTableTopicHandler ltth = new LockTableTopicHandler();
	    			// Locks on these records are released before deletion; view-only users skip
	    			// this step.
	    			ltth.doRecordsUnlock(selectedTopicDbKeys);
	    			monitor.worked(selectedTopicDbKeys.length);	    			
	    		}
	    		// AuditTableDAO
	    		// Audit each CART Assessment to be deleted 
				// Create a new AuditTable value object
	    		// MUST BE DONE REGARDLESS OF REMOTE/LOCAL
	            AuditTable audit = null;
	            for(int i=0; i<selectedTopicDbKeys.length;i++) {
	                audit = new AuditTable();
	                audit.setAtUpdatedUser(currentUser.getId());
	                audit.setAtTable(LockTableTopicHandler.ASSESSMENT
	                		.getTableName());
	                audit.setAtTableKey(selectedTopicDbKeys[i]);
	                audit.setAtUpdatedDate(new Timestamp(System.currentTimeMillis()));
	                audit.setAtEvent(AuditTableEvent.DELETE.toString());
	                // One audit row per key, written before the delete, so the rows exist even if
	                // the delete fails.
	                auditTableDAO.save(audit);
	                monitor.worked(1);
	                // Refresh the login time out.
                    LoginTimeOutManager.newInstance().updateLastActivityTime();
	            }			
	            
	    		am.delete(selectedTopicDbKeys);  
	            // The record count is lowered only after the delete returns. On any exception it
	            // is left unchanged.
	            monitor.worked(selectedTopicDbKeys.length);	
			
	            // Reset the number of total records.
	            pagingModel.setTotalRecords(pagingModel.getTotalRecords()
	        				- selectedTopicDbKeys.length);
        		
        } catch (Exception e) {
           // Errors are reported, not rethrown, so the progress dialog closes normally.
           ExceptionHandler.handleException(e, this.getClass().getName(), false);
        } finally {
            // Always ends the task, even after a failure.
            monitor.done();
        }
    }
}
