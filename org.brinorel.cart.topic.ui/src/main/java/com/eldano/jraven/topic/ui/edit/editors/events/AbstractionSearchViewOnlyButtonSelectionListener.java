/*
 * Toggles the search editor between view-only and edit mode when the button whose data is
 * VIEW_ONLY is pressed. Each press flips the editor's flag and records it in the current
 * perspective's session under "tempViewOnly". It then relabels the edit button to match and
 * refreshes the form's button states.
 */
package com.eldano.jraven.topic.ui.edit.editors.events;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.brinorel.cart.topic.ui.Messages;
import org.brinorel.cart.topic.ui.edit.editors.AbstractionEditor;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * Listener to listen for view only button press and display/allow editing
 * 
 * 
 */
public class AbstractionSearchViewOnlyButtonSelectionListener extends SelectionAdapter {

	/**
	 * Parent Assessment Editor
	 */
	private AbstractionEditor assessmentEditor = null;

	/**
	 * Compared with the Integer stored as the pressed button's data; any other value does nothing.
	 */
	public static final int VIEW_ONLY = 6;

	/**
	 * Constructor
	 * 
	 * @param absEd
	 *            parent assessment editor
	 */
	public AbstractionSearchViewOnlyButtonSelectionListener(AbstractionEditor absEd) {
		assessmentEditor = absEd;
	}

	/**
	 * Notification event to check for View Only/Edit Assessment button, and set the flag
	 */
	public void widgetSelected(SelectionEvent event) {
		final Button btn = (Button) event.widget;
		switch (((Integer) btn.getData()).intValue()) {
			case VIEW_ONLY:
				final ISession session = SessionManager.newInstance().getSession(
						PerspectiveUtils.getCurrentPerspectiveId());
				// The new mode is the inverse of the editor's current flag, so two presses restore
				// the original mode.
				boolean viewOnly = !assessmentEditor.getViewOnly();
				assessmentEditor.setViewOnly(viewOnly);
				Button editAbstractionBtn = assessmentEditor.getSearchTableForm().getEditAssessmentButton();
				if (viewOnly) {
					// The session keeps the flag as the string "true" or "false" rather than as a
					// Boolean.
					session.setAttribute("tempViewOnly", Boolean.TRUE.toString());
					editAbstractionBtn.setText(Messages.getString("AbstractionSearchViewOnlyButtonSelectionListener.viewOnly.Button.label")); //$NON-NLS-1$
					editAbstractionBtn.setToolTipText(Messages.getString("AbstractionSearchViewOnlyButtonSelectionListener.viewOnly.Button.toolTip")); //$NON-NLS-1$

				} else {
					session.setAttribute("tempViewOnly", Boolean.FALSE.toString());
					editAbstractionBtn.setText(Messages.getString("AbstractionSearchViewOnlyButtonSelectionListener.editAssessment.Button.label")); //$NON-NLS-1$
					editAbstractionBtn.setToolTipText(Messages.getString("AbstractionSearchViewOnlyButtonSelectionListener.editAssessment.Button.toolTip")); //$NON-NLS-1$
				}
				// Runs after the flag is set so that button enablement reflects the new mode.
				assessmentEditor.getSearchTableForm().updateButtonState();
				break;
			default:
		}
	}
}
