/*
 * Recomputes the form's column widths each time the control this adapter is attached to is
 * resized.
 */
package com.eldano.jraven.grouper.ui.editors.events;

import com.eldano.jraven.grouper.ui.editors.AbstractGrouperConfigForm;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

public class GrouperConfigSurroundControlAdapter extends ControlAdapter
{
	private final AbstractGrouperConfigForm gcForm;
	
	public GrouperConfigSurroundControlAdapter(AbstractGrouperConfigForm form)
	{
		this.gcForm = form;
	}

	@Override
	public void controlResized(ControlEvent e)
	{
		this.gcForm.setColumnWidth();
	}
}
