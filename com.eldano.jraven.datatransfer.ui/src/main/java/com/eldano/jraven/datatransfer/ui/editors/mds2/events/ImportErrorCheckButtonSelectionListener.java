package com.eldano.jraven.datatransfer.ui.editors.mds2.events;

import com.eldano.jraven.commons.mds2.adapter.DataFileConverter;
import com.eldano.jraven.commons.mds2.vut.DataSpecFactory;
import com.eldano.jraven.commons.mds2.vut.SpecCollections;
import com.eldano.jraven.datatransfer.ui.Messages;

import java.util.List;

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
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * Handles when the users clicks on the plain text export file verification
 * button to determine if the file to be imported is valid or not.
 * User is presented with errors if any.
 * 
 * This method is only compatible with the MDS 2.0 plain text export files.
 * 
 */
public class ImportErrorCheckButtonSelectionListener implements org.eclipse.swt.widgets.Listener {
	private org.eclipse.swt.widgets.Composite parent = null;
	private Table tblFacilityInfo = null;
	private Text txtFileLocation = null;
	private Button userFacID_chk = null;
	
	/**
	 * The table and check box are read only when a selection event fires, so their state at click
	 * time decides the result.
	 */
	public ImportErrorCheckButtonSelectionListener(Composite parent,
			Table facilityInfoTbl, Text txtFileName, Button userFacID_chk) {
		
		super();
		
		this.parent = parent;
		this.tblFacilityInfo = facilityInfoTbl;
		this.txtFileLocation = txtFileName;
		this.userFacID_chk = userFacID_chk;
	}

	@SuppressWarnings("unused")
	@Override
	public void handleEvent(Event event) {

		switch (event.type) {
		case SWT.Selection:
			
			ISession session = SessionManager.newInstance().getSession(
					PerspectiveUtils.getCurrentPerspectiveId());
			// Only the text "true", in any case, turns on accessibility; a missing or other value
			// leaves the error icon in place.
			boolean enableAccessibility = StringUtils.equalsIgnoreCase(Boolean.TRUE.toString(), 
					(String)session.getAttribute("enable508features"));
			
			MessageDialog md = null;
			
			String fileLocation = txtFileLocation.getText();

			// With no dot, lastIndexOf gives -1 and the substring starts at 0, so the whole path
			// is compared; "C:\data\mds" fails the check.
			int dot = StringUtils.lastIndexOf(fileLocation, ".");
			// For "exp.v2.txt" the last dot wins and the extension is "txt"; the comparison
			// ignores case, so "TXT" and "Txt" pass as well.
			String fileExt = StringUtils.substring(fileLocation, dot + 1);
			
			if (!StringUtils.equalsIgnoreCase(fileExt, "TXT")) {

				/*
				 *  This is not a file ending in any extension that appears to
				 *   contain plain text.
				 */

				md = new MessageDialog(
						parent.getShell(),
						Messages
								.getString("ImportErrorCheckButtonSelectionListener.errorCheckFile.MessageDialog.title"), //$NON-NLS-1$ 
						null, // accept the default window icon
						Messages
								.getString("mds2.ImportErrorCheckButtonSelectionListener.errorCheckFile.fileEnding.MessageDialog.message"), //$NON-NLS-1$ 
						enableAccessibility ? MessageDialog.NONE : MessageDialog.ERROR,
						new String[] { JFaceResources.getString("ok") }, //$NON-NLS-1$ 
						0); // ok is the default
				
				md.open();
				
			} else {

				// Check if a facility (using their own facility id) is checked or not
				boolean useUserFacID = userFacID_chk.getSelection();
				String selectedFacId = StringUtils.EMPTY;
				String selectedFacStCd = StringUtils.EMPTY;

				// show the user the error check results
				DataFileConverter dfc = new DataFileConverter();
				// The file is read into a list before the facility check, so a missing facility
				// selection still costs a full read.
				List<String> assessmentArray = dfc.textFileToList(fileLocation);
					
				if (useUserFacID) {

					// check if a facility is selected or not
					int ix = tblFacilityInfo.getSelectionIndex();
					
					// Without a selected row getItem would be called with -1, so the listener
					// returns early after the dialog.
					if (ix == -1) {

						md = new MessageDialog(parent
								.getShell(), 
								Messages
								.getString("ImportErrorCheckButtonSelectionListener.errorCheckFile.MessageDialog.title"), // title
								null, // accept the default window icon
								Messages
								.getString("mds2.ImportErrorCheckButtonSelectionListener.errorCheckFile.selectAFacility.MessageDialog.message"), 
								enableAccessibility ? MessageDialog.NONE : MessageDialog.ERROR,
								new String[] { JFaceResources.getString("ok") }, //$NON-NLS-1$ 
								0); // ok is the default
						
						md.open();
						return;

					}

					TableItem tblItem = tblFacilityInfo.getItem(tblFacilityInfo
							.getSelectionIndex());
					
					// Column 0 holds the state code and column 1 the facility id; both are
					// upper-cased before validation.
					selectedFacStCd = StringUtils.upperCase(tblItem.getText(0));
					selectedFacId = StringUtils.upperCase(tblItem.getText(1));

				}
				
				SpecCollections mds2SpecCol =
					DataSpecFactory.getDataSpecCollections();

				// When no own facility id is used, both facility values stay empty strings.
				mds2SpecCol.showVutResultsFrom_listOfAssessmentStrings(
						assessmentArray, parent, fileLocation, selectedFacId, selectedFacStCd, useUserFacID);
			}
			
			break; // end case
			
		default:
			break;
			
		} // end switch-case

	} // end handleEvent(Event)

}
