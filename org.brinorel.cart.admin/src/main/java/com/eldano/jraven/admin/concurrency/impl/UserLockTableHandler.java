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
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;

/**
 * Row-lock handler for User records, stored under the "users" lock table. The record being locked
 * and the logged-in user share the User type but play different roles.
 */
public class UserLockTableHandler extends AbstractLockTableHandler {
	/**
	 * Users Table Description
	 */
	public static final RecordLockTableDescription USERS = RecordLockTableDescription.getByName("users");
	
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
		// Invalid record
		if (objPojo == null) {
			return false;
		}
		
		// The cast follows the null check. A non-User argument throws ClassCastException.
		final User userRecord = (User) objPojo;
		
		// Invalid table record 
		if (userRecord.getId() == null) {
			return false;
		}
		
		// Record is already locked by current user ...
		if (this.isLockedByCurrentUser(userRecord)) {
			// Re-entrant: the current user's own lock returns true without inserting another row.
			return true;
		}
		
		// Check if record is locked by another user,
		// then return.
		if (this.isLocked(userRecord)) {
			// The remaining lock rows are held by a different user.
			return false;
		}
		
		// Get current user
		final User currentUser = this.userManager.getLoggedInUser();
				
		// Create a record in the lock tables for this object with the
		// current logged in user id as creator id.
		this.createLock(USERS.getTableName(),
								userRecord.getId(), 
									currentUser.getId());
				
		// The existence check and the insert are separate calls. True follows any createLock call
		// that did not throw.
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
		
		// The array must be a User[] at runtime. An Object[] of users throws ClassCastException.
		final User[] userRecords = (User[]) objPojos;
		
		// True once any record in the batch had lock rows.
		boolean rowIsUnlocked = false;
		
		final List<LockTable> rowLocks = new ArrayList<LockTable>();
		
		for(int i = 0; i < userRecords.length; i++) {
			rowLocks.clear();
			rowLocks.addAll(this.getRowLocks(userRecords[i].getId(), USERS.getTableName()));
			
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
		// Invalid object record
		if (objectPojo == null) {
			return false;
		}
		
		final User userRecord = (User) objectPojo;
		
		if (userRecord.getId() == null) {
			return false;
		} 
		
		boolean isLocked = false;
		// A count above zero means locked, regardless of owner.
		final int count = this.getRowLocksCount(userRecord.getId(), USERS.getTableName());
		if (count > 0) {
			isLocked = true;	
		}
		return isLocked;
	  }


	
	/**
	 * Verifies if an object/record is locked by other user(s)
	 * 
	 * @param objectPojo The object record that is inspected for lock.
	 * @return boolean true or false indicating whether the object record is
	 *         locked
	 * */
	public boolean isLockedByOthers(final Shell shell, final Object objectPojo) {
		boolean isLockedByOthers = false;
		// The shell must be non-null on every call, since it parents the warning dialog.
		Assert.isNotNull(shell);
		
		if (objectPojo == null) {
			return isLockedByOthers;
		}
		
		final User userRecord = (User) objectPojo;
		
		if (userRecord.getId() == null) {
			return isLockedByOthers;
		}
		
		if (this.isLocked(userRecord)) {
			String lockedUser = "";
			final List<LockTable> rowLocks = getRowLocks(
										userRecord.getId(), USERS.getTableName());
			
			if (rowLocks != null && !rowLocks.isEmpty()) {
				final User currentUser = this.userManager.getLoggedInUser();
				final ISession session = SessionManager.newInstance().getCurrentSession();
				// A true-like "enable508features" session attribute swaps the ERROR dialog type
				// for NONE. No session yields false.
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
												USERS.getLiteral()), null, 
												MessageFormat.format(
														Messages.getString(
																"adminEditors.RowLockByUser.MessageDialog.message"),
																USERS.getLiteral(),
																lockedUser), 
												(enableAccessibility ? MessageDialog.NONE : MessageDialog.ERROR),
												new String[]{JFaceResources.getString("ok")}, 
												0);
							md.open();
							isLockedByOthers = true;
							// Reports only the first foreign lock, giving one dialog per call.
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
		// Invalid object record
		if (objPojo == null) {
			return false;
		}
		
		// Get the pojo
		final User userRecord = (User) objPojo;
		
		// Refresh
		final List<LockTable> rowLocks = this.getRowLocks(userRecord.getId(), USERS.getTableName());
		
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
		
		final User userRecord = (User) objPojo;
		
		// The lock owner or a system administrator may unlock. The admin flag must be the
		// Boolean.TRUE instance.
		if (this.isLockedByCurrentUser(userRecord) || 
			this.permMan.userHasSystemAdminPermission(
				this.userManager.getLoggedInUser()) == Boolean.TRUE
		) {
			// Disabled whenever no lock row exists, even for administrators.
			if (this.isLocked(userRecord)) {
				final StructuredSelection ss = (StructuredSelection) viewer.getSelection();
				// Requires exactly one selected row, and a selection of type StructuredSelection.
				button.setEnabled((ss.size() == 1));
			} else {
				button.setEnabled(false);
			}
		} else {
			button.setEnabled(false);
		}
	}
}
