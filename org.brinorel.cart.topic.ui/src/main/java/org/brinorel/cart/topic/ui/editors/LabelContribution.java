package org.brinorel.cart.topic.ui.editors;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A text shown in a tool bar, in a space of the width it is given.
 */
public class LabelContribution extends ContributionItem {

	private final int width;

	private String text = ""; //$NON-NLS-1$

	private String toolTipText;

	private Label label;

	/**
	 * @param width the width of the text, in pixels
	 */
	public LabelContribution(int width) {
		this.width = width;
	}

	@Override
	public void fill(ToolBar parent, int index) {
		// A negative index appends the item at the end; any other index inserts it there. Only a
		// separator item can host a control.
		ToolItem item = index >= 0 ? new ToolItem(parent, SWT.SEPARATOR, index) : new ToolItem(parent, SWT.SEPARATOR);
		Control control = createControl(parent);
		item.setControl(control);
		// The item is as wide as the composite's preferred width, which is the label width hint
		// plus the grid layout's horizontal margins.
		item.setWidth(control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
	}

	/**
	 * Creates the label that shows the text.
	 * @param parent the parent
	 * @return the top control
	 */
	protected Control createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// No top or bottom margin, so the label adds no height to the tool bar row.
		layout.marginHeight = 0;
		composite.setLayout(layout);
		label = new Label(composite, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, true);
		gd.widthHint = width;
		label.setLayoutData(gd);
		// Applies any text or tool tip that was set before the control existed.
		show();
		return composite;
	}

	/**
	 * Shows the text and the tool tip held.
	 */
	@Override
	public void update() {
		show();
	}

	private void show() {
		// Before createControl or after disposal, setters only store the values and nothing is
		// shown.
		if (label != null && !label.isDisposed()) {
			label.setText(text);
			label.setToolTipText(toolTipText);
		}
	}

	/**
	 * @param text the text shown
	 */
	public void setText(String text) {
		// A null text is stored as the empty string, so getText never returns null; a null tool
		// tip is kept as it is.
		this.text = text == null ? "" : text; //$NON-NLS-1$
		show();
	}

	public String getText() {
		return text;
	}

	/**
	 * @param toolTipText the tool tip of the text
	 */
	public void setToolTipText(String toolTipText) {
		this.toolTipText = toolTipText;
		show();
	}

	@Override
	public void dispose() {
		if (label != null && !label.isDisposed()) {
			// Disposing the label's parent composite also disposes the label itself.
			label.getParent().dispose();
		}
		label = null;
		super.dispose();
	}
}
