package com.eldano.jraven.admin.concurrency.impl;

import com.eldano.jraven.admin.Messages;
import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.concurrency.impl.AbstractLockTableHandler;
import com.eldano.jraven.commons.concurrency.impl.RecordLockTableDescription;
import com.eldano.jraven.commons.permissions.PermissionsManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.dt.LockTable;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;

/**
 * Row-lock handler for Provider records, stored under the "provider" lock table. Each public
 * method takes a plain Object and casts it, so callers must pass a Provider or get a
 * ClassCastException.
 */
public class FacilityLockTableHandler extends AbstractLockTableHandler{
	/**
	 * Facility Table Description
	 */
	public static final RecordLockTableDescription PROVIDER = RecordLockTableDescription.getByName("provider");
	
	/**
	 * Permissions Manager
	 */
	private final PermissionsManager permMan = new PermissionsManager();

	/**
	 * User Manager
	 */
	private final UserManager userManager = AdminManager.getUserManager();
	
	

	/**
	 * Create a lock row record
	 * 
	 * @param objPojo Object record to be checked
	 * @return boolean true or false indicating whether the lock row record has been created
	 * */
	public boolean doRecordLockIfNotLocked(final Object objPojo) {
		// invalid record
		if (objPojo == null) {
			return false;
		}
		
		// The cast comes after the null check. A non-Provider argument throws here, not false.
		final Provider facility = (Provider) objPojo;
		
		// invalid table record 
		if (facility.getId() == null) {
			return false;
		}
		
		// Record is already locked by current user ...
		if (this.isLockedByCurrentUser(facility)) {
			// Re-entrant: a user who already holds the lock gets true, and no second lock row is
			// created.
			return true;
		}
		
		// check if record is locked by another user,
		// then return.
		if (this.isLocked(facility)) {
			// Any lock row still present must belong to someone else, because the current user's
			// own lock was ruled out above.
			return false;
		}
				
		// Get current user
		final User currentUser = this.userManager.getLoggedInUser();
				
		// Create a record in the lock tables for this object with the
		// current logged in user id as creator id.
		this.createLock(PROVIDER.getTableName(),
								facility.getId(), 
									currentUser.getId());
				
		// The existence check and the insert are separate calls, so this returns true whenever
		// createLock returns without throwing.
		return true;
	}
	
	
	/**
	 * Removes lock row record(s) 
	 * 
	 * @param objPojos Array of pojos to be unlocked
	 * @return boolean true or false indicating whether any lock row
	 * has been removed
	 * */
	public boolean doRecordsUnlock(final Object[] objPojos) {
		if (objPojos == null) {
			return false;
		}
		
		if(objPojos.length == 0) {
			return false;
		}
		
		// The array itself must be a Provider[] at runtime. An Object[] holding Providers still
		// throws ClassCastException.
		final Provider[] facility = (Provider[]) objPojos;
		
		// Becomes true once any record in the batch had lock rows, and stays true for the rest of
		// the loop.
		boolean rowIsUnlocked = false;
		
		final List<LockTable> rowLocks = new ArrayList<LockTable>();
		
		for(int i = 0; i < facility.length; i++) {
			rowLocks.clear();
			rowLocks.addAll(this.getRowLocks(facility[i].getId(), PROVIDER.getTableName()));
			
			if(!rowLocks.isEmpty()) {
				// Delete the lock rows
				this.delete(rowLocks.toArray(new LockTable[0]));
				if(!rowIsUnlocked) {
					rowIsUnlocked = true;	
				}
			} 
		}
		return rowIsUnlocked;
	}	  
		

	  /**
	   * Verifies if an object/record is locked
	   * 
	   * @param objectPojo Object record that is inspected for lock
	   * @return boolean true or false indicating whether the pojo is locked
	   * */
	  @Override
	  protected boolean isLocked(final Object objectPojo) {
		// invalid object record
		if (objectPojo == null) {
			return false;
		}
		
		final Provider facility = (Provider) objectPojo;
		
		if (facility.getId() == null) {
			return false;
		} 
		
		boolean isLocked = false;
		// Locked means at least one lock row exists, whoever owns it.
		int count = this.getRowLocksCount(facility.getId(), PROVIDER.getTableName());
		if (count > 0) {
			isLocked = true;	
		}
		return isLocked;
	  }



