package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.widget.DefaultSettings;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * The controls of a property: a label part (a composite holding the label) and an input part.
 * Each kind of field editor creates its input and shows and gives back its value; what the user
 * enters is reported to the property editor that owns the field editor.
 */
public abstract class QMSFieldEditor implements IFieldEditor {

	/**
	 * Used until setSettings is called; the property editor passes its own only when they are not
	 * null.
	 */
	private IWidgetSettings settings = new DefaultSettings();
	private PropertyEditor owner;
	private String labelText = ""; //$NON-NLS-1$
	private Question question;
	private boolean enabled = true;
	private boolean editable = true;
	private boolean enable508;
	private int maxLength;
	private Composite labelComposite;
	private Label label;
	/**
	 * Null before creation and after dispose; index 0 is the label composite, index 1 the input.
	 */
	private Control[] controls;
	/**
	 * True while code shows a value, so the change events it causes are not reported as entered.
	 */
	private boolean showing;

	@Override
	public Control[] getControls(Composite parent) {
		if (controls == null) {
			labelComposite = new Composite(parent, SWT.NONE);
			settings.setupControl(labelComposite);
			GridLayout layout = new GridLayout();
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			labelComposite.setLayout(layout);
			// The label column takes no extra width; the input gets what is left.
			labelComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			label = new Label(labelComposite, SWT.NONE);
			label.setText(labelText);
			settings.setupControl(label);
			// Same parent as the label composite, so the parent's two-column grid puts them side
			// by side.
			Control input = createInputControl(parent);
			// Set before the calls below: setEnabled, setEditable and setMaxLength do nothing
			// while it is null, and events raised during createInputControl are not reported.
			controls = new Control[] { labelComposite, input };
			setEnabled(enabled);
			setEditable(editable);
			// A length of 0 or less sets no limit.
			if (maxLength > 0) {
				setMaxLength(maxLength);
			}
			// Read only here; setEnable508 after creation has no effect.
			if (enable508) {
				getFocusControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
					@Override
					public void getName(AccessibleEvent e) {
						// Read when asked, so a later label change is given too.
						e.result = QMSFieldEditor.this.labelText;
					}
				});
			}
			// Last, so the value is shown in controls that are fully set up.
			if (owner != null) {
				owner.controlsCreated();
			}
		}
		return controls;
	}

	/**
	 * Creates the input part.
	 * @param parent the parent
	 * @return the input part
	 */
	protected abstract Control createInputControl(Composite parent);

	/**
	 * @return the value shown
	 */
	public abstract Object getValue();

	/**
	 * Shows a value.
	 * @param value the value
	 */
	protected abstract void showValue(Object value);

	/**
	 * Shows a value without reporting it as entered by the user; nothing happens before the
	 * controls exist.
	 * @param value the value
	 */
	public void setValue(Object value) {
		// A value given before the controls exist is not kept; the owner shows its value once they
		// are created.
		if (!hasControls()) {
			return;
		}
		// Reset in finally so one failing showValue does not leave later user changes unreported.
		showing = true;
		try {
			showValue(value);
		} finally {
			showing = false;
		}
	}

	/**
	 * Reports a value entered by the user to the property editor; what the controls show while
	 * they are created (a blank mask) is not entered by the user.
	 */
	protected void valueChanged() {
		if (!showing && owner != null && controls != null) {
			owner.fieldChanged();
		}
	}

	/**
	 * Called when the property editor was given another value adapter.
	 */
	protected void inputChanged() {
	}

	void setOwner(PropertyEditor owner) {
		this.owner = owner;
	}

	/**
	 * @return the property editor that owns this field editor, or null
	 */
	protected PropertyEditor getOwner() {
		return owner;
	}

	/**
	 * @return whether the controls exist
	 */
	public boolean hasControls() {
		// Only the input is checked; controls disposed with their parent count as gone.
		return controls != null && !controls[1].isDisposed();
	}

	/**
	 * @return the input part, or null before it exists
	 */
	protected Control getInputControl() {
		return controls == null ? null : controls[1];
	}

	/**
	 * @return the control that takes the keyboard
	 */
	public Control getFocusControl() {
		return getInputControl();
	}

	/**
	 * Has TAB and the other traversal keys reported to the listener.
	 * @param listener the listener
	 */
	public void addTraverseListener(TraverseListener listener) {
		if (hasControls()) {
			getFocusControl().addTraverseListener(listener);
		}
	}

	public void removeTraverseListener(TraverseListener listener) {
		if (hasControls()) {
			getFocusControl().removeTraverseListener(listener);
		}
	}

	/**
	 * @return the accessible object of the input
	 */
	public Accessible getAccessible() {
		// Needs the controls; before they exist there is no focus control.
		return getFocusControl().getAccessible();
	}

	/**
	 * @return the composite holding the label
	 */
	public Composite getLabelComposite() {
		return labelComposite;
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText == null ? "" : labelText; //$NON-NLS-1$
		if (label != null && !label.isDisposed()) {
			label.setText(this.labelText);
			// Lays out again so the composite fits the new label length.
			labelComposite.layout();
		}
	}

	protected String getLabelText() {
		return labelText;
	}

	public void setQuestion(Question question) {
		this.question = question;
	}

	public Question getQuestion() {
		return question;
	}

	public void setSettings(IWidgetSettings settings) {
		this.settings = settings;
	}

	protected IWidgetSettings getSettings() {
		return settings;
	}

	/**
	 * @param enable508 whether the input gives its label as its accessible name
	 */
	public void setEnable508(boolean enable508) {
		this.enable508 = enable508;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (hasControls()) {
			getInputControl().setEnabled(enabled);
			label.setEnabled(enabled);
		}
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * @param editable whether the user may change the value; a text that may not be changed
	 *            gets the disabled text background
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
		// Before the controls exist this only stores the flag; getControls applies it on creation.
		Control c = getFocusControl();
		if (c instanceof Text && !c.isDisposed()) {
			((Text) c).setEditable(editable);
			// A null background brings back the default one.
			c.setBackground(editable ? null : settings.getColor("Text.Background.Disabled")); //$NON-NLS-1$
		} else if (c != null && !c.isDisposed() && !editable) {
			// A control that is not a text cannot be read-only, so it is disabled; being made
			// editable again restores the enabled flag.
			c.setEnabled(false);
		} else if (c != null && !c.isDisposed()) {
			c.setEnabled(enabled);
		}
	}

	/**
	 * @param maxLength the most characters a text takes
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		Control c = getFocusControl();
		// A length of 0 or less is stored but sets no limit.
		if (c instanceof Text && !c.isDisposed() && maxLength > 0) {
			((Text) c).setTextLimit(maxLength);
		}
	}

	public void setFocus() {
		if (hasControls()) {
			getFocusControl().setFocus();
		}
	}

	/**
	 * Brings the field to the user's eye after a failed check: it takes the focus and a text has
	 * its content selected.
	 */
	public void onError() {
		setFocus();
		// Selecting all lets the next keystroke replace the wrong value.
		if (getFocusControl() instanceof Text) {
			((Text) getFocusControl()).selectAll();
		}
	}

	/**
	 * Disposes the controls.
	 */
	public void dispose() {
		if (controls != null) {
			for (Control c : controls) {
				if (!c.isDisposed()) {
					c.dispose();
				}
			}
			// Null lets getControls create the controls again.
			controls = null;
		}
	}
}
