/*
 * Editor part for exporting 2.0 assessments, built from one Exported2AssessmentsArea form on a
 * titled form page. On creation it reads the current perspective's session and strips the
 * accessible import action from the File menu and the toolbar when 508 features are off. It then
 * registers a page listener. That listener tracks open export editors by title in the session's
 * "openEditors" list, hides the accessible action set when this editor opens and shows it again
 * once the list is empty. Saving does nothing, and the editor never reports itself dirty.
 */
package com.eldano.importexport.ui.editors;

import com.eldano.importexport.ui.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.brinorel.qms.rcp.session.RCPSessionManager;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.forms.DefaultFormContainer;
import org.brinorel.qms.ui.forms.DefaultFormPage;
import org.brinorel.qms.ui.forms.IForm;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.WhiteSettings;
import org.brinorel.qms.util.PerspectiveUtils;

public class Export2Editor extends EditorPart 
{
	public static int inst = 0;
	
	protected Image headingImage;
	protected Color headingBackground;
	protected Color headingForeground;

	
	private PartListener partListener;
	/**
	 * Serves as the page title and as this editor's entry in the session's open-editor list, so
	 * changing it changes what partOpened and partClosed add and remove.
	 */
	private String title = "Export 2.0 Assessments";
	/**
	 * Set in createPartControl; the open-list helpers dereference it, so they rely on that method
	 * having run.
	 */
	private ISession session = null;

	protected Exported2AssessmentsArea eaa;

	public Export2Editor() 
	{
	}

	public void dispose() 
	{
		// Removes the listener registered at the end of createPartControl; it is still null if the
		// part control was never created.
		if (partListener != null) {
			getSite().getPage().removePartListener(partListener);
		}
		super.dispose();
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
	}
	public void createPartControl(Composite parent) {
		partListener = new PartListener();
		// The session is fetched before the listener is registered because the listener's helpers
		// read and write its "openEditors" attribute.
		session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		// Only a case-insensitive "true" keeps the accessible action; a missing attribute counts
		// as disabled.
		boolean enable508 = StringUtils.equalsIgnoreCase((String)session.getAttribute("enable508features"), Boolean.TRUE.toString()) ? true : false;
		if(!enable508)
			removeAccessible();
		
		
		IWidgetSettings settings = new WhiteSettings();
		parent.setBackground(settings.getColor("Composite.Background"));

		// create the form container
		DefaultFormContainer parentContainer = new DefaultFormContainer();
		parentContainer.addForm(createExported2AssessmentsForm());

		// create the form page
		DefaultFormPage formPage = new DefaultFormPage(parentContainer);
		formPage.setTitle(title);
		formPage.createControl(parent);
		
		// The page notifies this listener about every part, so its handlers filter by this
		// editor's id.
		getSite().getPage().addPartListener(partListener);
	}

	private IForm createExported2AssessmentsForm() {
		
		// Keeps the new area in eaa before the container receives it as an IForm.
		eaa = new Exported2AssessmentsArea(); 
		return (IForm) eaa;
	}

	public void doSave(IProgressMonitor monitor) {
	}  

	public void doSaveAs() {
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void setFocus() {
	}
	
	/**
	 * Hides and removes the File menu and toolbar items whose id matches the accessible import
	 * action; the File menu manager comes from the RCP session map under "FILE_MENU".
	 */
	public void removeAccessible() {

	       Map<String, Object> rcpSession = RCPSessionManager.newInstance().getCurrentSession();

	       MenuManager fileMenu = (MenuManager) rcpSession.get("FILE_MENU");
	        IContributionItem[] items = fileMenu.getItems();
	        List<IContributionItem> itemsToRemove = new ArrayList<IContributionItem>();
			for (IContributionItem item : items) {
	           // Items without an id are skipped, so equals is never called on null.
	           if (item.getId() != null) {
                  if ((item).getId().equals("org.brinorel.cart.cdac.admin.manager.abstractor.ui.accessible.import.viewonly.dataentry.action"))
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
	        
	        // Refreshes the File menu so the removal shows.
	        fileMenu.update();
	        
	        
	        IActionBars actionBars = this.getEditorSite().getActionBars();
	        IToolBarManager toolBarManager  = actionBars.getToolBarManager();
	        IContributionItem[] toolItems = toolBarManager.getItems();
	        for (IContributionItem item : toolItems) {
	            if (item.getId() != null) {
	                if ((item).getId().equals("org.brinorel.cart.cdac.admin.manager.abstractor.ui.accessible.import.viewonly.dataentry.action"))
	                {
	                	(item).setVisible(false);
	                	(item).update();
	                    // Toolbar matches join the same list that already holds the File menu
	                    // matches, so the loop below calls toolbar remove for both sets.
	                    itemsToRemove.add(item);
	                }
	            }
	        }

	        for (IContributionItem item : itemsToRemove) {
	            toolBarManager.remove(item);
	        }
		}
	/**
	 * Opens a modal OK box that shows the screen description from the message bundle, and returns
	 * when the user dismisses it.
	 */
	public void accessiblelPopup(){
		String screenText   = Messages.getString("Export2Editor.508ScreenDescription");
		MessageBox            messageBox;
		messageBox = new MessageBox(this.getSite().getShell(), SWT.OK | SWT.ICON_QUESTION);
		messageBox.setMessage(screenText);
		messageBox.setText("Export 2.0 Screen");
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
		// When ExportEditor shares this session, with both titles listed, closing this editor
		// leaves one entry; getOpenCounter returns 1 and the action set stays hidden until the
		// other editor closes too.
		if(partRef.getId().equals("com.eldano.importexport.ui.editors.export2Editor")){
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
		if(partRef.getId().equals("com.eldano.importexport.ui.editors.export2Editor")){
			addToOpenArray();
			// The action set stays hidden for as long as an export editor title is in the list.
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
	}


	/**
	 * @see org.eclipse.ui.IPartListener2#partInputChanged(org.eclipse.ui.IWorkbenchPartReference)
	 */
	public void partInputChanged(IWorkbenchPartReference partRef) {		
	}
}
/**
 * Creates the list on first use; a title already present is not added again, so each title appears
 * at most once.
 */
private void addToOpenArray() {
	if (session.getAttribute("openEditors") != null) {
		ArrayList<String> list = (ArrayList) session.getAttribute("openEditors");
		if (!list.contains(this.title)) {
			list.add(this.title);
			session.setAttribute("openEditors", list);

		}
	} else {
		ArrayList<String> list = new ArrayList<String>();
		list.add(this.title);
		session.setAttribute("openEditors", list);
	}
}

/**
 * When the attribute is missing, an empty list is stored, so getOpenCounter then reports 0.
 */
private void substractFromOpenArray() {
	if (session.getAttribute("openEditors") != null) {
		ArrayList<String> list = (ArrayList) session.getAttribute("openEditors");
		if (list.contains(this.title)) {
			list.remove(this.title);
			session.setAttribute("openEditors", list);

		}
	} else {
		ArrayList<String> list = new ArrayList<String>();
		session.setAttribute("openEditors", list);
	}
}
/**
 * Returns 1 for a non-empty list and 0 otherwise, so it only tells whether any entry remains; with
 * both export titles listed it still returns 1.
 */
private int getOpenCounter() {
	int result = 0;
	if (session.getAttribute("openEditors") != null) {
		ArrayList<String> list = (ArrayList) session.getAttribute("openEditors");
		if (list.size() > 0) {
			result = 1;
		}
	} 
	return result;
}

}
