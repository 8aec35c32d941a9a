/*
 * Defines the rule-language metamodel once in build() and creates its objects by class name in
 * create(). Every Impl accessor reads a feature by the exact string declared in build(), so
 * renaming a feature means changing both places. Static fields initialise in textual order, so
 * DATA must come before eINSTANCE, because build() reads DATA while eINSTANCE is still null. Term,
 * Method, MethodPipe and List share one group of data elements, so data can nest, such as a List
 * or another Method among a Method's children.
 */
package org.brinorel.qms.expression;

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
 * The rule language shared by the skip, edit and measure models: items, statements, expressions and the data their
 * terms read.
 */
public class ExpressionFactory extends ModelFactory {

	public static final String NS_URI = "http://www.brinorel.org/qms/expression"; //$NON-NLS-1$

	/**
	 * Names of the elements that give data, in the order the groups list them.
	 */
	private static final String[] DATA = { "variable", "Variable", "value", "Value", "method", "Method", "methodPipe", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			"MethodPipe", "list", "List", "lookup", "Lookup", "range", "Range", "demographic", "Demographic", "resident", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			"Resident" }; //$NON-NLS-1$

	/**
	 * Assigned only after build() and register return, so eINSTANCE is null throughout build();
	 * for that reason build() passes its builder to dataElements instead of reaching classes
	 * through eINSTANCE.
	 */
	public static final ExpressionFactory eINSTANCE = register(new ExpressionFactory(), build());

