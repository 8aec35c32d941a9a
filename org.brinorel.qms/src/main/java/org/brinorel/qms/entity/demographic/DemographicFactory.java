/*
 * Builds the demographic metamodel in build() and makes its two classes by name in create(); the
 * typed create methods and the Impl accessors reach features by the names declared there. A
 * Demographic holds a list of Property objects, each with a name, a value that can be any Java
 * object, and a Display kind.
 */
package org.brinorel.qms.entity.demographic;

import org.brinorel.qms.expression.util.ModelBuilder;
import org.brinorel.qms.expression.util.ModelFactory;
import org.brinorel.qms.expression.util.ModelObject;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * The demographic model: the record of properties a topic keeps besides its answers.
 */
public class DemographicFactory extends ModelFactory {

	public static final String NS_URI = "http://www.brinorel.org/qms/entity/demographic"; //$NON-NLS-1$

	/**
	 * Assigned only after build() and register return, so build() must not use eINSTANCE.
	 */
	public static final DemographicFactory eINSTANCE = register(new DemographicFactory(), build());

	private static ModelBuilder build() {
		ModelBuilder b = new ModelBuilder("demographic", NS_URI); //$NON-NLS-1$
		EClass demographic = b.type("Demographic"); //$NON-NLS-1$
		EClass property = b.type("Property"); //$NON-NLS-1$
		// True marks property as a list, which DemographicImpl reads back with list("property").
		b.element(demographic, "property", property, true); //$NON-NLS-1$
		b.attribute(property, "name", EcorePackage.Literals.ESTRING); //$NON-NLS-1$
		// EJAVA_OBJECT lets the value be any object, so getValue returns Object.
		b.attribute(property, "value", EcorePackage.Literals.EJAVA_OBJECT); //$NON-NLS-1$
		// The kind uses the Display enumeration, with TEXT's literal as the fourth argument.
		b.attribute(property, "type", b.enumeration(Display.class), Display.TEXT.getLiteral()); //$NON-NLS-1$
		return b;
	}

	public Demographic createDemographic() {
		return (Demographic) create("Demographic"); //$NON-NLS-1$
	}

	public Property createProperty() {
		return (Property) create("Property"); //$NON-NLS-1$
	}

	@Override
	public EObject create(EClass eClass) {
		// Unknown class names fall through to ModelFactory's create.
		switch (eClass.getName()) {
		case "Demographic": //$NON-NLS-1$
			return init(new DemographicImpl(), eClass);
		case "Property": //$NON-NLS-1$
			return init(new PropertyImpl(), eClass);
		default:
			return super.create(eClass);
		}
	}

	static class DemographicImpl extends ModelObject implements Demographic {
		public EList<Property> getProperty() {
			return list("property"); //$NON-NLS-1$
		}
	}

	static class PropertyImpl extends ModelObject implements Property {
		public String getName() {
			return (String) get("name"); //$NON-NLS-1$
		}

		public void setName(String value) {
			set("name", value); //$NON-NLS-1$
		}

		public Object getValue() {
			return get("value"); //$NON-NLS-1$
		}

		public void setValue(Object value) {
			set("value", value); //$NON-NLS-1$
		}

		public Display getType() {
			return (Display) get("type"); //$NON-NLS-1$
		}

		public void setType(Display value) {
			set("type", value); //$NON-NLS-1$
		}
	}
}
