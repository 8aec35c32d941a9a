package org.brinorel.qms.topic.ui.forms.editors;

import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.topic.ui.command.TopicEditingDomain;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;

/**
 * Makes the value adapters of the form editors of the questions; the adapters change the
 * questions through the commands of its editing domain.
 */
public class FormEditorValueAdapterFactory extends AdapterFactoryImpl {

	private TopicEditingDomain editingDomain;

	/**
	 * @param editingDomain the domain whose commands change the questions
	 */
	public void setEditingDomain(TopicEditingDomain editingDomain) {
		this.editingDomain = editingDomain;
	}

	public TopicEditingDomain getEditingDomain() {
		return editingDomain;
	}

	/**
	 * @param question the question
	 * @return the value adapter of the question's editor, holding the question's answers
	 */
	public FormEditorValueAdapter createEditorAdapter(Question question) {
		// Forms always get an adapter that stores; there the editor's editable flag keeps a
		// read-only user from changing answers.
		return createEditorAdapterWizard(question, question.getDisplayType(), false);
	}

	/**
	 * @param question the question
	 * @param display the way the question is shown
	 * @param readOnly whether the value is never stored into the question
	 * @return the value adapter of the question's editor, holding the question's answers
	 */
	public FormEditorValueAdapter createEditorAdapterWizard(Question question, Display display, boolean readOnly) {
		FormEditorValueAdapter adapter;
		// The order matters: GRID wins whatever readOnly is, and the date tests are reached only
		// when not read-only, so a read-only date question gets the adapter that never stores.
		if (display == Display.GRID) {
			adapter = new GridValueAdapter();
		} else if (readOnly && (display == Display.CHECKBOX || display == Display.LIST2D)) {
			adapter = new ReadOnlyTextValueAdapter();
		} else if (display == Display.CHECKBOX || display == Display.LIST2D) {
			adapter = new ListValueAdapter();
		} else if (readOnly) {
			// store does nothing, so the value listener set in the constructor never changes the
			// question.
			adapter = new FormEditorValueAdapter() {
				@Override
				public void store() {
				}
			};
		} else if (display == Display.DATE || display == Display.DATE_ONLY || display == Display.DATE_NA
				|| display == Display.DATE_ONGOING || display == Display.DATE_SKIPPED) {
			adapter = new DateValueAdapter();
		} else {
			adapter = new FormEditorValueAdapter();
		}
		// The domain is taken now; a later setEditingDomain on the factory does not reach adapters
		// already made.
		adapter.setEditingDomain(editingDomain);
		adapter.setModelObject(question);
		return adapter;
	}
}
