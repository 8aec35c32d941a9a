package org.brinorel.cart.topic.ui.edit.editors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * This class implements the {@link IEditorInput} API for the
 * assessment search editor.
 */
public class AbstractionEditorInput implements IEditorInput {    
	/*
	 * All instances of this input are considered equal, so an already
	 * open editor for it is reused.
	 */
	 public boolean equals(Object obj) {
	        // Equality depends only on the type, so every instance matches every other.
	        return obj instanceof AbstractionEditorInput;
	    }

	 public int hashCode() {
	        // All instances are equal, so they share one hash code.
	        return AbstractionEditorInput.class.hashCode();
	    }

	 public boolean exists() {
        // Returning false means the input is not listed among recently opened editors.
        return false;
    }

    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    public String getName() {
        return "Assessment Search";
    }

    public IPersistableElement getPersistable() {
        // A null persistable means the editor is not restored when the workbench restarts.
        return null;
    }

    public String getToolTipText() {
        return "Assessment Search";
    }

    public Object getAdapter(Class adapter) {
        return null;
    }

}
