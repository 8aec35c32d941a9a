package org.brinorel.qms.topic.ui.forms;

import org.brinorel.qms.ui.forms.DefaultFormPage;
import org.brinorel.qms.ui.forms.IFormContainer;

/**
 * The page of a topic: a titled, scrolling form whose body holds the sections of the topic.
 */
public class TopicFormPage extends DefaultFormPage {

	private final IFormContainer form;

	/**
	 * @param form the sections of the topic
	 */
	public TopicFormPage(IFormContainer form) {
		super(form);
		// The same container given to super, kept with its IFormContainer type for getForm.
		this.form = form;
	}

	/**
	 * @return the sections of the topic
	 */
	public IFormContainer getForm() {
		return form;
	}
}
