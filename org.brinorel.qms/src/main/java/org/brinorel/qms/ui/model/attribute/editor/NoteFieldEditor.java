/*
 * Gives the text field a wrapping, multi-line, vertically scrolling style; nothing else changes.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.SWT;

/**
 * A text of several lines.
 */
public class NoteFieldEditor extends StringFieldEditor {

	@Override
	protected int getTextStyle() {
		return SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL;
	}
}
