package org.brinorel.cart.topic.ui;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;
import org.brinorel.cart.exception.ExceptionHandler;

public class LifecycleManager extends org.brinorel.qms.topic.ui.parts.LifecycleManager {


/**
 * opens the editor for the given input on the active page
 */
	public void openEditor(IEditorInput input, String Id, boolean activate) {
    	// A PartInitException is passed to ExceptionHandler with false instead of being rethrown,
    	// so callers never see a failed open.
    	try {
			getActivePage().openEditor(input, Id, activate);
		} catch (PartInitException e) {
			ExceptionHandler.handleException(e, false);
		}
    }
}