	private static ModelBuilder build() {
		ModelBuilder b = new ModelBuilder("expression", NS_URI); //$NON-NLS-1$
		EDataType string = EcorePackage.Literals.ESTRING;
		EEnum mode = b.enumeration(Mode.class);
		EEnum match = b.enumeration(MatchType.class);
		EEnum logical = b.enumeration(LogicalOperator.class);
		EEnum usage = b.enumeration(Usage.class);
		EEnum operator = b.enumeration(ExpressionOperator.class);

		// QMSTopic and Result are abstract, so create() has no case for them; their Impl classes
		// are public and static, so factories in other packages can subclass them.
		EClass topic = b.abstractType("QMSTopic"); //$NON-NLS-1$
		EClass item = b.type("Item"); //$NON-NLS-1$
		EClass fragment = b.type("Fragment"); //$NON-NLS-1$
		EClass fragmentLink = b.type("FragmentLink"); //$NON-NLS-1$
		EClass statement = b.type("Statement"); //$NON-NLS-1$
		EClass result = b.abstractType("Result"); //$NON-NLS-1$
		EClass condition = b.type("If"); //$NON-NLS-1$
		EClass expression = b.type("Expression"); //$NON-NLS-1$
		EClass term = b.type("Term"); //$NON-NLS-1$
		EClass variable = b.simpleType("Variable"); //$NON-NLS-1$
		// Variable, Value and Lookup come from simpleType, and their Impl classes read a value
		// feature that no attribute call here adds. Value needs no local, since only dataElements
		// reaches it, by name.
		b.simpleType("Value"); //$NON-NLS-1$
		EClass lookup = b.simpleType("Lookup"); //$NON-NLS-1$
		EClass method = b.type("Method"); //$NON-NLS-1$
		EClass pipe = b.type("MethodPipe"); //$NON-NLS-1$
		EClass list = b.type("List"); //$NON-NLS-1$
		EClass range = b.type("Range"); //$NON-NLS-1$
		EClass demographic = b.type("Demographic"); //$NON-NLS-1$
		EClass resident = b.type("Resident"); //$NON-NLS-1$

		b.attribute(topic, "code", string); //$NON-NLS-1$
		b.attribute(topic, "version", string); //$NON-NLS-1$
		// The last argument of element matches the accessor: true here and for result and term
		// pairs with a list(...) getter, while false, for an item's or fragment's statement, pairs
		// with a single get cast to Statement.
		b.element(topic, "item", item, true); //$NON-NLS-1$
		b.element(topic, "fragment", fragment, true); //$NON-NLS-1$
		b.attribute(item, "code", string); //$NON-NLS-1$
		b.element(item, "statement", statement, false); //$NON-NLS-1$
		b.element(item, "result", result, true); //$NON-NLS-1$
		b.attribute(fragment, "name", string); //$NON-NLS-1$
		b.element(fragment, "statement", statement, false); //$NON-NLS-1$
		b.attribute(fragmentLink, "reference", string); //$NON-NLS-1$

		b.attribute(statement, "name", string); //$NON-NLS-1$
		// Enumeration attributes take the EEnum built above and, as fourth argument, one of its
		// literals: AND, SINGLE and ANYANSWER here.
		b.attribute(statement, "operator", logical, LogicalOperator.AND.getLiteral()); //$NON-NLS-1$
		b.attribute(statement, "mode", mode, Mode.SINGLE.getLiteral()); //$NON-NLS-1$
		b.attribute(statement, "match", match, MatchType.ANYANSWER.getLiteral()); //$NON-NLS-1$
		// group takes the owner and then pairs of element name and class; StatementImpl reads all
		// four names back as lists, so a statement can hold nested statements to any depth.
		b.group(statement, "statement", statement, "expression", expression, "ignoreRowIf", condition, "result", result); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		b.attribute(result, "type", EcorePackage.Literals.EBOOLEAN); //$NON-NLS-1$
		b.attribute(condition, "operator", logical, LogicalOperator.AND.getLiteral()); //$NON-NLS-1$
		b.attribute(condition, "usage", usage, Usage.USE_FOR_THIS_CONDITION.getLiteral()); //$NON-NLS-1$
		b.attribute(condition, "resetInactivatedGridRows", EcorePackage.Literals.EBOOLEAN); //$NON-NLS-1$
		// A condition groups only statements and expressions, with no ignore-row conditions or
		// results of its own.
		b.group(condition, "statement", statement, "expression", expression); //$NON-NLS-1$ //$NON-NLS-2$
		b.attribute(expression, "operator", operator, ExpressionOperator.EQUAL.getLiteral()); //$NON-NLS-1$
		b.attribute(expression, "match", match, MatchType.ANYANSWER.getLiteral()); //$NON-NLS-1$
		b.element(expression, "term", term, true); //$NON-NLS-1$

		b.attribute(variable, "moduleId", string); //$NON-NLS-1$
		b.attribute(lookup, "type", string); //$NON-NLS-1$
		b.attribute(method, "type", string); //$NON-NLS-1$
		// The boxed double type is why RangeImpl casts min and max to Double rather than unboxing
		// them.
		b.attribute(range, "min", EcorePackage.Literals.EDOUBLE_OBJECT); //$NON-NLS-1$
		b.attribute(range, "max", EcorePackage.Literals.EDOUBLE_OBJECT); //$NON-NLS-1$
		b.attribute(demographic, "field", string); //$NON-NLS-1$
		b.attribute(resident, "field", string); //$NON-NLS-1$
		// Each of the four classes gets the same group. With DATA's 18 strings and the single
		// extra "##other", dataElements returns 19 entries: nine name/class pairs at indexes 0 to
		// 17, then "##other" at 18.
		for (EClass data : new EClass[] { term, method, pipe, list }) {
			b.group(data, dataElements(b, "##other")); //$NON-NLS-1$
		}
		return b;
	}

	/**
	 * @param more further pairs of element name and class, put after the data elements
	 * @return pairs of element name and class of the elements that give data, for a group or mixed content
	 */
	public Object[] dataElements(Object... more) {
		// Passes a null builder, so classes are looked up through eINSTANCE; if this is called
		// before the factory is initialised, that lookup throws NullPointerException.
		return dataElements(null, more);
	}

