/*
 * Keeps the A1100B and LangNA fields in step with A1100A. On each property change it looks up the
 * three editors by key in the patient editor's map and enables or disables the two dependent
 * fields. Any editor missing from the map is skipped.
 */
package com.eldano.jraven.admin.ui.editors.patient.events;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import org.brinorel.cart.admin.ui.editors.PatientEditor;
import org.brinorel.qms.ui.model.attribute.editor.IPropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;

/**
 * This listener is intended to enable or disable fields based on changes made to its subjects 
 */
public class PatientPropertyEditorChangeListener implements PropertyChangeListener
{
	private PatientEditor patientEditor = null;
	
	public PatientPropertyEditorChangeListener(PatientEditor patientEditor)
	{
		this.patientEditor = patientEditor;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent pce)
	{
		// Compares references, so any event whose old and new value objects differ triggers the
		// check, whatever property fired.
		if (pce.getOldValue() != pce.getNewValue())
		{
			Map<String,IPropertyEditor> cntrls = patientEditor.getPropertyEditors();
			PropertyEditor pe = null;
			
			pe = (PropertyEditor)cntrls.get("A1100A");
			
			if (pe != null)
			{
				// Any A1100A value other than "0" or "9" enables A1100B and LangNA; a null value
				// clears and disables them.
				if (pe.getValue() != null && !pe.getValue().equals("0") && !pe.getValue().equals("9"))
				{
					pe = (PropertyEditor)cntrls.get("A1100B");
					if (pe != null)
						pe.getFieldEditor(null).setEnabled(true);				
					
					pe = (PropertyEditor)cntrls.get("LangNA");
					if (pe != null)
						pe.getFieldEditor(null).setEnabled(true);
				}
				
				else
				{
					// A1100A values "0" and "9" land here as well. A dependent field is cleared
					// and fireValueChanged is called only if it still holds a value, so fields
					// that are already empty fire no change. For example, with A1100A at "9" and
					// LangNA holding a value, LangNA is cleared, fires once and is disabled.
					pe = (PropertyEditor)cntrls.get("A1100B");
					if (pe != null)
					{
						if (pe.getValue() != null)
						{
							pe.setValue(null);
							pe.fireValueChanged();
						}
						
						pe.getFieldEditor(null).setEnabled(false);
					}
					
					pe = (PropertyEditor)cntrls.get("LangNA");
					if (pe != null)
					{
						if (pe.getValue() != null)
						{
							pe.setValue(null);
							pe.fireValueChanged();
						}
						
						pe.getFieldEditor(null).setEnabled(false);
					}
				}
			}
		}
	}
}
