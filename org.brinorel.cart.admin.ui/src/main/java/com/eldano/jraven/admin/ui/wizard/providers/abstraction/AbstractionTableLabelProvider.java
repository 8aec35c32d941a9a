/*
 * Turns each TopicLT row into text for six columns and shows no images. Dates are formatted as
 * MM-dd-yyyy, and any null result becomes an empty string.
 */
package com.eldano.jraven.admin.ui.wizard.providers.abstraction;

import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.brinorel.cart.dao.dt.TopicLT;

public class AbstractionTableLabelProvider extends LabelProvider implements
		ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		String result = null;
		
		// Any element that is not a TopicLT makes this cast throw a ClassCastException.
		TopicLT topic = (TopicLT)element;
		
		switch(columnIndex) {
		case 0 : //Discharge date, or admit date when not discharged
			if(topic.getDischargeDate() != null) {
				result = getFormattedDate(topic.getDischargeDate());
			} else {
				
				result = getFormattedDate(topic.getAdmitDate());
			}
			break;
		case 1 : //Name
			result = topic.getName();
			break;
		case 2 : //Status
			result = topic.getStatus();
			break;
		case 3 : //Abstractor
			result = topic.getAbstractor();
			break;
		case 4: //Abstraction Date
			result = getFormattedDate(topic.getAbstractionDate());
			break;
		case 5: //Export Date
			result = getFormattedDate(topic.getExportDate());
			break;
		// An index outside 0 to 5 leaves the result null, which becomes an empty cell.
		default :
			break;
		}
		
		// This ensures the table never receives null for any column.
		if(result == null) {
			result = "";
		}
		
		return result;
	}

	private String getFormattedDate(Date date){
	      if (date!=null){
	         // The pattern gives a zero-padded month and day and a four-digit year, separated by
	         // dashes, using the default time zone.
	         return DateFormatUtils.format(date, "MM-dd-yyyy");
	      }
	      return "";
	   }
}
