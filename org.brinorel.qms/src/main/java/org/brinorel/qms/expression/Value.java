/*
 * Constant data of a term, read as its value string.
 */
package org.brinorel.qms.expression;

import org.eclipse.emf.ecore.EObject;

/**
 * A constant.
 */
public interface Value extends EObject {
	String getValue();
}
