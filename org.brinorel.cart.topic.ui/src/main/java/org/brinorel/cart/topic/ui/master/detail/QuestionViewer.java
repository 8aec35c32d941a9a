package org.brinorel.cart.topic.ui.master.detail;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.brinorel.cart.topic.ui.editors.FormEditorFactory;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.topic.ui.editors.AbstractionViewer;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.util.LogUtils;

/**
 * Question viewer that uses FormEditorFactory and clears stale selections on grid-style questions
 * before normal handling.
 */
public class QuestionViewer extends AbstractionViewer {

	/**
	 * @param parent
	 */
	public QuestionViewer(IEditorPart parent) {
		// The factory is replaced after the superclass constructor, so that constructor cannot use
		// it yet.
		super(parent, false);
		editorFactory = new FormEditorFactory(adapterFactory);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// See if it is a post processor rule question collection event
		if (evt.getPropertyName().equals(String.valueOf(3))) {
			/* Note: there might be more than one question ID in the list of new
			 * values since there might be cascading rules. We need to reset
			 * each needed question. */
			for (Object qElement : (Object[]) evt.getNewValue()) {
				String qName = (String) qElement;
				Question question = DataModelUtil.getQuestion(getModel(), qName);
				if (question == null) {
					LogUtils.log("DataModelUtil.getQuestion(getModel(), qName) was null for qName: " + qName, "KH");
				} else if (question.getDisplayType().getValue() == 9) {
					List<Answer> answers = question.getAnswer();
					for (Answer answer : answers) {
						List<Question> childQuestion = answer.getQuestion();
						QuesLoop: for (Question childQues : childQuestion) {
							if (childQues.getRow().isEmpty()) {
								question.getSelected().clear();
								break QuesLoop;
							}
						}										
					}					
				}
			}
		}
		
		// Runs after the selections are cleared, so the superclass sees the reset state.
		super.propertyChange(evt);
	}
	
	public void fireDirtyChange() {
		((AbstractionMasterDetailEditor) parentPart).fireDirtyChange();
	}

	public void setSelection(ISelection selection) {
		super.setSelection(selection);
		// Refreshes after every selection so editors and rule diagnoses reflect the new item.
		refresh();	// Make sure all editors and rule diagnoses are current
	}

}
