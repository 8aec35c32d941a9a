/*
 * Runs the edit rules of one topic against a set of form answers. Each doValidate call loads every
 * field's value, and its type when known, into a fresh context. It then runs the rules of each
 * item whose code names a field that is to be validated. The errors are gathered by the item each
 * error names.
 */
package org.brinorel.qms.form.validation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.edit.engine.data.EditResult;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.expression.Item;
import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.core.engine.ExpressionService;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.method.MethodFactory;

/**
 * Validates form data with edit rules: the data are the answers, keyed by field, and the item of the rules of each
 * field given is run.
 */
public class FormValidator {

	private final org.brinorel.qms.edit.Topic rules;

	private final ExpressionService service = new ExpressionService();

	public FormValidator(org.brinorel.qms.edit.Topic rules) {
		this.rules = rules;
		// The rules are bound to the service once here, so every doValidate call runs against the
		// same topic.
		service.setResource(ExpressionService.Type.Edit, rules);
	}

	/**
	 * @return the errors found, by the field they are about
	 */
	@SuppressWarnings("unchecked")
	public Map<String, List<ValidationError>> doValidate(Map<String, FormData> data) throws ExpressionEngineException {
		// A new context per call keeps the answers of an earlier form out of this validation.
		Context ctx = new Context();
		ctx.getConfiguration().registerMethodFactory(new MethodFactory());
		for (Map.Entry<String, FormData> field : data.entrySet()) {
			// Every field is loaded, including those with validate false, so the rules of other
			// fields can read its answers.
			ctx.addAQuestion(field.getKey(), answers(field.getValue()));
			if (field.getValue().getData().getType() != null) {
				ctx.addAQuestionType(field.getKey(), field.getValue().getData().getType());
			}
		}
		Map<String, List<ValidationError>> errors = new LinkedHashMap<String, List<ValidationError>>();
		// Items run in the topic's order; an item with no field in the data, or whose field is not
		// validated, is skipped.
		for (Item item : rules.getItem()) {
			FormData field = data.get(item.getCode());
			if (field == null || !field.isValidate()) {
				continue;
			}
			EditResult result = service.runEdits(ctx, item.getCode(), Mode.ANY);
			if (result != null) {
				for (ValidationError error : (List<ValidationError>) result.getData()) {
					if (error != null) {
						// Errors are keyed by the item each one names, which need not be the item
						// being run, and the linked map keeps the order in which each key first
						// appears.
						errors.computeIfAbsent(error.getItem(), key -> new ArrayList<ValidationError>()).add(error);
					}
				}
			}
		}
		return errors;
	}

	/**
	 * @return the errors found
	 */
	public List<ValidationError> validate(Map<String, FormData> data) throws ExpressionEngineException {
		List<ValidationError> errors = new ArrayList<ValidationError>();
		// Flattening keeps the map's order: all errors of the first field reported, then those of
		// the next.
		for (List<ValidationError> fieldErrors : doValidate(data).values()) {
			errors.addAll(fieldErrors);
		}
		return errors;
	}

	/**
	 * Ends the service that every doValidate call of this validator shares.
	 */
	public void close() {
		service.shutdown();
	}

	/**
	 * A collection gives one answer per element and any other value gives one answer; null becomes
	 * the empty string, so [1, null] gives ["1", ""] and a null value gives [""], while an empty
	 * collection gives no answer.
	 */
	private static List<String> answers(FormData field) {
		List<String> answers = new ArrayList<String>();
		Object value = field.getData().getValue();
		if (value instanceof Collection) {
			for (Object answer : (Collection<?>) value) {
				answers.add(answer == null ? "" : answer.toString()); //$NON-NLS-1$
			}
		} else {
			answers.add(value == null ? "" : value.toString()); //$NON-NLS-1$
		}
		return answers;
	}
}
