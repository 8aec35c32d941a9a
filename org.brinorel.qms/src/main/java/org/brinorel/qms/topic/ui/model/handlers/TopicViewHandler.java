package org.brinorel.qms.topic.ui.model.handlers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.lang.StringUtils;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.datamodel.Row;
import org.brinorel.qms.edit.engine.data.EditResult;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.expression.Item;
import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.core.engine.Configuration;
import org.brinorel.qms.expression.core.engine.ExpressionService;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.adapter.IDemographic;
import org.brinorel.qms.expression.engine.adapter.IResident;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.method.MethodFactory;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.measures.engine.data.MeasureResult;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.request.TopicRequest;
import org.brinorel.qms.topic.Rule;
import org.brinorel.qms.topic.Topic;
import org.brinorel.qms.topic.engine.ITopicMapper;
import org.brinorel.qms.topic.exception.TopicException;
import org.brinorel.qms.topic.state.exception.ModuleException;
import org.brinorel.qms.topic.state.result.EditError;
import org.brinorel.qms.topic.state.result.SkipState;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.util.SessionUtils;
import org.brinorel.qms.view.handlers.IQMSViewHandler;
import org.brinorel.qms.view.handlers.ModelContext;
import org.brinorel.qms.view.handlers.formvalidation.FormValidationAdapter;

/**
 * Runs the rules of a topic on its answers: the skip rules enable and disable questions, the edit rules give the
 * edit errors, the measures give the measure of each rule. The answers are the answers selected in the topic model;
 * the topic's record is read and written through the request's topic mapper.
 */
public class TopicViewHandler implements IQMSViewHandler {

	/**
	 * The modes of executeAll; any other value makes it return null.
	 */
	public static final int SKIP = 0;

	public static final int EDIT = 1;

	public static final int STATUS = 2;

	public static final int MEASURE = 3;

	/**
	 * The status of a topic with fatal edit errors, as the records of topics store it.
	 */
	public static final String DATA_ENTRY = "DATA_ENTRY"; //$NON-NLS-1$

	/**
	 * The status of a topic without fatal edit errors, as the records of topics store it.
	 */
	public static final String IN_USE = "IN_USE"; //$NON-NLS-1$

	/**
	 * The module whose open form data are put into the context as questions.
	 */
	private static final String RESIDENT = "Resident"; //$NON-NLS-1$

	/**
	 * The words of the edit errors about a date after today.
	 */
	private static final String AFTER_TODAY = "after today"; //$NON-NLS-1$

	private final TopicManager manager;

	public TopicViewHandler(TopicManager manager) {
		this.manager = manager;
	}

	public Object getModuleManager() {
		return manager;
	}

	/**
	 * @return whether the topic has rules the expression service runs
	 */
	public boolean isExpSvcStarted() {
		ExpressionService service = manager.getExpressionService();
		return service.isRunning(ExpressionService.Type.Skip) || service.isRunning(ExpressionService.Type.Edit)
				|| service.isRunning(ExpressionService.Type.Measure);
	}

	/**
	 * Fills the topic with the answers of its record.
	 */
	public void load() throws ModuleException {
		try {
			getMapper().mapDAOToTopicModel(manager.getModel());
		} catch (Exception e) {
			throw new ModuleException("Unable to load the topic " + manager.getModel().getName(), e); //$NON-NLS-1$
		}
	}

	/**
	 * Saves the topic to its record.
	 */
	public void saveCurrentTopicToDatabase() throws ModuleException {
		try {
			getMapper().mapTopicModelToDAO(manager.getModel(), true);
		} catch (TopicException e) {
			throw new ModuleException("Unable to save the topic " + manager.getModel().getName(), e); //$NON-NLS-1$
		}
	}

	public DbHandler getDbHandler() {
		return new DbHandler();
	}

	/**
	 * Runs the rules of a kind alone, without validating and allowing no future date.
	 * @see #executeAll(int, boolean, boolean)
	 */
	public Object executeAll(int mode) throws ModuleException {
		return executeAll(mode, false, false);
	}

