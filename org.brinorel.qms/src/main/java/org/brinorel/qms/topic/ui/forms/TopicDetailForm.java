package org.brinorel.qms.topic.ui.forms;

import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.topic.ui.forms.editors.FormEditorFactory;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.ui.forms.ExpandableForm;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The section of a category of a topic: an editor for each question shown, its label beside it.
 */
public class TopicDetailForm extends ExpandableForm {

	private final Category category;

	private final FormEditorFactory editorFactory;

	private final boolean readOnly;

	private final List<PropertyEditor> formEditors = new ArrayList<PropertyEditor>();

	/**
	 * @param category the category
	 * @param editorFactory makes the editors of the questions
	 * @param readOnly whether the user may not change the answers
	 */
	public TopicDetailForm(Category category, FormEditorFactory editorFactory, boolean readOnly) {
		this.category = category;
		this.editorFactory = editorFactory;
		this.readOnly = readOnly;
		// The heading is taken once, at construction.
		setHeadingText(category.getDescription());
	}

	@Override
	protected Control createClientArea(Composite parent, IWidgetSettings settings) {
		Composite comp = new Composite(parent, SWT.NONE);
		settings.setupControl(comp);
		// Two columns of unequal width: each question's label, then its input.
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Only the questions DataModelUtil.hideQuestions returns get an editor; the others are in
		// neither getFormEditors nor the container's map.
		for (Question question : DataModelUtil.hideQuestions(category)) {
			formEditors.add(editorFactory.createEditor(question, comp, settings, readOnly));
		}
		return comp;
	}

	public Category getCategory() {
		return category;
	}

	/**
	 * @return the editors of the questions, in their order on the form
	 */
	public List<PropertyEditor> getFormEditors() {
		// The live list: it is filled by createClientArea and emptied by dispose.
		return formEditors;
	}

	/**
	 * Shows the editor of a question.
	 * @param editor the editor
	 */
	public void reveal(PropertyEditor editor) {
		reveal(editor.getFieldEditor(null).getLabelComposite());
	}

	@Override
	public void dispose() {
		for (PropertyEditor editor : formEditors) {
			editor.dispose();
		}
		// Cleared so a second dispose does not dispose the editors again.
		formEditors.clear();
		super.dispose();
	}
}
