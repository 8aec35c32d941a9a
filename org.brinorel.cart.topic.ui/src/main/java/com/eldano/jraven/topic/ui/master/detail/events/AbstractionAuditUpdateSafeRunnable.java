/*
 * Writes one UPDATE audit row for an assessment, keyed by the database primary key passed in, with
 * the logged-in user and the current time. As an ISafeRunnable it is meant to be run through
 * Eclipse's SafeRunner. SafeRunner sends any failure from run, such as a failed save, to
 * handleException and the shared exception handler.
 */
package com.eldano.jraven.topic.ui.master.detail.events;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.auditing.AuditTableEvent;
import com.eldano.jraven.topic.concurrency.impl.LockTableTopicHandler;

import java.sql.Timestamp;

import org.eclipse.core.runtime.ISafeRunnable;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.AuditTableDAO;
import org.brinorel.cart.dao.dt.AuditTable;
import org.brinorel.qms.exception.ExceptionHandler;

public class AbstractionAuditUpdateSafeRunnable
    implements ISafeRunnable {
    
    private String topicDbPk = null;
    /**
     * Resolved once at construction, while the logged-in user is read only when run executes.
     */
    private final UserManager userAdapter = AdminManager.getUserManager();
    private final AuditTableDAO atDao = new AuditTableDAO();
    
    public AbstractionAuditUpdateSafeRunnable(final String assessmentDbPk) {
        topicDbPk = assessmentDbPk;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.ISafeRunnable#handleException(java.lang.Throwable)
     */
    public void handleException(Throwable exception) {
        
        ExceptionHandler.handleException(exception, this.getClass().getName(), true);
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.ISafeRunnable#run()
     */
    public void run()
        throws Exception {
        
        AuditTable at = new AuditTable();
        at.setAtEvent(AuditTableEvent.UPDATE.toString());
        at.setAtTable(LockTableTopicHandler.ASSESSMENT.getTableName());
        at.setAtTableKey(topicDbPk);
        at.setAtUpdatedUser(userAdapter.getLoggedInUser().getId());
        at.setAtUpdatedDate(new Timestamp(System.currentTimeMillis()));
        atDao.save(at);
    }

}
