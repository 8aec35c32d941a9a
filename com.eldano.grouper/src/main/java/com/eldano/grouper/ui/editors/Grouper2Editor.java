/*
 * Builds a read-only grouper editor page around one Grouper2Area and hides the accessible grouper
 * actions while it is open. createPartControl fetches the session for the current perspective and
 * strips the accessible view-only data entry items unless enable508features is "true". It then
 * lays out the form page and registers a part listener. That listener records this editor's title
 * in the session's openEditors list when the editor opens and removes it when it closes. The
 * accessible action set is shown again only when that list is empty. isDirty always returns false,
 * so saving never has anything to write.
 */
package com.eldano.grouper.ui.editors;

import com.eldano.grouper.ui.Messages;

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

public class Grouper2Editor extends EditorPart {

    public static int inst = 0;
    
    protected Image headingImage;
    protected Color headingBackground;
    protected Color headingForeground;

    /**
     * Set at the end of createPartControl and cleared by dispose, so dispose unregisters it only
     * if control creation got that far.
     */
    private PartListener partListener;
    /**
     * Session looked up by perspective id in createPartControl; the part listener's open-list
     * bookkeeping reads and writes it, so it must be set before the listener is registered.
     */
    private ISession session = null;
    /**
     * Used both as the page heading and as this editor's entry in the shared openEditors list;
     * GrouperEditor stores a different title under the same attribute.
     */
    private String title = "Grouper Configuration for MDS 2.0";

    /**
     * Area created by createGrouperForm; null until createPartControl runs.
     */
    protected Grouper2Area eaa;

    /**
     * Removes the listener from the page before the part is torn down, so later page events no
     * longer run this editor's session bookkeeping.
     */
    public void dispose() {
        if (partListener != null) {
            getSite().getPage().removePartListener(partListener);
            partListener = null;
        }
        super.dispose();
    }

    /**
     * Only stores site and input without checking the input's type; all UI and session work waits
     * for createPartControl.
     */
    public void init(IEditorSite site, IEditorInput input)
            throws PartInitException {
        setSite(site);
        setInput(input);
    }

    /**
     * This method builds all the components of the Grouper editor
     * 
     * @see org.eclipse.ui.part.EditorPart#createPartControl(Composite)
     */
    public void createPartControl(Composite parent) {

        // Editors opened under the same perspective id look up the session under the same key,
        // which is how both grouper editors reach one openEditors list.
        session = SessionManager.newInstance().getSession(
                PerspectiveUtils.getCurrentPerspectiveId());

        // ** 508 compliance **
        boolean enable508 = StringUtils.equalsIgnoreCase(
                (String) session.getAttribute("enable508features"),
                Boolean.TRUE.toString());

        // equalsIgnoreCase accepts null, so a missing attribute counts as disabled; "TRUE" keeps
        // the accessible items, while "yes" or no value removes them.
        if (!enable508) {
            removeAccessible();
        }

        IWidgetSettings settings = new WhiteSettings();

        parent.setBackground(settings.getColor("Composite.Background"));

        // The area is wrapped in a further container holding that single form, and this outer
        // container is what the form page is built from.
        DefaultFormContainer parentContainer = new DefaultFormContainer();
        parentContainer.addForm(createGrouperForm());

        DefaultFormPage formPage = new DefaultFormPage(parentContainer);
        formPage.setTitle(title);
        formPage.createControl(parent);

        // Registered only after the page is built, by which time the session field is set for the
        // open and close handlers.
        partListener = new PartListener();
        getSite().getPage().addPartListener(partListener);
    }
    
    /**
     * Creates a new area on each call and stores it in eaa as a side effect.
     */
    private IForm createGrouperForm(){
        eaa = new Grouper2Area();
        return eaa;
    }

    /**
     * Writes nothing; since isDirty is always false there is never a pending change.
     */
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
     * helper method to hide the accessible grouper view-only data entry action
     * in the File menu and the tool bar
     */
    public void removeAccessible() {

        // This local session is the RCP session map, not the ISession field; its FILE_MENU entry
        // is cast to MenuManager with no null check, so it must already be present.
        Map<String, Object> session = RCPSessionManager.newInstance().getCurrentSession();
        MenuManager mm = (MenuManager) session.get("FILE_MENU");

        IContributionItem[] fileItems = mm.getItems();
        List<IContributionItem> itemsToRemove = new ArrayList<IContributionItem>();
        // Matching items are hidden and collected during the scan and removed only after it; an
        // item with a null id never matches.
        for (IContributionItem item : fileItems) {

            if ((item.getId() != null)
                    && item.getId()
                            .equals("com.eldano.cart.cdac.admin.manager.abstractor.ui.accessible.grouper.viewonly.dataentry.action")) {
                item.setVisible(false);
                item.update();
                itemsToRemove.add(item);
            }
        }
        for (IContributionItem item : itemsToRemove) {
            mm.remove(item);
        }

        // Refreshes the File menu so the hidden and removed items disappear.
        mm.update();

        // tool bar
        IActionBars actionBars = getEditorSite().getActionBars();

        IToolBarManager mgr = actionBars.getToolBarManager();

        IContributionItem[] toolBarItems = mgr.getItems();
        // The tool bar of this editor site is scanned with the same id test as the File menu.
        for (IContributionItem item : toolBarItems) {

            if ((item.getId() != null)
                    && item.getId()
                            .equals("com.eldano.cart.cdac.admin.manager.abstractor.ui.accessible.grouper.viewonly.dataentry.action")) {
                item.setVisible(false);
                item.update();
                itemsToRemove.add(item);
            }
        }
        for (IContributionItem item : itemsToRemove) {
            mgr.remove(item);
        }
    }

