package org.brinorel.qms.ui.model.attribute;

/**
 * Gives the choices of a list or combo attribute.
 */
public interface IListContentProvider {

	/**
	 * @param inputElement the model object of the attribute
	 * @return the choices
	 */
	Object[] getElements(Object inputElement);
}
