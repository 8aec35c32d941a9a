package org.brinorel.qms.topic.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Keeps the viewers of the open topic in step: the item selected in one is selected in the others
 * ({@link #getSelectionSynchronizer()}), and a change of the state of the topic, such as the
 * items that the rules enabled or disabled or the edit errors found, is told to all of them
 * ({@link #getStateSynchronizer()}).
 */
public class TopicUIPlugin {

	/**
	 * Created on first use by getDefault.
	 */
	private static TopicUIPlugin plugin;

	private final SelectionSynchronizer selectionSynchronizer = new SelectionSynchronizer();

	private final StateSynchronizer stateSynchronizer = new StateSynchronizer();

	/**
	 * @return the shared instance
	 */
	public static synchronized TopicUIPlugin getDefault() {
		if (plugin == null) {
			plugin = new TopicUIPlugin();
		}
		return plugin;
	}

	public SelectionSynchronizer getSelectionSynchronizer() {
		return selectionSynchronizer;
	}

	public StateSynchronizer getStateSynchronizer() {
		return stateSynchronizer;
	}

	/**
	 * Selects in every viewer what was selected in one of them.
	 */
	public static class SelectionSynchronizer implements ISelectionChangedListener {

		private final List<ISelectionProvider> viewers = new ArrayList<ISelectionProvider>();

		/**
		 * Setting the selection on another viewer fires selectionChanged back here; this flag
		 * stops the viewers from re-broadcasting to each other without end.
		 */
		private boolean synchronizing;

		public void addViewer(ISelectionProvider viewer) {
			viewers.add(viewer);
			viewer.addSelectionChangedListener(this);
		}

		public void removeViewer(ISelectionProvider viewer) {
			viewers.remove(viewer);
			viewer.removeSelectionChangedListener(this);
		}

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			// An empty selection is not passed on, so clearing one viewer leaves the others'
			// selection as is.
			if (synchronizing || event.getSelection().isEmpty()) {
				return;
			}
			synchronizing = true;
			try {
				// Iterates over a copy, so a viewer added or removed during a notification cannot
				// break the loop.
				for (ISelectionProvider viewer : new ArrayList<ISelectionProvider>(viewers)) {
					if (viewer != event.getSelectionProvider()) {
						viewer.setSelection(event.getSelection());
					}
				}
			} finally {
				synchronizing = false;
			}
		}
	}

	/**
	 * Tells every viewer but the one it came from of a change of the state of the topic. A change
	 * given without a name (the data-entry page's notice after its edit check) is passed on as
	 * {@link #STATE_EVENT}, as the viewers tell the changes apart by their names.
	 */
	public static class StateSynchronizer implements PropertyChangeListener {

		public static final String STATE_EVENT = "STATE_EVENT";

		private final List<PropertyChangeListener> viewers = new ArrayList<PropertyChangeListener>();

		public void addViewer(PropertyChangeListener viewer) {
			// There is no duplicate check: a viewer added twice gets each change twice.
			viewers.add(viewer);
		}

		public void removeViewer(PropertyChangeListener viewer) {
			viewers.remove(viewer);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName() == null) {
				// A new event is built because the name of an event cannot be changed. The source
				// is kept, so the source check below still skips the sender.
				evt = new PropertyChangeEvent(evt.getSource(), STATE_EVENT, evt.getOldValue(), evt.getNewValue());
			}
			for (PropertyChangeListener viewer : new ArrayList<PropertyChangeListener>(viewers)) {
				// Compared by identity; an event whose source is not a registered viewer reaches
				// every viewer.
				if (viewer != evt.getSource()) {
					viewer.propertyChange(evt);
				}
			}
		}
	}
}
