package org.brinorel.qms.ui.model.attribute.adapter;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Gives the elements of an array or collection input; a search field with this provider and no
 * input takes free text.
 */
public class StructuredContentAdapter implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Object[]) {
			// The array is returned as it is, so the caller shares it with the input.
			return (Object[]) inputElement;
		}
		if (inputElement instanceof Collection) {
			// A collection is copied into a new array.
			return ((Collection<?>) inputElement).toArray();
		}
		// Null or any other input gives no elements.
		return new Object[0];
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
