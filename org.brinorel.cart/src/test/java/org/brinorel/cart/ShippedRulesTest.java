/*
 * Loads the skip, edit and measure rules of the comprehensive 3.0 topic once, through the
 * program's own resource manager, and registers them on one static ExpressionService. The
 * @BeforeAll method must run before any test, since the skip, edit and measure tests read that
 * service and build their answers with the answers helper. The form validator, form validation
 * adapter and project time-period tests stand apart and never touch the service.
 */
package org.brinorel.cart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.edit.engine.data.EditResult;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.core.engine.ExpressionService;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.data.SingleData;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.form.validation.FormValidatorFactory;
import org.brinorel.qms.measures.engine.data.MeasureResult;
import org.brinorel.qms.project.TimePeriod;
import org.brinorel.qms.resource.manager.QMSProjectResources;
import org.brinorel.qms.skip.engine.SkipResult;
import org.brinorel.qms.util.ProjectUtils;
import org.brinorel.qms.view.handlers.formvalidation.FormValidationAdapter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules that ship with the program, loaded the way the program loads them and run on answers.
 */
class ShippedRulesTest {

	/**
	 * Shared by the skip, edit and measure tests; it stays null until loadAssessment has run.
	 */
	private static ExpressionService service;

	@BeforeAll
	static void loadAssessment() throws Exception {
		// The property is set before the time-frame lookup and the loading below, so code that
		// reads it during loading sees this path.
		System.setProperty("org.brinorel.qms.properties", "target/qms.properties");
		// The start and end dates of the 3.0 time frame choose which resources of the topic are
		// loaded.
		TimePeriod tp = ProjectUtils.findTimeFrameForVersion("3.0");
		QMSProjectResources pr = new PluginResourceManager().loadTopicResources("NC-Nursing home comprehensive", ProjectUtils.getStartDate(tp),
				ProjectUtils.getEndDate(tp));
		// Stops the class before any rule runs if the topic loaded is not MDS3.
		assertEquals("MDS3", pr.getTopic().getName());
		service = new ExpressionService();
		// Each kind of rule is registered under its own type; runSkip, runEdits and runMeasures
		// take their rules from these.
		service.setResource(ExpressionService.Type.Skip, pr.getSkip());
		service.setResource(ExpressionService.Type.Edit, pr.getEdit());
		service.setResource(ExpressionService.Type.Measure, pr.getMeasure());
	}

	/**
	 * Arguments come in pairs of code and answer: answers("C0100", "0") gives C0100 the one answer
	 * "0". An odd count throws ArrayIndexOutOfBoundsException at codesAndAnswers[i + 1].
	 */
	private static Context answers(String... codesAndAnswers) {
		Context ctx = new Context();
		for (int i = 0; i < codesAndAnswers.length; i += 2) {
			ctx.addAQuestion(codesAndAnswers[i], Arrays.asList(codesAndAnswers[i + 1]));
		}
		return ctx;
	}

	@Test
	void skipRuleDisablesAnItemAndEnablesItAgain() throws Exception {
		// C0100 answered 0 disables C0500; answered 1, C0500 is enabled and nothing is disabled.
		SkipResult skipped = service.runSkip(answers("C0100", "0"), "C0100");
		assertEquals(Arrays.asList("C0500"), skipped.getDisabledQuestions());
		SkipResult asked = service.runSkip(answers("C0100", "1"), "C0100");
		assertEquals(Arrays.asList("C0500"), asked.getEnabledQuestions());
		assertTrue(asked.getDisabledQuestions().isEmpty());
	}

	@Test
	void skipRuleReadsAListOfAnswers() throws Exception {
		// The X0100 rule matches its answer against a list: 3 enables X0150, while 1 disables it.
		assertEquals(Arrays.asList("X0150"), service.runSkip(answers("X0100", "3"), "X0100").getEnabledQuestions());
		assertEquals(Arrays.asList("X0150"), service.runSkip(answers("X0100", "1"), "X0100").getDisabledQuestions());
	}

