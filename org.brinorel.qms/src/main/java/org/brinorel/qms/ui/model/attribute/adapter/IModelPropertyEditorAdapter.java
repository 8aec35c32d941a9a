package org.brinorel.qms.ui.model.attribute.adapter;

import java.beans.PropertyChangeListener;

/**
 * Holds the value of a property editor for a model object and tells listeners when it changes.
 */
public interface IModelPropertyEditorAdapter {

	/**
	 * @param modelObject the object whose property is edited
	 */
	void setModelObject(Object modelObject);

	Object getModelObject();

	Object getValue();

	/**
	 * Sets the value; listeners are told when it differs from the one held.
	 * @param value the value
	 */
	void setValue(Object value);

	/**
	 * @return the value of an empty editor
	 */
	Object defaultEmptyValue();

	/**
	 * Writes the value into the model object.
	 */
	void store();

	/**
	 * Reads the value from the model object.
	 */
	void load();

	void addValueChangeListener(PropertyChangeListener listener);

	void removeValueChangeListener(PropertyChangeListener listener);

	/**
	 * @return the listeners told of value changes
	 */
	PropertyChangeListener[] getValueChangeListener();
}
