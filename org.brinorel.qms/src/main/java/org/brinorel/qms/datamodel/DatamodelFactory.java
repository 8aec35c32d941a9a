package org.brinorel.qms.datamodel;

import org.brinorel.qms.datamodel.util.DatamodelResourceFactoryImpl;
import org.brinorel.qms.expression.util.ModelBuilder;
import org.brinorel.qms.expression.util.ModelFactory;
import org.brinorel.qms.expression.util.ModelObject;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * The data model: the questions of a form and their answers. Its documents have the root element
 * <code>model</code>; their extension is <code>datamodel</code>.
 */
public class DatamodelFactory extends ModelFactory {

	public static final String NS_URI = "http://www.brinorel.org/qms/datamodel"; //$NON-NLS-1$

	/**
	 * The attributes by which a category or question names the codes it is shown for: the facility's state, the
	 * record type (new, existing, correction, inactivation) and the MDS 2.0 record type. They are the names of the
	 * session attributes that hold the codes of the record shown.
	 */
	public static final String[] VISIBLE = { "visibleState", "visibleRecordType", "visibleMDS20RecType" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Static initializers run in text order, so eINSTANCE is set before the static block registers
	 * the resource factory, whose constructor reads it.
	 */
	public static final DatamodelFactory eINSTANCE = register(new DatamodelFactory(), build());

	private static ModelBuilder build() {
		ModelBuilder b = new ModelBuilder("datamodel", NS_URI); //$NON-NLS-1$
		EDataType string = EcorePackage.Literals.ESTRING;
		// The enumerations are made first because the question attributes below use them.
		EEnum display = b.enumeration(Display.class);
		EEnum decision = b.enumeration(Decision.class);
		EClass model = b.type("Model"); //$NON-NLS-1$
		EClass category = b.type("Category"); //$NON-NLS-1$
		EClass question = b.type("Question"); //$NON-NLS-1$
		EClass answer = b.type("Answer"); //$NON-NLS-1$
		EClass row = b.type("Row"); //$NON-NLS-1$
		// Documents of this model have model as their root element.
		b.documentRoot("model", model); //$NON-NLS-1$
		b.attribute(model, "name", string); //$NON-NLS-1$
		b.element(model, "category", category, true); //$NON-NLS-1$
		b.attribute(category, "name", string); //$NON-NLS-1$
		b.attribute(category, "description", string); //$NON-NLS-1$
		b.element(category, "question", question, true); //$NON-NLS-1$
		// Category and question share the same visible attributes, one per code kind.
		for (String visible : VISIBLE) {
			b.attribute(category, visible, string);
			b.attribute(question, visible, string);
		}
		b.attribute(question, "name", string); //$NON-NLS-1$
		b.attribute(question, "description", string); //$NON-NLS-1$
		b.attribute(question, "shortdescription", string); //$NON-NLS-1$
		// Text is the default display; required and enable default to true, so a question that
		// omits them is required and enabled.
		b.attribute(question, "displayType", display, Display.TEXT.getLiteral()); //$NON-NLS-1$
		b.attribute(question, "required", decision, Decision.TRUE.getLiteral()); //$NON-NLS-1$
		b.attribute(question, "enable", decision, Decision.TRUE.getLiteral()); //$NON-NLS-1$
		b.attribute(question, "maxLength", string); //$NON-NLS-1$
		b.attribute(question, "lookup", string); //$NON-NLS-1$
		b.element(question, "answer", answer, true); //$NON-NLS-1$
		// The selected answers are added through reference, while answers and rows are added
		// through element.
		b.reference(question, "selected", answer); //$NON-NLS-1$
		b.element(question, "row", row, true); //$NON-NLS-1$
		b.attribute(answer, "name", string); //$NON-NLS-1$
		b.attribute(answer, "description", string); //$NON-NLS-1$
		b.attribute(answer, "selected", EcorePackage.Literals.EBOOLEAN); //$NON-NLS-1$
		b.attribute(answer, "notAssessed", EcorePackage.Literals.EBOOLEAN); //$NON-NLS-1$
		// Answers hold questions in turn, so questions nest: a grid answer holds the grid's
		// questions.
		b.element(answer, "question", question, true); //$NON-NLS-1$
		b.reference(row, "selected", answer); //$NON-NLS-1$
		return b;
	}

	public DocumentRoot createDocumentRoot() {
		return (DocumentRoot) create("DocumentRoot"); //$NON-NLS-1$
	}

	public Model createModel() {
		return (Model) create("Model"); //$NON-NLS-1$
	}

	public Answer createAnswer() {
		return (Answer) create("Answer"); //$NON-NLS-1$
	}

	public Row createRow() {
		return (Row) create("Row"); //$NON-NLS-1$
	}

	@Override
	public EObject create(EClass eClass) {
		// The case names must match the names given to b.type; any other class goes to the
		// default.
		switch (eClass.getName()) {
		case "DocumentRoot": //$NON-NLS-1$
			return init(new DocumentRootImpl(), eClass);
		case "Model": //$NON-NLS-1$
			return init(new ModelImpl(), eClass);
		case "Category": //$NON-NLS-1$
			return init(new CategoryImpl(), eClass);
		case "Question": //$NON-NLS-1$
			return init(new QuestionImpl(), eClass);
		case "Answer": //$NON-NLS-1$
			return init(new AnswerImpl(), eClass);
		case "Row": //$NON-NLS-1$
			return init(new RowImpl(), eClass);
		default:
			return super.create(eClass);
		}
	}

	static {
		// Files with the extension datamodel are read and written with this model.
		registerExtension("datamodel", new DatamodelResourceFactoryImpl()); //$NON-NLS-1$
	}

	static class DocumentRootImpl extends ModelObject implements DocumentRoot {
		public Model getModel() {
			return (Model) get("model"); //$NON-NLS-1$
		}

		public void setModel(Model value) {
			set("model", value); //$NON-NLS-1$
		}
	}

	public static class ModelImpl extends ModelObject implements Model {
		public String getName() {
			return (String) get("name"); //$NON-NLS-1$
		}

		public void setName(String value) {
			set("name", value); //$NON-NLS-1$
		}

		public EList<Category> getCategory() {
			return list("category"); //$NON-NLS-1$
		}
	}

	static class CategoryImpl extends ModelObject implements Category {
		public String getName() {
			return (String) get("name"); //$NON-NLS-1$
		}

		public String getDescription() {
			return (String) get("description"); //$NON-NLS-1$
		}

		public EList<Question> getQuestion() {
			return list("question"); //$NON-NLS-1$
		}
	}

	static class QuestionImpl extends ModelObject implements Question {
		public String getName() {
			return (String) get("name"); //$NON-NLS-1$
		}

		public void setName(String value) {
			set("name", value); //$NON-NLS-1$
		}

		public String getDescription() {
			return (String) get("description"); //$NON-NLS-1$
		}

		public void setDescription(String value) {
			set("description", value); //$NON-NLS-1$
		}

		public String getShortdescription() {
			return (String) get("shortdescription"); //$NON-NLS-1$
		}

		public Display getDisplayType() {
			return (Display) get("displayType"); //$NON-NLS-1$
		}

		public Decision getRequired() {
			return (Decision) get("required"); //$NON-NLS-1$
		}

		public boolean isSetRequired() {
			return isSet("required"); //$NON-NLS-1$
		}

		public Decision getEnable() {
			return (Decision) get("enable"); //$NON-NLS-1$
		}

		public void setEnable(Decision value) {
			set("enable", value); //$NON-NLS-1$
		}

		public String getMaxLength() {
			return (String) get("maxLength"); //$NON-NLS-1$
		}

		public String getLookup() {
			return (String) get("lookup"); //$NON-NLS-1$
		}

		public EList<Answer> getAnswer() {
			return list("answer"); //$NON-NLS-1$
		}

		public EList<Answer> getSelected() {
			return list("selected"); //$NON-NLS-1$
		}

		public void setSelected(Answer answer) {
			getSelected().clear();
			getSelected().add(answer);
		}

		public EList<Row> getRow() {
			return list("row"); //$NON-NLS-1$
		}
	}

	static class AnswerImpl extends ModelObject implements Answer {
		public String getName() {
			return (String) get("name"); //$NON-NLS-1$
		}

		public void setName(String value) {
			set("name", value); //$NON-NLS-1$
		}

		public String getDescription() {
			return (String) get("description"); //$NON-NLS-1$
		}

		public void setDescription(String value) {
			set("description", value); //$NON-NLS-1$
		}

		public boolean isSelected() {
			return isTrue("selected"); //$NON-NLS-1$
		}

		public void setSelected(boolean value) {
			set("selected", value); //$NON-NLS-1$
		}

		public boolean isNotAssessed() {
			return isTrue("notAssessed"); //$NON-NLS-1$
		}

		public void setNotAssessed(boolean value) {
			set("notAssessed", value); //$NON-NLS-1$
		}

		public EList<Question> getQuestion() {
			return list("question"); //$NON-NLS-1$
		}
	}

	static class RowImpl extends ModelObject implements Row {
		public EList<Answer> getSelected() {
			return list("selected"); //$NON-NLS-1$
		}
	}
}
