package com.eldano.jraven.grouper.ui.editors.events;

import com.eldano.jraven.grouper.ui.editors.AbstractGrouperConfigForm;
import com.eldano.jraven.grouper.ui.editors.GrouperConfigPdpmForm;
import com.eldano.jraven.grouper.ui.i18n.internal.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Table;
import org.brinorel.qms.util.LogUtils;

/**
 * Handles a change of facility in the combo. It may ask before discarding edits, and it can put
 * the old choice back. It then reloads the form's settings and screen with changes turned off.
 */
public class GrouperConfigFacilityComboSelectionListener implements SelectionListener
{
	private final AbstractGrouperConfigForm form;
	private final Combo facCmb;
	private final Table gcTable;
	
	public GrouperConfigFacilityComboSelectionListener(AbstractGrouperConfigForm gForm, Combo facCombo, Table table)
	{
		this.form = gForm;
		this.facCmb = facCombo;
		this.gcTable = table;
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e)
	{
		//Won't use
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// Changes stay off for the whole handler. Both exits, the early return and the end of the
		// method, turn them back on.
		this.form.setAllowChanges(false);

		// When avoidSelectStuff is set, the prompt and the index update are skipped, but the
		// reload below still runs.
		if (!this.form.isAvoidSelectStuff())
		{
			if(this.form.getGrouperEditor().isDirty())
			{
				boolean b = MessageDialog.openQuestion(this.form.getGrouperEditor().getSite().getShell(),
						Messages.FacilityComboSelectionListener_settingsHaveChanged_MessageDialog_title,
						Messages.FacilityComboSelectionListener_settingsHaveChanged_MessageDialog_message);
				if (!b)
				{
					this.form.setAvoidSelectStuff(true);
					// If the user declines, the combo goes back to the stored index. For example,
					// if facility 2 is stored and the user picks 5 while dirty, then declines, the
					// combo shows 2 again and the stored index stays 2.
					this.facCmb.select(this.form.getFacilitySelectionIndex());
					this.form.setAvoidSelectStuff(false);
					this.form.setAllowChanges(true);
					return;
				}
			}
			
			// The index is stored only when the user goes ahead, so a later decline restores this
			// choice.
			this.form.setFacilitySelectionIndex(facCmb.getSelectionIndex());
		}
		
		try {
			this.form.getSettings();
			this.form.select_setScreen();
			// An empty table on a PDPM form also clears the date fields and the state OBRA flag,
			// so no values are left over from the previous facility.
			if(this.gcTable != null && this.gcTable.getItemCount() == 0 &&
			   this.form instanceof GrouperConfigPdpmForm)
			{
				((GrouperConfigPdpmForm)form).clearDateFields();
				((GrouperConfigPdpmForm)form).clearStatePdpmObraFlag();
			}
			this.form.setPriorFieldValues();  //Setting to verify things change
		} catch (Exception exc) {
			// Exceptions are logged and swallowed, so changes are still turned back on below.
			LogUtils.log("Outside avoid select stuff.", this.getClass().getSimpleName(), exc);
		}
		
		this.form.setAllowChanges(true);
	}
}
