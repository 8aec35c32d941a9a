/*
 * Builds the edit metamodel with ModelBuilder on top of the expression model and registers it as
 * the shared instance. Topic and EditResult extend the expression's QMSTopic and Result, and an
 * EditResult carries an Error and a nested Statement. create maps each class name from build to
 * its implementation class, and those implementations read their features by name through
 * ModelObject.
 */
package org.brinorel.qms.edit;

import org.brinorel.qms.edit.util.EditResourceFactoryImpl;
import org.brinorel.qms.expression.ExpressionFactory;
import org.brinorel.qms.expression.ExpressionFactory.QMSTopicImpl;
import org.brinorel.qms.expression.ExpressionFactory.ResultImpl;
import org.brinorel.qms.expression.Statement;
import org.brinorel.qms.expression.util.ModelBuilder;
import org.brinorel.qms.expression.util.ModelFactory;
import org.brinorel.qms.expression.util.ModelObject;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.util.FeatureMap;

/**
 * The edit model: the errors that answers raise. Its documents have the root element <code>topic</code>; their
 * extension is <code>edit</code>.
 */
public class EditFactory extends ModelFactory {

	public static final String NS_URI = "http://www.brinorel.org/qms/edit"; //$NON-NLS-1$

	/**
	 * build runs before register, and this field comes before the static block below, so eINSTANCE
	 * is already set when that block creates EditResourceFactoryImpl.
	 */
	public static final EditFactory eINSTANCE = register(new EditFactory(), build());

	private static ModelBuilder build() {
		ExpressionFactory expression = ExpressionFactory.eINSTANCE;
		ModelBuilder b = new ModelBuilder("edit", NS_URI); //$NON-NLS-1$
		// Topic and EditResult are subtypes of expression types, so TopicImpl and EditResultImpl
		// extend the matching expression implementations.
		EClass topic = b.type("Topic", expression.getEClass("QMSTopic")); //$NON-NLS-1$ //$NON-NLS-2$
		EClass result = b.type("EditResult", expression.getEClass("Result")); //$NON-NLS-1$ //$NON-NLS-2$
		EClass error = b.type("Error"); //$NON-NLS-1$
		b.documentRoot("topic", topic); //$NON-NLS-1$
		b.element(result, "error", error, false); //$NON-NLS-1$
		b.element(result, "statement", expression.getEClass("Statement"), false); //$NON-NLS-1$ //$NON-NLS-2$
		b.attribute(error, "code", EcorePackage.Literals.ESTRING); //$NON-NLS-1$
		// An error that names no severity reads as FATAL.
		b.attribute(error, "severity", b.enumeration(Severity.class), Severity.FATAL.getLiteral()); //$NON-NLS-1$
		// Lets the message interleave text with the expression model's data elements, kept in
		// document order for getMixed.
		b.mixed(error, expression.dataElements());
		return b;
	}

	public DocumentRoot createDocumentRoot() {
		return (DocumentRoot) create("DocumentRoot"); //$NON-NLS-1$
	}

	public Topic createTopic() {
		return (Topic) create("Topic"); //$NON-NLS-1$
	}

	@Override
	public EObject create(EClass eClass) {
		// Each case must match a name given to b.type in build; any other class name goes to the
		// superclass.
		switch (eClass.getName()) {
		case "DocumentRoot": //$NON-NLS-1$
			return init(new DocumentRootImpl(), eClass);
		case "Topic": //$NON-NLS-1$
			return init(new TopicImpl(), eClass);
		case "EditResult": //$NON-NLS-1$
			return init(new EditResultImpl(), eClass);
		case "Error": //$NON-NLS-1$
			return init(new ErrorImpl(), eClass);
		default:
			return super.create(eClass);
		}
	}

	static {
		registerExtension("edit", new EditResourceFactoryImpl()); //$NON-NLS-1$
	}

	static class DocumentRootImpl extends ModelObject implements DocumentRoot {
		public Topic getTopic() {
			return (Topic) get("topic"); //$NON-NLS-1$
		}

		public void setTopic(Topic value) {
			set("topic", value); //$NON-NLS-1$
		}
	}

	/**
	 * Adds nothing: a topic behaves as a QMSTopic of the expression model.
	 */
	static class TopicImpl extends QMSTopicImpl implements Topic {
	}

	static class EditResultImpl extends ResultImpl implements EditResult {
		public Error getError() {
			return (Error) get("error"); //$NON-NLS-1$
		}

		public Statement getStatement() {
			return (Statement) get("statement"); //$NON-NLS-1$
		}
	}

	static class ErrorImpl extends ModelObject implements Error {
		public String getCode() {
			return (String) get("code"); //$NON-NLS-1$
		}

		public Severity getSeverity() {
			return (Severity) get("severity"); //$NON-NLS-1$
		}

		public FeatureMap getMixed() {
			return (FeatureMap) get("mixed"); //$NON-NLS-1$
		}
	}
}
