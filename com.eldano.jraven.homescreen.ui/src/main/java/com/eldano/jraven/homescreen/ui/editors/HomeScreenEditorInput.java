/*
 * Stateless editor input for the home screen. Its name and tooltip come from the messages bundle.
 * Every instance equals every other, so the workbench treats any two as the same editor.
 */
package com.eldano.jraven.homescreen.ui.editors;

import com.eldano.jraven.homescreen.ui.Messages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class HomeScreenEditorInput implements IEditorInput {

	public Object getAdapter(Class adapter) {
		return null;
	}

	public boolean exists() {
		// A false exists() keeps the input out of the workbench's recently used list, and
		// HomeScreenEditor passes this value to its PartListener.
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return Messages.getString("HomeScreenEditorInput.name.text");
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return Messages.getString("HomeScreenEditorInput.tooltip.text");
	}

	@Override
	public boolean equals(Object obj) {
		boolean areTheyEqual = false;
		// Any HomeScreenEditorInput, even a newly created one, is equal to this one; null and all
		// other types are not.
		if (obj instanceof HomeScreenEditorInput) {
			areTheyEqual = true;
		}		
		return areTheyEqual;
	}

	@Override
	public int hashCode() {
		// equals says any two instances match, so all instances share one hash code.
		return HomeScreenEditorInput.class.hashCode();
	}
}
