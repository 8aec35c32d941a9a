package org.brinorel.qms.expression.util;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Base of the model objects of the QMS model packages: the values live in the features of the object's EClass,
 * and the model interfaces read and write them by feature name.
 */
public class ModelObject extends DynamicEObjectImpl {

	protected Object get(String feature) {
		return eGet(feature(feature));
	}

	protected void set(String feature, Object value) {
		eSet(feature(feature), value);
	}

	protected boolean isSet(String feature) {
		return eIsSet(feature(feature));
	}

	@SuppressWarnings("unchecked")
	protected <T> EList<T> list(String feature) {
		// Unchecked: the caller picks the element type. Only holds for many-valued features.
		return (EList<T>) get(feature);
	}

	protected boolean isTrue(String feature) {
		// Null, as for an unset attribute with no default, counts as false.
		return Boolean.TRUE.equals(get(feature));
	}

	/**
	 * Unknown names throw with the class name, rather than reaching eGet or eSet with null.
	 */
	private EStructuralFeature feature(String name) {
		EStructuralFeature feature = eClass().getEStructuralFeature(name);
		if (feature == null) {
			throw new IllegalArgumentException(eClass().getName() + " has no feature " + name); //$NON-NLS-1$
		}
		return feature;
	}
}