    /**
     * inner class which is a part listener
     */
    private class PartListener implements IPartListener2 {

        public void partActivated(IWorkbenchPartReference partRef) {
        }

        public void partBroughtToTop(IWorkbenchPartReference partRef) {
        }

        /**
         * Matches by part id, so closing any editor with this id triggers the removal. The action
         * set returns only when the shared list is empty. Example: with both grouper editors open,
         * closing this one leaves GrouperEditor's title in the list, and the set stays hidden.
         */
        public void partClosed(IWorkbenchPartReference partRef) {

            if (partRef.getId().equals(
                    "com.eldano.grouper.ui.editors.grouper2Editor")) {
                // this is the editor closing event

                // need to call method here to do a removal from the open array
                // list
                substractFromOpenArray();

                // need to check the open array list here to determine if the
                // action set should be available again
                if (getOpenCounter() == 0) {
                    PerspectiveUtils.showActionSet(partRef.getPage(), "cart.admin.accessible.actionset");                   
                }
            }
        }

        public void partDeactivated(IWorkbenchPartReference partRef) {

        }

        /**
         * Records the title at most once, then hides the accessible action set on the page where
         * the part opened.
         */
        public void partOpened(IWorkbenchPartReference partRef) {

            // This is the editor opening event
            if (partRef.getId().equals(
                    "com.eldano.grouper.ui.editors.grouper2Editor")) {

                // need to call method here to add this editor to the opened
                // editors
                addToOpenArray();

                // this will hide the accessible actionset
                partRef.getPage().hideActionSet(
                        "cart.admin.accessible.actionset");

            }
        }

        public void partHidden(IWorkbenchPartReference partRef) {

        }

        public void partVisible(IWorkbenchPartReference partRef) {

        }

        public void partInputChanged(IWorkbenchPartReference partRef) {

        }
    }

    /**
     * this functionality will do the 508 popup information box
     */
    public void accessiblelPopup() {

        // Open popup dialog
        String screenText = Messages.getString("GrouperEditor.508ScreenDescription");
        // Shows the localized screen description in a box with a question icon and a single OK
        // button; open blocks until the user dismisses it.
        MessageBox mb = new MessageBox(getSite().getShell(), SWT.ICON_QUESTION
                | SWT.OK);

        mb.setMessage(screenText);
        mb.setText("Grouper Screen");
        mb.open();

    }

    /**
     * this will add the title of this editor to the array of open editors
     * 
     */
    private void addToOpenArray() {
        // Reuses the stored list when present and adds the title only if it is absent, so the list
        // holds at most one copy. Otherwise it stores a new list containing just the title. The
        // cast expects an ArrayList of strings.
        if (session.getAttribute("openEditors") != null) {
            ArrayList<String> list = (ArrayList<String>) session
                    .getAttribute("openEditors");

            if (!list.contains(title)) {
                list.add(title);
                session.setAttribute("openEditors", list);
            }
        } else {
            ArrayList<String> list = new ArrayList<String>();
            list.add(title);

            session.setAttribute("openEditors", list);
        }
    }

    /**
     * this will subtract from the array of open editors.
     */
    private void substractFromOpenArray() {
        // Removes the title if present; when no list exists yet, it stores an empty one.
        if (session.getAttribute("openEditors") != null) {
            ArrayList<String> list = (ArrayList<String>) session
                    .getAttribute("openEditors");
            if (list.contains(title)) {
                list.remove(title);
                session.setAttribute("openEditors", list);
            }
        } else {
            ArrayList<String> list = new ArrayList<String>();
            session.setAttribute("openEditors", list);
        }

    }

    /**
     * this will track if there are any open editors. Returns a 1 if there are
     * open editors and a 0 if there are not
     */
    private int getOpenCounter() {
        // Returns a flag, not a count: 1 when the list has any entry and 0 when it is empty or
        // absent; two titles still give 1.
        if (session.getAttribute("openEditors") != null) {
            ArrayList<String> list = (ArrayList<String>) session
                    .getAttribute("openEditors");
            if (list.size() > 0)
                return 1;
            else
                return 0;
        } else
            return 0;

    }

}
