/*
 * Handles the add-settings button. For a PDPM form, it refuses to add while the state OBRA flag
 * checkbox is unchecked, showing an error dialog instead. Otherwise it calls addSettings on the
 * form.
 */
package com.eldano.jraven.grouper.ui.editors.events;

import com.eldano.jraven.grouper.ui.editors.AbstractGrouperConfigForm;
import com.eldano.jraven.grouper.ui.editors.GrouperConfigPdpmForm;
import com.eldano.jraven.grouper.ui.i18n.internal.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

public class GrouperConfigAddButtonSelectionListener implements SelectionListener
{
	private final AbstractGrouperConfigForm gcForm;
	
	public GrouperConfigAddButtonSelectionListener(AbstractGrouperConfigForm form)
	{
		this.gcForm = form;
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e)
	{
		// Won't use
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		Object srcObj = e.getSource();
		
		// The source is recognised by its localized label, compared case-insensitively, so
		// changing that message text changes which button triggers this.
		if(srcObj instanceof Button && Messages.GrouperForm_btnAddGrprOption_Button_label.equalsIgnoreCase(((Button)srcObj).getText()))
		{
			if(gcForm instanceof GrouperConfigPdpmForm)
			{
				// Each field whose label matches the flag label is checked, and the first
				// unchecked one aborts. If no field matches, addSettings still runs.
				for(Control c : gcForm.getFields())
				{
					if(c instanceof Button && Messages.GrouperPdpmForm_btnStatePdpmObraFlg_Group_label.equalsIgnoreCase(((Button)c).getText()))
					{
						boolean selected = ((Button)c).getSelection();
						if(!selected)
						{
							MessageDialog.openError(gcForm.getGrouperEditor().getSite().getShell(), 
													Messages.settings_error_txt, 
													Messages.GrouperPdpmForm_btnActionStatePdpmObraFlg_MessageDialog_message);
							return;
						}
					}
				}
			}
			gcForm.addSettings();
		}
	}
}
