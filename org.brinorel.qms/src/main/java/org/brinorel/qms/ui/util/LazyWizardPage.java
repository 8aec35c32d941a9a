package org.brinorel.qms.ui.util;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A wizard page whose controls are built only when the page is first entered.
 */
public abstract class LazyWizardPage extends WizardPage {

	private Composite composite;
	/**
	 * Set on the first setVisible(true); built makes sure the controls are made only once.
	 */
	private boolean entered;
	private boolean built;

	protected LazyWizardPage(String pageName) {
		super(pageName);
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		setControl(composite);
		// Builds only if the page was entered before its control was created.
		build();
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Before super.setVisible, so the controls exist when the page is shown.
			onEnterPage();
		}
		super.setVisible(visible);
	}

	/**
	 * Called when the page is entered; builds its controls the first time.
	 */
	protected void onEnterPage() {
		entered = true;
		build();
	}

	private void build() {
		if (entered && !built && composite != null && !composite.isDisposed()) {
			// Set before building, so a call made while building does not build a second time.
			built = true;
			createClientArea(composite);
			// The composite was laid out empty, so the new children need a deep layout.
			composite.layout(true, true);
		}
	}

	/**
	 * Builds the controls of the page.
	 * @param parent the page composite
	 */
	protected abstract void createClientArea(Composite parent);
}
