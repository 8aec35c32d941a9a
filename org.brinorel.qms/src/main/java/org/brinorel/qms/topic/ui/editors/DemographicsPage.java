package org.brinorel.qms.topic.ui.editors;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Control;

/**
 * The page of the demographic data of a topic.
 */
public class DemographicsPage {

	protected DemographicsViewer viewer;

	/**
	 * Leaves the viewer null for a subclass to set; dispose allows for that, createPageControl
	 * does not.
	 */
	public DemographicsPage() {
	}

	/**
	 * @param parent the editor of the topic
	 */
	public DemographicsPage(TopicEditor parent) {
		viewer = new DemographicsViewer(parent);
	}

	/**
	 * Builds the page in a tab folder.
	 * @param parent the tab folder
	 * @return the page control
	 */
	public Control createPageControl(CTabFolder parent) {
		return viewer.createControl(parent);
	}

	public DemographicsViewer getViewer() {
		return viewer;
	}

	public void dispose() {
		if (viewer != null) {
			viewer.dispose();
		}
	}
}
