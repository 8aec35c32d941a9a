package com.eldano.jraven.grouper.ui.editors;

import com.eldano.jraven.grouper.ui.editors.events.GrouperConfigDirtyModifyListener;
import com.eldano.jraven.grouper.ui.editors.events.GrouperConfigPartListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.brinorel.qms.rcp.session.RCPSessionManager;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * This class supports the definition of an Grouper Settings in the Grouper console.<br>
 * . Add an Grouper.<br>
 * . Update an Grouper.<br>
 * . Delete an existing Grouper.<br>
 * <p>
 * 
 */
public abstract class AbstractGrouperConfigEditor extends EditorPart {
	/** Grouper form instance used by the Grouper Settings editor window */
	protected AbstractGrouperConfigForm grouperForm = null;
	
	/**
	 * Not assigned in this class; subclasses must set it before use.
	 */
	protected ISession session = null;
	/** GrouperForm container instance used by instance of the Grouper Settings editor window */
	protected AbstractGrouperConfigArea eaa = null;

	/** GrouperPartListener instance used by the Grouper Settings editor window */
	protected GrouperConfigPartListener partListener = null;

	/** PropertyChangeListener instance used by the Grouper Settings editor window */
	protected final GrouperConfigDirtyModifyListener pecl = new GrouperConfigDirtyModifyListener(
			this);
	/** Title used for the editor window instance */
	protected String title = null;
	/** Grouper Settings editor window state; used on edit */
	protected boolean newFlag = false;
	/** Grouper Settings editor window state; used on edit */
	protected boolean isDirty = false;

	/**
	 * Instantiate the instance of the grouper Settings editor window
	 * instance.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		setSite(site);
		setInput(input);
	}
	
	/**
	 * Opened by the accessible action only when 508 features are enabled in the session.
	 */
	public abstract void accessiblePopup();

	/**
	 * Returns the grouper Settings editor window instance.
	 * 
	 * @return AbstractGrouperConfigForm
	 */
	public AbstractGrouperConfigForm getGrouperForm() {
		return grouperForm;
	}

	/**
	 * Is the grouper Settings editor window dirty.<br>
	 * A dirty editor is noted as an '*' on the title tab of the window.
	 * 
	 * @return boolean
	 */
	public boolean isDirty() {
		return isDirty;
	}

	/**
	 * Set the state of the grouper Settings editor window's isDirty
	 * attribute.
	 * 
	 * @param value
	 *            the boolean value desired for the assignment.
	 */
	public void setDirty(boolean value) {
		isDirty = value;
		// The property change makes the workbench refresh the '*' marker and the save actions.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	/**
	 * Is the grouper Settings editor window a new one?
	 * 
	 * @return boolean
	 */
	public boolean isNewFlag() {
		return newFlag;
	}

	/**
	 * Set the state of the grouper Settings editor window's newFlag
	 * attribute.
	 * 
	 * @param value
	 *            the boolean value desired for the assignment.
	 */
	public void setNewFlag(boolean value) {
		newFlag = value;
	}

	/**
	 * Marks a grouper Settings editor window that is not new as dirty and
	 * fires the dirty property change, so that the save related options are
	 * enabled.
	 */
	public void refreshButton() {
		// New editors are never marked dirty here; only an existing record becomes dirty.
		if (!newFlag) {
			isDirty = true;
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}
	}

	/**
	 * Removes the accessible view only grouper data entry action from the File
	 * menu and from the editor toolbar.
	 */
	public void removeAccessible() {
		Map<String, Object> session = RCPSessionManager.newInstance()
				.getCurrentSession();

		// Remove from the menu
		MenuManager mm = (MenuManager) session.get("FILE_MENU");
		// Assumes the session holds a MenuManager under "FILE_MENU"; if absent this throws
		// NullPointerException.
		IContributionItem[] items = mm.getItems();
		List<IContributionItem> itemsToRemove = new ArrayList<IContributionItem>();
		// Matching items are collected first and removed after the loop, so the array being walked
		// is never changed.
		for (IContributionItem item : items) {
			if (item.getId() != null
					&& item
							.getId()
							.equals(
									"com.eldano.cart.cdac.admin.manager.abstractor.ui.accessible.grouper.viewonly.dataentry.action")) {
				item.setVisible(false);
				item.update();
				itemsToRemove.add(item);
			}
		}
		for (IContributionItem item : itemsToRemove) {
			mm.remove(item);
		}
		mm.update();

		// Remove from the toolbar
		IActionBars actionBars = this.getEditorSite().getActionBars();
		IToolBarManager mgr = actionBars.getToolBarManager();
		IContributionItem[] toolItems = mgr.getItems();
		for (IContributionItem item : toolItems) {
			if (item.getId() != null
					&& item
							.getId()
							.equals(
									"com.eldano.cart.cdac.admin.manager.abstractor.ui.accessible.grouper.viewonly.dataentry.action")) {
				item.setVisible(false);
				item.update();
				// itemsToRemove still holds the menu items, so the toolbar removal below also
				// tries those; only the matching toolbar items are actually present there.
				itemsToRemove.add(item);
			}
		}
		for (Iterator<IContributionItem> iter = itemsToRemove.iterator(); iter
				.hasNext();)
			mgr.remove(iter.next());
	}

	/**
	 * Return the title of the Grouper Settings editor window instance.
	 * 
	 * @return String
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Saves the changes of the current form, unless auto-save is forced in
	 * the session.
	 * 
	 * @param IProgressMonitor
	 *            (interface that is not used)
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		// Like the accessible action, the auto-save flag is read from the session of the current
		// perspective.
		ISession saveSession = SessionManager.newInstance().getSession(
				PerspectiveUtils.getCurrentPerspectiveId());

		// Is 'auto-save' on? If it is, we are not supposed to save anything!
		boolean forceAutoSaveAllValue = StringUtils.equalsIgnoreCase(
				(String) saveSession.getAttribute("forceAutoSaveAll"),
				Boolean.TRUE.toString());
		// When forced auto-save is on, nothing is saved here and the dirty flag is left as it is.
		if (forceAutoSaveAllValue) {
			return;
		}
		getGrouperForm().saveChanges();
	}

	/**
	 * Needed for implementation.
	 */
	@Override
	public void doSaveAs() {
	}

	/**
	 * Save As is not supported by the Grouper Settings editor window
	 * instance.
	 * 
	 * @return false
	 * @see #doSaveAs()
	 */
	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Sets the focus on the grouper configuration table and selects its
	 * current row, or the first row if none is selected.
	 */
	@Override
	public void setFocus() {
		// force focus onto the appropriate row if appropriate
		BusyIndicator.showWhile(getSite().getShell().getDisplay(),
				new Runnable() {
					@Override
					public void run() {
						Table table = grouperForm.getGrouperConfigTable();

						// The form may already be torn down when focus returns, so a missing or
						// disposed table is skipped.
						if (table == null || table.isDisposed()) {
							return;
						}

						// A dirty editor keeps its current selection so unsaved edits are not lost
						// by reselecting a row.
						if (!isDirty()) {
							int selectedIdx = table.getSelectionIndex();
							table.setFocus();
							if (selectedIdx > -1) {
								table.select(selectedIdx);
							} else {
								table.select(0);
							}
							// Row 0 is used when nothing was selected; on an empty table this
							// selects nothing.
							table.setSelection((selectedIdx == -1) ? 0
									: selectedIdx);
						}
					}
				});
	}
}
