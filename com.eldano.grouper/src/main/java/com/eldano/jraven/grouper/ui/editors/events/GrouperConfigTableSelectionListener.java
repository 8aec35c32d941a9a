/*
 * On a table row selection, refreshes the form's screen with changes turned off, then turns them
 * back on. Sources other than a Table, and default selection such as double-click, are ignored.
 */
package com.eldano.jraven.grouper.ui.editors.events;

import com.eldano.jraven.grouper.ui.editors.AbstractGrouperConfigForm;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Table;

public class GrouperConfigTableSelectionListener implements SelectionListener {

	private final AbstractGrouperConfigForm gcForm;

	public GrouperConfigTableSelectionListener(AbstractGrouperConfigForm form)
	{
		this.gcForm = form;
	}
	
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		// Won't use
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Object srcObj = e.getSource();

		if (srcObj instanceof Table)
		{
			this.gcForm.setAllowChanges(false);
			this.gcForm.select_setScreen();
			this.gcForm.setAllowChanges(true);
		}
	}
}
