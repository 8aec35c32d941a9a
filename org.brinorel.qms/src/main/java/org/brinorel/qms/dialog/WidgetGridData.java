package org.brinorel.qms.dialog;

/**
 * The grid layout wishes of a dialog widget.
 */
public class WidgetGridData {

	/**
	 * -1 means no hint until a width is set.
	 */
	private int widthHint = -1;

	/**
	 * @return the preferred width, or -1 for the natural width
	 */
	public int getWidthHint() {
		return widthHint;
	}

	public void setWidthHint(int widthHint) {
		this.widthHint = widthHint;
	}
}