	@Test
	@SuppressWarnings("unchecked")
	void editRuleReportsABadValueAndNotAGoodOne() throws Exception {
		// A C0500 of 20 yields one error coded C0500-1 on item C0500 at severity 2. The values 12,
		// 99 and a blank yield null rather than an empty result.
		EditResult bad = service.runEdits(answers("C0500", "20"), "C0500", Mode.ANY);
		// getData is untyped, hence the unchecked cast to the list of errors.
		ValidationError error = ((List<ValidationError>) bad.getData()).get(0);
		assertEquals("C0500-1", error.getCode());
		assertEquals("C0500", error.getItem());
		assertEquals(2, error.getSeverity());
		assertTrue(error.getMessage().startsWith("C0500 must be"));
		assertNull(service.runEdits(answers("C0500", "12"), "C0500", Mode.ANY));
		assertNull(service.runEdits(answers("C0500", "99"), "C0500", Mode.ANY));
		assertNull(service.runEdits(answers("C0500", ""), "C0500", Mode.ANY));
	}

	@Test
	void measurePutsTheAssessmentInABucket() throws Exception {
		// With C0500 at 12, N001 counts in the numerator and its value is the answer itself. With
		// 99 it falls in the denominator, and the list call returns one result for the two ids, so
		// N999 gives none.
		MeasureResult result = service.runMeasures(answers("C0500", "12"), "N001");
		assertEquals("Numerator - (N)", result.getIndicator());
		assertEquals("12", result.getMeasureValue());
		List<MeasureResult> results = service.runMeasures(answers("C0500", "99"), Arrays.asList("N001", "N999"));
		assertEquals(1, results.size());
		assertEquals("N001", results.get(0).getMeasureId());
		assertEquals("Denominator - (D)", results.get(0).getIndicator());
	}

	@Test
	void formValidatorRefusesABlankRequiredField() throws Exception {
		// Only the blank A0500A fails, with PAT-1 under its own key. Rebuilt with false as the
		// second FormData argument, the same blank value passes.
		Map<String, FormData> form = new HashMap<String, FormData>();
		form.put("A0500A", new FormData(new SingleData("", DataTypes.Type.String)));
		form.put("A0500C", new FormData(new SingleData("Smith", DataTypes.Type.String)));
		form.put("A0900", new FormData(new SingleData("01-02-1930", DataTypes.Type.Date)));
		form.put("A0800", new FormData(new SingleData("2", DataTypes.Type.String)));
		Map<String, List<ValidationError>> errors = FormValidatorFactory.createValidator("patient").doValidate(form);
		assertEquals(1, errors.size());
		assertEquals("PAT-1", errors.get("A0500A").get(0).getCode());
		form.put("A0500A", new FormData(new SingleData("", DataTypes.Type.String), false));
		assertTrue(FormValidatorFactory.createValidator("patient").doValidate(form).isEmpty());
	}

	@Test
	void formValidationAdapterChecksTheReasonForAssessment() throws Exception {
		// The reason for assessment is applied first, and doValidate then checks the dates against
		// it. A2300 as 13-40-2011 fails with A2300-2, 11-30-2011 passes, and adding A2000 as
		// 13-45-2026 fails with A2000-2.
		FormValidationAdapter fva = new FormValidationAdapter("Assessment");
		Map<String, FormData> rfa = new HashMap<String, FormData>();
		rfa.put("A0310A", new FormData(new SingleData("01", DataTypes.Type.String)));
		fva.applyData(rfa);
		Map<String, FormData> dates = new HashMap<String, FormData>();
		dates.put("A2300", new FormData(new SingleData("13-40-2011", DataTypes.Type.Date)));
		List<ValidationError> errors = fva.doValidate(dates);
		assertEquals(1, errors.size());
		assertEquals("A2300-2", errors.get(0).getCode());
		dates.put("A2300", new FormData(new SingleData("11-30-2011", DataTypes.Type.Date)));
		assertTrue(fva.doValidate(dates).isEmpty());
		dates.put("A2000", new FormData(new SingleData("13-45-2026", DataTypes.Type.Date)));
		assertEquals("A2000-2", fva.doValidate(dates).get(0).getCode());
		fva.close();
	}

	@Test
	void projectGivesTheTimePeriodOfADate() throws Exception {
		// The quarterly topic has a time period on 06-01-2012 and none on 06-01-2009; the
		// discharge topic reports version 3.0 for today.
		assertNotNull(ProjectUtils.getTimePeriodForSelectedTopic("jRaven", "NQ-Nursing home quarterly", new java.text.SimpleDateFormat("MM-dd-yyyy").parse("06-01-2012")));
		assertNull(ProjectUtils.getTimePeriodForSelectedTopic("jRaven", "NQ-Nursing home quarterly", new java.text.SimpleDateFormat("MM-dd-yyyy").parse("06-01-2009")));
		assertEquals("3.0", ProjectUtils.getVersion("jRaven", "ND-Nursing home discharge", new java.util.Date()));
	}
}