	/**
	 * Fills the first DATA.length slots two at a time: index i gets the name DATA[i] and i + 1
	 * gets the class named DATA[i + 1], taken from the builder's package while building, else from
	 * eINSTANCE. DATA must keep an even length, since each even i reads DATA[i + 1]. The extra
	 * arguments are copied after them unchanged.
	 */
	private static Object[] dataElements(ModelBuilder b, Object... more) {
		Object[] members = new Object[DATA.length + more.length];
		for (int i = 0; i < DATA.length; i += 2) {
			members[i] = DATA[i];
			members[i + 1] = b != null ? b.getEPackage().getEClassifier(DATA[i + 1]) : eINSTANCE.getEClass(DATA[i + 1]);
		}
		System.arraycopy(more, 0, members, DATA.length, more.length);
		return members;
	}

	@Override
	public EObject create(EClass eClass) {
		// Dispatches on the class name alone; any name without a case, including the abstract
		// ones, falls to ModelFactory's create.
		switch (eClass.getName()) {
		case "Item": //$NON-NLS-1$
			return init(new ItemImpl(), eClass);
		case "Fragment": //$NON-NLS-1$
			return init(new FragmentImpl(), eClass);
		case "FragmentLink": //$NON-NLS-1$
			return init(new FragmentLinkImpl(), eClass);
		case "Statement": //$NON-NLS-1$
			return init(new StatementImpl(), eClass);
		case "If": //$NON-NLS-1$
			return init(new IfImpl(), eClass);
		case "Expression": //$NON-NLS-1$
			return init(new ExpressionImpl(), eClass);
		case "Term": //$NON-NLS-1$
			return init(new TermImpl(), eClass);
		case "Variable": //$NON-NLS-1$
			return init(new VariableImpl(), eClass);
		case "Value": //$NON-NLS-1$
			return init(new ValueImpl(), eClass);
		case "Lookup": //$NON-NLS-1$
			return init(new LookupImpl(), eClass);
		case "Method": //$NON-NLS-1$
			return init(new MethodImpl(), eClass);
		case "MethodPipe": //$NON-NLS-1$
			return init(new MethodPipeImpl(), eClass);
		case "List": //$NON-NLS-1$
			return init(new ListImpl(), eClass);
		case "Range": //$NON-NLS-1$
			return init(new RangeImpl(), eClass);
		case "Demographic": //$NON-NLS-1$
			return init(new DemographicImpl(), eClass);
		case "Resident": //$NON-NLS-1$
			return init(new ResidentImpl(), eClass);
		default:
			return super.create(eClass);
		}
	}

	public static class QMSTopicImpl extends ModelObject implements QMSTopic {
		public String getCode() {
			return (String) get("code"); //$NON-NLS-1$
		}

		public void setCode(String value) {
			set("code", value); //$NON-NLS-1$
		}

		public String getVersion() {
			return (String) get("version"); //$NON-NLS-1$
		}

		public void setVersion(String value) {
			set("version", value); //$NON-NLS-1$
		}

		public EList<Item> getItem() {
			return list("item"); //$NON-NLS-1$
		}

		public EList<Fragment> getFragment() {
			return list("fragment"); //$NON-NLS-1$
		}
	}

	public static class ItemImpl extends ModelObject implements Item {
		public String getCode() {
			return (String) get("code"); //$NON-NLS-1$
		}

		public void setCode(String value) {
			set("code", value); //$NON-NLS-1$
		}

		public Statement getStatement() {
			return (Statement) get("statement"); //$NON-NLS-1$
		}

		public EList<Result> getResult() {
			return list("result"); //$NON-NLS-1$
		}
	}

	public static class FragmentImpl extends ModelObject implements Fragment {
		public String getName() {
			return (String) get("name"); //$NON-NLS-1$
		}

		public Statement getStatement() {
			return (Statement) get("statement"); //$NON-NLS-1$
		}
	}

	static class FragmentLinkImpl extends ModelObject implements FragmentLink {
		public String getReference() {
			return (String) get("reference"); //$NON-NLS-1$
		}
	}

