package org.brinorel.qms.topic.ui.editors;

import org.eclipse.ui.IEditorPart;

/**
 * The page of the reason for assessment of a topic.
 */
public class AssessmentDeterminationPage extends DemographicsPage {

	public AssessmentDeterminationPage() {
	}

	/**
	 * @param parent the editor of the topic
	 */
	public AssessmentDeterminationPage(TopicEditor parent) {
		viewer = createAssessmentDeterminationViewer(parent);
	}

	/**
	 * @param editor the editor of the topic
	 * @return the viewer of the page
	 */
	protected AssessmentDeterminationViewer createAssessmentDeterminationViewer(IEditorPart editor) {
		return new AssessmentDeterminationViewer(editor);
	}
}
