/*
 * Runs assessment validation and shows the resulting messages in a report window.
 * showVutResultsFrom_listOfAssIDs exports each assessment ID to a string on a cancellable
 * background progress task and validates it against MDS2 data specs, which are loaded before the
 * loop. It collects a header and message lines per assessment into a shared list. appendEW
 * collects the same kind of lines for one MDS3 assessment stream and reports whether it found edit
 * errors. listVUTErrors shows a collected list in a resizable window with a save-to-file button,
 * then empties the list it was given.
 */
package com.eldano.importexport.util;

import com.eldano.importexport.code.Database;
import com.eldano.importexport.code.Export20;
import com.eldano.importexport.ui.Messages;
import com.eldano.jraven.topic.state.AssessmentStatus;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class VUTUtil {
	/**
	 * assID_list must be an ArrayList, because it is cast to one so that it can be cloned; the
	 * task iterates that copy.
	 */
	public static void showVutResultsFrom_listOfAssIDs(List<String> assID_list, final Composite inComp) {
		Shell shell = inComp.getShell();
		//List passed as a parameter contains assessmentIDs
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
		final int max = assID_list.size();
		final List<?> asmtList = (List<?>)(((ArrayList<?>)assID_list).clone());
		// Both lists are final so that the anonymous task can fill them; exportSingleString adds
		// to lengthErrors, and those entries are printed after the validation lines.
		final List<String> vutResults = new ArrayList<String>();
		final List<String> lengthErrors = new ArrayList<String>();
		try {
			// run(true, true, ...) runs the task off the UI thread and lets the user cancel it;
			// any exception the task throws comes back through the catch blocks below.
			dialog.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor)
				throws java.lang.InterruptedException {
					
					monitor.beginTask("Loading data specs ...", max);
					monitor.subTask("Loading data specs...");
                    MDS2SpecCollections.loadMDS2SpecCollections ();
					String assID = "";
					for(Integer x = 0; x<asmtList.size(); x++){
						// Cancelling stops the loop before the next ID; the check after the loop
						// turns this into an InterruptedException, so no partial report is shown.
						if (monitor.isCanceled()) {
							break;
						}
						assID = asmtList.get(x).toString();
						monitor.setTaskName("Processing " + (x + 1) + " of " + max);
						monitor.worked(1);
						String asmt = Export20.exportSingleString(assID, lengthErrors);
						
						String name = Database.getNameFrom(assID);
						ArrayList<String> collection = new ArrayList<String>();
						com.eldano.jraven.commons.mds2.vut.DataSpecFactory.getDataSpecCollections()
								.Validate20AsmtString(collection, asmt, 1, Database.getStateCd(assID), false);
						if(collection.size()>0){
							// A trailing fatal-errors marker is dropped, so the report lists only
							// the messages themselves.
							if(collection.get(collection.size() - 1).equals("Fatal Errors, setting status to " + AssessmentStatus.EDIT_ERRORS.toString()))
								collection.remove(collection.size() - 1);
						    vutResults.add("Validation Results for: "  + name);
						    vutResults.addAll(collection);
						    if(lengthErrors.size() > 0)
								for(String error: lengthErrors)
									vutResults.add(error);
						    vutResults.add(" ");
						}else{
							if(lengthErrors.size() > 0){
						        vutResults.add("Validation Results for: "  + name);
								if(lengthErrors.size() > 0)
									for(String error: lengthErrors)
										vutResults.add(error);
							}else{

							    vutResults.add("Validation Results for: "  + name);
							    vutResults.add("-Assessment passed without error or warning.");
							    vutResults.add(" ");
							}
						    vutResults.add(" ");
						}
						}
						

					monitor.done();
					if (monitor.isCanceled()) {
						throw new java.lang.InterruptedException(
						"Assessment error check was cancelled.");
					}
				}
			});
		} catch (InvocationTargetException e) {
			// A failure inside the task is printed and reported; no partial results are shown.
			e.printStackTrace();
			final MessageBox messageBox = new MessageBox(shell,
					SWT.ICON_ERROR);
			messageBox.setText("Error check failed");
			messageBox.setMessage(String.valueOf(e.getTargetException()));
			messageBox.open();
			vutResults.clear();//Clear errors or warnings
			return;
		} catch (InterruptedException e) {
            // Reached on cancel; the message is the text thrown after the loop.
            final MessageBox messageBox = new MessageBox(shell,
                        SWT.ICON_INFORMATION);
			messageBox.setText("Error check cancelled");
			messageBox.setMessage(e.getMessage());
			messageBox.open();
			vutResults.clear();//Clear errors or warnings
			return;
		}
		// Each processed ID adds at least its header line, so this list is empty only when
		// assID_list was empty.
		if (vutResults.size() == 0) {
			final MessageBox messageBox = new MessageBox(shell,
					SWT.ICON_INFORMATION);
			messageBox.setText("Check complete");
			messageBox.setMessage("All assessments within the file have passed without error or warning.");
			messageBox.open();
			return;
		}
		listVUTErrors(inComp, vutResults);
	}
	
	/**
	 * Platform line separator, written after each line when the report is saved to a file.
	 */
	private static String NEWLINE = System.getProperty("line.separator");
	/**
	 * Validates one MDS3 assessment read from the assID stream and appends a header, its messages,
	 * any lengthErrors and a blank line to vutResults. Returns true when the last message is the
	 * fatal-errors marker, or when validation produced nothing but lengthErrors is non-empty;
	 * length errors that appear alongside other messages do not set the result.
	 */
	public static boolean appendEW(String customMsg, InputStream assID, boolean doNotDisplayWarnings, String name, boolean justErrorCheck, List<String> vutResults, List<String> lengthErrors){
        boolean editErrors = false;
	    List<String> collection = com.eldano.jraven.commons.mds3.vut.DataSpecFactory.getDataSpecCollections()
	    		.validateAsmtIS(assID, doNotDisplayWarnings, justErrorCheck);
	    vutResults.add("Validation Results for: "  + name);
		if(collection.size()>0){
			// The marker stays in the output unless justErrorCheck is set, and in either case it
			// marks edit errors.
			if(collection.get(collection.size() - 1).equals("Fatal Errors, setting status to " + AssessmentStatus.EDIT_ERRORS.toString())){
				if(justErrorCheck)
					collection.remove(collection.size() - 1);
				editErrors = true;
			}
		    vutResults.addAll(collection);
		    if(lengthErrors.size() > 0)
		    	for(String error: lengthErrors)
		    		vutResults.add(error);
		    vutResults.add(" ");
		}else{
			if(lengthErrors.size() > 0){
			    vutResults.add("Validation Results for: "  + name);			
				if(lengthErrors.size() > 0)
					for(String error: lengthErrors)
						vutResults.add(error);
				editErrors = true;
			}
		    vutResults.add(" ");
		}
		return editErrors;
	}
	/**
	 * Copies vutResults into a list widget inside a child shell of inComp's shell, then clears
	 * vutResults; the window keeps its own copy of the lines.
	 */
	public static void listVUTErrors(final Composite inComp, List<String> vutResults){
		Shell shell = inComp.getShell();
		final Shell parent = new Shell(shell, SWT.BORDER | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE);
		parent.setMinimumSize(new Point(500, 400));
		parent.setSize(new Point(750, 550));
		parent.setText("Status report");
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.marginTop = 15;
		gridLayout.marginBottom = 15;
		gridLayout.marginWidth = 15;

		parent.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true,
				true);

		parent.setLayoutData(gridData);
		final org.eclipse.swt.widgets.List lstEW = new org.eclipse.swt.widgets.List(parent, 
				SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE );		
		gridData = new GridData(SWT.FILL, SWT.FILL, true,
				true);
		// Spanning all three columns gives the list the whole first row, which leaves the save
		// button alone on the next row, placed at the end by its END layout data.
		gridData.horizontalSpan = 3;
		lstEW.setLayoutData(gridData);
		Button browse_btn = new Button(parent, SWT.PUSH);
		browse_btn.setSize(new Point(70, 28));
		browse_btn.setText("&Save to File");
		browse_btn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					try {
						FileDialog dlg = new FileDialog(parent,
								SWT.SAVE);
						dlg.setFileName("errorCheck.txt");
						String fileName = dlg.open();
						if (fileName != null) {
							Writer output = null;
							output = new BufferedWriter(new FileWriter(
									fileName));
							StringBuilder sb = new StringBuilder();
							// Writes every item in the widget, including the trailing privacy
							// text, one per line; sb is emptied after each write so that each item
							// is written once.
							for(Integer lst = 0; lst<lstEW.getItemCount(); lst++){
								sb.append(lstEW.getItem(lst)).append(NEWLINE);
								output.write(sb.toString());									
								sb.delete(0, sb.length());
							}
							output.close();
						}
					} catch (IOException e1) {
					}
					break;
				}
			}
		});
		gridData = new GridData(GridData.END, GridData.BEGINNING, false, false);
		browse_btn.setLayoutData(gridData);
		browse_btn.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = "To save the list of files to a text file, press space bar.  The dialog that appears will be a standard microsoft save file dialog.";
					}
				});
		for(int i = 0; i<vutResults.size();i++)
			lstEW.add(vutResults.get(i));
		Rectangle bounds = parent.getShell().getBounds();
		Rectangle rect = parent.getBounds();
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		// The privacy-act text is added after the results, and only when there were results.
		if (vutResults.size() != 0)
			lstEW.add(Messages.getString("PrivacyActInformation.text"));
		parent.setLocation(x, y);
		parent.open();
		// The list widget holds its own copy of the lines, so clearing the caller's list does not
		// empty the open window.
		vutResults.clear();//Clear errors or warnings
        // Closing the report window enables inComp again.
        parent.addListener(SWT.Close, new Listener() {
            public void handleEvent(Event event) {
              inComp.setEnabled(true);
            }
          });		
	}

}
