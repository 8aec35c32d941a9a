/*
 * Keeps a ScrolledComposite's minimum size matched to its width: on each resize the content is
 * measured at the current client width with free height, so wrapping content gets a vertical
 * scroll range that fits.
 */
package com.eldano.jraven.homescreen.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class HomeScreenScrolledCompositeControlAdapter extends ControlAdapter {
	private Composite parent = null;

	/**
	 * The hidden no-argument constructor makes callers supply the content composite, which
	 * controlResized measures without a null check.
	 */
	@SuppressWarnings("unused")
	private HomeScreenScrolledCompositeControlAdapter() {
	}

	/**
	 * Constructor for HomeScreenScrolledCompositeControlAdapter.
	 */
	public HomeScreenScrolledCompositeControlAdapter(Composite parent) {
		this.parent = parent;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.ControlAdapter#controlResized(org.eclipse.swt.events.ControlEvent)
	 */
	@Override
	public void controlResized(ControlEvent e) {
		Object obj = e.getSource();
		if (obj instanceof ScrolledComposite) {
			Rectangle r = ((ScrolledComposite)obj).getClientArea();
			((ScrolledComposite)obj).setMinSize(parent.computeSize(r.width, SWT.DEFAULT));
		}
	}

}
