/*
 * Defines the topic model's types when the class loads and creates their Java objects. build makes
 * Topic a subtype of the datamodel's Model and gives it version, status, a list of Rule and one
 * Demographic from the demographic model. Rule gets four string attributes. create maps type names
 * to Impl classes whose getters and setters use the same feature names. The static block then
 * binds the topic extension to TopicResourceFactoryImpl.
 */
package org.brinorel.qms.topic;

import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.DatamodelFactory.ModelImpl;
import org.brinorel.qms.entity.demographic.Demographic;
import org.brinorel.qms.entity.demographic.DemographicFactory;
import org.brinorel.qms.expression.util.ModelBuilder;
import org.brinorel.qms.expression.util.ModelFactory;
import org.brinorel.qms.expression.util.ModelObject;
import org.brinorel.qms.topic.util.TopicResourceFactoryImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * The topic model: an assessment form with its demographic record and rules. Its documents have the root element
 * <code>topic</code>; their extension is <code>topic</code>.
 */
public class TopicFactory extends ModelFactory {

	public static final String NS_URI = "http://www.brinorel.org/qms/topic"; //$NON-NLS-1$

	public static final TopicFactory eINSTANCE = register(new TopicFactory(), build());

	private static ModelBuilder build() {
		ModelBuilder b = new ModelBuilder("topic", NS_URI); //$NON-NLS-1$
		// Topic extends the datamodel's Model, and TopicImpl likewise extends ModelImpl, so the
		// Java classes match the model types.
		EClass topic = b.type("Topic", DatamodelFactory.eINSTANCE.getEClass("Model")); //$NON-NLS-1$ //$NON-NLS-2$
		EClass rule = b.type("Rule"); //$NON-NLS-1$
		b.documentRoot("topic", topic); //$NON-NLS-1$
		b.attribute(topic, "version", EcorePackage.Literals.ESTRING); //$NON-NLS-1$
		b.attribute(topic, "status", EcorePackage.Literals.ESTRING); //$NON-NLS-1$
		// true for rule, which is read with list as an EList, and false for demographic, which is
		// read with get as one object.
		b.element(topic, "rule", rule, true); //$NON-NLS-1$
		b.element(topic, "demographic", DemographicFactory.eINSTANCE.getEClass("Demographic"), false); //$NON-NLS-1$ //$NON-NLS-2$
		// These four names are also the keys RuleImpl reads and writes, so renaming one here, such
		// as measureValue, means renaming its key there too.
		for (String name : new String[] { "name", "description", "measure", "measureValue" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			b.attribute(rule, name, EcorePackage.Literals.ESTRING);
		}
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
		case "Rule": //$NON-NLS-1$
			return init(new RuleImpl(), eClass);
		default:
			return super.create(eClass);
		}
	}

	static {
		// Static initializers run in textual order, so this runs after eINSTANCE is assigned and
		// the resource factory is made once the model factory exists.
		registerExtension("topic", new TopicResourceFactoryImpl()); //$NON-NLS-1$
	}

	static class DocumentRootImpl extends ModelObject implements DocumentRoot {
		public Topic getTopic() {
			return (Topic) get("topic"); //$NON-NLS-1$
		}

		public void setTopic(Topic value) {
			set("topic", value); //$NON-NLS-1$
		}
	}

	static class TopicImpl extends ModelImpl implements Topic {
		public String getVersion() {
			return (String) get("version"); //$NON-NLS-1$
		}

		public void setVersion(String value) {
			set("version", value); //$NON-NLS-1$
		}

		public String getStatus() {
			return (String) get("status"); //$NON-NLS-1$
		}

		public void setStatus(String value) {
			set("status", value); //$NON-NLS-1$
		}

		public Demographic getDemographic() {
			return (Demographic) get("demographic"); //$NON-NLS-1$
		}

		public void setDemographic(Demographic value) {
			set("demographic", value); //$NON-NLS-1$
		}

		public EList<Rule> getRule() {
			return list("rule"); //$NON-NLS-1$
		}
	}

	/**
	 * Every Rule field is a string, so measureValue keeps the outcome as text, and setMeasureValue
	 * replaces it.
	 */
	static class RuleImpl extends ModelObject implements Rule {
		public String getName() {
			return (String) get("name"); //$NON-NLS-1$
		}

		public String getDescription() {
			return (String) get("description"); //$NON-NLS-1$
		}

		public String getMeasure() {
			return (String) get("measure"); //$NON-NLS-1$
		}

		public void setMeasure(String value) {
			set("measure", value); //$NON-NLS-1$
		}

		public String getMeasureValue() {
			return (String) get("measureValue"); //$NON-NLS-1$
		}

		public void setMeasureValue(String value) {
			set("measureValue", value); //$NON-NLS-1$
		}
	}
}
