/*
 * Reacts to toggling the state OBRA checkbox. If the editor is dirty it asks first, and if the
 * user declines, the toggle is reversed. When the box is checked, it enables both date composites
 * and reloads settings and screen with changes off, then clears the dirty state. When unchecked,
 * it clears the date fields and the flag and disables both composites.
 */
package com.eldano.jraven.grouper.ui.editors.events;

import com.eldano.jraven.grouper.ui.editors.AbstractGrouperConfigForm;
import com.eldano.jraven.grouper.ui.editors.GrouperConfigPdpmForm;
import com.eldano.jraven.grouper.ui.i18n.internal.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.util.LogUtils;

public class GrouperConfigPdpmObraDateFieldSelectionListener implements SelectionListener
{
	private final AbstractGrouperConfigForm gcForm;
	private final Composite compBeginDt;
	private final Composite compEndDt;
	
	public GrouperConfigPdpmObraDateFieldSelectionListener(AbstractGrouperConfigForm form, Composite compStartDt, Composite compEndingDt)
	{
		this.gcForm = form;
		this.compBeginDt = compStartDt;
		this.compEndDt = compEndingDt;
	}
	
	@Override
	public void widgetDefaultSelected(SelectionEvent e)
	{
		//Won't use
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		if (!this.gcForm.isAvoidSelectStuff())
		{
			if(gcForm.getGrouperEditor().isDirty()){
				boolean doIt = MessageDialog.openQuestion(gcForm.getGrouperEditor().getSite().getShell(),
						Messages.settings_changed_txt,
						Messages.record_changed_navigate_away);
				if(!doIt){
					if (e.getSource() instanceof Button)
					{
						((Button) e.getSource()).setSelection(!((Button) e.getSource()).getSelection());
					}
					return;
				}
			}
					
			Object srcButton = e.getSource();
			if (srcButton instanceof Button)
			{
				boolean isSelected = ((Button) srcButton).getSelection();

				if (isSelected)
				{
					compBeginDt.setEnabled(true);
					compEndDt.setEnabled(true);
					
					this.gcForm.setAllowChanges(false);
					// Column widths are set before the settings are loaded into the screen.
					this.gcForm.setColumnWidth();
					try {
						this.gcForm.getSettings();
					} catch (Exception e1) {
						// A failed getSettings is only logged, and select_setScreen still runs.
						LogUtils.log("Inside avoid select stuff.", this.getClass().getSimpleName(), e1);
					}
					this.gcForm.select_setScreen();

					this.gcForm.setPriorFieldValues(); //Setting to verify things change
					this.gcForm.setAllowChanges(true);
					
					gcForm.setAnythingChanged(false);
					// The dirty state is cleared only when the box is checked. Unchecking leaves
					// it as it was.
					gcForm.getGrouperEditor().setDirty(gcForm.isAnythingChanged());
				}
				else
				{
					// The cast below requires a GrouperConfigPdpmForm, and any other form type
					// throws ClassCastException.
					gcForm.clearDateFields();
					((GrouperConfigPdpmForm)this.gcForm).clearStatePdpmObraFlag();
					
					compBeginDt.setEnabled(false);
					compEndDt.setEnabled(false);
				}
				
				
				
			}
		}
	}
}
