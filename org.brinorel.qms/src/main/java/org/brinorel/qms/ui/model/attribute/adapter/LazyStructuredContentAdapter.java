package org.brinorel.qms.ui.model.attribute.adapter;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Gives elements that are worked out the first time they are asked for and then kept until the
 * input changes.
 */
public abstract class LazyStructuredContentAdapter implements IStructuredContentProvider {

	private Object[] elements;

	@Override
	public Object[] getElements(Object inputElement) {
		// A null result is not kept, so getElementsRaw runs again at the next call.
		if (elements == null) {
			// While elements are kept, the input given here is ignored; only inputChanged or
			// dispose clears them.
			elements = getElementsRaw(inputElement);
		}
		return elements;
	}

	/**
	 * Works out the elements.
	 * @param inputElement the input
	 * @return the elements
	 */
	protected abstract Object[] getElementsRaw(Object inputElement);

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		elements = null;
	}

	@Override
	public void dispose() {
		elements = null;
	}
}
