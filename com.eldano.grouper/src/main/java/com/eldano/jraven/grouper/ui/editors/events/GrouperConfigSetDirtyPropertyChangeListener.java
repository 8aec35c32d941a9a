/*
 * Sets the editor dirty on any property change, using only whether the editor's form allows
 * changes. Unlike the modify listener, it does not ask the form whether anything changed.
 */
package com.eldano.jraven.grouper.ui.editors.events;

import com.eldano.jraven.grouper.ui.editors.AbstractGrouperConfigForm;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class GrouperConfigSetDirtyPropertyChangeListener implements
		PropertyChangeListener
{
	protected final AbstractGrouperConfigForm gcForm;
	
	public GrouperConfigSetDirtyPropertyChangeListener(AbstractGrouperConfigForm form)
	{
		this.gcForm = form;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		if(this.gcForm != null && this.gcForm.getGrouperEditor() != null)
		{
			// The form is read back through the editor rather than from gcForm.
			if(this.gcForm.getGrouperEditor().getGrouperForm().allowChangesVal())
				this.gcForm.getGrouperEditor().setDirty(true);
			else
				this.gcForm.getGrouperEditor().setDirty(false);
		}
	}

}
