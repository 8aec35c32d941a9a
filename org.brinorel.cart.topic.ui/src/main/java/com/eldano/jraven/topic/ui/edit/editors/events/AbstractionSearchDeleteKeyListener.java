package com.eldano.jraven.topic.ui.edit.editors.events;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.permissions.PermissionsManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Button;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.topic.ui.edit.editors.AbstractionEditor;

/**
 * Lets the Delete key act like the delete button, but only while that button exists, is enabled
 * and is visible. This keeps the key from deleting anything the button could not.
 */
public class AbstractionSearchDeleteKeyListener extends KeyAdapter {

    // subject of this listener
    private AbstractionEditor ae = null;
    
    //Variable to capture the current user.
    private final UserManager userAdapter = AdminManager.getUserManager();
    
	//Variable to manage the user's permission.
	private final PermissionsManager permMan = new PermissionsManager();
       
    /**
     * Constructor
     */
    public AbstractionSearchDeleteKeyListener(AbstractionEditor absEd) {
        super();
        this.ae = absEd;
    }

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyReleased(KeyEvent event) {

		if (event.keyCode == SWT.DEL) {
			
			//Check if the delete button exists.
			final Button btnAbstractionDelete = ae.getSearchTableForm().getDeleteButton();
			
	        // The disposed check comes before the others because querying a disposed SWT widget
	        // throws.
	        if(btnAbstractionDelete != null && !btnAbstractionDelete.isDisposed() && btnAbstractionDelete.isEnabled()
					&& btnAbstractionDelete.isVisible()){

	        		// Verify the user is not the view-only user.
	        		if (permMan.userHasPermission(userAdapter.getLoggedInUser(),
    						PermissionsManager.Permission.VIEW_ONLY_PERMISSION) != Boolean.TRUE) {

	        			//Delete the record.
	        			ae.deleteAbstractions();
	        		}
	        }
		}

	}	

}
