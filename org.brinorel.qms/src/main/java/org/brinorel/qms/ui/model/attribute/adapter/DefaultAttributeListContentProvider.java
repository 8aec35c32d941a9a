package org.brinorel.qms.ui.model.attribute.adapter;

import java.util.Collection;

import org.brinorel.qms.ui.model.attribute.IListContentProvider;

/**
 * Gives the elements of an array or collection input; any other input gives no choices.
 */
public class DefaultAttributeListContentProvider implements IListContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Object[]) {
			// The array itself is returned, not a copy.
			return (Object[]) inputElement;
		}
		if (inputElement instanceof Collection) {
			return ((Collection<?>) inputElement).toArray();
		}
		// Null and any other input give no choices.
		return new Object[0];
	}
}
