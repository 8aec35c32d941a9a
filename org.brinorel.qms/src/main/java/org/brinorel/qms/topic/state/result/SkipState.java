package org.brinorel.qms.topic.state.result;

import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.skip.engine.SkipResult;

/**
 * The questions that the skip rules of a topic enabled and disabled; a later rule overrides an earlier one.
 */
public class SkipState {

	private final List<String> enabled = new ArrayList<String>();

	private final List<String> disabled = new ArrayList<String>();

	/**
	 * Results can override each other. A question enabled by one result and disabled by a later
	 * one ends only in disabled. Within one result, the disabled entries win. Each question
	 * appears once, in first-added order.
	 */
	public void add(SkipResult result) {
		for (String question : result.getEnabledQuestions()) {
			disabled.remove(question);
			if (!enabled.contains(question)) {
				enabled.add(question);
			}
		}
		for (String question : result.getDisabledQuestions()) {
			enabled.remove(question);
			if (!disabled.contains(question)) {
				disabled.add(question);
			}
		}
	}

	public List<String> getEnabledQuestions() {
		return enabled;
	}

	public List<String> getDisabledQuestions() {
		return disabled;
	}
}
