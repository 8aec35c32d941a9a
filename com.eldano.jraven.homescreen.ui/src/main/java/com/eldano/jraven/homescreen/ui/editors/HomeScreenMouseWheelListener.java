/*
 * Handles mouse wheel events on a ScrolledComposite by reading its current origin and setting that
 * same origin back, in either wheel direction; other event sources are ignored.
 */
package com.eldano.jraven.homescreen.ui.editors;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.graphics.Point;

public class HomeScreenMouseWheelListener implements MouseWheelListener {
	private final int UP = 1;
	private final int DOWN = 2;
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.MouseWheelListener#mouseScrolled(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseScrolled(MouseEvent e) {
		Object obj = e.getSource();
		int count = e.count;
		// A positive wheel count means UP; zero or negative counts as DOWN.
		int direction = (count > 0 ? UP : DOWN);
		Point origin = null;
		if (obj instanceof ScrolledComposite) {
			origin = ((ScrolledComposite)obj).getOrigin();
			if (direction == UP) {
				((ScrolledComposite)obj).setOrigin(origin.x, origin.y);
			} else {
				((ScrolledComposite)obj).setOrigin(origin.x, origin.y);
			}
		}
	}

}
