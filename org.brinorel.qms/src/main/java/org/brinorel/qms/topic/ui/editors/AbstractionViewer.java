package org.brinorel.qms.topic.ui.editors;

import java.beans.PropertyChangeEvent;

import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.topic.state.exception.ModuleException;
import org.brinorel.qms.topic.state.result.SkipState;
import org.brinorel.qms.topic.ui.TopicUIPlugin;
import org.brinorel.qms.topic.ui.model.handlers.TopicViewHandler;
import org.brinorel.qms.topic.ui.parts.GraphicalTopicViewer;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.ui.model.attribute.adapter.IModelPropertyEditorAdapter;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.view.handlers.IQMSViewHandler;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;

/**
 * Shows the questions of a topic being answered. Each answer given runs the skip rules of the
 * topic through the view handler: the questions they disable are shown disabled, and the other
 * viewers of the topic are told of the new state. A user who may only look at assessments gets
 * editors he cannot change.
 */
public class AbstractionViewer extends GraphicalTopicViewer {

	/** The name of the event that carries the edit errors found. */
	public static final String EDIT_EVENT = "EDIT_EVENT"; //$NON-NLS-1$

	/** The name of the event that carries the skip state of the topic. */
	public static final String SKIP_EVENT = "SKIP_EVENT"; //$NON-NLS-1$

	private IQMSViewHandler handler;

	/**
	 * @param parent the editor of the topic
	 * @param readOnly whether the answers may not be changed, whatever the user may do
	 */
	public AbstractionViewer(IEditorPart parent, boolean readOnly) {
		// The view-only checks are folded into the flag passed up, so a user who may only look
		// gets editors he cannot change even when the caller passes false.
		super(parent, readOnly || DataModelUtil.isUserViewOnly() || DataModelUtil.isUserTempViewOnly());
	}

	/**
	 * @param handler runs the rules of the topic
	 */
	public void setHandler(IQMSViewHandler handler) {
		this.handler = handler;
	}

	public IQMSViewHandler getHandler() {
		return handler;
	}

	/**
	 * Builds the form; the viewer listens to the answers given in its editors.
	 */
	@Override
	public Control createControl(Composite parent) {
		Control control = super.createControl(parent);
		// The viewer listens to each editor's value, so an answer given reaches propertyChange
		// with the value adapter as its source and runs the skip rules.
		for (PropertyEditor editor : getPropertyEditors()) {
			editor.getInput().addValueChangeListener(this);
		}
		return control;
	}

	/**
	 * Runs the skip rules on the answers the topic starts with, and shows the state they give.
	 */
	public void fireInitPropertyChange() {
		runSkipRules();
	}

	/**
	 * An answer given in an editor runs the skip rules; the edit errors this viewer found are handed
	 * to the other viewers; any other change of state is shown.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The editor test comes first, so an answer always runs the rules rather than a plain
		// refresh. An EDIT_EVENT is forwarded only when this viewer raised it; from any other
		// source it falls to the refresh.
		if (evt.getSource() instanceof IModelPropertyEditorAdapter) {
			runSkipRules();
		} else if (EDIT_EVENT.equals(evt.getPropertyName()) && evt.getSource() == this) {
			TopicUIPlugin.getDefault().getStateSynchronizer().propertyChange(new PropertyChangeEvent(this,
					EDIT_EVENT, evt.getOldValue(), evt.getNewValue()));
		} else {
			refresh();
		}
	}

	/**
	 * Runs the skip rules of the topic, keeps the state they give as the state of the topic, shows
	 * it and tells the other viewers.
	 */
	protected void runSkipRules() {
		// With a null handler, a handler of another kind or a service not yet started, nothing
		// runs and the view stays as it is.
		if (!(handler instanceof TopicViewHandler) || !((TopicViewHandler) handler).isExpSvcStarted()) {
			return;
		}
		try {
			// The state is kept in the model context before the refresh and before the SKIP_EVENT,
			// so both find the new state in place.
			SkipState state = (SkipState) ((TopicViewHandler) handler).executeAll(TopicViewHandler.SKIP);
			((TopicManager) handler.getModuleManager()).getModelContext().setInitState(state);
			refresh();
			TopicUIPlugin.getDefault().getStateSynchronizer().propertyChange(new PropertyChangeEvent(this,
					SKIP_EVENT, null, state));
		} catch (ModuleException e) {
			// When the rules fail, nothing is stored, shown or sent on.
			ExceptionHandler.handleException(e, getClass().getName(), false);
		}
	}
}
