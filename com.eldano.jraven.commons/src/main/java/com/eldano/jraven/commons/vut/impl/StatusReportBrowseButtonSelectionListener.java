package com.eldano.jraven.commons.vut.impl;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * I am the class used to implement the logic for the STATUS REPORT browse button
 * 
 * 
 */
public class StatusReportBrowseButtonSelectionListener implements Listener {

	private List swtList = null;
	private Shell shell = null;
	
	public StatusReportBrowseButtonSelectionListener(final Shell shell, final List swtList) {
		this.swtList = swtList;
		this.shell = shell;
	}
	
	public void handleEvent(Event event) {
		switch (event.type) {
		case SWT.Selection: {
			FileDialog fDlg = new FileDialog(this.shell, SWT.SAVE);
			fDlg.setFileName("errorCheck.txt");
			String fileName = fDlg.open();
			// A null name means the user cancelled the dialog, so nothing is written.
			if (fileName != null) {

				// There is a file name
				try (Writer output = new BufferedWriter(new FileWriter(fileName))) {
					// Create a new string buffer
					StringBuilder sb = new StringBuilder();
					// Uses the platform line separator so the saved file reads correctly in local
					// editors.
					String NEWLINE = System.getProperty("line.separator");

					// Write the list of errors and warnings into a text file
					int listCnt = this.swtList.getItemCount();
					// Writes every list row, including the notice appended after the errors.
					for (int i = 0; i < listCnt; i++) {
						// Add the errors to string buffer sb
						sb.append(this.swtList.getItem(i)).append(NEWLINE);
						output.write(sb.toString());

						// Remove the errors in sb
						sb.delete(0, sb.length());
					}
				} catch (IOException e) {
					//Nothing to do here, just catching an error
				}
			}
			break;
		}
		}
	}

}
