package com.eldano.jraven.admin.impl;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.emf.edit.provider.Disposable;

/**
 * The <code>AbstractAdminManager</code> class provides a base implementation
 * for managers required by the administrator perspective. Currently, this class
 * only provides a simple interface to a <code>PropertyChangeSupport object</code>
 * that handles reporting of changes needed by any <code>Control</code> instances
 * shown in the perspective.
 * 
 */
public abstract class AbstractAdminManager extends Disposable {

	private static final long serialVersionUID = 5361883922927596934L;

	private PropertyChangeSupport pcs;
	
	/** 
	 * Used to notify controls of changes.
	 * @param propertyName
	 * @param oldKey
	 * @param newValue
	 */
	public void firePropertyChange(String propertyName, String oldKey, Object newValue) {
		// PropertyChangeSupport skips the event when old and new values are equal and non-null.
		getPropertyChangeSupport().firePropertyChange(propertyName, oldKey, newValue);	
	}
	
	/** 
	 * Used to register controls interested in listening to changes to the 
	 * manager classes.
	 * @param listener
	 */
	public void addListener(PropertyChangeListener listener) {
		getPropertyChangeSupport().addPropertyChangeListener(listener);
	}

	/** 
	 * Used to deregister controls no longer interested in listening to changes
	 * to the manager classes.
	 * 
	 * @param listener
	 */
	public void removeListener(PropertyChangeListener listener) {
		getPropertyChangeSupport().removePropertyChangeListener(listener);
	}

	/**
	 * Helper method to init the PropertyChangeSupport instance if it is null.
	 * @return PropertyChangeSupport
	 */
	protected PropertyChangeSupport getPropertyChangeSupport() {
		// Created lazily, so after dispose() clears it the next call builds a fresh instance with
		// no listeners, and earlier registrations are lost.
		if (pcs == null) {
			pcs = new PropertyChangeSupport(this);
		}
		return pcs;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.emf.edit.provider.Disposable#dispose()
	 */
	@Override
	public void dispose() {
		// Drops every registered listener at once; later adds start from an empty set rather than
		// failing.
		pcs = null;
	}

}