	/**
	 * Runs the rules of a kind on every item: {@link #SKIP} gives the {@link SkipState} and sets the questions
	 * enabled or disabled, {@link #EDIT} gives the {@link EditError} of the enabled questions, {@link #STATUS} sets
	 * and gives the status of the topic from its edit errors, {@link #MEASURE} sets the measure of each rule of the
	 * topic and gives the results.
	 * @param validate for {@link #SKIP} and {@link #STATUS}, whether the edit rules run too, their errors kept in the
	 *        model context
	 * @param allowFuture whether dates after today are allowed: the errors that say a date is after today are left
	 *        out
	 */
	public Object executeAll(int mode, boolean validate, boolean allowFuture) throws ModuleException {
		try {
			switch (mode) {
			case SKIP:
				// Skip rules run before the edits, so edit sees the enable flags they just set and
				// leaves out the questions now disabled.
				SkipState state = skip();
				if (validate) {
					manager.getModelContext().setEditError(edit(allowFuture));
				}
				return state;
			case EDIT:
				return edit(allowFuture);
			case STATUS:
				// The edit errors are refreshed before status reads them from the model context;
				// without validate, the errors last stored there are used.
				if (validate) {
					manager.getModelContext().setEditError(edit(allowFuture));
				}
				return status();
			case MEASURE:
				// Each result is matched to the rule of the same name, so every rule must have a
				// name; a rule with no result keeps its former measure.
				List<MeasureResult> results = executeMeasures(manager.getModel().getRule());
				for (MeasureResult result : results) {
					for (Rule rule : manager.getModel().getRule()) {
						if (rule.getName().equals(result.getMeasureId())) {
							rule.setMeasure(result.getIndicator());
							rule.setMeasureValue(result.getMeasureValue());
						}
					}
				}
				return results;
			default:
				return null;
			}
		} catch (ExpressionEngineException e) {
			throw new ModuleException(e);
		}
	}

	/**
	 * @return the results of the measures of the rules; none when the topic has no measures
	 */
	public List<MeasureResult> executeMeasures(List<Rule> rules) throws ModuleException {
		// Without measure rules the service is not asked, and the list returned is empty.
		if (!manager.getExpressionService().isRunning(ExpressionService.Type.Measure)) {
			return new ArrayList<MeasureResult>();
		}
		List<String> ids = new ArrayList<String>();
		for (Rule rule : rules) {
			ids.add(rule.getName());
		}
		try {
			return manager.getExpressionService().runMeasures(createContext(), ids);
		} catch (ExpressionEngineException e) {
			throw new ModuleException(e);
		}
	}

	private SkipState skip() throws ExpressionEngineException {
		SkipState state = new SkipState();
		// With no skip resources the state is empty and no question's enable flag changes.
		if (manager.getResources().getSkip() == null) {
			return state;
		}
		// The context is built once, so every skip rule reads the answers as they stand before any
		// enable flag is changed below.
		Context ctx = createContext();
		for (Item item : manager.getResources().getSkip().getItem()) {
			state.add(manager.getExpressionService().runSkip(ctx, item.getCode()));
		}
		ModelContext modelContext = manager.getModelContext();
		// Indexes the questions by name for the lookups below; names with no question are ignored.
		modelContext.enumerateQuestions(manager.getModel());
		for (String name : state.getEnabledQuestions()) {
			Question question = modelContext.getQuestion(name);
			if (question != null) {
				question.setEnable(Decision.TRUE);
			}
		}
		// Disabled after enabled, so a question named in both ends disabled.
		for (String name : state.getDisabledQuestions()) {
			Question question = modelContext.getQuestion(name);
			if (question != null) {
				question.setEnable(Decision.FALSE);
			}
		}
		return state;
	}

