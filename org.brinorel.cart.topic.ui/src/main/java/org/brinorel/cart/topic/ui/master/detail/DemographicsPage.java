/*
 * Demographics page whose IEditorPart constructor gets its viewer from createDemographicsViewer,
 * which subclasses can override, while the TopicEditor constructor leaves setup to the superclass.
 */
package org.brinorel.cart.topic.ui.master.detail;

import org.eclipse.ui.IEditorPart;
import org.brinorel.qms.topic.ui.editors.TopicEditor;

public class DemographicsPage extends org.brinorel.qms.topic.ui.editors.DemographicsPage {

	public DemographicsPage(TopicEditor parent) {
		super(parent);
	}
	
	public DemographicsPage(IEditorPart editor) {
		super();
		viewer = createDemographicsViewer(editor);
	}
	
	protected DemographicsViewer createDemographicsViewer(IEditorPart editor) {
		return new DemographicsViewer(editor);
	}
}
