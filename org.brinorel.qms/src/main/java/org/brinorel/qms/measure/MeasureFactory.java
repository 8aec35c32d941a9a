/*
 * Builds the measure model at run time with a ModelBuilder and maps each of its type names to an
 * Impl class whose getters read features by name. build declares nine types, four of them subtypes
 * of expression model types, plus a document root. It then links them: an item or fragment holds a
 * measurestatement, which holds a statement, results and next elements, and each next element
 * holds another measurestatement. create switches on the type name, and the static block registers
 * the measure extension once the instance exists.
 */
package org.brinorel.qms.measure;

import org.brinorel.qms.expression.ExpressionFactory;
import org.brinorel.qms.expression.ExpressionFactory.FragmentImpl;
import org.brinorel.qms.expression.ExpressionFactory.ItemImpl;
import org.brinorel.qms.expression.ExpressionFactory.QMSTopicImpl;
import org.brinorel.qms.expression.ExpressionFactory.ResultImpl;
import org.brinorel.qms.expression.FragmentLink;
import org.brinorel.qms.expression.Statement;
import org.brinorel.qms.expression.util.ModelBuilder;
import org.brinorel.qms.expression.util.ModelFactory;
import org.brinorel.qms.expression.util.ModelObject;
import org.brinorel.qms.measure.util.MeasureResourceFactoryImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * The measure model: the bucket each measure puts an assessment in. Its documents have the root element
 * <code>topic</code>, whose items are of the type <code>measure:MeasureitemType</code>; their extension is
 * <code>measure</code>. The element <code>measure:methodResult</code> may also stand in a term.
 */
public class MeasureFactory extends ModelFactory {

	public static final String NS_URI = "http://www.brinorel.org/qms/measure"; //$NON-NLS-1$

	/**
	 * Java runs static initializers in textual order, so this field is set before the static block
	 * below reads it through the MeasureResourceFactoryImpl constructor; moving that block above
	 * this line would hand that constructor a null factory.
	 */
	public static final MeasureFactory eINSTANCE = register(new MeasureFactory(), build());

	/**
	 * The element and attribute names declared here are the keys that the Impl getters pass to
	 * get, list and isTrue, so renaming one here means renaming it there too.
	 */
	private static ModelBuilder build() {
		ExpressionFactory expression = ExpressionFactory.eINSTANCE;
		ModelBuilder b = new ModelBuilder("measure", NS_URI); //$NON-NLS-1$
		// The second argument gives the new type an expression model supertype, matching the Impl
		// classes below, which extend that model's Impl classes.
		EClass measures = b.type("Measures", expression.getEClass("QMSTopic")); //$NON-NLS-1$ //$NON-NLS-2$
		EClass item = b.type("MeasureitemType", expression.getEClass("Item")); //$NON-NLS-1$ //$NON-NLS-2$
		EClass fragment = b.type("MeasureFragmentType", expression.getEClass("Fragment")); //$NON-NLS-1$ //$NON-NLS-2$
		EClass statement = b.type("MeasurestatementType"); //$NON-NLS-1$
		EClass result = b.type("MeasureResult", expression.getEClass("Result")); //$NON-NLS-1$ //$NON-NLS-2$
		EClass next = b.type("NextElementType"); //$NON-NLS-1$
		EClass outcome = b.type("Outcome"); //$NON-NLS-1$
		EClass composite = b.type("CompositeResult"); //$NON-NLS-1$
		EClass methodResult = b.type("MethodResult"); //$NON-NLS-1$
		// DocumentRootImpl.getTopic reads this root's "topic" feature, which holds the Measures.
		EClass root = b.documentRoot("topic", measures); //$NON-NLS-1$
		b.rootElement(root, "methodResult", methodResult); //$NON-NLS-1$
		// A statement tree can start under a measure or under a fragment, and nextElement holds
		// another measurestatement, so statements nest: measurestatement, then nextElement, then
		// measurestatement.
		b.element(item, "measurestatement", statement, false); //$NON-NLS-1$
		b.element(fragment, "measurestatement", statement, false); //$NON-NLS-1$
		b.element(statement, "statement", expression.getEClass("Statement"), false); //$NON-NLS-1$ //$NON-NLS-2$
		// The features passed true are measureResult and nextElement, the only ones
		// MeasurestatementTypeImpl reads with list instead of get.
		b.element(statement, "measureResult", result, true); //$NON-NLS-1$
		b.element(statement, "nextElement", next, true); //$NON-NLS-1$
		b.element(result, "outcome", outcome, false); //$NON-NLS-1$
		b.element(result, "fragmentLink", expression.getEClass("FragmentLink"), false); //$NON-NLS-1$ //$NON-NLS-2$
		b.attribute(next, "type", EcorePackage.Literals.EBOOLEAN); //$NON-NLS-1$
		b.element(next, "measurestatement", statement, false); //$NON-NLS-1$
		b.attribute(outcome, "bucket", EcorePackage.Literals.ESTRING); //$NON-NLS-1$
		b.element(outcome, "compositeResult", composite, false); //$NON-NLS-1$
		// The composite result's content comes from ExpressionFactory.dataElements, given the
		// methodResult element name and type; CompositeResultImpl adds no getters of its own.
		b.group(composite, expression.dataElements("methodResult", methodResult)); //$NON-NLS-1$
		b.attribute(methodResult, "method", EcorePackage.Literals.ESTRING); //$NON-NLS-1$
		return b;
	}

