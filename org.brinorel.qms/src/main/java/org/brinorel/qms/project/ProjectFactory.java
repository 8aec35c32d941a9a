/*
 * Builds the project metamodel once, at class load, through a ModelBuilder: a Project holds forms
 * (Model) and time periods, each period holds topics and buckets, and forms and topics hold their
 * rule objects. eINSTANCE is registered together with that builder. create turns each declared
 * type name into its typed Impl class. The Impl classes read their features by the same string
 * names that build declares, so renaming a feature means changing both places. The static block
 * then binds the "project" extension to a ProjectResourceFactoryImpl.
 */
package org.brinorel.qms.project;

import java.math.BigDecimal;

import org.brinorel.qms.expression.util.ModelBuilder;
import org.brinorel.qms.expression.util.ModelFactory;
import org.brinorel.qms.expression.util.ModelObject;
import org.brinorel.qms.project.util.ProjectResourceFactoryImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.xml.type.XMLTypePackage;

/**
 * The project model. Its documents have the root element <code>project</code>; their extension is
 * <code>project</code>.
 */
public class ProjectFactory extends ModelFactory {

	public static final String NS_URI = "http://www.brinorel.org/qms/project"; //$NON-NLS-1$

	/**
	 * build() runs inside this static initializer, so the metamodel exists before eINSTANCE is
	 * non-null.
	 */
	public static final ProjectFactory eINSTANCE = register(new ProjectFactory(), build());

