package org.brinorel.qms.ui.model.attribute.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Question;

/**
 * A check box for each answer of the question. A click moves a box from clear to ticked, from
 * ticked to not assessed (shown grey) and back to clear. Its value is a {@link ChoiceLight} for
 * each box ticked or not assessed, named by the answer description.
 */
public class CheckBoxListFieldEditor extends QMSFieldEditor {

	private final List<Button> boxes = new ArrayList<Button>();
	private Composite composite;

	@Override
	protected Control createInputControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		getSettings().setupControl(composite);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		Question question = getQuestion();
		// When getQuestion gives none, the question is taken from the owner's input model object.
		if (question == null && getOwner() != null && getOwner().getInput().getModelObject() instanceof Question) {
			question = (Question) getOwner().getInput().getModelObject();
		}
		if (question != null) {
			for (Answer answer : question.getAnswer()) {
				final Button box = new Button(composite, SWT.CHECK);
				// The text is trimmed, and showValue trims the choice names too, so the two sides
				// compare alike.
				box.setText(answer.getDescription() == null ? "" : answer.getDescription().trim()); //$NON-NLS-1$
				getSettings().setupControl(box);
				box.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// clear -> ticked -> not assessed -> clear
						if (box.getSelection()) {
							box.setGrayed(false);
						} else if (!box.getGrayed()) {
							box.setSelection(true);
							box.setGrayed(true);
						} else {
							box.setGrayed(false);
						}
						valueChanged();
					}
				});
				boxes.add(box);
			}
		}
		return composite;
	}

	@Override
	public Control getFocusControl() {
		// Focus goes to the composite when the question has no answers.
		return boxes.isEmpty() ? composite : boxes.get(0);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (Button box : boxes) {
			// A box is usable only while the field is both enabled and editable.
			box.setEnabled(enabled && isEditable());
		}
	}

	@Override
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		for (Button box : boxes) {
			box.setEnabled(editable && isEnabled());
		}
	}

	@Override
	public Object getValue() {
		List<ChoiceLight> choices = new ArrayList<ChoiceLight>();
		for (Button box : boxes) {
			// Clear boxes give no choice, so selected is always true in the value.
			if (!box.isDisposed() && box.getSelection()) {
				ChoiceLight choice = new ChoiceLight(box.getText());
				choice.setSelected(true);
				choice.setNotAssessed(box.getGrayed());
				choices.add(choice);
			}
		}
		// Choices follow the order of the answers.
		return choices.toArray(new ChoiceLight[choices.size()]);
	}

	/**
	 * Ticks the boxes named by the choices given, grey for those not assessed, and clears the
	 * others.
	 */
	@Override
	protected void showValue(Object value) {
		// Null or any value other than a ChoiceLight array clears every box.
		ChoiceLight[] choices = value instanceof ChoiceLight[] ? (ChoiceLight[]) value : new ChoiceLight[0];
		for (Button box : boxes) {
			// Each box is cleared first, so boxes named by no choice end up clear.
			box.setSelection(false);
			box.setGrayed(false);
			for (ChoiceLight choice : choices) {
				// With several choices of the same name, the last one sets the grey state.
				if (choice != null && choice.getName() != null && choice.getName().trim().equals(box.getText())) {
					box.setSelection(true);
					box.setGrayed(choice.isNotAssessed());
				}
			}
		}
	}
}
