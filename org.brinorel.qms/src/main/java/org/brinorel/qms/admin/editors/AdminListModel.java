package org.brinorel.qms.admin.editors;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an administration table. Adding, removing or changing a row is reported to the
 * listeners, the table among them.
 */
public class AdminListModel {

	/** Event name of an added row; the new value is the row. */
	public static final String ADDED = "added"; //$NON-NLS-1$
	/** Event name of a removed row; the old value is the row. */
	public static final String REMOVED = "removed"; //$NON-NLS-1$
	/** Event name of a changed row; the new value is the row. */
	public static final String CHANGED = "changed"; //$NON-NLS-1$

	/**
	 * Rows keep the order they were added in, and a row may stand more than once.
	 */
	private final List<Object> objects = new ArrayList<Object>();
	/**
	 * Listeners receive this model as the source of every event.
	 */
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);

	public AdminListModel() {
	}

	/**
	 * @param objects the first rows; null gives none
	 */
	public AdminListModel(List<?> objects) {
		if (objects != null) {
			this.objects.addAll(objects);
		}
	}

	/**
	 * @return the rows
	 */
	public Object[] getElements() {
		// This is a new array each time, so changing it leaves the rows alone.
		return objects.toArray();
	}

	/**
	 * @param object the row to add; null is ignored
	 */
	public void addObject(Object object) {
		if (object != null) {
			objects.add(object);
			support.firePropertyChange(ADDED, null, object);
		}
	}

	/**
	 * @param object the row to remove
	 */
	public void removeObject(Object object) {
		// Rows are matched with equals and only the first equal row is removed. When no row is
		// equal, no event goes out.
		if (objects.remove(object)) {
			support.firePropertyChange(REMOVED, object, null);
		}
	}

	/**
	 * Reports that the row has changed; a row equal to it is replaced by it.
	 * @param object the changed row; null is ignored
	 */
	public void objectChanged(Object object) {
		if (object == null) {
			return;
		}
		int index = objects.indexOf(object);
		if (index >= 0) {
			// The given instance takes the place of the equal one, so the table shows the new
			// object.
			objects.set(index, object);
		}
		// The old value is null so the event is never dropped. PropertyChangeSupport skips events
		// whose two values are equal and not null.
		support.firePropertyChange(CHANGED, null, object);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}
}