	private EditError edit(boolean allowFuture) throws ExpressionEngineException {
		EditError error = new EditError();
		if (manager.getResources().getEdit() == null) {
			return error;
		}
		Context ctx = createContext();
		Topic topic = manager.getModel();
		for (Item item : manager.getResources().getEdit().getItem()) {
			Question question = DataModelUtil.getQuestion(topic, item.getCode());
			// Only questions explicitly disabled are left out; a question with an unset flag, or
			// an item with no question, still runs.
			if (question != null && question.getEnable() == Decision.FALSE) {
				continue;
			}
			EditResult result = manager.getExpressionService().runEdits(ctx, item.getCode(), Mode.ANY);
			// The data of a result are taken as a list of ValidationError. Messages containing the
			// words in any case are dropped, and an item left with no errors gets no entry.
			if (result != null && allowFuture) {
				List<ValidationError> errors = new ArrayList<ValidationError>();
				for (Object e : (List<?>) result.getData()) {
					if (!StringUtils.containsIgnoreCase(((ValidationError) e).getMessage(), AFTER_TODAY)) {
						errors.add((ValidationError) e);
					}
				}
				result = errors.isEmpty() ? null : new EditResult(errors);
			}
			if (result != null) {
				error.add(item.getCode(), result);
			}
		}
		return error;
	}

	/**
	 * Sets the status of the topic from the edit errors kept in the model context: {@link #DATA_ENTRY} while an
	 * enabled question has a fatal error, else {@link #IN_USE}.
	 * @return the status
	 */
	private String status() {
		EditError error = manager.getModelContext().getEditError();
		String status = IN_USE;
		for (Question question : DataModelUtil.getQuestions(manager.getModel())) {
			// A severity above 1 counts as fatal. Only questions explicitly enabled count, and
			// with no errors stored the status stays IN_USE.
			if (error != null && question.getEnable() == Decision.TRUE && error.getSeverityFor(question.getName()) > 1) {
				status = DATA_ENTRY;
			}
		}
		// Written to the model on every call, even when unchanged.
		manager.getModel().setStatus(status);
		return status;
	}

