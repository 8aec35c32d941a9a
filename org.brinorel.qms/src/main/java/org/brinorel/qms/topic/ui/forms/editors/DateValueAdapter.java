package org.brinorel.qms.topic.ui.forms.editors;

import java.util.List;

import org.brinorel.qms.datamodel.Answer;

/**
 * The value of a date editor: the date as entered, MM-dd-yyyy, or "" when none is; with a date
 * question as its model object it is the answer of that question.
 */
public class DateValueAdapter extends FormEditorValueAdapter {

	/**
	 * The blank mask of the editor, no date entered, selects no answer.
	 */
	@Override
	protected List<Answer> toAnswers(Object value) {
		// Any other text, a partly typed date too, is passed on as entered.
		return super.toAnswers("  -  -    ".equals(value) ? "" : value); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
