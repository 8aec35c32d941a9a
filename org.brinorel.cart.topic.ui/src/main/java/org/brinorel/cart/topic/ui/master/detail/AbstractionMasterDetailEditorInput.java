/*
 * Wraps an arbitrary data object, which the editor casts to a JRAVENTopicRequest, as editor input
 * that has no persistable form.
 */
package org.brinorel.cart.topic.ui.master.detail;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPersistableElement;
import org.brinorel.cart.topic.ui.UiPlugin;

public class AbstractionMasterDetailEditorInput implements
		IEditorInput {

	private Object data;
	
	public AbstractionMasterDetailEditorInput(Object data) {
		this.data = data;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Any two instances are equal whatever their data, so a workbench search by input matches
		// an open editor of this kind.
		return obj instanceof AbstractionMasterDetailEditorInput;
	}

	@Override
	public boolean exists() {
		// Returning false keeps the input out of the workbench's recently-used list.
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return "Abstraction Editor";
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		// The tooltip mirrors the title of the editor open for this input on the active page, or
		// is empty when none is found.
		IEditorPart editor = UiPlugin.getDefault().getLifecycleManager().getActivePage().findEditor(this);
		return editor != null ? editor.getTitle() : "";

	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

	public Object getData() {
		return data;
	}
}
