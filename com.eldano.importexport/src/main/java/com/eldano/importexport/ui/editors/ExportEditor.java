/*
 * Editor part for exporting assessments, hosting one ExportedAssessmentsArea that is created
 * together with the editor. createPartControl reads the current perspective's session and removes
 * the accessible import action from the File menu and the toolbar unless 508 features are on. It
 * then builds a titled form page around the area and registers a page listener. The listener keeps
 * this editor's title in the session's "openEditors" list and hides the accessible action set
 * while the editor is open. It restores that set when the list empties and resets the export form
 * each time the editor becomes visible. setFocus moves focus to the export type combo under a busy
 * cursor.
 */
package com.eldano.importexport.ui.editors;

import com.eldano.importexport.ui.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.EditorPart;
import org.brinorel.qms.rcp.session.RCPSessionManager;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.forms.DefaultFormContainer;
import org.brinorel.qms.ui.forms.DefaultFormPage;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.WhiteSettings;
import org.brinorel.qms.util.PerspectiveUtils;

public class ExportEditor extends EditorPart {

	private PartListener partListener;
	/**
	 * Page title and the key this editor adds to and removes from the session's "openEditors"
	 * list, which Export2Editor fills with its own title under the same key.
	 */
	private String title = "Export Assessments";
	private ISession session = null;

	/**
	 * Created with the editor, so eaa already exists for createPartControl, setFocus and the
	 * listener's partVisible.
	 */
	protected ExportedAssessmentsArea eaa = new ExportedAssessmentsArea();

	public ExportEditor() {
	}

	/**
	 * @see org.eclipse.ui.IEditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		partListener = new PartListener();
		// Must be set before the listener fires, because the open-list helpers dereference it.
		session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		// BooleanUtils.toBoolean accepts "true", "on" or "yes" in any case, which is wider than
		// the equalsIgnoreCase check in ExportAccessibleAction; a null attribute gives false.
		boolean enable508 = BooleanUtils.toBoolean((String)session.getAttribute("enable508features"));
		if(!enable508)
			removeAccessible();

		// set the form background
		IWidgetSettings settings = new WhiteSettings();
		parent.setBackground(settings.getColor("Composite.Background"));

		// create the form container
		DefaultFormContainer parentContainer = new DefaultFormContainer();
		parentContainer.addForm(eaa);

		// create the form page
		DefaultFormPage formPage = new DefaultFormPage(parentContainer);
		formPage.setTitle(title);
		formPage.createControl(parent);
		
		// Registered last; the page then reports every part to it, and the handlers filter by id
		// or by part identity.
		getSite().getPage().addPartListener(partListener);
	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose() {
		// Removes the listener added in createPartControl; it is null if the part control was
		// never built.
		if (partListener != null) {
			getSite().getPage().removePartListener(partListener);
		}
		super.dispose();
	}

	/**
	 * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {
	}

	/**
	 * @see org.eclipse.ui.part.EditorPart#doSaveAs()
	 */
	public void doSaveAs() {
	}

	/**
	 * @see org.eclipse.ui.part.EditorPart#isDirty()
	 */
	public boolean isDirty() {
		return false;
	}

	/**
	 * @see org.eclipse.ui.part.EditorPart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
        // showWhile runs the runnable at once on this thread under a busy cursor and returns after
        // it finishes.
        BusyIndicator.showWhile(this.getSite().getShell().getDisplay(), new Runnable() {
            public void run() {
                Combo exportType = eaa.getExportedAssessmentsForm().getExportType();
                                      
                // isDirty here returns false, so the combo gets focus whenever it exists and is
                // not disposed.
                if (exportType != null && !exportType.isDisposed() && !ExportEditor.this.isDirty()) {
                    exportType.setFocus();
                }
            }
        });		
	}

    /**
     * Removes Accessible Import Menu item from the File Menu and the Tool Bar.
     */