	/**
	 * @return a context holding the answers of the topic, its name, version and time period, the measures chosen, and
	 *         the data of the open resident form; the data of the other open forms are the data of their module
	 */
	private Context createContext() {
		Context ctx = new Context();
		Configuration config = ctx.getConfiguration();
		config.registerMethodFactory(new MethodFactory());
		// Only the first contribution of each kind is used. It is created through its no-argument
		// constructor, and a failure becomes an IllegalStateException.
		List<Class<? extends IResident>> residents = SessionUtils.getContributions(IResident.class);
		List<Class<? extends IDemographic>> demographics = SessionUtils.getContributions(IDemographic.class);
		try {
			if (!residents.isEmpty()) {
				config.registerResidentResource(residents.get(0).getDeclaredConstructor().newInstance());
			}
			if (!demographics.isEmpty()) {
				config.registerDemographicResource(demographics.get(0).getDeclaredConstructor().newInstance());
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		config.registerExternalDataResolver(FormValidationAdapter.getDataResolver());
		for (Map.Entry<String, FormData> field : FormValidationAdapter.getData(RESIDENT).entrySet()) {
			Object value = field.getValue().getData().getValue();
			// A null form value gives an empty answer list, else a list of one string: a value of
			// 72 gives ["72"].
			ctx.addAQuestion(field.getKey(),
					value == null ? new ArrayList<String>() : Arrays.asList(String.valueOf(value)));
			if (field.getValue().getData().getType() != null) {
				ctx.addAQuestionType(field.getKey(), field.getValue().getData().getType());
			}
		}
		Topic topic = manager.getModel();
		TopicRequest request = (TopicRequest) manager.getModuleRequest();
		// The name is the request's module id, not the topic's name. put leaves out null values,
		// so a key that is absent means the request had none.
		put(ctx, Context.Type.CURRENT_TOPIC, Context.TOPIC_NAME, request.getModuleId());
		put(ctx, Context.Type.CURRENT_TOPIC, Context.TOPIC_VERSION, topic.getVersion());
		put(ctx, Context.Type.CURRENT_TOPIC, Context.TOPIC_START_DATE, request.getStartDate());
		put(ctx, Context.Type.CURRENT_TOPIC, Context.TOPIC_END_DATE, request.getEndDate());
		// Always assigned, as an empty list when the request chose no measures.
		ctx.assign(Context.Type.INPUT, Context.LOADED_MEASURES,
				request.getMeasures() != null ? request.getMeasures() : new ArrayList<String>());
		for (Question question : DataModelUtil.getQuestions(topic)) {
			addAnswers(ctx, question.getName(), question, question.getSelected());
			for (Answer answer : question.getAnswer()) {
				// An answer that owns questions makes a grid, keyed by the owning question's name.
				if (!answer.getQuestion().isEmpty()) {
					addGrid(ctx, question.getName(), answer.getQuestion());
				}
			}
		}
		return ctx;
	}

	private static void put(Context ctx, Context.Type type, String key, Object value) {
		if (value != null) {
			ctx.assign(type, key, value);
		}
	}

	private static void addAnswers(Context ctx, String code, Question question, List<Answer> selected) {
		ctx.addAQuestion(code, names(selected));
		ctx.addAQuestionType(code, type(question.getDisplayType()));
	}

	/**
	 * Puts the rows of a grid: for each row, the answers of each question of the grid.
	 */
	private static void addGrid(Context ctx, String parent, List<Question> gridQuestions) {
		// Rows are keyed by index, so row i of every grid question goes into the same map.
		Map<Integer, MultiHashMap> rows = new HashMap<Integer, MultiHashMap>();
		for (Question gridQuestion : gridQuestions) {
			List<Row> gridRows = gridQuestion.getRow();
			for (int i = 0; i < gridRows.size(); i++) {
				if (rows.get(i) == null) {
					rows.put(i, new MultiHashMap());
				}
				List<String> answers = names(gridRows.get(i).getSelected());
				// a row without an answer still holds the question, as a blank answer
				rows.get(i).putAll(gridQuestion.getName(), answers.isEmpty() ? Arrays.asList("") : answers); //$NON-NLS-1$
			}
			// Each grid question is mapped to the name of the question that owns it.
			ctx.assign(Context.Type.GRID_QUESTIONS, gridQuestion.getName(), parent);
			ctx.addAQuestionType(gridQuestion.getName(), type(gridQuestion.getDisplayType()));
		}
		ctx.addAGridQuestion(parent, rows);
	}

	private static List<String> names(List<Answer> answers) {
		List<String> names = new ArrayList<String>();
		for (Answer answer : answers) {
			// The rules see the answer's name, not its description.
			names.add(answer.getName());
		}
		return names;
	}

	private static DataTypes.Type type(Display display) {
		// A question with no display type is treated as text.
		if (display == null) {
			return DataTypes.Type.String;
		}
		switch (display) {
		case DATE:
		case DATE_ONLY:
		case DATE_NA:
		case DATE_ONGOING:
		case DATE_SKIPPED:
		case BIRTH:
			// Every date display, birth included, is typed as a date; every display other than
			// NUMBER is text.
			return DataTypes.Type.Date;
		case NUMBER:
			return DataTypes.Type.Number;
		default:
			return DataTypes.Type.String;
		}
	}

	private ITopicMapper getMapper() {
		// The module request must be a TopicRequest, or the cast throws ClassCastException.
		return ((TopicRequest) manager.getModuleRequest()).getTopicMapper();
	}

	/**
	 * Gives the record of a topic model.
	 */
	public class DbHandler {

		/**
		 * @return the record of the topic model
		 * @throws IllegalStateException when the topic cannot be mapped
		 */
		public Object getTopicDAOFromModel(Model model) {
			try {
				return getMapper().mapTopicModelToDAO(model);
			} catch (TopicException e) {
				// Mapping errors become unchecked here, while load and save throw ModuleException.
				throw new IllegalStateException(e);
			}
		}
	}
}