		/**
		 * Verifies if an object/record is locked by other user(s)
		 * 
		 * @param objectPojo The object record that is inspected
		 *        for lock.
		 * @return boolean true or false indicating whether the object record is
		 *         locked
		 * */
		public boolean isLockedByOthers(final Shell shell, final Object objectPojo) {
			// The shell is the parent of the warning dialog and must never be null, even when no
			// dialog ends up shown.
			Assert.isNotNull(shell);
			boolean isLockedByOthers = false;
			
			if (objectPojo == null) {
				return isLockedByOthers;
			}
			
			final Provider facility = (Provider) objectPojo;
			
			if (facility.getId() == null) {
				return isLockedByOthers;
			}
			
			if (this.isLocked(facility)) {
				String lockedUser = "";
				final List<LockTable> rowLocks = getRowLocks(
					facility.getId(), PROVIDER.getTableName()
				);
				
				if (rowLocks != null && !rowLocks.isEmpty()) {
					final User currentUser = this.userManager.getLoggedInUser();
					
					final ISession session = SessionManager.newInstance().getCurrentSession();
					
					// With the "enable508features" session attribute set to a true-like string,
					// the dialog drops its error icon (NONE instead of ERROR). No session counts
					// as false.
					final boolean enableAccessibility = 
						(session != null) 
								? 
							BooleanUtils.toBoolean(
									(String) session.getAttribute(
											"enable508features"
									)) 
								: false;
					
					for (final LockTable lockTable : rowLocks) {
						lockedUser = lockTable.getUserId();
						// Owner ids are compared ignoring case here.
						if(!StringUtils.equalsIgnoreCase(
							lockedUser, currentUser.getId())) {
							final MessageDialog md = new MessageDialog(
									shell, MessageFormat.format(
											Messages.getString(
													"adminEditors.RowLock.MessageDialog.label"),
													PROVIDER.getLiteral()), null, 
													MessageFormat.format(
															Messages.getString(
																	"adminEditors.RowLockByUser.MessageDialog.message"),
																	PROVIDER.getLiteral(),
																	lockedUser), 
													(enableAccessibility ? MessageDialog.NONE : MessageDialog.ERROR),
													new String[]{JFaceResources.getString("ok")}, 
													0);
								md.open();
								isLockedByOthers = true;
								// Only the first foreign lock is reported, so the user sees at
								// most one dialog per call.
								break;
						} 
					}
				}
			}
			return isLockedByOthers;
		}


	/**
	 * Verifies if an object/record is locked by the current user
	 * 
	 * @param objPojo The object record that is inspected for lock.
	 * @return boolean true or false indicating whether the object record is locked by current user.
	 * */
	public boolean isLockedByCurrentUser(final Object objPojo) {
		// invalid object record
		if (objPojo == null) {
			return false;
		}
		
		// There is no null-id check here, unlike isLocked. The id goes straight to getRowLocks.
		final Provider facility = (Provider) objPojo;
		
		// refresh
		final List<LockTable> rowLocks = this.getRowLocks(facility.getId(), PROVIDER.getTableName());
		
		// Get current user
		final User me = this.userManager.getLoggedInUser();
		
		LockTable rowLock = null;
		
		boolean foundCurrentUser = false;
		
		final ListIterator<LockTable> li = rowLocks.listIterator();
		
		while (li.hasNext()) {
			rowLock = li.next();
			// is this my lock, if so we allow 
			// current user to work.
			if (StringUtils.equals(rowLock.getUserId(), me.getId())) {
				foundCurrentUser = true;
				break;
			}
		}
		
		return foundCurrentUser;
	}

	/**
	 * Refreshes the state of a button 
	 * associated with the table viewer
	 * 
	 * @param button Button widget that refreshed
	 * */
	public void refreshUnlockRowButton(final TableViewer viewer, final Button button, final Object objPojo) {
		if (viewer == null) {
			return;
		}
		
		if (button == null || button.isDisposed()) {
			return;
		}
		
		if (objPojo == null) {
			return;
		}
		
		final Provider facility = (Provider) objPojo;
		
		
		// Either the lock owner or a system administrator may unlock. The admin check needs the
		// exact Boolean.TRUE instance returned.
		if (this.isLockedByCurrentUser(facility) || 
			this.permMan.userHasSystemAdminPermission(
				this.userManager.getLoggedInUser()) == Boolean.TRUE
		) {
			// Even a permitted user gets a disabled button when no lock row exists.
			if (this.isLocked(facility)) {
				final StructuredSelection ss = (StructuredSelection) viewer.getSelection();
				// Unlocking is offered only for a single selected row. With 0 or 2+ rows selected
				// the button is disabled. The selection must be a StructuredSelection.
				button.setEnabled((ss.size() == 1));
			} else {
				button.setEnabled(false);
			}
		} else {
			button.setEnabled(false);
		}
	}
}