	static class StatementImpl extends ModelObject implements Statement {
		public String getName() {
			return (String) get("name"); //$NON-NLS-1$
		}

		public LogicalOperator getOperator() {
			return (LogicalOperator) get("operator"); //$NON-NLS-1$
		}

		public Mode getMode() {
			return (Mode) get("mode"); //$NON-NLS-1$
		}

		public MatchType getMatch() {
			return (MatchType) get("match"); //$NON-NLS-1$
		}

		public EList<Statement> getStatement() {
			return list("statement"); //$NON-NLS-1$
		}

		public EList<Expression> getExpression() {
			return list("expression"); //$NON-NLS-1$
		}

		public EList<If> getIgnoreRowIf() {
			return list("ignoreRowIf"); //$NON-NLS-1$
		}

		public EList<Result> getResult() {
			return list("result"); //$NON-NLS-1$
		}
	}

	public static class ResultImpl extends ModelObject implements Result {
		/**
		 * isTrue reads the boolean type attribute declared on the abstract Result class, so a
		 * subclass from another factory inherits this getter.
		 */
		public boolean isType() {
			return isTrue("type"); //$NON-NLS-1$
		}
	}

	static class IfImpl extends ModelObject implements If {
		public LogicalOperator getOperator() {
			return (LogicalOperator) get("operator"); //$NON-NLS-1$
		}

		public Usage getUsage() {
			return (Usage) get("usage"); //$NON-NLS-1$
		}

		public boolean isResetInactivatedGridRows() {
			return isTrue("resetInactivatedGridRows"); //$NON-NLS-1$
		}
	}

	static class ExpressionImpl extends ModelObject implements Expression {
		public ExpressionOperator getOperator() {
			return (ExpressionOperator) get("operator"); //$NON-NLS-1$
		}

		public MatchType getMatch() {
			return (MatchType) get("match"); //$NON-NLS-1$
		}

		public EList<Term> getTerm() {
			return list("term"); //$NON-NLS-1$
		}
	}

	/**
	 * Term and MethodPipe have no accessors of their own; their content is the data group added in
	 * build().
	 */
	static class TermImpl extends ModelObject implements Term {
	}

	static class VariableImpl extends ModelObject implements Variable {
		public String getValue() {
			return (String) get("value"); //$NON-NLS-1$
		}

		public String getModuleId() {
			return (String) get("moduleId"); //$NON-NLS-1$
		}
	}

	static class ValueImpl extends ModelObject implements Value {
		public String getValue() {
			return (String) get("value"); //$NON-NLS-1$
		}
	}

	static class LookupImpl extends ModelObject implements Lookup {
		public String getType() {
			return (String) get("type"); //$NON-NLS-1$
		}

		public String getValue() {
			return (String) get("value"); //$NON-NLS-1$
		}
	}

	static class MethodImpl extends ModelObject implements Method {
		public String getType() {
			return (String) get("type"); //$NON-NLS-1$
		}
	}

	static class MethodPipeImpl extends ModelObject implements MethodPipe {
	}

	/**
	 * variable and value are two of the data group's names, read here as lists; the other data
	 * children of a List have no getter.
	 */
	static class ListImpl extends ModelObject implements List {
		public EList<Variable> getVariable() {
			return list("variable"); //$NON-NLS-1$
		}

		public EList<Value> getValue() {
			return list("value"); //$NON-NLS-1$
		}
	}

	static class RangeImpl extends ModelObject implements Range {
		public Double getMin() {
			return (Double) get("min"); //$NON-NLS-1$
		}

		public Double getMax() {
			return (Double) get("max"); //$NON-NLS-1$
		}
	}

	static class DemographicImpl extends ModelObject implements Demographic {
		public String getField() {
			return (String) get("field"); //$NON-NLS-1$
		}
	}

	static class ResidentImpl extends ModelObject implements Resident {
		public String getField() {
			return (String) get("field"); //$NON-NLS-1$
		}
	}
}
