/*
 * Wraps the forms built by the inherited container in a scrolled composite that fills its grid
 * cell and shows scroll bars when the content needs more room than is visible. The scrolled
 * composite is made first so the content can be built inside it, and it is disposed after the
 * inherited dispose.
 */
package org.brinorel.qms.ui.forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * A form container that scrolls when its forms need more room than it has.
 */
public class ScrolledFormContainer extends DefaultFormContainer {

	private ScrolledComposite scrolled;

	@Override
	public Control createControl(Composite parent, IWidgetSettings settings) {
		scrolled = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		settings.setupControl(scrolled);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		scrolled.setLayoutData(new GridData(GridData.FILL_BOTH));
		final Control content = super.createControl(scrolled, settings);
		scrolled.setContent(content);
		scrolled.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// At each resize the height needed is worked out for the current client width,
				// which decides when the vertical bar appears.
				scrolled.setMinSize(content.computeSize(scrolled.getClientArea().width, SWT.DEFAULT));
			}
		});
		// Sets a first minimum, from the content's natural size, before any resize has happened.
		scrolled.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return scrolled;
	}

	@Override
	public void dispose() {
		super.dispose();
		if (scrolled != null && !scrolled.isDisposed()) {
			scrolled.dispose();
		}
		// Clearing the field makes a second dispose do nothing.
		scrolled = null;
	}
}
