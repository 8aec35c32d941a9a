package org.brinorel.qms.ui.forms;

/**
 * A form made of other forms, built one below the other.
 */
public interface IFormContainer extends IForm {

	/**
	 * @param form the form to add after the others
	 */
	void addForm(IForm form);

	/**
	 * @return the number of forms held
	 */
	int size();

	/**
	 * @param index the position of the form
	 * @return the form at that position
	 */
	IForm get(int index);
}
