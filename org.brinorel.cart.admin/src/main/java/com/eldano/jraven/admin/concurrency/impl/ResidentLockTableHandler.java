package com.eldano.jraven.admin.concurrency.impl;

import com.eldano.jraven.admin.Messages;
import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.concurrency.impl.AbstractLockTableHandler;
import com.eldano.jraven.commons.concurrency.impl.RecordLockTableDescription;
import com.eldano.jraven.commons.permissions.PermissionsManager;
import com.eldano.qutf.admin.model.patient.IPatient;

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
 * Row-lock handler for IPatient records, stored under the "patient" lock table. Each public method
 * casts its Object argument, so callers must pass an IPatient.
 */
public class ResidentLockTableHandler extends AbstractLockTableHandler {
	/**
	 * Patient Table Description
	 */
	public static final RecordLockTableDescription PATIENT = RecordLockTableDescription.getByName("patient");
	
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
		
		// The cast comes after the null check. An object of another type throws ClassCastException
		// instead of returning false.
		final IPatient resident = (IPatient) objPojo;
		
		// invalid table record 
		if (resident.getId() == null) {
			return false;
		}
		
		// Record is already locked by current user ...
		if (this.isLockedByCurrentUser(resident)) {
			// Re-entrant: the current user's existing lock counts as success, and no duplicate row
			// is added.
			return true;
		}
		
		// check if record is locked by another user,
		// then return.
		if (this.isLocked(resident)) {
			// The lock rows here belong to another user, because the current user's own lock was
			// checked first.
			return false;
		}
				
		
		// Get current user
		final User currentUser = this.userManager.getLoggedInUser();
				
		// Create a record in the lock tables for this object with the
		// current logged in user id as creator id.
		this.createLock(PATIENT.getTableName(),
						resident.getId(), 
									currentUser.getId());
				
		// The check and the insert are separate calls. True means only that createLock returned
		// without throwing.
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
		
		// The runtime array type must be IPatient[] or a subtype. A plain Object[] fails this cast
		// even when every element is a patient.
		final IPatient[] residents = (IPatient[]) objPojos;
		
		// Set once any resident in the batch had lock rows, and never reset.
		boolean rowIsUnlocked = false;
		
		final List<LockTable> rowLocks = new ArrayList<LockTable>();
		
		for(int i = 0; i < residents.length; i++) {
			rowLocks.clear();
			rowLocks.addAll(this.getRowLocks(residents[i].getId(), PATIENT.getTableName()));
			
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
		
		final IPatient resident = (IPatient) objectPojo;
		
		if (resident.getId() == null) {
			return false;
		} 
		
		boolean isLocked = false;
		// Any lock row, from any user, makes the record locked.
		final int count = this.getRowLocksCount(resident.getId(), PATIENT.getTableName());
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
		boolean isLockedByOthers = false;
		
		// The dialog parent must not be null. This is asserted before any other check, so it holds
		// even for null or unsaved records.
		Assert.isNotNull(shell);
		
		if (objectPojo == null) {
			return isLockedByOthers;
		}
		
		final IPatient resident = (IPatient) objectPojo;
		
		if (resident.getId() == null) {
			return isLockedByOthers;
		}
		
		if (this.isLocked(resident)) {
			String lockedUser = "";
			final List<LockTable> rowLocks = getRowLocks(
				resident.getId(), PATIENT.getTableName()
			);
			
			if (rowLocks != null && !rowLocks.isEmpty()) {
				final ISession session = SessionManager.newInstance().getCurrentSession();
				
				// A true-like "enable508features" session value shows the dialog without the error
				// icon. A missing session means false.
				final boolean enableAccessibility = 
					(session != null) 
							? 
						BooleanUtils.toBoolean(
								(String) session.getAttribute(
										"enable508features"
								)) 
							: false;
				
				final User currentUser = this.userManager.getLoggedInUser();
				
				for (final LockTable lockTable : rowLocks) {
					lockedUser = lockTable.getUserId();
					// Owner ids are compared case-insensitively in this method.
					if(!StringUtils.equalsIgnoreCase(
						lockedUser, currentUser.getId())) {
						final MessageDialog md = new MessageDialog(
								shell, MessageFormat.format(
										Messages.getString(
												"adminEditors.RowLock.MessageDialog.label"),
												PATIENT.getLiteral()), null, 
												MessageFormat.format(
														Messages.getString(
																"adminEditors.RowLockByUser.MessageDialog.message"),
																PATIENT.getLiteral(),
																lockedUser), 
												(enableAccessibility ? MessageDialog.NONE : MessageDialog.ERROR),
												new String[]{JFaceResources.getString("ok")}, 
												0);
							md.open();
							isLockedByOthers = true;
							// Stops at the first lock owned by someone else, so only one dialog
							// opens.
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
		
		// get the resident
		final IPatient resident = (IPatient) objPojo;
		
		// refresh
		final List<LockTable> rowLocks = this.getRowLocks(resident.getId(), PATIENT.getTableName());
		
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
		
		
		final IPatient resident = (IPatient) objPojo;
		
		// The unlock button is allowed for the lock owner or a system administrator. The admin
		// result is compared by reference to Boolean.TRUE.
		if (this.isLockedByCurrentUser(resident) || 
			this.permMan.userHasSystemAdminPermission(
				this.userManager.getLoggedInUser()) == Boolean.TRUE
		) {
			// Permission alone is not enough: the record must currently hold a lock row.
			if (this.isLocked(resident)) {
				final StructuredSelection ss = (StructuredSelection) viewer.getSelection();
				// Enabled only for exactly one selected row. The viewer's selection is cast to
				// StructuredSelection.
				button.setEnabled((ss.size() == 1));
			} else {
				button.setEnabled(false);
			}
		} else {
			button.setEnabled(false);
		}
	}
}
