/*
 * Starts assessment topics as modules through ModuleManagerFactory with a request for one time
 * frame and the measure N001. The tests select answers directly in the topic model, then run the
 * skip, edit, measure and status rules through a TopicViewHandler built on the manager, casting
 * each untyped result from executeAll. Edit results also depend on the FormValidationAdapter
 * instances open at the time. Each test clears the factory's managers once its topic is done.
 */
package org.brinorel.cart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.datamodel.Row;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.data.SingleData;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.measures.engine.data.MeasureResult;
import org.brinorel.qms.module.ModuleManagerFactory;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.request.TopicRequest;
import org.brinorel.qms.project.TimePeriod;
import org.brinorel.qms.topic.Rule;
import org.brinorel.qms.topic.Topic;
import org.brinorel.qms.topic.engine.ITopicMapper;
import org.brinorel.qms.topic.state.result.EditError;
import org.brinorel.qms.topic.state.result.SkipState;
import org.brinorel.qms.topic.ui.model.handlers.TopicViewHandler;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.util.ProjectUtils;
import org.brinorel.qms.view.handlers.formvalidation.FormValidationAdapter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An assessment topic started as a module, with the answers selected in its model, and its rules run by the topic
 * view handler.
 */
class TopicRulesTest {

	/**
	 * A request for a topic of the shipped project; its record is not read here.
	 */
	static class Request extends TopicRequest {
		@Override
		public ITopicMapper getTopicMapper() {
			return null;
		}
	}

	@BeforeAll
	static void settings() {
		// Set before any test starts a topic.
		System.setProperty("org.brinorel.qms.properties", "target/qms.properties");
	}

	/**
	 * Topics start in the 3.0 time frame unless a version is given.
	 */
	private static TopicManager start(String topicName) {
		return start(topicName, "3.0");
	}

	/**
	 * The version picks the time frame whose dates go into the request; N001 is the only measure
	 * requested, which matches the single measure result below.
	 */
	private static TopicManager start(String topicName, String version) {
		Request request = new Request();
		TimePeriod tp = ProjectUtils.findTimeFrameForVersion(version);
		request.setModuleId(topicName);
		request.setStartDate(ProjectUtils.getStartDate(tp));
		request.setEndDate(ProjectUtils.getEndDate(tp));
		request.setMeasures(Arrays.asList("N001"));
		return (TopicManager) ModuleManagerFactory.getInstance().getModuleManager(request);
	}

	/**
	 * Takes the question's own answer of that name when there is one, and otherwise makes a new
	 * Answer with that name, so that free values such as dates can be selected. Selections
	 * accumulate, so a second call adds a second answer.
	 */
	private static void answer(Model topic, String question, String answer) {
		Question q = DataModelUtil.getQuestion(topic, question);
		Answer a = DataModelUtil.getAnswer(q.getAnswer(), answer);
		if (a == null) {
			a = DatamodelFactory.eINSTANCE.createAnswer();
			a.setName(answer);
		}
		q.getSelected().add(a);
	}

