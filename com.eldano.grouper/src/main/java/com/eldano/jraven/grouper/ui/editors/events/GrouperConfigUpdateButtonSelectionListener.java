package com.eldano.jraven.grouper.ui.editors.events;

import com.eldano.jraven.grouper.ui.editors.AbstractGrouperConfigForm;
import com.eldano.jraven.grouper.ui.editors.GrouperConfigPdpmForm;
import com.eldano.jraven.grouper.ui.i18n.internal.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

/**
 * A SelectionListener for "Update ..." Buttons
 * 
 *
 */
public class GrouperConfigUpdateButtonSelectionListener implements SelectionListener {
	
	private final AbstractGrouperConfigForm gcForm;

	/**
	 * the GrouperConfigUpdateButtonSelectionListener constructor needs an AbstractGrouperConfigForm as parameter
	 * @param form the AbstractGrouperConfigForm object: the form this SelectionListener is added to
	 */
	public GrouperConfigUpdateButtonSelectionListener(AbstractGrouperConfigForm form) {
		this.gcForm = form;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Object srcObj = e.getSource();

		// Only a Button whose text matches the update label triggers a save, so the same listener
		// can be attached to other widgets without effect; the match ignores case.
		if (srcObj instanceof org.eclipse.swt.widgets.Button &&
				Messages.GrouperForm_btnUpdateGrprOptions_Button_label.equalsIgnoreCase(((org.eclipse.swt.widgets.Button)srcObj).getText())) {
			
			// The OBRA flag check runs only for PDPM forms; every other form saves right away.
			if (gcForm instanceof GrouperConfigPdpmForm) {
				// in GrouperConfigPdpmForm: make sure PDPM OBRA Flag is set before saving changes
				for (Control c : gcForm.getFields()) {
					// The flag checkbox is found by its visible text, so it must still match the
					// localized group label after any text change.
					if (c instanceof Button && Messages.GrouperPdpmForm_btnStatePdpmObraFlg_Group_label.equalsIgnoreCase(((org.eclipse.swt.widgets.Button)c).getText())) {
						boolean selected = ((org.eclipse.swt.widgets.Button)c).getSelection();
						// An unchecked flag shows an error and returns, so nothing is saved; if no
						// field matches the label, the check passes silently and the save goes
						// ahead.
						if (!selected) {
							MessageDialog.openError(gcForm.getGrouperEditor().getSite().getShell(),
									Messages.settings_error_txt,
									Messages.GrouperPdpmForm_btnActionStatePdpmObraFlg_MessageDialog_message);
							return;
						}
					}
				}
			}
			// Reached only when no PDPM flag check failed.
			gcForm.saveChanges();
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		// nothing to do yet; add code if needed
	}

}
