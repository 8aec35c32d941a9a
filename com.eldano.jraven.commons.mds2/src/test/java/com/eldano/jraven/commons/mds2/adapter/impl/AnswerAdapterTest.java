/*
 * Reads one MDS 2.0 record into answers through the adapters of MDS2AdaptersManager, and checks
 * which items are kept for two states and two AA8a values. read() sets the state on the shared
 * assessment adapter before reading. stateItems() then counts the Section S questions of the form,
 * which follow the state of the last read(), so it must be called after read() with that state.
 */
package com.eldano.jraven.commons.mds2.adapter.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.brinorel.cart.PluginResourceManager;
import org.brinorel.cart.dao.dt.Answer;
import org.brinorel.qms.project.TimePeriod;
import org.brinorel.qms.topic.Topic;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.util.ProjectUtils;
import org.brinorel.qms.util.PerspectiveUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.eldano.jraven.commons.mds2.adapter.MDS2AdaptersManager;

/**
 * An MDS 2.0 record of a nursing home read into the answers of its item set: the items are those shown for the
 * state of the facility and for the type of the record.
 */
class AnswerAdapterTest {

	@BeforeAll
	static void session() throws Exception {
		// Points the program at a properties file under target before any test.
		System.setProperty("org.brinorel.qms.properties", "target/qms.properties");
		// A private static field, set by reflection because nothing in the test can set it
		// otherwise.
		Field perspective = PerspectiveUtils.class.getDeclaredField("lastPerspectiveId");
		perspective.setAccessible(true);
		perspective.set(null, "org.brinorel.cart.perspective");
	}

	private static Map<String, String> read(Map<String, String> record, String state) throws Exception {
		MDS2AdaptersManager.getAssessmentAdapter().setFacStCd(state);
		// Keyed by question code in a TreeMap, so toString lists the answers in a fixed order for
		// the string comparisons.
		Map<String, String> answers = new TreeMap<String, String>();
		for (Answer answer : MDS2AdaptersManager.getAnswerAdapter().createAnswerCollection(record,
				new ArrayList<String>())) {
			answers.put(answer.getQuestionCode(), answer.getName());
		}
		return answers;
	}

	/**
	 * @return the number of state items of the item set shown
	 */
	private static int stateItems() throws Exception {
		TimePeriod tp = ProjectUtils.findTimeFrameForVersion("2.0");
		Topic topic = new PluginResourceManager().loadTopicResources("MDS2.0_FULL ASSESSMENT FORM",
				ProjectUtils.getStartDate(tp), ProjectUtils.getEndDate(tp)).getTopic();
		// Counts what hideQuestions returns for Section S of the form in the 2.0 time frame.
		return DataModelUtil.hideQuestions(DataModelUtil.getCategory(topic, "Section S. State-Defined Items")).size();
	}

	@Test
	void itemsOfOtherStatesAndRecordTypesAreNotRead() throws Exception {
		Map<String, String> record = new HashMap<String, String>();
		record.put("REC_ID", "B0");
		record.put("AA2", "2");
		record.put("B1", "0");
		record.put("R4", "20120305");
		record.put("S1", "Y");
		record.put("AA8a", "06");
		// With NY and AA8a 06, B1 is left out, S1 comes under the code "NY S1", and R4's 20120305
		// is shown as 03-05-2012.
		assertEquals("{AA2=2, AA8a=06, NY S1=Y, R4=03-05-2012}", read(record, "NY").toString());
		assertEquals(1, stateItems());

		record.put("AA8a", "01");
		// With TX and AA8a 01, B1 is read, while R4 and the state item S1 are not.
		assertEquals("{AA2=2, AA8a=01, B1=0}", read(record, "TX").toString());
		assertEquals(0, stateItems());
	}
}
