package org.brinorel.qms.ui.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.brinorel.qms.admin.editors.AdminListModel;

/**
 * Content of a table viewer. When the input is an {@link AdminListModel}, its rows are shown and
 * every object added, removed or changed in the model is added, removed or updated in the table.
 */
public class TableViewerModel implements IStructuredContentProvider, PropertyChangeListener {

	private TableViewer viewer;
	private AdminListModel model;

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof AdminListModel) {
			return ((AdminListModel) inputElement).getElements();
		}
		return new Object[0];
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The listener comes off the old model before the new one is taken, so a model no longer
		// shown stops driving this table.
		if (model != null) {
			model.removePropertyChangeListener(this);
			model = null;
		}
		if (viewer instanceof TableViewer) {
			this.viewer = (TableViewer) viewer;
		}
		if (newInput instanceof AdminListModel) {
			model = (AdminListModel) newInput;
			model.addPropertyChangeListener(this);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Events can arrive before any input was set or after the table is gone; both are dropped.
		if (viewer == null || viewer.getControl().isDisposed()) {
			return;
		}
		String name = event.getPropertyName();
		if (AdminListModel.ADDED.equals(name)) {
			viewer.add(event.getNewValue());
		} else if (AdminListModel.REMOVED.equals(name)) {
			viewer.remove(event.getOldValue());
		} else {
			// Any other property counts as a change of the object in the new value; null
			// properties make the viewer refresh all of its labels.
			viewer.update(event.getNewValue(), null);
		}
	}

	@Override
	public void dispose() {
		if (model != null) {
			model.removePropertyChangeListener(this);
			model = null;
		}
	}
}
