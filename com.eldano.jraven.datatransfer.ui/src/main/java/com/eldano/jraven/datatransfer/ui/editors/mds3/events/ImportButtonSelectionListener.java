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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.session.ISession;

/**
 * Listener for handling the "ImportZipFile" button on the Import perspective
 */
public class ImportButtonSelectionListener implements Listener {
	
   //-------------------------------------------------------------------------
   // MEMBER VARIABLES
   //-------------------------------------------------------------------------
   
	/**
	 * The parent composite for the listener
	 */
	private Composite compParent = null;
	
	/**
	 * The Table contain facility information 
	 */
	private Table tblFacilityInfo = null;
	
	/**
	 * The file location 
	 */
	private Text txtFileLocation = null;
	
	/**
	 * The "Use User Facility Information"
	 */
	private Button btnUserFacId = null;
	
	/**
	 * The "Mark all patients as exported" button
	 */
	private Button btnMarkExported = null;
	
	/**
	 * The "Do Not Import Empty Add Patient Forms" button
	 */
	private Button btnDoNotShowAddPatientWarning = null;
	
	/**
	 * The "Do not show VUT warnings" button
	 */
	private Button btnDoNotShowVutWarnings = null;
	
	//-------------------------------------------------------------------------
	// CONSTRUCTORS
	//-------------------------------------------------------------------------
	
	/**
	 * Constructor
	 * @param parentCmp The ImportAssessmentsForm
	 * @param facilityInfoTbl The facility table
	 * @param fileLocationTxt The file location textbox
	 * @param userFacIdBtn The Use User Facility Id button
	 * @param markExportedBtn The Mark Exported button
	 * @param doNotShowAddPatientWarningBtn The "Do Not Import Empty Add Patient Forms" button
	 * @param doNotShowVutWarningsBtn The "Do not show VUT warnings" button
	 */
	public ImportButtonSelectionListener(Composite parentCmp, Table facilityInfoTbl, Text fileLocationTxt,
			Button userFacIdBtn, Button markExportedBtn, Button doNotShowAddPatientWarningBtn, 
			Button doNotShowVutWarningsBtn) {
		this.compParent = parentCmp;
		this.tblFacilityInfo = facilityInfoTbl;
		this.txtFileLocation = fileLocationTxt;
		this.btnUserFacId = userFacIdBtn;
		this.btnDoNotShowVutWarnings = doNotShowVutWarningsBtn;
		this.btnMarkExported = markExportedBtn;
		this.btnDoNotShowAddPatientWarning = doNotShowAddPatientWarningBtn;
	}
	
	//-------------------------------------------------------------------------
   // INTERFACE EVENT IMPLEMENTATION
   //-------------------------------------------------------------------------
	
