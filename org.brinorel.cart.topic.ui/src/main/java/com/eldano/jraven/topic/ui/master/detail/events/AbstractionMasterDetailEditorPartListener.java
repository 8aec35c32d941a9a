package com.eldano.jraven.topic.ui.master.detail.events;

import com.eldano.jraven.topic.concurrency.impl.LockTableTopicHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.brinorel.cart.topic.ui.Messages;
import org.brinorel.cart.topic.ui.UiPlugin;
import org.brinorel.cart.topic.ui.master.detail.AbstractionMasterDetailEditor;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.ui.parts.LifecycleManager;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * Keeps a single abstraction master-detail editor in front, switches menu action sets while it is
 * open, and tracks open editors in the session.
 */
public class AbstractionMasterDetailEditorPartListener
    implements IPartListener2 {
    
    private AbstractionMasterDetailEditor assessmentMasterDetailEditor = null;
    private ISession session = null;
    private String editorKey = null;
    
    public AbstractionMasterDetailEditorPartListener(final AbstractionMasterDetailEditor absMasterDetailEditor,
                                                     final String title) {

        assessmentMasterDetailEditor = absMasterDetailEditor;
        // The session is bound to the perspective that is active when the listener is built, not
        // when events arrive.
        session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
        // The title identifies this editor in the session's openEditors list, so two editors with
        // the same title share one entry.
        editorKey = title;
    }

    private final LockTableTopicHandler ltth = new LockTableTopicHandler();

    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener2#partActivated(org.eclipse.ui.IWorkbenchPartReference)
     */	
    public void partActivated(IWorkbenchPartReference partRef) {

        LifecycleManager lcManager = UiPlugin.getDefault().getLifecycleManager();
        // Events that arrive after this editor has left the active page are ignored.
        if (lcManager.getActivePage().findEditor(assessmentMasterDetailEditor.getEditorInput()) == null) return;

        if (partRef.getId().equals("org.brinorel.cart.topic.master.detail.ui.AbstractionMasterDetailEditor")){
            IWorkbenchPage iwp = lcManager.getActivePage();
            if (iwp != null){
                showMenuItems(false, lcManager);
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener2#partBroughtToTop(org.eclipse.ui.IWorkbenchPartReference)
     */	
    public void partBroughtToTop(IWorkbenchPartReference partRef) {

        /**
         * If the active editor is not an Assessment Master Detail Editor,
         * bring this editor forward.
         */
        
        LifecycleManager lcManager = UiPlugin.getDefault().getLifecycleManager();
        if (lcManager.getActivePage().findEditor(assessmentMasterDetailEditor.getEditorInput()) == null) return;
        
        // When any other part comes to the top, the user is warned and this editor is brought back
        // to the front, once the page has finished its current activation: closing this editor
        // brings the next part to the top first, and then this editor is no longer open.
        if (!(partRef.getId().equals("org.brinorel.cart.topic.master.detail.ui.AbstractionMasterDetailEditor"))){                        
            Display.getDefault().asyncExec( new Runnable() {
                                               public void run(){
                                                   IWorkbenchPage page = lcManager.getActivePage();
                                                   IEditorPart ep = page == null ? null
                                                       : page.findEditor(assessmentMasterDetailEditor.getEditorInput());
                                                   if (ep == null) return;
                                                   MessageDialog.openWarning(
                                                       assessmentMasterDetailEditor.getSite().getShell(),
                                                       Messages.getString(
                                                           "AbstractionMasterDetailEditorPartListener.anotherEditorIsOpen.MessageDialog.title"), //$NON-NLS-1$
                                                        MessageFormat.format(
                                                             Messages.getString(
                                                             "AbstractionMasterDetailEditorPartListener.anotherEditorIsOpen.MessageDialog.message"),//$NON-NLS-1$
                                                             partRef.getPartName()));
                                                   page.bringToTop(ep);
                                                   ep.setFocus();
                                               }
                                            }
            );
        }
        
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener2#partClosed(org.eclipse.ui.IWorkbenchPartReference)
     */	
    public void partClosed(IWorkbenchPartReference partRef) {
        
        LifecycleManager lcManager = UiPlugin.getDefault().getLifecycleManager();
        
        if (StringUtils.equals(partRef.getId(), "org.brinorel.cart.topic.master.detail.ui.AbstractionMasterDetailEditor")){
            // The locks are released only when the assessment editor closes, not any other part.
            ltth.doRecordUnlockForLoggedInUser(LockTableTopicHandler.TOPIC.getTableName());
            ltth.doRecordUnlockForLoggedInUser(LockTableTopicHandler.ASSESSMENT.getTableName());
            
            // Removed here so no more events reach a closed editor.
            lcManager.removePartListener(this);
            
            IWorkbenchPage iwp = lcManager.getActivePage();
            if (iwp != null){
                showMenuItems(true, lcManager);
            }
            
            substractFromOpenArray();
            
            // The admin accessible action set comes back only once no tracked editor is still
            // open.
            if (getOpenCounter() == 0){
                PerspectiveUtils.showActionSet(partRef.getPage(), "cart.admin.accessible.actionset");	//$NON-NLS-1$
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener2#partDeactivated(org.eclipse.ui.IWorkbenchPartReference)
     */	
    public void partDeactivated(IWorkbenchPartReference partRef) {
                
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener2#partOpened(org.eclipse.ui.IWorkbenchPartReference)
     */	
    public void partOpened(IWorkbenchPartReference partRef) {
        
        LifecycleManager lcManager = UiPlugin.getDefault().getLifecycleManager();
        // Opening the editor shows the normal menus and hides the admin accessible action set
        // until the last editor closes.
        if (StringUtils.equals(partRef.getId(), "org.brinorel.cart.topic.master.detail.ui.AbstractionMasterDetailEditor")){
            if (lcManager != null){
                IWorkbenchPage iwp = lcManager.getActivePage();
                if (iwp != null){
                    showMenuItems(true, lcManager);
                }
            
                addToOpenArray();
            
                partRef.getPage().hideActionSet("cart.admin.accessible.actionset");	//$NON-NLS-1$
            }
        }
        
    }

    public void partHidden(IWorkbenchPartReference partRef) {

    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener2#partVisible(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partVisible(IWorkbenchPartReference partRef) {
        
    }

    /**
     * When an input is changed listener
     */
    public void partInputChanged(IWorkbenchPartReference partRef){
    }
    
    /**
     * Both branches go over the same six action set ids; a new id has to be added to both.
     */
    private void showMenuItems(final boolean show, final LifecycleManager lcManager){
        
        if (!show){
            lcManager.getActivePage().hideActionSet("org.brinorel.cart.topic.ui.abstraction.actionset");
            lcManager.getActivePage().hideActionSet("cart.admin.actionSet");
            lcManager.getActivePage().hideActionSet("cart.report1.actionSet");
            lcManager.getActivePage().hideActionSet("cart.admin.changeArchiveFileLocationSet");
            lcManager.getActivePage().hideActionSet("cart.importexport.actionSet");
            lcManager.getActivePage().hideActionSet("cart.grouper.actionSet");
        }else{
            PerspectiveUtils.showActionSet(lcManager.getActivePage(), "org.brinorel.cart.topic.ui.abstraction.actionset");
            PerspectiveUtils.showActionSet(lcManager.getActivePage(), "cart.admin.actionSet");
            PerspectiveUtils.showActionSet(lcManager.getActivePage(), "cart.report1.actionSet");
            PerspectiveUtils.showActionSet(lcManager.getActivePage(), "cart.admin.changeArchiveFileLocationSet");
            PerspectiveUtils.showActionSet(lcManager.getActivePage(), "cart.importexport.actionSet");
            PerspectiveUtils.showActionSet(lcManager.getActivePage(), "cart.grouper.actionSet");
        }
    }
    
    private void addToOpenArray(){
        // The list is kept in the session so editor listeners in the same perspective share it.
        if (session.getAttribute("openEditors") != null){
            @SuppressWarnings("unchecked")
            List<String> list = (List<String>)session.getAttribute("openEditors");
            // A duplicate title is not added twice.
            if (!list.contains(editorKey)){
                list.add(editorKey);
                session.setAttribute("openEditors", list);
            }
        }else{
            List<String> list = new ArrayList<String>();
            list.add(editorKey);
            session.setAttribute("openEditors", list);
        }
    }
    
    private void substractFromOpenArray(){
        if (session.getAttribute("openEditors") != null){
            @SuppressWarnings("unchecked")
            List<String> list = (List<String>)session.getAttribute("openEditors");
            if (list.contains(editorKey)){
                list.remove(editorKey);
                session.setAttribute("openEditors", list);
            }
        }else{
            // If no list exists yet, an empty one is stored so later calls find it.
            List<String> list = new ArrayList<String>();
            session.setAttribute("openEditors", list);
        }
    }
    
    @SuppressWarnings("unchecked")
    private int getOpenCounter(){
        if (session.getAttribute("openEditors") != null){
            
            List<String> list = (List<String>)session.getAttribute("openEditors");
            if (list.size() > 0){
                return 1;
            }else{
                return 0;
            }
        }else{
            return 0;
        }
    }
    
    /**
     * Callers use this to detach the listener when a part close never removes it.
     */
    public void dispose(){
        LifecycleManager lcManager = UiPlugin.getDefault().getLifecycleManager();
        lcManager.removePartListener(this);
    }
}
