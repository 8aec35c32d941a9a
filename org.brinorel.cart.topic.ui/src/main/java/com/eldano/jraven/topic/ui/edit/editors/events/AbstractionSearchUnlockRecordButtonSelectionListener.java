package com.eldano.jraven.topic.ui.edit.editors.events;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.cart.topic.ui.edit.editors.AbstractionEditor;

/**
 * Listener for the unlock record button in the Assessment Editor. Is responsible for firing the unlock action.
 * 
 * 
 */
public class AbstractionSearchUnlockRecordButtonSelectionListener extends SelectionAdapter {

	private AbstractionEditor assessmentSearchEditor = null;
	
	public static final int UNLCOK_ROW = 8;

	/**
	 * Editor
	 * 
	 * @param editor
	 */
	public AbstractionSearchUnlockRecordButtonSelectionListener(AbstractionEditor editor) {
		assessmentSearchEditor = editor;
	}

	/**
	 * Listening method; executes the button action when selection event is triggered.
	 * 
	 * @param e
	 *            selection event received
	 */
	public void widgetSelected(SelectionEvent e) {
		final Button b = (Button) e.widget;
		
		// The button's data must be an Integer; any other value fails the cast, and unknown codes
		// are ignored.
		switch (((Integer) b.getData()).intValue()) {
			case UNLCOK_ROW:
				// With no selected row there is nothing to unlock, so no progress dialog is shown.
				if (assessmentSearchEditor.getSearchTableForm().getTableViewer().getSelection().isEmpty()) return;
				AbstractionUnlockRecordsRunnableWithProgress aurrwp = new AbstractionUnlockRecordsRunnableWithProgress(assessmentSearchEditor);
		        ProgressMonitorDialog dialog = new ProgressMonitorDialog(assessmentSearchEditor.getSite().getShell());
		        try {
		        	// Runs on the UI thread without cancel, because the runnable touches the table
		        	// viewer and opens a dialog itself.
		        	dialog.run(false, false, aurrwp);
				} catch (InvocationTargetException exc) {
					ExceptionHandler.handleException(exc, this.getClass().getName(), false);
				} catch (InterruptedException exc) {
					ExceptionHandler.handleException(exc, this.getClass().getName(), false);
				}
				break;
			default:
		}
	}
}
