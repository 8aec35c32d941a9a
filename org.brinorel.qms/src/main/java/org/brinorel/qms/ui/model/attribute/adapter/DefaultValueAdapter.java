package org.brinorel.qms.ui.model.attribute.adapter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

/**
 * Holds a value in memory; the model object is kept but neither read nor written.
 */
public class DefaultValueAdapter implements IModelPropertyEditorAdapter {

	/** The name of the value change events. */
	public static final String VALUE = "value"; //$NON-NLS-1$

	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private Object modelObject;
	private Object value;

	@Override
	public void setModelObject(Object modelObject) {
		// The model object is set before load runs, so a subclass reading in load sees the new
		// object.
		this.modelObject = modelObject;
		load();
	}

	@Override
	public Object getModelObject() {
		return modelObject;
	}

	/**
	 * @return the value held, or {@link #defaultEmptyValue()} when none is
	 */
	@Override
	public Object getValue() {
		// After setValue(null) this returns "" by default, not null.
		return value == null ? defaultEmptyValue() : value;
	}

	@Override
	public void setValue(Object value) {
		// The field is set before the event, so a listener calling getValue sees the new value.
		Object old = this.value;
		this.value = value;
		if (!same(old, value)) {
			// PropertyChangeSupport compares arrays by identity, so same() first skips arrays of
			// equal content. For example, two separate ChoiceLight arrays with equal elements fire
			// nothing.
			support.firePropertyChange(VALUE, old, value);
		}
	}

	private static boolean same(Object a, Object b) {
		if (a instanceof Object[] && b instanceof Object[]) {
			return Arrays.deepEquals((Object[]) a, (Object[]) b);
		}
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Tells the listeners again of the value held; the event carries the same object as old and
	 * new value.
	 */
	public void fireValueChanged() {
		// The listeners are called directly because PropertyChangeSupport drops an event whose old
		// and new values are equal and not null.
		Object v = getValue();
		PropertyChangeEvent event = new PropertyChangeEvent(this, VALUE, v, v);
		for (PropertyChangeListener listener : getValueChangeListener()) {
			listener.propertyChange(event);
		}
	}

	@Override
	public Object defaultEmptyValue() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public void store() {
	}

	@Override
	public void load() {
	}

	@Override
	public void addValueChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	@Override
	public void removeValueChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	@Override
	public PropertyChangeListener[] getValueChangeListener() {
		return support.getPropertyChangeListeners();
	}
}
