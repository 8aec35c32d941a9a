/*
 * Checks that the start and end dates in the rows of a table (start in column 4, end in column 5,
 * text as MM-dd-yyyy) cover every day from 1 Oct 2010 to 1 Jan 2099 without gaps, then reports the
 * result in a dialog when the control is selected. A single row must start exactly on the window
 * start and end on the window end day. With several rows, start and end dates are sorted
 * separately and each end is compared with the next start through GrouperForm.dateDifference. When
 * the first entry of cmbOption is not chosen, this runs once per item of cmbZ, using only rows
 * whose column 7 matches that item. Any exception is passed to ExceptionHandler and shown to the
 * user.
 */
package com.eldano.grouper.ui.editors.events;

import com.eldano.grouper.ui.Messages;
import com.eldano.grouper.ui.editors.GrouperForm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.brinorel.qms.exception.ExceptionHandler;

public class ValidateSaveSelectionListener implements Listener {

	private Shell shell = null;
	private Table rugTable = null;
	private Combo cmbOption = null;
	private Combo cmbZ = null;
	/**
	 * Date format of the table's start and end columns, for example 10-01-2010; the single-row
	 * branch repeats the same pattern inline.
	 */
	private final String[] dateDisplayParsePatterns = {"MM-dd-yyyy"};
		
	public ValidateSaveSelectionListener(Shell shell, Table rugTable, Combo cmbOption, Combo cmbZ) {
	    super();
	    this.shell = shell;
	    this.rugTable = rugTable;
	    this.cmbOption = cmbOption;
	    this.cmbZ = cmbZ;
	}
	
