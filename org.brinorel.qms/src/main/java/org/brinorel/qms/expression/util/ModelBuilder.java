package org.brinorel.qms.expression.util;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.ExtendedMetaData;

/**
 * Defines the classes of a QMS model package together with their XML form, as the XML schema of the model would:
 * the root element lives in the package's namespace and the nested elements are unqualified; attributes are XML
 * attributes; a group keeps differently typed children in document order; a simple type holds its value as the
 * element's text.
 */
public class ModelBuilder {

	private static final EcoreFactory ECORE = EcoreFactory.eINSTANCE;

	private final EPackage ePackage;

	/**
	 * Numbers the generated map names. Each group and each "##other" wildcard takes the next
	 * number, so the names stay unique across the package.
	 */
	private int groups = 0;

	public ModelBuilder(String name, String nsURI) {
		ePackage = ECORE.createEPackage();
		ePackage.setName(name);
		ePackage.setNsPrefix(name);
		ePackage.setNsURI(nsURI);
	}

	public EPackage getEPackage() {
		return ePackage;
	}

	/**
	 * @return a class whose content is elements only
	 */
	public EClass type(String name, EClass... superTypes) {
		EClass eClass = ECORE.createEClass();
		eClass.setName(name);
		for (EClass superType : superTypes) {
			eClass.getESuperTypes().add(superType);
		}
		ePackage.getEClassifiers().add(eClass);
		// "elementOnly": children only, no text between them.
		annotate(eClass, "name", name, "kind", "elementOnly"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return eClass;
	}

	public EClass abstractType(String name, EClass... superTypes) {
		EClass eClass = type(name, superTypes);
		eClass.setAbstract(true);
		return eClass;
	}

	/**
	 * @return a class whose element text is its string feature "value"
	 */
	public EClass simpleType(String name) {
		EClass eClass = type(name);
		// Replaces the "kind" detail set by type(), since setAnnotation keeps one value per key.
		annotate(eClass, "kind", "simple"); //$NON-NLS-1$ //$NON-NLS-2$
		EAttribute value = feature(ECORE.createEAttribute(), eClass, "value", EcorePackage.Literals.ESTRING); //$NON-NLS-1$
		// ":0" names the element's text content, so "value" is written as text and not as a child
		// element.
		annotate(value, "kind", "simple", "name", ":0"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return eClass;
	}

	/**
	 * @return the document root whose only element is the given one
	 */
	public EClass documentRoot(String element, EClass type) {
		EClass root = ECORE.createEClass();
		root.setName("DocumentRoot"); //$NON-NLS-1$
		ePackage.getEClassifiers().add(root);
		// The empty name marks the document root, and "mixed" holds the document's whole content.
		annotate(root, "name", "", "kind", "mixed"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		EAttribute mixed = many(feature(ECORE.createEAttribute(), root, "mixed", EcorePackage.Literals.EFEATURE_MAP_ENTRY)); //$NON-NLS-1$
		annotate(mixed, "kind", "elementWildcard", "name", ":mixed"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		rootElement(root, element, type);
		return root;
	}

	/**
	 * Adds another global element to a document root.
	 */
	public EReference rootElement(EClass root, String element, EClass type) {
		EReference reference = derived(containment(root, element, type));
		// Unspecified upper bound, neither single nor many, as document roots use for their global
		// elements.
		reference.setUpperBound(EStructuralFeature.UNSPECIFIED_MULTIPLICITY);
		// Only root elements get "##targetNamespace". Elements added by element() carry no
		// namespace and stay unqualified.
		annotate(reference, "kind", "element", "name", element, "namespace", "##targetNamespace"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		return reference;
	}

	public EAttribute attribute(EClass eClass, String name, EClassifier type) {
		EAttribute attribute = feature(ECORE.createEAttribute(), eClass, name, type);
		annotate(attribute, "kind", "attribute", "name", name); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return attribute;
	}

	/**
	 * @return an attribute that takes the default while it is not set
	 */
	public EAttribute attribute(EClass eClass, String name, EClassifier type, String defaultLiteral) {
		EAttribute attribute = attribute(eClass, name, type);
		attribute.setDefaultValueLiteral(defaultLiteral);
		// Unsettable, so eIsSet tells an absent attribute from one set to the default value.
		attribute.setUnsettable(true);
		return attribute;
	}

	public EReference element(EClass eClass, String name, EClass type, boolean many) {
		EReference reference = containment(eClass, name, type);
		if (many) {
			many(reference);
		}
		annotate(reference, "kind", "element", "name", name); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return reference;
	}

	/**
	 * @return a many-valued reference to objects held elsewhere; it is not part of the XML form
	 */
	public EReference reference(EClass eClass, String name, EClass type) {
		EReference reference = many(feature(ECORE.createEReference(), eClass, name, type));
		// Transient: never written to the document.
		reference.setTransient(true);
		return reference;
	}

	/**
	 * Adds a group of elements kept in document order.
	 * @param members pairs of element name and class; the name "##other" stands for any element of another namespace
	 */
	public EAttribute group(EClass eClass, Object... members) {
		return members(eClass, "group", "group", members); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Adds mixed content: text and the given elements, in document order.
	 */
	public EAttribute mixed(EClass eClass, Object... members) {
		annotate(eClass, "kind", "mixed"); //$NON-NLS-1$ //$NON-NLS-2$
		return members(eClass, "mixed", "mixed", members); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private EAttribute members(EClass eClass, String name, String kind, Object[] members) {
		EAttribute map = many(feature(ECORE.createEAttribute(), eClass, name, EcorePackage.Literals.EFEATURE_MAP_ENTRY));
		// Mixed content always uses ":mixed". Groups get "group:" and the counter, so the first is
		// "group:0".
		String mapName = "mixed".equals(kind) ? ":mixed" : name + ":" + (groups++); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		annotate(map, "kind", "mixed".equals(kind) ? "elementWildcard" : "group", "name", mapName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		// Members come in pairs of name and class, but "##other" stands alone. The i-- makes that
		// step 1, so ("a", A, "##other", "b", B) reads as three members.
		for (int i = 0; i < members.length; i += 2) {
			String member = (String) members[i];
			if ("##other".equals(member)) { //$NON-NLS-1$
				EAttribute any = derived(many(feature(ECORE.createEAttribute(), eClass, "any", EcorePackage.Literals.EFEATURE_MAP_ENTRY))); //$NON-NLS-1$
				// Lax: elements of other namespaces are read with their own package when one is
				// known.
				annotate(any, "kind", "elementWildcard", "wildcards", member, "name", ":" + (groups++), "processing", "lax", "group", "#" + mapName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				i--;
				continue;
			}
			// Derived, transient and volatile, with the group detail: they are views of the group
			// map. Values are stored once, in document order.
			EReference reference = derived(many(containment(eClass, member, (EClass) members[i + 1])));
			annotate(reference, "kind", "element", "name", member, "group", "#" + mapName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		}
		return map;
	}

	/**
	 * Makes the package's enumeration of a Java enum, whose constants are its literals.
	 */
	public <E extends Enum<E> & Enumerator> EEnum enumeration(Class<E> enumClass) {
		EEnum eEnum = ECORE.createEEnum();
		eEnum.setName(enumClass.getSimpleName());
		// Attributes of this type then hold the Java enum constants themselves.
		eEnum.setInstanceClass(enumClass);
		for (E constant : enumClass.getEnumConstants()) {
			EEnumLiteral literal = ECORE.createEEnumLiteral();
			literal.setName(constant.getName());
			literal.setLiteral(constant.getLiteral());
			literal.setValue(constant.getValue());
			literal.setInstance(constant);
			eEnum.getELiterals().add(literal);
		}
		ePackage.getEClassifiers().add(eEnum);
		return eEnum;
	}

	private EReference containment(EClass eClass, String name, EClass type) {
		EReference reference = feature(ECORE.createEReference(), eClass, name, type);
		reference.setContainment(true);
		return reference;
	}

	private static <F extends EStructuralFeature> F feature(F feature, EClass eClass, String name, EClassifier type) {
		feature.setName(name);
		feature.setEType(type);
		eClass.getEStructuralFeatures().add(feature);
		return feature;
	}

	private static <F extends EStructuralFeature> F many(F feature) {
		feature.setUpperBound(EStructuralFeature.UNBOUNDED_MULTIPLICITY);
		return feature;
	}

	private static <F extends EStructuralFeature> F derived(F feature) {
		feature.setDerived(true);
		feature.setTransient(true);
		feature.setVolatile(true);
		return feature;
	}

	private static void annotate(EModelElement element, String... details) {
		for (int i = 0; i < details.length; i += 2) {
			// Details are key and value pairs. An odd count throws ArrayIndexOutOfBoundsException.
			EcoreUtil.setAnnotation(element, ExtendedMetaData.ANNOTATION_URI, details[i], details[i + 1]);
		}
	}
}
