/*
 * Builds the editable grouper configuration editor: one GrouperArea on a form page, whose
 * GrouperForm handles saving, focus and change checks. createPartControl fetches the perspective
 * session and strips the accessible items unless enable508features is "true". It then lays out the
 * page, registers the part listener, links the form to this editor, and attaches pecl to each live
 * Combo and DateFieldEditor text field. pecl sets the dirty flag, and doSave calls the form's
 * saveChanges unless forceAutoSaveAll is set. The part listener keeps the title in the session's
 * shared openEditors list and restores the accessible action set once the list empties.
 */
package com.eldano.grouper.ui.editors;

import com.eldano.grouper.ui.Messages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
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
import org.brinorel.qms.ui.model.attribute.editor.DateFieldEditor;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.WhiteSettings;
import org.brinorel.qms.util.PerspectiveUtils;

public class GrouperEditor extends EditorPart {

    public static int inst = 0;
    
    protected Image headingImage;
    protected Color headingBackground;
    protected Color headingForeground;

    /**
     * Set at the end of createPartControl and cleared by dispose.
     */
    private PartListener partListener;
    /**
     * Session looked up by perspective id in createPartControl and used by the open-list
     * bookkeeping.
     */
    private ISession session = null;
    /**
     * Used as the page heading and as this editor's entry in the shared openEditors list.
     */
    private String title = "Grouper Configuration";
    /**
     * Changed through setDirty and refreshButton, each of which fires PROP_DIRTY so the workbench
     * updates its save state.
     */
    private boolean isDirty = false;
    /**
     * While true, refreshButton leaves the dirty flag alone; setDirty and pecl do not consult it.
     */
    private boolean newFlag = false;
    /**
     * Taken from eaa at the end of createPartControl and null before that, so pecl,
     * setAllowChanges and the listener helpers need the control to exist first.
     */
    private GrouperForm grouperForm;
    /**
     * Kept so doSave can pass it to the form's saveChanges.
     */
    private Composite parent;
    /**
     * addAllListeners and removeAllListeners add and remove this same instance, so replace it
     * through setPecl only while it is detached from the fields.
     */
    protected ModifyListener pecl = new ModifyListener() {

        // marks the editor dirty only when changes are allowed and something changed
        @Override
        public void modifyText(ModifyEvent e) {
            // The flag is recomputed on every edit rather than latched, so a later edit can clear
            // it again; both form checks must hold to set it.
            if (getGrouperForm().allowChangesVal()
                    && getGrouperForm().anythingChanged())
                setDirty(true);
            else
                setDirty(false);
        }
    };

    /**
     * Area built in createGrouperForm; setFocus reads its form directly.
     */
    protected GrouperArea eaa;

    /**
     * Unregisters the part listener from the page before the part is torn down.
     */
    public void dispose() {
        if (partListener != null) {
            getSite().getPage().removePartListener(partListener);
            partListener = null;
        }
        super.dispose();
    }


    /**
     * Delegates to the form; the dirty flag is not recomputed here, only on the next field edit.
     */
    public void setAllowChanges(boolean input) {
        getGrouperForm().setAllowChanges(input);

    }

    /**
     * Only stores site and input; all UI, session and listener setup waits for createPartControl.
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
        // Stored first so that doSave can reach the composite later.
        this.parent = parent;
        session = SessionManager.newInstance().getSession(
                PerspectiveUtils.getCurrentPerspectiveId());

        // ** 508 compliance **
        boolean enable508 = StringUtils.equalsIgnoreCase(
                (String) session.getAttribute("enable508features"),
                Boolean.TRUE.toString());

        // equalsIgnoreCase accepts null, so a missing attribute removes the accessible items; only
        // "true" in any letter case keeps them.
        if (!enable508) {
            removeAccessible();
        }

        IWidgetSettings settings = new WhiteSettings();

        parent.setBackground(settings.getColor("Composite.Background"));

        DefaultFormContainer parentContainer = new DefaultFormContainer();
        parentContainer.addForm(createGrouperForm());

        DefaultFormPage formPage = new DefaultFormPage(parentContainer);
        formPage.setTitle(title);
        formPage.createControl(parent);

        // Registered after the page is built, by which time the session field is set for the open
        // and close handlers.
        partListener = new PartListener();
        getSite().getPage().addPartListener(partListener);

        // The form is linked back to this editor and its fields are read only after
        // formPage.createControl has built the page.
        grouperForm = eaa.getGrouperForm();
        grouperForm.setGrouperEditor(this);

        List<?> fields = grouperForm.getFields();
        // Only Combo and DateFieldEditor entries get pecl. A disposed Combo, or a DateFieldEditor
        // without a live text field, is skipped, and other field types never affect the dirty
        // flag.
        for (Object o : fields) {
            if (o instanceof Combo) {
                Combo c = (Combo) o;
                if (!c.isDisposed())
                    c.addModifyListener(pecl);
            }
            if (o instanceof DateFieldEditor) {
                DateFieldEditor dfe = (DateFieldEditor) o;
                if (dfe != null
                        && dfe.getTextField() != null
                        && !dfe.getTextField().isDisposed()) {
                    dfe.getTextField().addModifyListener(pecl);
                }
            }
        }
    }

    /**
     * Creates a new area on each call and stores it in eaa as a side effect.
     */
    private IForm createGrouperForm() {
        eaa = new GrouperArea();
        return eaa;
    }

