package com.eldano.jraven.grouper.ui.actions;

import com.eldano.jraven.grouper.ui.editors.AbstractGrouperConfigEditor;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * An action delegate implementation class that pertains to the Grouper Settings
 * editor window itself.
 * <p>
 * 
 */
public class GrouperConfigOpenAccessibleAction implements IEditorActionDelegate {
	/** Reference to the grouper editor instance */
	private AbstractGrouperConfigEditor gcEditor;

	/**
	 * Constructor
	 */
	public GrouperConfigOpenAccessibleAction() {
		super();
	}

	/**
	 * Sets the reference to the grouper editor instance.
	 * 
	 * @param action
	 *            the action proxy that handles the presentation portion of the
	 *            action
	 * @param targetEditor
	 *            the new editor target
	 */
	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// A null editor keeps the previous reference, so the popup opens on the last non-null
		// editor seen.
		if (targetEditor != null) {
			// Throws ClassCastException if the contribution targets an editor that is not a
			// grouper config editor.
			gcEditor = (AbstractGrouperConfigEditor) targetEditor;
		}
	}

	/**
	 * Opens the accessible popup of the grouper editor when the 508 features
	 * are enabled in the current session.
	 * 
	 * @param the
	 *            action proxy that handles the presentation portion of the
	 *            action
	 */
	@Override
	public void run(IAction action) {
		// The session is keyed by the current perspective id, so the 508 setting is per
		// perspective.
		ISession onlineEditorSession = SessionManager.newInstance().getSession(
				PerspectiveUtils.getCurrentPerspectiveId());
		// The attribute is compared case-insensitively with "true"; a missing attribute or any
		// other value counts as disabled.
		boolean enable508 = StringUtils.equalsIgnoreCase((String) onlineEditorSession
				.getAttribute("enable508features"), Boolean.TRUE.toString());
		if (enable508) {
			// If run is called before any non-null editor was set, gcEditor is null and this
			// throws NullPointerException.
			gcEditor.accessiblePopup();
		}
	}

	/**
	 * Needed for implementation.
	 * 
	 * @param action
	 *            the action proxy that handles presentation portion of the
	 *            action
	 * @param selection
	 *            the current selection, or <code>null</code> if there is none
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
