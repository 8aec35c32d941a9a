package org.brinorel.qms.topic.ui.forms;

import java.util.LinkedHashMap;
import java.util.Map;

import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.forms.DefaultFormContainer;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;

/**
 * The sections of the categories of a topic, one below the other.
 */
public class TopicFormContainer extends DefaultFormContainer {

	/**
	 * @return the editors of all sections by the name of their question
	 */
	public Map<String, PropertyEditor> getAllPropertyEditorsMap() {
		// Keeps the form order. Two editors whose questions share a name leave the later editor,
		// at the place of the first.
		Map<String, PropertyEditor> editors = new LinkedHashMap<String, PropertyEditor>();
		for (int i = 0; i < size(); i++) {
			// Only question sections count; any other form in the container is skipped.
			if (get(i) instanceof TopicDetailForm) {
				for (PropertyEditor editor : ((TopicDetailForm) get(i)).getFormEditors()) {
					Question question = editor.getQuestion();
					editors.put(question.getName(), editor);
				}
			}
		}
		return editors;
	}
}
