/*
 * Runs this part's form validation methods by name through the method factory. Each method gets
 * its arguments added in order and runs on a fresh context. The test then runs the topic validator
 * on a map of fields. The expected results depend on the project's single time period, so a date
 * in 2100 falls outside it and dates in 2012 fall inside it.
 */
package org.brinorel.cart.formvalidation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.data.SingleData;
import org.brinorel.qms.expression.engine.method.IMethod;
import org.brinorel.qms.expression.engine.method.MethodFactory;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.form.validation.FormValidatorFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The form validation methods of this part, found by their names as the rules name them, and run on the dates of
 * the shipped project (one time period for the item sets, from 2010-10-01 to 2099-12-31).
 */
class FormValidationMethodsTest {

	/**
	 * Passed after the date arguments so that each method can parse them.
	 */
	private static final String FORMAT = "MM-dd-yyyy";

	@BeforeAll
	static void settings() {
		// The path is relative, so it resolves against the working directory the tests run in.
		System.setProperty("org.brinorel.qms.properties", "target/qms.properties");
	}

	private static Object run(String name, Object... arguments) throws Exception {
		// The method is looked up by the name the rules use, then the arguments are added one by
		// one in the given order.
		IMethod method = new MethodFactory().createMethod(name);
		for (Object argument : arguments) {
			method.addArgument(argument);
		}
		return method.execute(new Context());
	}

	@Test
	void methodsAreFoundByNameAndRun() throws Exception {
		// A date in 2100 lies after the period and fails; a date in 2012 lies inside it and
		// passes.
		assertEquals(Boolean.FALSE, run("IsValidDateRange", "NC-Nursing home comprehensive", "01-01-2100", FORMAT));
		assertEquals(Boolean.TRUE, run("IsValidDateRange", "NC-Nursing home comprehensive", "06-01-2012", FORMAT));
		assertEquals(Boolean.FALSE, run("ValidateCrossDischargeDate", "NC-Nursing home comprehensive", "06-01-2012", "07-01-2012", FORMAT));
		assertEquals(Boolean.FALSE, run("ValidateCrossTimePeriod", "NC-Nursing home comprehensive", "06-01-2012", "07-01-2012", FORMAT));
		// Here the topics are quoted and separated by commas, while the later multiple-topics call
		// passes them bare.
		assertEquals(Boolean.FALSE, run("ValidateCrossTimePeriodForMultipleTopics", "'NC-Nursing home comprehensive','NQ-Nursing home quarterly'", "06-01-2012", "07-01-2012", FORMAT));
		// The result is the reverse of IsValidDateRange: true for a 2009 date before the period,
		// false for a 2012 date inside it.
		assertEquals(Boolean.TRUE, run("ValidateFromAndToDates", "NC-Nursing home comprehensive", "06-01-2009", FORMAT));
		assertEquals(Boolean.FALSE, run("ValidateFromAndToDates", "NC-Nursing home comprehensive", "06-01-2012", FORMAT));
		assertEquals(Boolean.TRUE, run("ValidateFromAndToDatesForMultipleTopics", "NC-Nursing home comprehensive,NQ-Nursing home quarterly", "06-01-2009", FORMAT));
		assertEquals(Boolean.TRUE, run("IsValidAdmin", "jdoe", "12-31-2099", FORMAT, Arrays.asList("System Administrator")));
		// An empty user name with a role other than administrator is expected to pass.
		assertEquals(Boolean.TRUE, run("ValidateAdminForUserTypes", "", "01-01-2012", FORMAT, Arrays.asList("Data Entry")));
		assertEquals(Boolean.TRUE, run("ValidateSelectedTopics", Arrays.asList("NC-Nursing home comprehensive"), "06-01-2012", "01-01-2012", "12-31-2012", FORMAT));
	}

	@Test
	void topicValidatorRunsAMethodOfThisPart() throws Exception {
		Map<String, FormData> fields = new HashMap<String, FormData>();
		// Values are wrapped as single data typed String and Date, and the date keeps the test's
		// string form.
		fields.put("TOPIC", new FormData(new SingleData("NC-Nursing home comprehensive", DataTypes.Type.String)));
		fields.put("ABSTRACT_DATE", new FormData(new SingleData("01-01-2100", DataTypes.Type.Date)));
		List<ValidationError> errors = FormValidatorFactory.createValidator("topic").validate(fields);
		// A date after the period gives exactly one error, coded TOP-1.
		assertEquals(1, errors.size());
		assertEquals("TOP-1", errors.get(0).getCode());
		// Only the date changes in the reused map, and a new validator runs on it.
		fields.put("ABSTRACT_DATE", new FormData(new SingleData("06-01-2012", DataTypes.Type.Date)));
		assertTrue(FormValidatorFactory.createValidator("topic").validate(fields).isEmpty());
	}
}
