package org.brinorel.qms.topic.ui.view;

import org.brinorel.qms.datamodel.Question;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Hides the questions that have an answer, so that the items still to answer are shown.
 */
public class QuestionFilter extends ViewerFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Elements that are not questions, such as categories, always pass. A question passes only
		// while it has no selected answer.
		return !(element instanceof Question) || ((Question) element).getSelected().isEmpty();
	}
}
