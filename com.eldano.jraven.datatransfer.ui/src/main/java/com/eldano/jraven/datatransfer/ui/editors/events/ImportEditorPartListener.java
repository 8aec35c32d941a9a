/*
 * Tracks open import editors through a list of titles stored under the "openEditors" attribute of
 * the current perspective's session, and hides the "cart.admin.accessible.actionset" action set
 * while any title is listed. partOpened and partClosed react only to parts whose id equals the
 * configured editor id. Opening adds the title and hides the action set. Closing removes the title
 * and, once the shared list is empty, shows the action set again. Every listener using the same
 * session shares the list, so the set returns only when no tracked title is left.
 */
package com.eldano.jraven.datatransfer.ui.editors.events;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

public class ImportEditorPartListener implements IPartListener2 {

    /**
     * Resolved once, when the listener is created, so it stays bound to the perspective that was
     * current at that moment even if another perspective becomes current later.
     */
    private final ISession session = SessionManager.newInstance()
            .getSession(PerspectiveUtils.getCurrentPerspectiveId());

    private String importEditorId = null;

    private String title = null;
    
    /**
     * @param importEditorId
     */
    public ImportEditorPartListener(String importEditorId, String title) {
        this.importEditorId = importEditorId;
        this.title = title;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IPartListener2#partActivated(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partActivated(IWorkbenchPartReference partRef) {}

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IPartListener2#partBroughtToTop(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partBroughtToTop(IWorkbenchPartReference partRef) {}

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IPartListener2#partClosed(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partClosed(IWorkbenchPartReference partRef) {
        if (StringUtils.equals(partRef.getId(), importEditorId)) {
            substractFromOpenArray();
            // Checked after the removal, so the action set is shown only when this close leaves
            // the list empty.
            if (getOpenCounter() == 0) {
                PerspectiveUtils.showActionSet(partRef.getPage(), "cart.admin.accessible.actionset");
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IPartListener2#partDeactivated(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partDeactivated(IWorkbenchPartReference partRef) {}

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IPartListener2#partOpened(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partOpened(IWorkbenchPartReference partRef) {
        if (StringUtils.equals(partRef.getId(), importEditorId)) {
            addToOpenArray();
            partRef.getPage().hideActionSet("cart.admin.accessible.actionset");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IPartListener2#partHidden(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partHidden(IWorkbenchPartReference partRef) {}

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IPartListener2#partVisible(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partVisible(IWorkbenchPartReference partRef) {}

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IPartListener2#partInputChanged(org.eclipse.ui.IWorkbenchPartReference)
     */
    public void partInputChanged(IWorkbenchPartReference partRef) {}
    
    /**
     * Adds the title at most once; the list is changed in place and then stored again under the
     * same key.
     */
    private void addToOpenArray() {
        
        if (this.session.getAttribute("openEditors") != null) {
            @SuppressWarnings("unchecked")
            List<String> list = (List) this.session.getAttribute("openEditors");
            
            // A title already present is not added again, so two opens with one title leave one
            // entry, which a single close then removes.
            if (!list.contains(this.title)) {
                list.add(this.title);
                this.session.setAttribute("openEditors", list);
            }
        } else {
            List<String> list = new ArrayList<String>();
            list.add(this.title);

            this.session.setAttribute("openEditors", list);
        }
    }
    
    /**
     * Removes this title if it is present; when no list is stored yet, stores an empty one so
     * later reads find a list.
     */
    private void substractFromOpenArray() {
        
        if (this.session.getAttribute("openEditors") != null) {
            @SuppressWarnings("unchecked")
            List<String> list = (List) this.session.getAttribute("openEditors");
            
            if (list.contains(this.title)) {
                list.remove(this.title);
                this.session.setAttribute("openEditors", list);
            }
        } else {
            List<String> list = new ArrayList<String>();
            this.session.setAttribute("openEditors", list);
        }
    }

    /**
     * Returns 1, not a count, when the stored list has any entries, and 0 when it is empty or
     * absent; the caller only tests it against 0.
     */
    private int getOpenCounter() {
        if (this.session.getAttribute("openEditors") != null) {
            @SuppressWarnings("unchecked")
            List<String> list = (List) this.session.getAttribute("openEditors");
            if (list.size() > 0) {
                return 1;
            }
        }

        return 0;
    }    
}
