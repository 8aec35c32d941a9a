package org.brinorel.qms.topic.ui.forms.editors;

/**
 * The value of a check box list that the user may only look at: it shows the answers selected
 * for the question and never changes the question.
 */
public class ReadOnlyTextValueAdapter extends ListValueAdapter {

	/**
	 * Does nothing, so the question's answers are never written back.
	 */
	@Override
	public void store() {
	}
}
