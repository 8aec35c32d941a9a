package com.eldano.jraven.grouper.ui.editors;

/**
 * This area is a container of the form used by a PDPM flavored Grouper Settings editor window
 * instance.
 * 
 */
public class GrouperConfigPdpmArea extends AbstractGrouperConfigArea {

	/**
	 * Constructor
	 */
	public GrouperConfigPdpmArea() {
		// The form is created in the constructor, so getGrouperForm is never null until dispose.
		this.form = new GrouperConfigPdpmForm();
		this.addForm(this.form);
	}

	/**
	 * Returns the form used by the Grouper Settings editor window instance.
	 */
	@Override
	public GrouperConfigPdpmForm getGrouperForm() {
		// This cast holds only while form still holds the instance set in the constructor.
		return (GrouperConfigPdpmForm) form;
	}
}
