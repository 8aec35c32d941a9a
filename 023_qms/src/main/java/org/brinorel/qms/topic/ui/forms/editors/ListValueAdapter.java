package org.brinorel.qms.topic.ui.forms.editors;

import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.brinorel.qms.ui.model.attribute.editor.ChoiceLight;

/**
 * The value of a check box list question: a {@link ChoiceLight} for each answer given, named by
 * the answer description.
 */
public class ListValueAdapter extends DefaultValueAdapter {

	@Override
	public Object defaultEmptyValue() {
		return new ChoiceLight[0];
	}

	/**
	 * Reads the answers selected in the question.
	 */
	@Override
	public void load() {
		if (getModelObject() instanceof Question) {
			List<ChoiceLight> choices = new ArrayList<ChoiceLight>();
			for (Answer answer : ((Question) getModelObject()).getSelected()) {
				ChoiceLight choice = new ChoiceLight(answer.getDescription());
				choice.setSelected(true);
				choice.setNotAssessed(answer.isNotAssessed());
				choices.add(choice);
			}
			setValue(choices.toArray(new ChoiceLight[choices.size()]));
		}
	}
}
