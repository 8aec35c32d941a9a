package org.brinorel.qms.topic.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;

/**
 * The page of the reason for assessment of a topic.
 */
public class AssessmentDeterminationPage extends DemographicsPage {

	/**
	 * Leaves the viewer null for a subclass to set before createPageControl; dispose allows for
	 * null.
	 */
	public AssessmentDeterminationPage() {
	}

	/**
	 * @param parent the editor of the topic
	 */
	public AssessmentDeterminationPage(TopicEditor parent) {
		// Called from the constructor, so an override runs before the subclass's own fields are
		// set.
		viewer = createAssessmentDeterminationViewer(parent);
	}

	/**
	 * Builds the page in a tab folder, in a scrolled composite of its own: the values keep their width and show, or
	 * can be scrolled to, however little room the tab folder has.
	 * @param parent the tab folder
	 * @return the page control
	 */
	@Override
	public Control createPageControl(CTabFolder parent) {
		ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		scrolled.setContent(viewer.createControl(scrolled));
		// The minimum is the content's size when built; scroll bars appear once the tab folder is
		// smaller than that.
		scrolled.setMinSize(scrolled.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return scrolled;
	}

	/**
	 * @param editor the editor of the topic
	 * @return the viewer of the page
	 */
	protected AssessmentDeterminationViewer createAssessmentDeterminationViewer(IEditorPart editor) {
		return new AssessmentDeterminationViewer(editor);
	}
}
