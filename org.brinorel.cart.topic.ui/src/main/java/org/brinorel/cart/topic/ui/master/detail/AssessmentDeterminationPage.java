/*
 * Specialises the base assessment determination page so that its viewer is an
 * AssessmentDeterminationViewer, which callers can fetch with that type.
 */
package org.brinorel.cart.topic.ui.master.detail;

import org.eclipse.ui.IEditorPart;
import org.brinorel.qms.topic.ui.editors.TopicEditor;

public class AssessmentDeterminationPage extends
		org.brinorel.qms.topic.ui.editors.AssessmentDeterminationPage {

	private AssessmentDeterminationViewer assDeterViewer;

	public AssessmentDeterminationPage(TopicEditor parent) {
		super(parent);
	}

	public AssessmentDeterminationPage(IEditorPart editor) {
		// This constructor builds the inherited viewer through the overridden factory, which also
		// stores it in assDeterViewer for getAssDeterViewer.
		this.viewer = createAssessmentDeterminationViewer(editor);
	}

	@Override
	protected AssessmentDeterminationViewer createAssessmentDeterminationViewer(
			IEditorPart editor) {
		this.assDeterViewer = new AssessmentDeterminationViewer(editor);
		return this.assDeterViewer;
	}

	public AssessmentDeterminationViewer getAssDeterViewer() {
		return assDeterViewer;
	}

	public void setAssDeterViewer(AssessmentDeterminationViewer assDeterViewer) {
		this.assDeterViewer = assDeterViewer;
	}
}