	private static ModelBuilder build() {
		ModelBuilder b = new ModelBuilder("project", NS_URI); //$NON-NLS-1$
		EDataType string = EcorePackage.Literals.ESTRING;
		EClass project = b.type("Project"); //$NON-NLS-1$
		EClass model = b.type("Model"); //$NON-NLS-1$
		EClass period = b.type("TimePeriod"); //$NON-NLS-1$
		EClass topic = b.type("Topic"); //$NON-NLS-1$
		EClass bucket = b.type("Bucket"); //$NON-NLS-1$
		// The root element's feature is named "project", the name DocumentRootImpl reads and
		// writes.
		b.documentRoot("project", project); //$NON-NLS-1$
		b.attribute(project, "name", string); //$NON-NLS-1$
		// The last argument is true for the features the Impl classes read as lists through
		// list(), and false for skip, edit and measure, which they read singly through get().
		b.element(project, "model", model, true); //$NON-NLS-1$
		b.element(project, "timePeriod", period, true); //$NON-NLS-1$
		b.attribute(period, "version", EcorePackage.Literals.EBIG_DECIMAL); //$NON-NLS-1$
		// Dates are XML date values, which is why TimePeriod returns them as Object.
		b.attribute(period, "startDate", XMLTypePackage.Literals.DATE); //$NON-NLS-1$
		b.attribute(period, "endDate", XMLTypePackage.Literals.DATE); //$NON-NLS-1$
		b.element(period, "topic", topic, true); //$NON-NLS-1$
		b.element(period, "bucket", bucket, true); //$NON-NLS-1$
		b.attribute(bucket, "name", string); //$NON-NLS-1$
		b.attribute(bucket, "description", string); //$NON-NLS-1$
		// Forms and topics share name and location, so ArtifactImpl serves both.
		for (EClass owner : new EClass[] { model, topic }) {
			b.attribute(owner, "name", string); //$NON-NLS-1$
			b.attribute(owner, "location", string); //$NON-NLS-1$
		}
		b.attribute(topic, "core", EcorePackage.Literals.EBOOLEAN); //$NON-NLS-1$
		b.attribute(topic, "persistable", EcorePackage.Literals.EBOOLEAN); //$NON-NLS-1$
		// Each rule type gets a location. Its containment feature is the lower-cased type name
		// ("skip", "edit", "measure"), matching the keys the Impl getters use. Topics get all
		// three; forms get only skip and edit.
		for (String name : new String[] { "Skip", "Edit", "Measure" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			EClass rules = b.type(name);
			b.attribute(rules, "location", string); //$NON-NLS-1$
			b.element(topic, name.toLowerCase(), rules, false);
			if (!"Measure".equals(name)) { //$NON-NLS-1$
				b.element(model, name.toLowerCase(), rules, false);
			}
		}
		return b;
	}

	@Override
	public EObject create(EClass eClass) {
		// Dispatch is by class name; any name not listed, such as a type the builder adds itself,
		// falls through to the superclass.
		switch (eClass.getName()) {
		case "DocumentRoot": //$NON-NLS-1$
			return init(new DocumentRootImpl(), eClass);
		case "Project": //$NON-NLS-1$
			return init(new ProjectImpl(), eClass);
		case "Model": //$NON-NLS-1$
			return init(new ModelImpl(), eClass);
		case "TimePeriod": //$NON-NLS-1$
			return init(new TimePeriodImpl(), eClass);
		case "Topic": //$NON-NLS-1$
			return init(new TopicImpl(), eClass);
		case "Bucket": //$NON-NLS-1$
			return init(new BucketImpl(), eClass);
		case "Skip": //$NON-NLS-1$
			return init(new SkipImpl(), eClass);
		case "Edit": //$NON-NLS-1$
			return init(new EditImpl(), eClass);
		case "Measure": //$NON-NLS-1$
			return init(new MeasureImpl(), eClass);
		default:
			return super.create(eClass);
		}
	}

	static {
		// The block comes after eINSTANCE in the source, so the resource factory made here, whose
		// constructor reads ProjectFactory.eINSTANCE, sees it already set; placed earlier, it
		// would get null.
		registerExtension("project", new ProjectResourceFactoryImpl()); //$NON-NLS-1$
	}

	static class DocumentRootImpl extends ModelObject implements DocumentRoot {
		public Project getProject() {
			return (Project) get("project"); //$NON-NLS-1$
		}

		public void setProject(Project value) {
			set("project", value); //$NON-NLS-1$
		}
	}

	static class ProjectImpl extends ModelObject implements Project {
		public String getName() {
			return (String) get("name"); //$NON-NLS-1$
		}

		public EList<Model> getModel() {
			return list("model"); //$NON-NLS-1$
		}

		public EList<TimePeriod> getTimePeriod() {
			return list("timePeriod"); //$NON-NLS-1$
		}
	}

	/**
	 * ModelImpl uses these getters as they are; TopicImpl adds core, persistable and measure.
	 */
	static class ArtifactImpl extends ModelObject {
		public String getName() {
			return (String) get("name"); //$NON-NLS-1$
		}

		public String getLocation() {
			return (String) get("location"); //$NON-NLS-1$
		}

		public Edit getEdit() {
			return (Edit) get("edit"); //$NON-NLS-1$
		}

		public Skip getSkip() {
			return (Skip) get("skip"); //$NON-NLS-1$
		}
	}

	static class ModelImpl extends ArtifactImpl implements Model {
	}

	static class TopicImpl extends ArtifactImpl implements Topic {
		/**
		 * isTrue reads the EBOOLEAN "core" declared in build.
		 */
		public boolean isCore() {
			return isTrue("core"); //$NON-NLS-1$
		}

		public boolean isPersistable() {
			return isTrue("persistable"); //$NON-NLS-1$
		}

		public Measure getMeasure() {
			return (Measure) get("measure"); //$NON-NLS-1$
		}
	}

	static class TimePeriodImpl extends ModelObject implements TimePeriod {
		public BigDecimal getVersion() {
			return (BigDecimal) get("version"); //$NON-NLS-1$
		}

		/**
		 * Untyped because the feature holds an XML date, not a Java date type.
		 */
		public Object getStartDate() {
			return get("startDate"); //$NON-NLS-1$
		}

		public Object getEndDate() {
			return get("endDate"); //$NON-NLS-1$
		}

		public EList<Topic> getTopic() {
			return list("topic"); //$NON-NLS-1$
		}

		public EList<Bucket> getBucket() {
			return list("bucket"); //$NON-NLS-1$
		}
	}

	static class BucketImpl extends ModelObject implements Bucket {
		public String getName() {
			return (String) get("name"); //$NON-NLS-1$
		}

		public String getDescription() {
			return (String) get("description"); //$NON-NLS-1$
		}
	}

	/**
	 * Skip, Edit and Measure each declare only "location", so one base class serves all three.
	 */
	static class LocationImpl extends ModelObject {
		public String getLocation() {
			return (String) get("location"); //$NON-NLS-1$
		}
	}

	static class SkipImpl extends LocationImpl implements Skip {
	}

	static class EditImpl extends LocationImpl implements Edit {
	}

	static class MeasureImpl extends LocationImpl implements Measure {
	}
}
