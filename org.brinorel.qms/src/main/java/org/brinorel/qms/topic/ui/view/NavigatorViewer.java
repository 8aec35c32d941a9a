package org.brinorel.qms.topic.ui.view;

import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.topic.ui.parts.TreeTopicViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The tree of the topic of the current module, in a section of the topic's editor.
 */
public class NavigatorViewer extends TreeTopicViewer {

	/**
	 * @param section the section holding the tree
	 * @param editorPart the editor of the topic
	 */
	public NavigatorViewer(Section section, IEditorPart editorPart) {
	}

	@Override
	public Composite createPartControl(Composite parent) {
		// The model must be set before the superclass builds the tree. With no current topic
		// manager, no model is set here.
		TopicManager manager = ModuleUtil.getCurrentTopicManager();
		if (manager != null) {
			setModel(manager.getModel());
		}
		return super.createPartControl(parent);
	}
}