	public void handleEvent(Event event) {
		
		switch (event.type){
		case SWT.Selection:
			try{
				// A missing, disposed or empty table shows no dialog at all.
				if ((rugTable == null) || rugTable.isDisposed() || (rugTable.getItemCount() <= 0)) return;
			
				// Calendar months count from zero, so 0 is January and 9 is October; the end is
				// set to the last millisecond of its day so that it equals a row end that is
				// forced to 23:59:59.999.
				Calendar effectiveEndDate = new GregorianCalendar(2099,0,1,23,59,59);
				effectiveEndDate.set(Calendar.MILLISECOND, 999);
				Calendar effectiveStartDate = new GregorianCalendar(2010, 9, 1, 0, 0, 0);
				effectiveStartDate.set(Calendar.MILLISECOND, 0);
				
				if (rugTable.getItemCount() == 1){
					TableItem rugTableItem = rugTable.getItem(0);
					Date formEnd = DateUtils.parseDate(rugTableItem.getText(5), new String[]{"MM-dd-yyyy"});
					Calendar formEndDt = new GregorianCalendar();
					formEndDt.setTime(formEnd);
					// Moving the row end to the end of its day and the start to midnight lets
					// equal days compare as equal with the window bounds.
					formEndDt.set(Calendar.HOUR_OF_DAY, 23);
					formEndDt.set(Calendar.MINUTE, 59);
					formEndDt.set(Calendar.SECOND, 59);
					formEndDt.set(Calendar.MILLISECOND, 999);
					Date formStart = DateUtils.parseDate(rugTableItem.getText(4), new String[]{"MM-dd-yyyy"});
					Calendar formStartDt = new GregorianCalendar();
					formStartDt.setTime(formStart);
					formStartDt.set(Calendar.HOUR_OF_DAY, 00);
					formStartDt.set(Calendar.MINUTE, 00);
					formStartDt.set(Calendar.SECOND, 00);
					formStartDt.set(Calendar.MILLISECOND, 0);
		
					if (formStartDt.before(effectiveStartDate)){
						MessageDialog.openError(
								shell, 
								Messages.getString("ValidateSaveSelectionListener.beforeStateDateErr.Button.title"),
								Messages.getString("ValidateSaveSelectionListener.beforeStateDateErr.Button.message"));
						return;
					}
		
					if (formEndDt.after(effectiveEndDate)){
						MessageDialog.openError(shell, 
								Messages.getString("ValidateSaveSelectionListener.afterEndDateErr.Button.title"),
								Messages.getString("ValidateSaveSelectionListener.afterEndDateErr.Button.message"));
						return;
					}

					// Reached only when both bounds are inside the window, so any remaining
					// difference means the one row does not span it exactly.
					if (formStartDt.after(effectiveStartDate) || formEndDt.before(effectiveEndDate)){
						MessageDialog.openError(shell, 
								"Gaps in Date Range", 
								"The grouper configuration must have each possible date represented between 10-01-2010 and 01-01-2099.  ");
						return;
					}

					MessageDialog.openInformation(shell, 
							Messages.getString("ValidateSaveSelectionListener.datesAreGood.Button.title"),
							Messages.getString("ValidateSaveSelectionListener.datesAreGood.Button.message")
	    			);
					return;
				}else {
					List<Calendar> startDtArr = new ArrayList<Calendar>();
					List<Calendar> endDtArr = new ArrayList<Calendar>();

					// Index 1 gives one pass per cmbZ item; if cmbZ is empty, no pass runs and
					// nothing is shown. Any other index gives a single pass with an empty zVal
					// that takes every row.
					int loops = 1;
					if (this.cmbOption.getSelectionIndex() == 1){ //one pass per Z value
						loops = cmbZ.getItemCount();
					}

					for (int x=0;x<loops;x++){
						String zVal = "";
						if (this.cmbOption.getSelectionIndex() == 1){
							zVal = this.cmbZ.getItem(x).toString();
						}

						for (int i=0;i<rugTable.getItemCount();i++){
							TableItem rugTableItem = rugTable.getItem(i);
							// An empty zVal accepts every row; otherwise column 7 must equal the
							// item, ignoring case.
							if (zVal.length() > 0){
								if (rugTableItem.getText(7).equalsIgnoreCase(zVal)){
									Date formEnd = DateUtils.parseDate(rugTableItem.getText(5), dateDisplayParsePatterns);
									Calendar formEndDt = Calendar.getInstance();
									formEndDt.setTime(formEnd);
									endDtArr.add(formEndDt);
								}
							}else{
								Date formEnd = DateUtils.parseDate(rugTableItem.getText(5), dateDisplayParsePatterns);
								Calendar formEndDt = Calendar.getInstance();
								formEndDt.setTime(formEnd);
								endDtArr.add(formEndDt);
							}
						}

						for (int i=0;i<rugTable.getItemCount();i++){
							TableItem rugTableItem = rugTable.getItem(i);
							if (zVal.length() > 0){
								if (rugTableItem.getText(7).equalsIgnoreCase(zVal)){
									Date formStart = DateUtils.parseDate(rugTableItem.getText(4), dateDisplayParsePatterns);
									Calendar formStartDt = Calendar.getInstance();
									formStartDt.setTime(formStart);
									startDtArr.add(formStartDt);
								}
							}else{
								Date formStart = DateUtils.parseDate(rugTableItem.getText(4), dateDisplayParsePatterns);
								Calendar formStartDt = Calendar.getInstance();
								formStartDt.setTime(formStart);
								startDtArr.add(formStartDt);							
							}
						}

						// Each matching row adds one start and one end, so both lists have the
						// same length; a pass with no matching rows shows no dialog.
						if ((startDtArr.size() != 0) || (endDtArr.size() != 0)){
							// Starts and ends are sorted separately, so the i-th end is paired
							// with the (i+1)-th start by position, not by row. The row order in the
							// table does not matter.
							Collections.sort(startDtArr);
							Collections.sort(endDtArr);
							List<String> dateDiffs = new ArrayList<String>();

							// Only the earliest start is checked against the window start; later
							// starts are checked only as the partner of an earlier end.
							if (startDtArr.get(0).before(effectiveStartDate)){
								String msg = Messages.getString("ValidateSaveSelectionListener.beforeStateDateErr.Button.message");
								dateDiffs.add(msg);
							}

							for (Integer i = 0;i < endDtArr.size();i++){
								long dateDiff = 0;
								String comparedED = "";
								String comparedSD = "";
								// The last end is compared with the effective end date, which it
								// must reach, so the day after it counts as the next start. The
								// i++ here skips one further end date, if there is one.
								if (Integer.valueOf(i + 1).equals(startDtArr.size())){ //no further start date, compare against the effective end date
									// The +1 treats the day after the last end as the next start,
									// putting this case on the same scale as consecutive days.
									dateDiff = GrouperForm.dateDifference(endDtArr.get(i), effectiveEndDate) + 1;
									// Strips the midnight time and the EST or EDT zone from
									// Date.toString for display, e.g. "Sun Sep 30 00:00:00 EDT
									// 2012" becomes "Sun Sep 30 2012".
									comparedED = endDtArr.get(i).getTime().toString().replace("00:00:00", "").replace(" EST ", "").replace(" EDT ", "");
									comparedSD = effectiveEndDate.getTime().toString().toString().replace("00:00:00", "").replace(" EDT ", "").replace(" EST ", "");
									i++;
								}else{ //standard comparing end date to start date
									// Example: sorted ends [09-30-2012, 01-01-2099] and starts
									// [10-01-2010, 10-01-2012]; at i = 0 the end 09-30-2012 is
									// compared with the start 10-01-2012.
									dateDiff = GrouperForm.dateDifference(endDtArr.get(i), startDtArr.get(i + 1));
									comparedED = endDtArr.get(i).getTime().toString().replace("00:00:00", "").replace(" EST ", "").replace(" EDT ", "");
									comparedSD = startDtArr.get(i + 1).getTime().toString().toString().replace("00:00:00", "").replace(" EDT ", "").replace(" EST ", "");
								}
								String dateDiffVal = Long.toString(dateDiff);

								if (Integer.valueOf(dateDiffVal).intValue() > 1){ //dateDiffVal == 1 would signify that the end date and start date are consecutive days, typical.
									String msg = "End date of " + comparedED + " has a time gap of " + dateDiffVal + " days from the next available start date (" + comparedSD + ")";
									dateDiffs.add(msg);
								}
							}

							if (dateDiffs.size() > 0){
								// All gaps of this pass are collected into one error dialog, one
								// per line.
								String msg = "Gaps were found in these specified date ranges.  Please review and correct:"+ System.getProperty("line.separator");
								for (Integer j = 0;j<dateDiffs.size();j++){
									msg += dateDiffs.get(j) + System.getProperty("line.separator");
								}

								msg += System.getProperty("line.separator") + "The grouper configuration " +
										"must have each possible date represented " +
										"between 10-01-2010 and 01-01-2099.  ";

								// With a cmbZ pass, the message is prefixed with the item so the
								// user can tell the passes apart.
								if (zVal.length() > 0){
									msg = "Results for "+zVal+" items: "+System.getProperty("line.separator") + System.getProperty("line.separator") + msg;
								}
								MessageDialog.openError(shell, 
										"Gaps in Date Range", 
										msg);
							}else{
								String msg = "Each possible date represented between 10-01-2010 and 01-01-2099 is correctly covered by this configuration.";

								if (zVal.length() > 0){
									msg = "Results for "+zVal+" items: "+System.getProperty("line.separator") + System.getProperty("line.separator") + msg;
								}
								
								MessageDialog.openInformation(shell, 
										"Configuration is Good", 
										msg);
							}

							//reset the lists for the next pass
							dateDiffs.clear();
							// Without clearing, the next cmbZ pass would also sort and compare the
							// previous item's dates.
							startDtArr.clear();
							endDtArr.clear();
						}
					}
				}
			}catch(Exception e){
	    		// For example, date text that does not match MM-dd-yyyy makes DateUtils.parseDate
	    		// throw; it is logged and its message is shown.
	    		ExceptionHandler.handleException(e, getClass().getName(), false);
				MessageDialog.openError(shell, "Unable to validate entry.", e.getMessage());
	    	}
			break;
			}
		}
	}
