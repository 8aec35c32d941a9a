package org.brinorel.qms.ui.model.attribute.adapter;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;

/**
 * The value adapter of a combo or list: besides the value it gives the choices, from its list
 * content provider, and their labels, from its label provider.
 */
public class DefaultComboBoxValueAdapter extends DefaultValueAdapter {

	private ILabelProvider labelProvider;

	/**
	 * @return the labels of the choices; by default their text
	 */
	protected ILabelProvider createLabelProvider() {
		return new LabelProvider();
	}

	/**
	 * @param object the model object
	 * @return the provider of the choices; by default the elements of an array or collection
	 *         model object
	 */
	protected IListContentProvider createListContentProvider(Object object) {
		return new DefaultAttributeListContentProvider();
	}

	/**
	 * @return the choices, asked for anew at every call
	 */
	public Object[] getElements() {
		// A new content provider is made at every call, so the choices follow the model object
		// without any cache to clear.
		Object[] elements = createListContentProvider(getModelObject()).getElements(getModelObject());
		// A provider that gives null reads as no choices, so callers can always take the length.
		return elements == null ? new Object[0] : elements;
	}

	/**
	 * @param element a choice
	 * @return its label
	 */
	public String getText(Object element) {
		// The label provider is made on first use and kept for the life of the adapter.
		if (labelProvider == null) {
			labelProvider = createLabelProvider();
		}
		String text = labelProvider.getText(element);
		// ComboBoxFieldEditor calls equals on each label, so a null label becomes "".
		return text == null ? "" : text; //$NON-NLS-1$
	}

	/**
	 * @return the model object when it is a question, else null
	 */
	public Question getQuestion() {
		return getModelObject() instanceof Question ? (Question) getModelObject() : null;
	}
}