	/**
	 * Handle button clicks for the "Import" button
	 * @param The event fired
	 */
	@Override
	public void handleEvent(Event event) 
	{
		switch (event.type) 
		{
			case SWT.Selection: 
			{
				// retrieve the session attribute that indicates whether system is accessible
				ISession session = org.brinorel.qms.session.SessionManager.newInstance().getSession(org.brinorel.qms.util.PerspectiveUtils.getCurrentPerspectiveId());
				// The dialog icon depends on this flag: NONE when the session attribute is "true"
				// in any case, ERROR otherwise, including when the attribute is missing.
				boolean enableAccessibility = org.apache.commons.lang.StringUtils.equalsIgnoreCase(Boolean.TRUE.toString(), (String)session.getAttribute("enable508features"));
				
				MessageDialog md = null;
				
				// get the file location from the file location textbox
				String fileLocation = txtFileLocation.getText();
			
				// make sure file ends with .ZIP or .TXT...
				int dotIdx = StringUtils.lastIndexOf(fileLocation, ".");
				// With no dot, lastIndexOf gives -1 and the whole text becomes the extension, so a
				// path with no extension, or an empty one, fails the check below.
				String fileExt = StringUtils.substring(fileLocation, dotIdx + 1);
				if (!(StringUtils.equalsIgnoreCase(fileExt, "ZIP") || StringUtils.equalsIgnoreCase(fileExt, "TXT"))) 
				{
					md = new MessageDialog(compParent.getShell(), 
							Messages.getString("ImportButtonSelectionListener.importButton.MessageDialog.title"),
							null, 
							Messages.getString("mds3.ImportButtonSelectionListener.importButton.fileExtension.MessageDialog.message"),
							(enableAccessibility) ? MessageDialog.NONE : MessageDialog.ERROR, 
							new String[] { JFaceResources.getString("ok") }, 0); 
					md.open();
					return;
				}
			
				// get the selected table item
				TableItem[] tblItems = tblFacilityInfo.getSelection();
				
				String facSt = "";
				String facID = "";
				// With no row selected, facility state and id stay empty strings and go on to the
				// converter and the import as they are.
				if (tblItems.length != 0) {
					facSt = (tblItems[0].getText(0));	// gets selected table items
					facID = (tblItems[0].getText(1)); 
				}
				// This is read before conversion because a .TXT file is converted using this flag
				// and the selected facility id.
				boolean useUserFacInfo = btnUserFacId.getSelection();
				
				// process file if it ends with .TXT...
				boolean cleaupZipFromText = false;
				if (StringUtils.equalsIgnoreCase(fileExt, "TXT")) {
					DataFileConverter dfc = new DataFileConverter();
					// From here on fileLocation names the converted file rather than the one the
					// user chose, so the import, the log message and the cleanup in finally all
					// use the converted path.
					fileLocation = dfc.toXML(fileLocation, useUserFacInfo, facID);
					// The flag is set before the empty check, but that branch returns before the
					// try, so the converted file is deleted only on the paths that reach the
					// import.
					cleaupZipFromText = true;
					// An empty result from the converter means the text file could not be
					// converted; this return comes before the try, so the finally cleanup does not
					// run for it.
					if ("".equals(fileLocation)) {
						md = new MessageDialog(compParent.getShell(), 
								Messages.getString("ImportButtonSelectionListener.importButton.MessageDialog.title"),
								null, 
								Messages.getString("ImportButtonSelectionListener.importButton.invalidTxtFile.MessageDialog.message"),
								(enableAccessibility) ? MessageDialog.NONE : MessageDialog.ERROR, 
								new String[] { JFaceResources.getString("ok") }, 0); 
						md.open();
						return;
					}
				}
				
				try 
				{
					// if facility selected then import into specified facility
					boolean markExported = btnMarkExported.getSelection();
					boolean doNotShowAddPatientWarning = btnDoNotShowAddPatientWarning.getSelection();
					boolean doNotDisplayVutWarnings = btnDoNotShowVutWarnings.getSelection();
				
					ImportZip iz = new ImportZip();
					iz.importZipFile(compParent, fileLocation, facID, facSt, useUserFacInfo,
							markExported, doNotShowAddPatientWarning, doNotDisplayVutWarnings);
				
					// The field is cleared only after a successful import, so on failure the path
					// stays in place for another try.
					txtFileLocation.setText("");
				} catch (Exception e) 
				{	
					// The cause is logged with the path before the generic dialog is shown, since
					// the dialog itself gives no detail.
					org.brinorel.qms.util.LogUtils.log(java.text.MessageFormat.format("Unable to import {0}.", fileLocation), this.getClass().getName(), e);
				
					md = new MessageDialog(compParent.getShell(), 
							Messages.getString("ImportButtonSelectionListener.importButton.MessageDialog.title"),
							null, 
							Messages.getString("ImportButtonSelectionListener.importButton.MessageDialog.unknownErrorMessage"),
							(enableAccessibility) ? MessageDialog.NONE : MessageDialog.ERROR, 
							new String[] { JFaceResources.getString("ok") }, 0); 
					md.open();				
					return;
				} finally {
					// Only a file produced from a .TXT input is deleted; a .ZIP the user chose is
					// never removed.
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
