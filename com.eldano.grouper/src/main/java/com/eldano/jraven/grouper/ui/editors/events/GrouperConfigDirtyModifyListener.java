/*
 * Sets the editor's dirty flag on every text modification. The flag is true only when the editor's
 * form both allows changes and reports something changed, and false otherwise. A null editor makes
 * this a no-op.
 */
package com.eldano.jraven.grouper.ui.editors.events;

import com.eldano.jraven.grouper.ui.editors.AbstractGrouperConfigEditor;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

public class GrouperConfigDirtyModifyListener implements ModifyListener
{
	private final AbstractGrouperConfigEditor gcEditor;

	public GrouperConfigDirtyModifyListener(AbstractGrouperConfigEditor editor)
	{
		this.gcEditor = editor;
	}

	@Override
	public void modifyText(ModifyEvent e)
	{
		if(gcEditor != null)
		{
			if(gcEditor.getGrouperForm().allowChangesVal() && gcEditor.getGrouperForm().anythingChanged())
				gcEditor.setDirty(true);
			else
				gcEditor.setDirty(false);
		}
	}
}
