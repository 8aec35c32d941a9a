package com.eldano.jraven.datatransfer.ui.editors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.brinorel.qms.rcp.session.RCPSessionManager;

/**
 * <p>Abstract editor class for the exporer so we can disable/enable accessibility buttons</p>
 * 
 *  
 *
 */
public abstract class AbstractDatatransferEditor extends EditorPart{  

	/**
	 * Basic constructor.
	 */
	public AbstractDatatransferEditor(){}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPart#dispose()
	 */
	@Override
	public void dispose() { super.dispose();}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart#doSaveAs()
	 */
	public void doSaveAs() {}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart#isDirty()
	 */
	public boolean isDirty() {		
		return false;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {		
		return false;
	}

	/**
	 * <p>Finds the accessible menu and toolbar items, hides them and removes them.</p>
	 *
	 */
	protected final void removeAccessible(){
		// This expects the current session to hold a MenuManager under FILE_MENU; if it is
		// missing, the next call throws a NullPointerException.
		Map<String,Object> session = RCPSessionManager.newInstance().getCurrentSession();
		MenuManager mm = (MenuManager)session.get("FILE_MENU");
		IContributionItem items[] = mm.getItems();
		
		// if it's the export accessible editor action, disable it.
		List<IContributionItem> itemsToRemove = new ArrayList<IContributionItem>();
		// Matching items are collected first and removed after the loop, so the items array is
		// never changed while it is being walked.
		for(IContributionItem item : items) {
			    if(item.getId()!=null && StringUtils.equals(item.getId(), "org.brinorel.cart.cdac.admin.manager.abstractor.ui.accessible.import.viewonly.dataentry.action")){
			    	item.setVisible(false);
			    	item.update();
			    	itemsToRemove.add(item);
			    }
		}
		
		/** iterate through the list and remove them from the menu item contributors */
		for(IContributionItem item : itemsToRemove){
			mm.remove(item);
		}
		
		// The menu is refreshed once, after all removals, so the hidden items disappear from the
		// rendered menu.
		mm.update();
		
		// get editor site, and find the action bars
		IActionBars actionBars = this.getEditorSite().getActionBars();
		IToolBarManager mgr = actionBars.getToolBarManager();
		IContributionItem[] toolItems = mgr.getItems();
		
	
		// itemsToRemove still holds the menu items at this point, so the toolbar pass below also
		// calls remove for them; a remove for an item the toolbar does not hold does nothing.
		for(IContributionItem item : toolItems) {
		    // This uses the same item id as the menu pass, so one contribution is hidden wherever
		    // it appears.
		    if(item.getId()!=null && StringUtils.equals(item.getId(), "org.brinorel.cart.cdac.admin.manager.abstractor.ui.accessible.import.viewonly.dataentry.action")){
		    	item.setVisible(false);
		    	item.update();
		    	itemsToRemove.add(item);
		    }
		}
		
		/** iterate through the list and remove them from the toolbar contributors */
		for(IContributionItem item : itemsToRemove)mgr.remove(item);
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPartControl(Composite parent) {	}

	/**
	 * 
	 * Allows us to disable/enable accessibility for screen readers for specific editors
	 * 
	 */
	public abstract void displayAccessibilityDialog();
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#setFocus()
	 */
	@Override
	public void setFocus() {}
}
