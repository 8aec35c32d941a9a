/*
 * Deletes the selected grouper configuration row. It first applies the same state OBRA flag guard
 * as the add button, then asks for confirmation. It looks up the record through
 * GrouperConfigPdpmDAO using the row's first column and deletes it. Next it unchecks the flag
 * checkbox, resets every DateEditor, and calls getSettings on the form. In every path that gets
 * past the guard without an exception, it ends by clearing the form's changed flag and the
 * editor's dirty state.
 */
package com.eldano.jraven.grouper.ui.editors.events;

import com.eldano.jraven.dao.GrouperConfigPdpmDAO;
import com.eldano.jraven.dao.dt.GrouperConfigPdpm;
import com.eldano.jraven.grouper.ui.editors.AbstractGrouperConfigForm;
import com.eldano.jraven.grouper.ui.editors.GrouperConfigPdpmForm;
import com.eldano.jraven.grouper.ui.i18n.internal.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.ui.model.attribute.editor.DateEditor;
import org.brinorel.qms.ui.model.attribute.editor.IPropertyEditor;

public class GrouperConfigDeleteButtonSelectionListener implements SelectionListener
{
	private AbstractGrouperConfigForm form;
	private Table grouperConfigTable;
	
	public GrouperConfigDeleteButtonSelectionListener(AbstractGrouperConfigForm gcForm, Table gcTable)
	{
		this.form = gcForm;
		this.grouperConfigTable = gcTable;
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e)
	{
		//Won't use
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		Object srcObj = e.getSource();
		
		// The button is matched by its localized label, just as in the add listener.
		if(srcObj instanceof Button && Messages.GrouperForm_btnDeleteGrprOption_Button_label.equalsIgnoreCase(((Button)srcObj).getText()))
		{
			if(form instanceof GrouperConfigPdpmForm)
			{
				for(Control c : form.getFields())
				{
					if(c instanceof Button && Messages.GrouperPdpmForm_btnStatePdpmObraFlg_Group_label.equalsIgnoreCase(((Button)c).getText()))
					{
						boolean selected = ((Button)c).getSelection();
						if(!selected)
						{
							MessageDialog.openError(form.getGrouperEditor().getSite().getShell(), 
													Messages.settings_error_txt, 
													Messages.GrouperPdpmForm_btnActionStatePdpmObraFlg_MessageDialog_message);
							return;
						}
					}
				}
			}
			
			int grouperConfigTableCnt = this.grouperConfigTable.getItemCount();
			
			// SWT returns -1 when no row is selected. In that case, or with an empty table,
			// nothing is deleted, but the dirty state below is still cleared.
			if(grouperConfigTableCnt > 0 && grouperConfigTable.getSelectionIndex() != -1)
			{
				TableItem gcTableItem = grouperConfigTable.getItem(grouperConfigTable.getSelectionIndex());
				try
				{
					boolean response = MessageDialog.openQuestion(form.getGrouperEditor().getSite().getShell(),
							 									  Messages.DeleteButtonSelectionListener_delete_question_title,
							 									  Messages.DeleteButtonSelectionListener_delete_question_message);
					if(response)
					{
						GrouperConfigPdpmDAO gcDao = new GrouperConfigPdpmDAO();
						// The text of column 0 is the lookup key, and the found object is passed
						// straight to delete as a one-element array.
						GrouperConfigPdpm gc = gcDao.find(gcTableItem.getText(0));
						gcDao.delete(new GrouperConfigPdpm[]{gc});
						grouperConfigTableCnt--;

						for (Control c : form.getFields())
						{
							if (c instanceof Button && Messages.GrouperPdpmForm_btnStatePdpmObraFlg_Group_label.equalsIgnoreCase(((Button) c).getText()))
							{
								((Button) c).setSelection(false);
								// Only the first checkbox with the flag label is unchecked.
								break;
							}
						}

						for(IPropertyEditor pe : form.getQutfFields())
						{
							if(pe != null && pe instanceof DateEditor)
								pe.setValue("  -  -    ");
						}
						// getSettings is called only after the record is deleted and the fields
						// are reset.
						form.getSettings();
					}
				}
				catch (Exception e1)
				{
					// Any failure in the dialog, the DAO or the form ends up here, and the return
					// skips the dirty reset, so the editor keeps its current dirty state.
					ExceptionHandler.handleException(e1, this.getClass().getSimpleName(), true);
					return;
				}
			} 			
			// This is reached after a successful delete, after a declined confirmation, and when
			// no row was selected.
			form.setAnythingChanged(false);
			form.getGrouperEditor().setDirty(form.isAnythingChanged());
		}
	}
}