    public void removeAccessible() {

            // The File menu manager is looked up in the RCP session map under "FILE_MENU"; the
            // loops below match by the accessible import action id.
            Map<String, Object> rcpSession = RCPSessionManager.newInstance().getCurrentSession();

           MenuManager fileMenu = (MenuManager) rcpSession.get("FILE_MENU");
            IContributionItem[] items = fileMenu.getItems();
            List<IContributionItem> itemsToRemove = new ArrayList<IContributionItem>();

            for (IContributionItem item : items) {
               if (item.getId() != null) {
                      // StringUtils.equals compares the id without throwing, and the null check
                      // above already skips items without an id.
                      if (StringUtils.equals(item.getId(), "org.brinorel.cart.cdac.admin.manager.abstractor.ui.accessible.import.viewonly.dataentry.action"))
                      {
                          item.setVisible(false);
                      item.update();
                      itemsToRemove.add(item);
                      }
               }
            }

            // Remove the items after iteration is over.
            for (IContributionItem item : itemsToRemove) {
                fileMenu.remove(item);
            }
            
            // Refreshes the File menu so the hidden and removed items disappear from view.
            fileMenu.update();
            
            
            IActionBars actionBars = this.getEditorSite().getActionBars();
            IToolBarManager toolBarManager  = actionBars.getToolBarManager();
            IContributionItem[] toolItems = toolBarManager.getItems();
            for (IContributionItem item : toolItems) {
                if (item.getId() != null) {
                    if (StringUtils.equals(item.getId(), "org.brinorel.cart.cdac.admin.manager.abstractor.ui.accessible.import.viewonly.dataentry.action"))
                    {
                        item.setVisible(false);
                        item.update();
                        // Toolbar matches are appended to the list that still holds the File menu
                        // matches, so the loop below asks the toolbar to remove both sets.
                        itemsToRemove.add(item);
                    }
                }
            }

            for (IContributionItem item : itemsToRemove) {
                toolBarManager.remove(item);
            }
    }
    public void accessiblelPopup(){
    	// Opens a modal OK box with the screen description from the message bundle; it returns
    	// once the user dismisses it.
    	String screenText   = Messages.getString("ExportEditor.508ScreenDescription");
    	MessageBox            messageBox;
    	messageBox = new MessageBox(this.getSite().getShell(), SWT.OK | SWT.ICON_QUESTION);
    	messageBox.setMessage(screenText);
    	messageBox.setText("Export Screen");
    	messageBox.open();
    }
                	
	private class PartListener implements IPartListener2 {

		/**
		 * @see org.eclipse.ui.IPartListener2#partActivated(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partActivated(IWorkbenchPartReference partRef) {

		}

		/**
		 * @see org.eclipse.ui.IPartListener2#partBroughtToTop(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partBroughtToTop(IWorkbenchPartReference partRef) {
		}

		/**
		 * @see org.eclipse.ui.IPartListener2#partClosed(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partClosed(IWorkbenchPartReference partRef) {
			// StringUtils.equals tolerates a null part id. With both export titles listed, closing
			// this editor leaves one entry; getOpenCounter gives 1 and the action set stays hidden
			// until the list is empty.
			if(StringUtils.equals(partRef.getId(), "com.eldano.importexport.ui.editors.exportEditor")){
				substractFromOpenArray();
				if(getOpenCounter() == 0)
				PerspectiveUtils.showActionSet(partRef.getPage(), "cart.admin.accessible.actionset");
			}
		}
		
		/**
		 * @see org.eclipse.ui.IPartListener2#partDeactivated(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partDeactivated(IWorkbenchPartReference partRef) {
		}

		/**
		 * @see org.eclipse.ui.IPartListener2#partOpened(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partOpened(IWorkbenchPartReference partRef) {
			if(StringUtils.equals(partRef.getId(), "com.eldano.importexport.ui.editors.exportEditor")){
				addToOpenArray();
				// Adds the title once and hides the accessible action set while any listed export
				// editor remains open.
				partRef.getPage().hideActionSet("cart.admin.accessible.actionset");
			}
		}

		/**
		 * @see org.eclipse.ui.IPartListener2#partHidden(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partHidden(IWorkbenchPartReference partRef) {	
		}

		/**
		 * @see org.eclipse.ui.IPartListener2#partVisible(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partVisible(IWorkbenchPartReference partRef) {		
            // getPart(false) returns the part without instantiating it; comparing it with this
            // editor limits the reset to this editor, and resetPage runs every time the editor
            // becomes visible again.
            if (partRef.getPart(false) == ExportEditor.this) {
                eaa.getExportedAssessmentsForm().resetPage();
            }
		}


		/**
		 * @see org.eclipse.ui.IPartListener2#partInputChanged(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partInputChanged(IWorkbenchPartReference partRef) {		
		}
	}
	private void addToOpenArray() {
		if (session.getAttribute("openEditors") != null) {
			// The cast expects the attribute to be an ArrayList of titles, the same shape
			// Export2Editor writes under this key; a title already present is not added twice.
			List<String> list = (ArrayList<String>) session.getAttribute("openEditors");
			if (!list.contains(this.title)) {
				list.add(this.title);
				session.setAttribute("openEditors", list);

			}
		} else {
			List<String> list = new ArrayList<String>();
			list.add(this.title);
			session.setAttribute("openEditors", list);
		}
	}

	private void substractFromOpenArray() {
		if (session.getAttribute("openEditors") != null) {
			// If the title is absent the list is left as it is; a missing attribute is replaced by
			// an empty list, so the counter then reads 0.
			List<String> list = (ArrayList<String>) session.getAttribute("openEditors");
			if (list.contains(this.title)) {
				list.remove(this.title);
				session.setAttribute("openEditors", list);

			}
		} else {
			List<String> list = new ArrayList<String>();
			session.setAttribute("openEditors", list);
		}
	}
	/**
	 * Returns 1 for a non-empty list and 0 otherwise, a presence flag rather than a count: two
	 * listed titles still give 1.
	 */
	private int getOpenCounter() {
		int result = 0;
		if (session.getAttribute("openEditors") != null) {
			List<String> list = (ArrayList<String>) session.getAttribute("openEditors");
			if (list.size() > 0) {
				result = 1;
			}
		} 
		return result;
	}
}
