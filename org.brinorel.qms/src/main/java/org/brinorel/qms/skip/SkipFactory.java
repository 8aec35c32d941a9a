/*
 * Defines the skip model's types when the class loads and creates their Java objects. build makes
 * Topic a subtype of the expression model's QMSTopic and SkipResult a subtype of its Result, and
 * SkipResult contains Enable and Disable entries. create maps each type name to an Impl class
 * whose getters read features by the names build gives them. The static block then binds the skip
 * extension to a resource factory built on eINSTANCE.
 */
package org.brinorel.qms.skip;

import org.brinorel.qms.expression.ExpressionFactory;
import org.brinorel.qms.expression.ExpressionFactory.QMSTopicImpl;
import org.brinorel.qms.expression.ExpressionFactory.ResultImpl;
import org.brinorel.qms.expression.FragmentLink;
import org.brinorel.qms.expression.Statement;
import org.brinorel.qms.expression.util.ModelBuilder;
import org.brinorel.qms.expression.util.ModelFactory;
import org.brinorel.qms.expression.util.ModelObject;
import org.brinorel.qms.skip.util.SkipResourceFactoryImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * The skip model: which questions an answer enables or disables. Its documents have the root element
 * <code>topic</code>; their extension is <code>skip</code>.
 */
public class SkipFactory extends ModelFactory {

	public static final String NS_URI = "http://www.brinorel.org/qms/skip"; //$NON-NLS-1$

	public static final SkipFactory eINSTANCE = register(new SkipFactory(), build());

	private static ModelBuilder build() {
		ExpressionFactory expression = ExpressionFactory.eINSTANCE;
		ModelBuilder b = new ModelBuilder("skip", NS_URI); //$NON-NLS-1$
		EClass topic = b.type("Topic", expression.getEClass("QMSTopic")); //$NON-NLS-1$ //$NON-NLS-2$
		EClass result = b.type("SkipResult", expression.getEClass("Result")); //$NON-NLS-1$ //$NON-NLS-2$
		b.documentRoot("topic", topic); //$NON-NLS-1$
		// Enable and Disable get identical features, so one EntryImpl serves both. Each is
		// contained in SkipResult under its lowercased name, so "Enable" becomes "enable", the key
		// that SkipResultImpl.getEnable passes to list.
		for (String name : new String[] { "Enable", "Disable" }) { //$NON-NLS-1$ //$NON-NLS-2$
			EClass entry = b.simpleType(name);
			b.attribute(entry, "measure", EcorePackage.Literals.ESTRING); //$NON-NLS-1$
			b.attribute(entry, "selectAnswer", EcorePackage.Literals.ESTRING); //$NON-NLS-1$
			// The last argument is true here and false for statement and fragmentLink. This
			// matches the Impl getters, which use list for enable and disable and get for the
			// other two.
			b.element(result, name.toLowerCase(), entry, true);
		}
		b.element(result, "statement", expression.getEClass("Statement"), false); //$NON-NLS-1$ //$NON-NLS-2$
		b.element(result, "fragmentLink", expression.getEClass("FragmentLink"), false); //$NON-NLS-1$ //$NON-NLS-2$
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
		// Dispatches on the names given in build, and any other name goes to the superclass's
		// create.
		switch (eClass.getName()) {
		case "DocumentRoot": //$NON-NLS-1$
			return init(new DocumentRootImpl(), eClass);
		case "Topic": //$NON-NLS-1$
			return init(new TopicImpl(), eClass);
		case "SkipResult": //$NON-NLS-1$
			return init(new SkipResultImpl(), eClass);
		case "Enable": //$NON-NLS-1$
			return init(new EnableImpl(), eClass);
		case "Disable": //$NON-NLS-1$
			return init(new DisableImpl(), eClass);
		default:
			return super.create(eClass);
		}
	}

	static {
		// Static initializers run in textual order, so eINSTANCE is already assigned here. The
		// SkipResourceFactoryImpl constructor reads that field, and above the field it would get
		// null.
		registerExtension("skip", new SkipResourceFactoryImpl()); //$NON-NLS-1$
	}

	static class DocumentRootImpl extends ModelObject implements DocumentRoot {
		public Topic getTopic() {
			return (Topic) get("topic"); //$NON-NLS-1$
		}

		public void setTopic(Topic value) {
			set("topic", value); //$NON-NLS-1$
		}
	}

	static class TopicImpl extends QMSTopicImpl implements Topic {
	}

	static class SkipResultImpl extends ResultImpl implements SkipResult {
		public EList<Enable> getEnable() {
			return list("enable"); //$NON-NLS-1$
		}

		public EList<Disable> getDisable() {
			return list("disable"); //$NON-NLS-1$
		}

		public Statement getStatement() {
			return (Statement) get("statement"); //$NON-NLS-1$
		}

		public FragmentLink getFragmentLink() {
			return (FragmentLink) get("fragmentLink"); //$NON-NLS-1$
		}
	}

	/**
	 * Holds the getters shared by Enable and Disable. getMeasure and getSelectAnswer return the
	 * comma-separated text as stored, without splitting it.
	 */
	static class EntryImpl extends ModelObject {
		public String getValue() {
			return (String) get("value"); //$NON-NLS-1$
		}

		public String getMeasure() {
			return (String) get("measure"); //$NON-NLS-1$
		}

		public String getSelectAnswer() {
			return (String) get("selectAnswer"); //$NON-NLS-1$
		}
	}

	static class EnableImpl extends EntryImpl implements Enable {
	}

	static class DisableImpl extends EntryImpl implements Disable {
	}
}
