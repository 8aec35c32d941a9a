package com.eldano.jraven.grouper.ui.editors;

import org.brinorel.qms.ui.forms.DefaultFormContainer;

/**
 * This area is a container of the form used by Grouper Settings editor
 * window instance.
 * 
 */
public class AbstractGrouperConfigArea extends DefaultFormContainer {

	/** GrouperForm instance */
	protected AbstractGrouperConfigForm form = null;

	/**
	 * Constructor
	 */
	public AbstractGrouperConfigArea() {
		super();
	}

	/**
	 * Releases the form for garbage collection.
	 */
	@Override
	public void dispose() {
		// The form is cleared before the container is disposed, so getGrouperForm returns null
		// afterwards.
		form = null;
		super.dispose();
	}

	/**
	 * Returns the form used by the Grouper Settings editor window instance.
	 */
	public AbstractGrouperConfigForm getGrouperForm() {
		return form;
	}
}