    /**
     * Reads forceAutoSaveAll from the current perspective's session; if it is "true" in any case,
     * the method returns without saving. Otherwise the form saves against the stored parent. The
     * dirty flag is not cleared here.
     */
    public void doSave(IProgressMonitor monitor) {

        ISession saveSession = SessionManager.newInstance().getSession(
                PerspectiveUtils.getCurrentPerspectiveId());

        boolean forceAutoSaveAllValue = StringUtils.equalsIgnoreCase(
                (String) saveSession.getAttribute("forceAutoSaveAll"),
                Boolean.TRUE.toString());
        if (forceAutoSaveAllValue)
            return;
        getGrouperForm().saveChanges(parent);
    }

    /**
     * Save As is not offered, in line with isSaveAsAllowed returning false.
     */
    public void doSaveAs() {
    }


    public boolean isSaveAsAllowed() {
        return false;
    }

    /**
     * Runs under a busy cursor on the shell's display. When the rug option table exists and the
     * editor is clean, it focuses the table and reselects its current row, or row 0 when nothing
     * is selected. Example: index 3 selects and shows row 3, while index -1 selects and shows row
     * 0. A dirty editor leaves focus unchanged.
     */
    public void setFocus() {
        BusyIndicator.showWhile(getSite().getShell().getDisplay(),
                        new Runnable() {
                            public void run() {
                                Table table = eaa.getGrouperForm()
                                        .getRugOptionTable();
                                if (table != null && !table.isDisposed()) {
                                    if (!isDirty()){
                                        int selectedIndex = table.getSelectionIndex();
                                        table.setFocus();
                                        if (selectedIndex > -1)
                                            table.select(selectedIndex);
                                        else
                                            table.select(0);
                                        table.setSelection(selectedIndex == -1 ? 0
                                                : selectedIndex);
                                    }
                                }
                            }
                        });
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
         * set returns only when no title, including Grouper2Editor's, is left in the shared list.
         */
        public void partClosed(IWorkbenchPartReference partRef) {

            if (partRef.getId().equals(
                    "com.eldano.grouper.ui.editors.grouperEditor")) {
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
                    "com.eldano.grouper.ui.editors.grouperEditor")) {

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
        // Adds the title only if it is absent, so the list holds at most one copy. When no list
        // exists, it stores a new one containing just the title.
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
        // absent.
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

    /**
     * Compares old and new values by reference, so two equal but distinct objects count as a
     * change, while two nulls do not; each change is passed to refreshButton.
     */
    public class PropertyEditorChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent pce) {
            if (pce.getOldValue() != pce.getNewValue()) {
                GrouperEditor.this.refreshButton();
            }
        }
    }

    /**
     * Latches the editor dirty and notifies the workbench unless newFlag is set; unlike pecl, it
     * never clears the flag.
     */
    public void refreshButton() {
        if (!newFlag) {
            isDirty = true;
            firePropertyChange(IEditorPart.PROP_DIRTY);
        }
    }

    public boolean isDirty() {
        return isDirty;
    }

    /**
     * Fires PROP_DIRTY on every call, even when the value does not change.
     */
    public void setDirty(boolean isDirty) {
        this.isDirty = isDirty;
        firePropertyChange(IEditorPart.PROP_DIRTY);
    }

    public boolean isNewFlag() {
        return newFlag;
    }

    public void setNewFlag(boolean newFlag) {
        this.newFlag = newFlag;
    }

    /**
     * Null until createPartControl has run.
     */
    public GrouperForm getGrouperForm() {
        return grouperForm;
    }

    public ModifyListener getPecl() {
        return pecl;
    }

    public void setPecl(ModifyListener pecl) {
        this.pecl = pecl;
    }

    /**
     * Detaches pecl from the same field types that createPartControl attaches it to, so field
     * changes made before addAllListeners is called do not reach pecl.
     */
    public void removeAllListeners() {
        
        List<?> fields = grouperForm.getFields();
        for (Object o : fields) {
         if (o instanceof Combo) {
            Combo c = (Combo) o;
            if (!c.isDisposed())
               c.removeModifyListener(pecl);
         }
         if (o instanceof DateFieldEditor) {
            DateFieldEditor dfe = (DateFieldEditor) o;
            if (dfe != null && dfe.getTextField() != null
                  && !dfe.getTextField().isDisposed()) {
               dfe.getTextField().removeModifyListener(pecl);
            }
         }
      }     
    }

    /**
     * Reattaches pecl with the same type and disposal checks as createPartControl; the field list
     * is read from the form again on each call.
     */
    public void addAllListeners() {
      
      List<?> fields = grouperForm.getFields();
      for (Object o : fields) {
         if (o instanceof Combo) {
            Combo c = (Combo) o;
            if (!c.isDisposed())
               c.addModifyListener(pecl);
         }         
         if (o instanceof DateFieldEditor) {
            DateFieldEditor dfe = (DateFieldEditor) o;
            if (dfe != null && dfe.getTextField() != null
                  && !dfe.getTextField().isDisposed()) {
               dfe.getTextField().addModifyListener(pecl);
            }
         }
      }
    }
}
