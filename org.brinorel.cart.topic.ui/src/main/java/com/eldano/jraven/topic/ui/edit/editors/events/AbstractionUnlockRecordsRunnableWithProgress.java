/*
 * Unlocks the rows currently selected in the search table one at a time, reporting progress, and
 * then tells the user how many were unlocked. Each row is passed alone to the lock handler, has
 * its lock indicator cleared and is reselected in the form. The accessibility setting from the
 * session decides whether the result dialog shows an icon.
 */
package com.eldano.jraven.topic.ui.edit.editors.events;

import com.eldano.jraven.topic.concurrency.impl.LockTableTopicHandler;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Iterator;

import org.apache.commons.lang.BooleanUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StructuredSelection;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.cart.topic.ui.Messages;
import org.brinorel.cart.topic.ui.edit.editors.AbstractionEditor;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

public class AbstractionUnlockRecordsRunnableWithProgress implements
		IRunnableWithProgress {
	private AbstractionEditor assessmentSearchEditor = null;
	private LockTableTopicHandler lockTableTopicHandler = new LockTableTopicHandler();

	public AbstractionUnlockRecordsRunnableWithProgress(AbstractionEditor ase) {
		assessmentSearchEditor = ase;
	}

	/**
	 * Removes table row locks.
	 */
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		ISession session = SessionManager.newInstance().getSession(
				PerspectiveUtils.getCurrentPerspectiveId());
		// A missing or unrecognised attribute value gives false, so the information icon is shown.
		boolean enableAccessibility = BooleanUtils
				.toBoolean((String) session.getAttribute("enable508features")); //$NON-NLS-1$

		StructuredSelection astvSelection=(StructuredSelection) assessmentSearchEditor
				.getSearchTableForm().getTableViewer()
				.getSelection();
		// Stays 0 for an empty selection, so the dialog still opens and reports zero.
		int numOfLocksRemoved = 0;
		if (astvSelection.isEmpty()!=Boolean.TRUE){
			// Save the selections for unlocking.
			TopicLT[] topicLtArray = new TopicLT[astvSelection.size()];
			Iterator iter = astvSelection.iterator();
			int arrayIdx = 0;
			while (iter.hasNext()==Boolean.TRUE){
				topicLtArray[arrayIdx] = (TopicLT) iter.next();
				arrayIdx++;
			}
			monitor.beginTask(
					Messages.getString("AbstractionUnlockRecordsRunnableWithProgress.UnlockTask.title"), 
					topicLtArray.length);
			// Unlock one record at a time.
			TopicLT[] oneTopicLtArray = new TopicLT[1];
			// The loop counter doubles as the count shown in the dialog; when every unlock returns
			// normally it ends equal to the number of selected rows.
			for (numOfLocksRemoved = 0; numOfLocksRemoved < topicLtArray.length; numOfLocksRemoved++) {
				oneTopicLtArray[0] = topicLtArray[numOfLocksRemoved];
				lockTableTopicHandler.doRecordsUnlock(oneTopicLtArray);
				
				// remove lock indicator
				oneTopicLtArray[0].setRowLocked("");
				
				assessmentSearchEditor.getSearchTableForm().reselectRow(oneTopicLtArray[0]);
				
				monitor.worked(1);
			}

			
		}
		// Opened after the loop with the count formatted into the message; monitor.done runs only
		// after the user closes this modal dialog.
		MessageDialog md = new MessageDialog(
				assessmentSearchEditor.getSite().getShell(),
				Messages
						.getString("AbstractionUnlockRecordsRunnableWithProgress.assessmentsUnlocked.title"), //$NON-NLS-1$
				null,
				MessageFormat
						.format(Messages
								.getString("AbstractionUnlockRecordsRunnableWithProgress.assessmentsUnlocked.message"), //$NON-NLS-1$
								numOfLocksRemoved),
				enableAccessibility ? MessageDialog.NONE
						: MessageDialog.INFORMATION,
				new String[] { JFaceResources.getString("ok") }, //$NON-NLS-1$
				0);
		md.open();
		monitor.done();
	}

}
