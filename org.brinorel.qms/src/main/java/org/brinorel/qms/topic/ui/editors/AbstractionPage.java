package org.brinorel.qms.topic.ui.editors;

import java.util.List;

import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.measures.engine.data.MeasureResult;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.request.TopicRequest;
import org.brinorel.qms.topic.Rule;
import org.brinorel.qms.topic.exception.TopicException;
import org.brinorel.qms.topic.state.exception.ModuleException;
import org.brinorel.qms.topic.ui.TopicUIPlugin;
import org.brinorel.qms.topic.ui.model.handlers.TopicViewHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The page of the questions of a topic: its viewer, kept in step with the other viewers of the
 * topic, and the saving of the topic's answers.
 */
public abstract class AbstractionPage {

	protected AbstractionViewer viewer;

	/**
	 * Leaves viewer null; a subclass must set it before createPageControl, and dispose allows
	 * null.
	 */
	protected AbstractionPage() {
	}

	/**
	 * @param parent the editor of the topic
	 * @param readOnly whether the answers may not be changed
	 */
	protected AbstractionPage(TopicEditor parent, boolean readOnly) {
		viewer = new AbstractionViewer(parent, readOnly);
	}

	/**
	 * Builds the page.
	 * @param parent the parent
	 * @return the page control
	 */
	public Composite createPageControl(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new FillLayout());
		viewer.createControl(main);
		return main;
	}

	public AbstractionViewer getViewer() {
		return viewer;
	}

	/**
	 * Keeps the viewer in step with the other viewers of the topic.
	 */
	public void registerViewer() {
		// Pair with dispose, which unregisters; until then the shared synchronizers keep the
		// viewer.
		TopicUIPlugin.getDefault().getSelectionSynchronizer().addViewer(viewer);
		TopicUIPlugin.getDefault().getStateSynchronizer().addViewer(viewer);
	}

	private TopicViewHandler getHandler() {
		return (TopicViewHandler) viewer.getHandler();
	}

	/**
	 * Runs the measures of the rules of the topic and gives each rule its result.
	 * @throws ModuleException when the measures cannot be run
	 */
	public void setMeasureResults() throws ModuleException {
		// The handler's module manager must be a TopicManager.
		List<Rule> rules = ((TopicManager) getHandler().getModuleManager()).getModel().getRule();
		for (MeasureResult result : getHandler().executeMeasures(rules)) {
			for (Rule rule : rules) {
				// Every rule with that name gets the result, and a rule without a name throws
				// here. Rules with no result keep their earlier values.
				if (rule.getName().equals(result.getMeasureId())) {
					setMeasureResult(rule, result);
				}
			}
		}
	}

	/**
	 * Gives a rule the result of its measure.
	 */
	protected void setMeasureResult(Rule rule, MeasureResult result) {
		rule.setMeasure(result.getIndicator());
		rule.setMeasureValue(result.getMeasureValue());
	}

	public boolean isDirty() {
		return viewer.isDirty();
	}

	public void setFocus() {
		viewer.setFocus();
	}

	/**
	 * Saves the answers of the topic to its record.
	 */
	public void doSave() {
		try {
			// The viewer is marked saved only after the database save succeeds; a failure is
			// reported, not rethrown.
			getHandler().saveCurrentTopicToDatabase();
			viewer.doSave();
		} catch (ModuleException e) {
			ExceptionHandler.handleException(e, getClass().getName(), true);
		}
	}

	/**
	 * Saves the record of the topic, already filled with its answers.
	 * @param record the record
	 */
	public void doSave(Object record) {
		TopicRequest request = (TopicRequest) ((TopicManager) getHandler().getModuleManager()).getModuleRequest();
		try {
			// As above, the viewer is marked saved only once the record is saved.
			request.getTopicMapper().saveTopic(record, true);
			viewer.doSave();
		} catch (TopicException e) {
			ExceptionHandler.handleException(e, getClass().getName(), true);
		}
	}

	/**
	 * Releases the viewer.
	 */
	public void dispose() {
		if (viewer != null) {
			// Unregistered before disposal, so the synchronizers stop notifying a disposed viewer.
			TopicUIPlugin.getDefault().getSelectionSynchronizer().removeViewer(viewer);
			TopicUIPlugin.getDefault().getStateSynchronizer().removeViewer(viewer);
			viewer.dispose();
		}
	}
}