	public DocumentRoot createDocumentRoot() {
		return (DocumentRoot) create("DocumentRoot"); //$NON-NLS-1$
	}

	public Measures createMeasures() {
		return (Measures) create("Measures"); //$NON-NLS-1$
	}

	/**
	 * Each case must match a name given to b.type in build; a name with no case goes to
	 * super.create instead of a measure Impl class.
	 */
	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getName()) {
		case "DocumentRoot": //$NON-NLS-1$
			return init(new DocumentRootImpl(), eClass);
		case "Measures": //$NON-NLS-1$
			return init(new MeasuresImpl(), eClass);
		case "MeasureitemType": //$NON-NLS-1$
			return init(new MeasureitemTypeImpl(), eClass);
		case "MeasureFragmentType": //$NON-NLS-1$
			return init(new MeasureFragmentTypeImpl(), eClass);
		case "MeasurestatementType": //$NON-NLS-1$
			return init(new MeasurestatementTypeImpl(), eClass);
		case "MeasureResult": //$NON-NLS-1$
			return init(new MeasureResultImpl(), eClass);
		case "NextElementType": //$NON-NLS-1$
			return init(new NextElementTypeImpl(), eClass);
		case "Outcome": //$NON-NLS-1$
			return init(new OutcomeImpl(), eClass);
		case "CompositeResult": //$NON-NLS-1$
			return init(new CompositeResultImpl(), eClass);
		case "MethodResult": //$NON-NLS-1$
			return init(new MethodResultImpl(), eClass);
		default:
			return super.create(eClass);
		}
	}

	static {
		// Registers the reader and writer for files with the measure extension.
		registerExtension("measure", new MeasureResourceFactoryImpl()); //$NON-NLS-1$
	}

	/**
	 * Each getter casts whatever get returns for its feature name, so the cast type must agree
	 * with the feature type declared in build.
	 */
	static class DocumentRootImpl extends ModelObject implements DocumentRoot {
		public Measures getTopic() {
			return (Measures) get("topic"); //$NON-NLS-1$
		}

		public void setTopic(Measures value) {
			set("topic", value); //$NON-NLS-1$
		}
	}

	static class MeasuresImpl extends QMSTopicImpl implements Measures {
	}

	static class MeasureitemTypeImpl extends ItemImpl implements MeasureitemType {
		public MeasurestatementType getMeasurestatement() {
			return (MeasurestatementType) get("measurestatement"); //$NON-NLS-1$
		}
	}

	static class MeasureFragmentTypeImpl extends FragmentImpl implements MeasureFragmentType {
		public MeasurestatementType getMeasurestatement() {
			return (MeasurestatementType) get("measurestatement"); //$NON-NLS-1$
		}
	}

	static class MeasurestatementTypeImpl extends ModelObject implements MeasurestatementType {
		public Statement getStatement() {
			return (Statement) get("statement"); //$NON-NLS-1$
		}

		public EList<MeasureResult> getMeasureResult() {
			return list("measureResult"); //$NON-NLS-1$
		}

		public EList<NextElementType> getNextElement() {
			return list("nextElement"); //$NON-NLS-1$
		}
	}

	static class MeasureResultImpl extends ResultImpl implements MeasureResult {
		public Outcome getOutcome() {
			return (Outcome) get("outcome"); //$NON-NLS-1$
		}

		public FragmentLink getFragmentLink() {
			return (FragmentLink) get("fragmentLink"); //$NON-NLS-1$
		}
	}

	static class NextElementTypeImpl extends ModelObject implements NextElementType {
		public boolean isType() {
			// Reads the boolean "type" attribute that build declares on NextElementType.
			return isTrue("type"); //$NON-NLS-1$
		}

		public MeasurestatementType getMeasurestatement() {
			return (MeasurestatementType) get("measurestatement"); //$NON-NLS-1$
		}
	}

	static class OutcomeImpl extends ModelObject implements Outcome {
		public String getBucket() {
			return (String) get("bucket"); //$NON-NLS-1$
		}

		public CompositeResult getCompositeResult() {
			return (CompositeResult) get("compositeResult"); //$NON-NLS-1$
		}
	}

	static class CompositeResultImpl extends ModelObject implements CompositeResult {
	}

	static class MethodResultImpl extends ModelObject implements MethodResult {
		public String getMethod() {
			return (String) get("method"); //$NON-NLS-1$
		}
	}
}
