/*
 * Unlocks the checked rows of the locked-records table on a Selection event. It gathers the lock
 * code of each checked row, deletes those codes through LockTableDAO, reloads the table, and then
 * shows a message dialog with the count. The reload and the dialog run even when nothing was
 * checked or the delete failed.
 */
package com.eldano.jraven.admin.ui.concurrency.events;

import com.eldano.jraven.admin.ui.concurrency.LockedRecordsTableLoader;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.BooleanUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.brinorel.cart.admin.ui.Messages;
import org.brinorel.cart.dao.LockTableDAO;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

public class LockedRecordsUnlockButtonSelectionListener implements Listener {
	private Table tblLockedRecords = null;

	public LockedRecordsUnlockButtonSelectionListener(Table lockedRecordsTbl) {
		this.tblLockedRecords = lockedRecordsTbl;
	} //constructor

	@Override
	public void handleEvent(Event event) {
		switch(event.type) {
			case SWT.Selection:
				List<String> lockedList = new ArrayList<String>();

				int tblItemCnt = tblLockedRecords.getItemCount();
				TableItem tblItem = null;
				for(int i = 0; i < tblItemCnt; i++) {
					tblItem = tblLockedRecords.getItem(i);
					if(tblItem.getChecked()) {
						// Column 4 is the column the resize listener sets to zero width, so the
						// code is read from text the user does not see.
						lockedList.add(tblItem.getText(4));//Retrieve lock code
					}
				} //for loop

				//If there are no checked records then don't try to delete
				int lockedListCnt = lockedList.size();
				if(lockedListCnt != 0) {
					LockTableDAO ltDao = new LockTableDAO();
					try {
						// All codes go to one delete call. A PersistenceException is reported with
						// the flag false, and processing continues to the reload.
						ltDao.delete(lockedList.toArray(new String[0]));
					} catch (PersistenceException pe) {
						ExceptionHandler.handleException(pe, this.getClass().getName(), false);
					}
				} //if there are records to unlock

				//Refresh records table so that deleted records (unlocked records) don't persist in screen display
				try {
					LockedRecordsTableLoader lrtl = new LockedRecordsTableLoader();
					lrtl.loadLockedRecords(tblLockedRecords);
				}
				catch(Exception e) {
					ExceptionHandler.handleException(e, this.getClass().getName(), true);
				}

				//Display message that tells the user how many records were unlocked
	               	ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());

	               	// The flag is read as a String attribute. BooleanUtils.toBoolean gives true
	               	// only for text such as "true", "on" or "yes" in any case, and false for null.
	               	boolean enableAccessibility = BooleanUtils.toBoolean((String)session.getAttribute("enable508features"));

					// A count of exactly one picks the singular title and message. Any other
					// count, including 0, picks the plural ones, with the count formatted into the
					// message. With accessibility enabled the dialog shows no icon instead of the
					// information icon.
					MessageDialog md = new MessageDialog(
							tblLockedRecords.getShell(),
							lockedListCnt == 1 ? Messages.getString("LockedRecordsUnlockButtonSelectionListener.recordUnlocked.title"):Messages.getString("LockedRecordsUnlockButtonSelectionListener.recordsUnlocked.title"),
							null,
							lockedListCnt == 1 ? Messages.getString("LockedRecordsUnlockButtonSelectionListener.recordUnlocked.message"):MessageFormat.format(Messages.getString("LockedRecordsUnlockButtonSelectionListener.recordsUnlocked.message"),lockedListCnt),
							enableAccessibility ? MessageDialog.NONE:MessageDialog.INFORMATION,
							new String[]{JFaceResources.getString("ok")},
							0);
					// open blocks until the single OK button, which is index 0 and the default, is
					// pressed or the dialog is closed.
					md.open();
				break;
		}
	} //handle event
} //class