	@Test
	@SuppressWarnings("unchecked")
	void rulesRunOnTheAnswersOfTheTopic() throws Exception {
		TopicManager manager = start("NQ-Nursing home quarterly");
		Topic topic = manager.getModel();
		answer(topic, "C0100", "0");
		answer(topic, "C0500", "20");
		answer(topic, "X0100", "2");
		TopicViewHandler handler = new TopicViewHandler(manager);
		// The handler's expression service must be running before any rule is executed.
		assertTrue(handler.isExpSvcStarted());

		// C0100=0 disables C0500 and X0100=2 enables X0150; the run also writes FALSE into C0500's
		// enable flag in the model.
		SkipState skipped = (SkipState) handler.executeAll(TopicViewHandler.SKIP);
		assertEquals(Arrays.asList("C0500"), skipped.getDisabledQuestions());
		assertEquals(Arrays.asList("X0150"), skipped.getEnabledQuestions());
		assertEquals(Decision.FALSE, DataModelUtil.getQuestion(topic, "C0500").getEnable());

		// While C0500 is disabled its 20 raises no edit error; once it is enabled again below, it
		// does.
		EditError errors = (EditError) handler.executeAll(TopicViewHandler.EDIT);
		assertTrue(errors.getQuestions().isEmpty());

		DataModelUtil.getQuestion(topic, "C0500").setEnable(Decision.TRUE);
		answer(topic, "Z0500B", "12-01-2011");
		// The admit date applied here holds while this adapter stays open: Z0500B then fails with
		// Z0500B-2 at severity 2. After close only C0500 is reported, and opening and closing a
		// second adapter leaves the first in force.
		FormValidationAdapter assessment = new FormValidationAdapter("Assessment");
		Map<String, FormData> dates = new HashMap<String, FormData>();
		dates.put("AdmitDate", new FormData(new SingleData("03-05-2012", DataTypes.Type.Date)));
		assessment.applyData(dates);
		// the editor's validation of the reason for assessment opens and closes its own adapter of the form
		new FormValidationAdapter("Assessment").close();
		errors = (EditError) handler.executeAll(TopicViewHandler.EDIT);
		// Questions with errors are listed in the order C0500, then Z0500B.
		assertEquals(Arrays.asList("C0500", "Z0500B"), errors.getQuestions());
		assertEquals("Z0500B-2", errors.getErrorListFor("Z0500B").get(0).getCode());
		assertEquals(2, errors.getSeverityFor("Z0500B"));
		assessment.close();
		assertEquals(Arrays.asList("C0500"), ((EditError) handler.executeAll(TopicViewHandler.EDIT)).getQuestions());

		// Three rows are added to the I8000A-J grid: a code, a row with no selection and "1234".
		// The edit run reports one error for the grid, at severity 1.
		Question icd = DataModelUtil.findAppropriateGridQuestion(topic, "I8000A-J");
		for (String code : new String[] { "E11.9", "", "1234" }) {
			Row row = DatamodelFactory.eINSTANCE.createRow();
			// An empty code leaves the row with no selected answer, rather than holding an empty
			// one.
			if (code.length() > 0) {
				Answer a = DatamodelFactory.eINSTANCE.createAnswer();
				a.setName(code);
				row.getSelected().add(a);
			}
			icd.getRow().add(row);
		}
		errors = (EditError) handler.executeAll(TopicViewHandler.EDIT);
		assertEquals(1, errors.getErrorListFor("I8000A-J").size());
		assertEquals(1, errors.getSeverityFor("I8000A-J"));

		// Clearing first keeps 08 the only answer, since answer adds to the selections.
		DataModelUtil.getQuestion(topic, "C0500").getSelected().clear();
		answer(topic, "C0500", "08");
		// One result comes back, and the measure also lands in the topic's first rule: the
		// numerator indicator and the value 08.
		List<MeasureResult> measures = (List<MeasureResult>) handler.executeAll(TopicViewHandler.MEASURE);
		assertEquals(1, measures.size());
		Rule rule = topic.getRule().get(0);
		assertEquals("Numerator - (N)", rule.getMeasure());
		assertEquals("08", rule.getMeasureValue());
		// Drops the managers the factory made, so the next test starts its own.
		ModuleManagerFactory.getInstance().clearManagers();
	}

	@Test
	void mds20TopicRunsItsRulesAndGivesItsStatusFromTheEdits() throws Exception {
		// An MDS 2.0 form started in the 2.0 time frame; its name and version come from the model.
		TopicManager manager = start("MDS2.0_FULL ASSESSMENT FORM", "2.0");
		Topic topic = manager.getModel();
		assertEquals("MDS2.0_FULL ASSESSMENT FORM", topic.getName());
		assertEquals("2.0", topic.getVersion());
		answer(topic, "B1", "1");
		// A3a is set ten days ahead of now (10 × 86400000 ms) in MM-dd-yyyy form.
		answer(topic, "A3a", new SimpleDateFormat("MM-dd-yyyy").format(new Date(System.currentTimeMillis() + 10 * 86400000L)));
		TopicViewHandler handler = new TopicViewHandler(manager);

		// With B1 at 1, the skip run disables B2a and leaves edit errors for AA2 and A3a in the
		// manager's model context.
		SkipState skipped = (SkipState) handler.executeAll(TopicViewHandler.SKIP, true, false);
		assertEquals(Arrays.asList("B2a"), skipped.getDisabledQuestions());
		assertEquals(Arrays.asList("AA2", "A3a"), manager.getModelContext().getEditError().getQuestions());
		// Status stays DATA_ENTRY while those errors stand.
		assertEquals(TopicViewHandler.DATA_ENTRY, handler.executeAll(TopicViewHandler.STATUS, false, false));

		answer(topic, "AA2", "2");
		// Even with AA2 answered, the flags (true, false) still give DATA_ENTRY; (true, true)
		// gives IN_USE, which is also written into the topic's status.
		assertEquals(TopicViewHandler.DATA_ENTRY, handler.executeAll(TopicViewHandler.STATUS, true, false));
		assertEquals(TopicViewHandler.IN_USE, handler.executeAll(TopicViewHandler.STATUS, true, true));
		assertEquals(TopicViewHandler.IN_USE, topic.getStatus());
		ModuleManagerFactory.getInstance().clearManagers();

		// The 2.0 wizard's validator works without a topic and rejects a blank 11a with 11a-1.
		FormValidationAdapter wizard = new FormValidationAdapter("Assessment 2.0 SB");
		Map<String, FormData> blank = new HashMap<String, FormData>();
		blank.put("11a", new FormData(new SingleData("", DataTypes.Type.String)));
		assertEquals("11a-1", wizard.doValidate(blank).get(0).getCode());
		wizard.close();
	}
}
