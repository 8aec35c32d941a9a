package org.brinorel.qms.topic.ui.view;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * A check action that filters a viewer while it is checked.
 */
public class FilterAction extends Action {

	private final StructuredViewer viewer;

	private final ViewerFilter filter;

	/**
	 * @param text the text of the action
	 * @param viewer the viewer filtered
	 * @param filter the filter
	 */
	public FilterAction(String text, StructuredViewer viewer, ViewerFilter filter) {
		super(text, IAction.AS_CHECK_BOX);
		this.viewer = viewer;
		this.filter = filter;
	}

	/**
	 * Puts the filter on the viewer when the action is checked, and takes it off when it is not.
	 */
	@Override
	public void run() {
		// Removing first keeps the filter on the viewer at most once, however often run is called
		// while checked.
		viewer.removeFilter(filter);
		if (isChecked()) {
			viewer.addFilter(filter);
		}
	}
}
