/*
 * Builds the field editors for topic forms, adjusting each one by its concrete editor type.
 * createFieldEditor gets the editor from the PropertyEditor, sets its 508 flag, question and combo
 * drop-down mode, runs preConfig, then asks the editor for its controls and runs postConfig on
 * them. preConfig therefore acts before the widgets exist, and postConfig changes their layout
 * data afterwards. Every label is finally capped at a fraction of the active workbench window
 * width.
 */
package org.brinorel.cart.topic.ui.editors;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.PlatformUI;
import org.brinorel.qms.topic.ui.forms.editors.FormEditorValueAdapterFactory;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.DateFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.DateTimeFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.FilteredComboBoxFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.IFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.NoteFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.StringFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.StringFieldEditorEx;

public class FormEditorFactory extends org.brinorel.qms.topic.ui.forms.editors.FormEditorFactory {

	/**
	 * Share of the workbench window width a field label may take, used by getTextWidth.
	 */
	private final double ratio = 0.60;

	public FormEditorFactory(FormEditorValueAdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	protected QMSFieldEditor createFieldEditor(PropertyEditor pe,
			Composite parent, boolean enable508) {
		QMSFieldEditor fieldEditor = pe.getFieldEditor(parent);
		fieldEditor.setEnable508(enable508);

		if (fieldEditor instanceof ComboBoxFieldEditor) {
			ComboBoxFieldEditor combo = (ComboBoxFieldEditor) fieldEditor;
			combo.setDropDown(true);

		}
		fieldEditor.setQuestion(pe.getQuestion());
		preConfig(fieldEditor);
		// getControls creates the widgets, so validate strategy changes in preConfig must come
		// before this call and layout changes in postConfig after it.
		Control[] ctrls = ((IFieldEditor) fieldEditor).getControls(parent);
		postConfig(fieldEditor, ctrls);
		return fieldEditor;
	}

	protected QMSFieldEditor createFieldEditor(PropertyEditor pe,
			Composite parent) {
		// The two-argument form always enables the 508 setting.
		return createFieldEditor(pe, parent, true);
	}

	/**
	 * some special field need extra config.
	 * @param fieldEditor
	 * @param controls
	 *            - fieldEditor widgets
	 */
	private void postConfig(QMSFieldEditor fieldEditor, Control[] controls) {

		// When the editor's second control is a Composite with a GridLayout, its margin height is
		// set to 5.
		if (controls.length > 1 && (controls[1] instanceof Composite)) {
			// set margin height for nested composite
			Layout gl = ((Composite) controls[1]).getLayout();
			if (gl instanceof GridLayout) {
				((GridLayout) gl).marginHeight = 5;
			}
		}

		// String editors get a 100 pixel text width, while date and date-time editors are excluded
		// here and fall through to the later branches.
		if (fieldEditor instanceof StringFieldEditorEx
				&& !(fieldEditor instanceof DateFieldEditor)
				&& !(fieldEditor instanceof DateTimeFieldEditor)) {
			GridData gd = (GridData) ((StringFieldEditor) fieldEditor)
					.getTextControl().getLayoutData();
			if (gd == null) {
				gd = new GridData();
			}
			gd.widthHint = 100;

			((StringFieldEditor) fieldEditor).getTextControl().setLayoutData(gd);

		} else if (fieldEditor instanceof FilteredComboBoxFieldEditor) {

			((FilteredComboBoxFieldEditor) fieldEditor).getFilteredComboField()
					.setVisibleItemCount(10);

		} else if (fieldEditor instanceof ComboBoxFieldEditor) {
			((ComboBoxFieldEditor) fieldEditor).getComboField()
					.setVisibleItemCount(10);
			
		} else if (fieldEditor instanceof DateTimeFieldEditor) {
			// Date-time editors get a 150 pixel width on their second control, which assumes
			// controls has at least two entries.
			GridData gd = new GridData();
			gd.widthHint = 150;
			controls[1].setLayoutData(gd);
		} else if (fieldEditor instanceof NoteFieldEditor) {
			GridData gd = new GridData();
			gd.widthHint = 400;
			gd.heightHint = 50;
			controls[1].setLayoutData(gd);
		}

		// restrict label maximal width to 60% of the workbench window width.
		Composite labelContainer = fieldEditor.getLabelComposite();
		// Assumes the first child of the label composite is a Label, or the cast fails.
		Label label = (Label) labelContainer.getChildren()[0];
		// A label whose natural width is over the limit is given that limit as its width hint:
		// with a 1000 pixel window the limit is 600.
		if (label.computeSize(-1, -1).x > getTextWidth()) {
			GridData gd = new GridData();
			gd.widthHint = getTextWidth();
			label.setLayoutData(gd);
		}

	}

	/**
	 * field editor configuration that must be executed before creating its widgets.
	 * @param fieldEditor
	 */
	private void preConfig(QMSFieldEditor fieldEditor){
		// Both string and combo editors get validate strategy 1; the string check comes first.
		if(fieldEditor instanceof StringFieldEditor){
			((StringFieldEditor)fieldEditor).setValidateStrategy(1);
		}else if(fieldEditor instanceof ComboBoxFieldEditor){
			((ComboBoxFieldEditor)fieldEditor).setValidateStrategy(1);
		}
	}
	private int getTextWidth() {
		return (int) (ratio * PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell().getBounds().width);
	}
	
	
}
