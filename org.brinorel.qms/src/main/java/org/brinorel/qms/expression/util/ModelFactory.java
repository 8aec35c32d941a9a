package org.brinorel.qms.expression.util;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Base of the factories of the QMS model packages. A subclass defines its package once, with a {@link ModelBuilder},
 * and makes the object of each class in {@link #create(EClass)}; the package's enumerations are the Java enums
 * handed to {@link ModelBuilder#enumeration(Class)}.
 */
public abstract class ModelFactory extends EFactoryImpl {

	/**
	 * @param name the class name
	 * @return the class of this factory's package
	 */
	public EClass getEClass(String name) {
		// Null for an unknown name. The cast fails for a name that is an enumeration.
		return (EClass) getEPackage().getEClassifier(name);
	}

	/**
	 * Binds a new object to its class.
	 */
	protected EObject init(ModelObject object, EClass eClass) {
		// Must come before any feature access, since ModelObject resolves features through
		// eClass().
		object.eSetClass(eClass);
		return object;
	}

	protected EObject create(String className) {
		return create(getEClass(className));
	}

	@Override
	public Object createFromString(EDataType eDataType, String value) {
		if (eDataType instanceof EEnum) {
			// Looked up by literal, matching convertToString. An unknown literal throws rather
			// than giving null.
			EEnumLiteral literal = ((EEnum) eDataType).getEEnumLiteralByLiteral(value);
			if (literal == null) {
				throw new IllegalArgumentException("The value '" + value + "' is not a literal of " + eDataType.getName()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return literal.getInstance();
		}
		return super.createFromString(eDataType, value);
	}

	@Override
	public String convertToString(EDataType eDataType, Object value) {
		if (value instanceof Enumerator) {
			return ((Enumerator) value).getLiteral();
		}
		return super.convertToString(eDataType, value);
	}

	/**
	 * Makes the documents with the given file extension be read by the given resource factory.
	 */
	protected static void registerExtension(String extension, Resource.Factory factory) {
		// Global registry: replaces any factory registered earlier for this extension.
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put(extension, factory);
	}

	/**
	 * Registers the package built by the builder under its namespace and returns the factory.
	 */
	protected static <F extends ModelFactory> F register(F factory, ModelBuilder builder) {
		EPackage ePackage = builder.getEPackage();
		// Set before registering, so objects of the registered package are made by this factory.
		ePackage.setEFactoryInstance(factory);
		// Keyed by namespace URI. A later package with the same URI replaces this one.
		EPackage.Registry.INSTANCE.put(ePackage.getNsURI(), ePackage);
		return factory;
	}
}
