/*
 * Runs an error check on a chosen data file when the button is selected, without importing it. It
 * reads the path from the text field, accepts only a ZIP or TXT extension in any case, and for TXT
 * first converts the file with DataFileConverter, continuing with the path that call returns. It
 * passes the path and the "do not display warnings" check box state to ImportZip.errorCheck. Any
 * file produced by the conversion is deleted afterwards, whether or not the check succeeds.
 */
package com.eldano.jraven.datatransfer.ui.editors.mds3.events;

import com.eldano.jraven.commons.mds3.adapter.DataFileConverter;
import com.eldano.jraven.datatransfer.mds3.ImportZip;
import com.eldano.jraven.datatransfer.ui.Messages;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.session.ISession;

/**
 * Listener for handling the "Error check" button on the Import perspective
 */
public class ImportErrorCheckButtonSelectionListener implements Listener 
{
	//-------------------------------------------------------------------------
   // MEMBER VARIABLES
   //-------------------------------------------------------------------------
	
   /**
    * The parent composite
    */
	private Composite parent = null;
	
	/**
	 * The text field for the zip file
	 */
	private Text txtFileLocation = null;
	
	/**
	 * The do not display warnings button
	 */
	private Button btnDoNotDisplayWarnings = null;
	
	//-------------------------------------------------------------------------
	// CONSTRUCTOR
	//-------------------------------------------------------------------------
	
	/**
	 * Constructor
	 * @param parent The parent composite
	 * @param txtFileName Text for the file location
	 * @param btnDoNotDispWarn The "Do Not Display Warnings" button
	 */
	public ImportErrorCheckButtonSelectionListener(Composite parent, Text txtFileName, Button btnDoNotDispWarn) {
		this.parent = parent;
		txtFileLocation = txtFileName;
		btnDoNotDisplayWarnings = btnDoNotDispWarn;
	}
	
	//-------------------------------------------------------------------------
	// EVENT INTERFACE IMPLEMENTATION
	//-------------------------------------------------------------------------
	
	/**
	 * Handle button clicks for the "Error Check" button
	 * @param The event fired
	 */
	@Override
	public void handleEvent(Event event) {
		switch (event.type) {
			case SWT.Selection: {
				
				ISession session = org.brinorel.qms.session.SessionManager.newInstance().getSession(org.brinorel.qms.util.PerspectiveUtils.getCurrentPerspectiveId());
				// True only when the session attribute equals "true" ignoring case; a missing
				// attribute gives false, and the dialogs below then use no icon instead of the
				// error icon.
				boolean enableAccessibility = org.apache.commons.lang.StringUtils.equalsIgnoreCase(Boolean.TRUE.toString(), (String)session.getAttribute("enable508features"));
				
				MessageDialog md = null;
				
				String fileLocation = txtFileLocation.getText();
			
				// make sure file ends with .ZIP or .TXT...
				int dot = org.apache.commons.lang.StringUtils.lastIndexOf(fileLocation, ".");
				// The extension is everything after the last dot: "c:/in/a.Zip" gives "Zip", while
				// a path with no dot gives lastIndexOf -1, so substring(0) keeps the whole text
				// and an empty field yields "" and is rejected.
				String fileExt = org.apache.commons.lang.StringUtils.substring(fileLocation, dot + 1);
				if (!(org.apache.commons.lang.StringUtils.equalsIgnoreCase(fileExt, "ZIP") || org.apache.commons.lang.StringUtils.equalsIgnoreCase(fileExt, "TXT"))) {
					
					md = new MessageDialog(parent.getShell(),
							Messages.getString("ImportErrorCheckButtonSelectionListener.errorCheckFile.MessageDialog.title"), 
							null, 
							Messages.getString("mds3.ImportErrorCheckButtonSelectionListener.errorCheckFile.fileEnding.MessageDialog.message"), 
							(enableAccessibility) ? MessageDialog.NONE : MessageDialog.ERROR, 
							new String[] {JFaceResources.getString("ok")}, 0);
					md.open();
					return;
				}
				
				// process file if it ends with .TXT...
				boolean cleaupZipFromText = false;
				if (StringUtils.equalsIgnoreCase(fileExt, "TXT")) {
					DataFileConverter dfc = new DataFileConverter();
					// No user facility information and an empty facility ID are passed, since
					// checking needs no target facility; the returned path replaces the user's
					// path, so both errorCheck and the deletion below use the converted file.
					fileLocation = dfc.toXML(fileLocation, false, "");
					cleaupZipFromText = true;
					// An empty result means conversion failed; returning here is outside the try,
					// so no deletion is attempted.
					if ("".equals(fileLocation)) {
						md = new MessageDialog(parent.getShell(),
								Messages.getString("ImportErrorCheckButtonSelectionListener.errorCheckFile.MessageDialog.title"), 
								null, 
								Messages.getString("ImportErrorCheckButtonSelectionListener.errorCheckFile.invalidTXTFile.MessageDialog.message"), 
								(enableAccessibility) ? MessageDialog.NONE : MessageDialog.ERROR, 
								new String[] {JFaceResources.getString("ok")}, 0);
						md.open();
						return;
					}
				}

				try {
					ImportZip iz = new ImportZip();
					iz.errorCheck(parent, fileLocation, btnDoNotDisplayWarnings.getSelection());
					
				} catch (Exception e1) {
					// Failures go to the shared handler instead of a local dialog; the finally
					// block still removes the converted file.
					ExceptionHandler.handleException(e1, this.getClass().getName(), true);
					return;
				} finally {
					// Only converted files are deleted, so a ZIP the user chose is left in place;
					// a failed delete is ignored and never reaches the user.
					if (cleaupZipFromText) {
						try {
							Files.deleteIfExists(
									FileSystems.getDefault().getPath(fileLocation));
						} catch (IOException e) {
							// Ignore
						}
					}
				}
			}
		}
	}
}
