/*
 * Builds the SWT windows for browsing, creating, editing, deleting, importing and exporting custom
 * CMI sets, with each set stored as rows reached through the Hibernate DAOs. cmiEditor is the
 * entry point: it fills the static model, group and set combos and the value table, and its
 * buttons open cmiExportScreen, cmiImportScreen or openNewCMI as child shells that re-enable the
 * editor when they close. The methods share state through static fields, so cmiEditor must run
 * before any helper that reads cmbGroup, cmbSet, cmiTable, txtDesc or the buttons. changesMade
 * marks unsaved table edits; checkToSave asks about them before any action that would replace the
 * table, and setComboInts and setCombos record and restore the last accepted combo selection.
 * Export writes a zip holding one UUID-named xml entry and a "data" entry of key#value lines.
 * Import checks that layout with isValidCMIxml before it writes CmiCustom, GrouperSet,
 * GrouperConfig and, for mdsVer "2", GrouperConfig2 rows under one new id.
 */
package com.eldano.grouper.code;

import com.eldano.grouper.ui.editors.Grouper2Form;
import com.eldano.grouper.ui.editors.GrouperForm;
import com.eldano.grouper.util.CmiSetUtil;
import com.eldano.importexport.code.IO;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.hibernate.ObjectNotFoundException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.Activator;
import org.brinorel.cart.dao.CmiCustomDAO;
import org.brinorel.cart.dao.GrouperConfig2DAO;
import org.brinorel.cart.dao.GrouperConfigDAO;
import org.brinorel.cart.dao.GrouperSetDAO;
import org.brinorel.cart.dao.dt.CmiCustom;
import org.brinorel.cart.dao.dt.GrouperConfig;
import org.brinorel.cart.dao.dt.GrouperConfig2;
import org.brinorel.cart.dao.dt.GrouperSet;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.Order;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.ProjectUtils;
import org.brinorel.qms.util.PropertiesUtil;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class CMI {

	/**
	 * Preference key under which the export browse button stores the chosen directory; the export
	 * window reads it back to prefill its location field.
	 */
	private static final String CMI_EXPORT_PATH_OPTION = "CMIexportPathOption";
	/**
	 * Widget fields are static and shared by every method here; each call to cmiEditor replaces
	 * them, so helpers act on the most recently built editor window.
	 */
	static Combo cmbGroup;
	private static Combo cmbSet;
	private static Combo cmbMod;
	private static Combo cmbExportableCMIsets;
	private static Text txtDesc;
	private static Text txtImportLocation;
	private static Text txtExportLocation;
	private static Text txtExportFN;

	/**
	 * Two columns, group name and CMI index; only column 1 is editable inline, and
	 * XmlJdom.saveChanges reads the values back from this table.
	 */
	static Table cmiTable;

	private static Button btnSave;
	private static Button btnNew;
	private static Button btnDelete;
	private static Button btnLoadImportScreen;
	private static Button btnImportBrowse;
	private static Button btnImport;
	private static Button btnImportCancel;
	private static Button btnLoadExportScreen;
	private static Button btnExportBrowse;
	private static Button btnExport;
	private static Button btnExportCancel;

	private static GridData gridData;
	private static GridLayout gridLayout;

	/**
	 * One font instance shared by every window this class builds.
	 */
	private static Font font_normal = new Font(null, "Arial", 10, SWT.NORMAL);

	/**
	 * Set by each inline cell edit and cleared by a successful save, by choosing No in checkToSave
	 * and at the end of cmiEditor; checkToSave prompts only while it is true.
	 */
	static boolean changesMade = false;
	/**
	 * Last accepted selection indices of the group, set and model combos, written by setComboInts
	 * and restored by setCombos.
	 */
	private static int setInt = 0;
	private static int grpInt = 0;
	private static int modInt = 0;

	/**
	 * Holds "III" or "IV". cmiEditor sets it from is2 and the model combo changes it; the editor's
	 * listeners read this field, because cmiEditor's own version parameter is named vsn.
	 */
	public static String version = new String();

	/**
	 * Maps each display name in the export combo to its set id; filled when the export window is
	 * built and read by its Export button.
	 */
	private static Map<String, String> cmiMap = null;

	/**
	 * Parses "key#value" lines, so "model#X" sets model to "X" and any text after a second '#' is
	 * dropped. Any exception, for example from a line with no '#', ends reading, and the
	 * properties gathered so far are returned.
	 */
	public static Properties loadCMIDataAsProperties(InputStream cmiFile) {
		Properties prop = new Properties();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(cmiFile));
			String strLine;
			while ((strLine = br.readLine()) != null) {
				String lineSplit[] = strLine.split("#");
				prop.setProperty(lineSplit[0], lineSplit[1]);
			}

			br.close();
			cmiFile.close();
		} catch (Exception e) {
		}

		return prop;
	}

	/**
	 * Joins all lines with their terminators removed, so "<a>" and "<b>" on two lines come back as
	 * "<a><b>". The reader and the stream are closed; on a read error the text read so far is
	 * returned.
	 */
	public static String getStringValueFromInputStream(InputStream cmiFile) {
		StringBuffer sb = new StringBuffer();
		try {	
			BufferedReader br = new BufferedReader(new InputStreamReader(cmiFile));
			String strLine;		
			while ((strLine = br.readLine()) != null) {
				sb.append(strLine);
			}

			br.close();
			cmiFile.close();
		} catch (Exception e) {
		}
		
		return sb.toString();
	}
	
	/**
	 * Reader variant of the method above, used for resources loaded from the classpath; it closes
	 * the reader and returns whatever was read before any error.
	 */
	public static String getStringValueFromInputStream(BufferedReader br) {
		StringBuffer sb = new StringBuffer();
		try {	 
			String strLine;		
			while ((strLine = br.readLine()) != null) {
				sb.append(strLine);
			}

			br.close();			
		} catch (Exception e) {
		}
		
		return sb.toString();
	}	
	
	/**
	 * Returns false as soon as a GrouperSet row with this setName has a non-null name, and true
	 * when none exists or when the search fails. Import uses it to reject duplicate set names.
	 */
	public static boolean setIsNewSet(String thisSetName) {
		GrouperSetDAO gsDao = new GrouperSetDAO();
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("setName", thisSetName));
		try {
			List<GrouperSet> lGS = gsDao.find(q);
			for(GrouperSet gs: lGS) {
				if(gs.getSetName() != null) {
					return false;
				}
			}
		} catch (SearchException e) {
			return true;
		}
		
		return true;
	}
	
	/**
	 * Copies five fields of the GrouperConfig row with this id, and the name of the GrouperSet row
	 * with the same id, into cmiProp. A failed lookup leaves its keys unset. A null field makes
	 * Properties.setProperty throw NullPointerException, which is not caught here and reaches the
	 * caller's handler.
	 */
	public static void buildCMIProp(String ID, Properties cmiProp) {
		GrouperConfigDAO gcDao = new GrouperConfigDAO();
		try {
			GrouperConfig gc = gcDao.find(ID);
			cmiProp.setProperty("CMI", gc.getCmi());
			cmiProp.setProperty("rugVersion", gc.getRugVersion());
			cmiProp.setProperty("model", gc.getModel());
			cmiProp.setProperty("setName", gc.getSetName());
			cmiProp.setProperty("mdsVer", gc.getMdsVer());
		} catch (SearchException e) {
		}

		GrouperSetDAO gsDao = new GrouperSetDAO();
		try {
			GrouperSet gs = gsDao.find(ID);
			cmiProp.setProperty("grouperSetName", gs.getSetName());
		} catch (SearchException e) {
		}

	}
	
	/**
	 * Puts the three combos back on the stored indices; callers use it when checkToSave stops an
	 * action, so a combo the user just changed returns to its previous choice.
	 */
	public static void setCombos() {
		cmbGroup.select(grpInt);
		cmbSet.select(setInt);
		cmbMod.select(modInt);
	}
	
	/**
	 * Records the current selections as the accepted state after an action has gone through.
	 */
	public static void setComboInts() {
		grpInt = cmbGroup.getSelectionIndex();
		setInt = cmbSet.getSelectionIndex();
		modInt = cmbMod.getSelectionIndex();
	}

	/**
	 * Builds the modeless export window. The group argument is matched against the exportable sets
	 * to preselect one. The caller disables its own shell first, and this window's close listener
	 * enables it again.
	 */
	public static void cmiExportScreen(final Shell parentShell,
			final String facility, String version, String group,
			final String MS, final boolean is2, final String logic,
			final String settingsType) {
		final Shell parent = new Shell(parentShell, SWT.CLOSE | SWT.MODELESS
				| SWT.BORDER | SWT.TITLE | SWT.RESIZE);
		final MessageBox messageBoxInfo = new MessageBox(parent.getShell(),
				SWT.ICON_INFORMATION);

		parent.setMinimumSize(new Point(480, 135));
		parent.setSize(new Point(480, 135));
		parent.setFont(font_normal);
		parent.setText("Export CMI Values");
		parent.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent event) {
				event.result = "Case mix index export window.";
			}
		});

		gridLayout = new GridLayout();
		gridLayout.numColumns = 6;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginWidth = 5;

		parent.setLayout(gridLayout);

		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayoutData(gridData);

		Label lab_cmiSel = new Label(parent, SWT.BEGINNING | SWT.FILL);
		lab_cmiSel.setSize(130, 30);
		lab_cmiSel.setFont(font_normal);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.horizontalSpan = 1;
		lab_cmiSel.setLayoutData(gridData);
		lab_cmiSel.setText("CMI Set to Export: ");

		cmbExportableCMIsets = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BEGINNING);
		cmbExportableCMIsets.setFont(font_normal);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 5;
		cmbExportableCMIsets.setLayoutData(gridData);
		cmbExportableCMIsets
				.getAccessible()
				.addAccessibleListener(
						new AccessibleAdapter() {
							public void getName(AccessibleEvent event) {
								event.result = "Exportable C M I sets drop down list.";
							}
						});

		Label lab_exportLoc = new Label(parent, SWT.BEGINNING | SWT.FILL);
		lab_exportLoc.setFont(font_normal);
		lab_exportLoc.setSize(130, 30);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.horizontalSpan = 1;
		lab_exportLoc.setLayoutData(gridData);
		lab_exportLoc.setText("Export directory:");

		btnExportBrowse = new Button(parent, SWT.PUSH);
		btnExportBrowse.setText("&Browse");
		btnExportBrowse.setFont(font_normal);
		btnExportBrowse.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = "Browse for a C M I file to export.";
					}
				});
		// Picks the export directory and remembers it as a preference, so the next export window
		// opens on the same place.
		btnExportBrowse.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					DirectoryDialog dlg = new DirectoryDialog(
							parent.getShell());
					String selectedDirectory = dlg.open();
					// The dialog returns null when it is cancelled
					if (selectedDirectory == null) {
						return;
					}
					// Appends a trailing separator so the filename can be concatenated directly,
					// e.g. "C:\out" becomes "C:\out\".
					if (!selectedDirectory.endsWith(File.separator)) {
						selectedDirectory = selectedDirectory + File.separator;
					}
					// A failure to store the preference is ignored; the field has already been
					// updated, so this export still works.
					if (!selectedDirectory.equalsIgnoreCase("null" + File.separator)) {
						txtExportLocation.setText(selectedDirectory);
						try {
							PropertiesUtil.setProperty(CMI_EXPORT_PATH_OPTION,
									selectedDirectory);
						} catch (Exception e1) {
						}
					}
					break;
				}
			}
		});

		txtExportLocation = new Text(parent, SWT.SINGLE | SWT.BORDER);
		txtExportLocation.setFont(font_normal);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
		gridData.horizontalAlignment = GridData.FILL;
		txtExportLocation.setLayoutData(gridData);
		txtExportLocation.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = txtExportLocation.getText();
					}
				});
		// Read-only, so the location can come only from the browse button or from the stored
		// preference.
		txtExportLocation.setEditable(false);
		// With no stored preference the field starts as "", which the Export button then rejects
		// as a missing location.
		try {
			txtExportLocation.setText(PropertiesUtil.getProperty(
					CMI_EXPORT_PATH_OPTION, ""));
		} catch (Exception propExc) {
			LogUtils.log("Unable to set the export location.", CMI.class
					.getName(), propExc);
		}

		Label lab_exportFN = new Label(parent, SWT.BEGINNING | SWT.FILL);
		lab_exportFN.setFont(font_normal);
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gridData.horizontalSpan = 1;
		lab_exportFN.setLayoutData(gridData);
		lab_exportFN.setText("Filename:");

		txtExportFN = new Text(parent, SWT.SINGLE | SWT.BORDER);
		txtExportFN.setFont(font_normal);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		gridData.horizontalAlignment = GridData.FILL;
		txtExportFN.setLayoutData(gridData);
		txtExportFN.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = txtExportFN.getText();
					}
				});
		// The user types only a base name; the Export handler appends ".zip".
		txtExportFN.setEditable(true);
		
		btnExport = new Button(parent, SWT.PUSH);
		btnExport.setText("&Export");
		btnExport.setFont(font_normal);
		btnExport.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = "export the selected file";
					}
				});
		btnExport.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					// Plain concatenation depends on the trailing separator added by the browse
					// handler: "C:\out\" plus "set1" plus ".zip" gives "C:\out\set1.zip".
					String exportLocation = txtExportLocation.getText()
							+ txtExportFN.getText();

					// Spaces are removed before the test, so a field holding only blanks counts as
					// empty.
					if (txtExportLocation.getText().replace(" ", "")
							.equalsIgnoreCase("")) {
						messageBoxInfo.setText("Missing data.");
						messageBoxInfo
								.setMessage("Please choose a valid export location by clicking the browse button.");
						messageBoxInfo.open();
						return;
					}

					if (txtExportFN.getText().replace(" ", "")
							.equalsIgnoreCase("")) {
						messageBoxInfo.setText("Missing data.");
						messageBoxInfo
								.setMessage("Please choose a valid export filename.  File extensions are not needed.");
						messageBoxInfo.open();
						return;
					}
					exportLocation = exportLocation + ".zip";

					File expFile = new File(exportLocation);
					// An existing file needs a Yes to go ahead; FileOutputStream then truncates it
					// and writes the new zip over it.
					if (expFile.exists()) {
						final MessageBox messageBox_YN = new MessageBox(
								parent.getShell(), SWT.ICON_QUESTION
										| SWT.YES | SWT.NO);
						messageBox_YN.setText("File already exists");
						messageBox_YN
								.setMessage("The file you are attempting to export to already exists.  Overwrite file?");
						int response = messageBox_YN.open();
						if (response == SWT.NO) {
							return;
						}
					}

					ZipOutputStream cmiOutputFile = null;
					try {
						cmiOutputFile = new ZipOutputStream(
								new BufferedOutputStream(
										new FileOutputStream(exportLocation)));

						// The selected display name is turned into the stored set id through
						// cmiMap, which was filled when this window was built.
						String setUUID = cmiMap.get(
								cmbExportableCMIsets.getItem(
										cmbExportableCMIsets
												.getSelectionIndex())
										.toString());						
						// A fresh 32-character id with the dashes removed names the xml entry and
						// is written as ID in the data entry. The importer pairs the two by
						// checking that ID plus ".xml" matches an entry name.
						String newID = StringUtils.replace(
								UUID.randomUUID().toString(), "-", "");
						String newFileName = newID + ".xml";

						byte[] buf = new byte[1024];
						// This workspace file is read only when the database holds no XML for the
						// set.
						File oldCMI = new File(ProjectUtils.getWorkspacePath() + 
								setUUID + ".xml");

						int len = 0;
						// The database copy comes first; a null document means the set has no
						// stored XML, and the workspace file is copied byte for byte instead.
						Document doc = CmiSetUtil.getCMIXMLfromDatabase(setUUID);
						if(doc == null) {
							// Not in the database: copy the set's xml file from the workspace
							FileInputStream inZip = new FileInputStream(oldCMI);
							cmiOutputFile.putNextEntry(new ZipEntry(newFileName));
							while ((len = inZip.read(buf)) > 0) {
								cmiOutputFile.write(buf, 0, len);
							}										
						} else {
							// Serializes the document with pretty formatting straight into the
							// open zip entry.
							XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat());
							String data = serializer.outputString(doc);
							len = data.length();
							cmiOutputFile.putNextEntry(new ZipEntry(newFileName));
							serializer.output(doc, cmiOutputFile);		
						}

						// The xml entry has to be closed before the "data" entry can be started.
						cmiOutputFile.closeEntry();

						//Build CMI properties
						Properties cmiProp = new Properties();
						// The new id goes in first so the data entry names the exported xml entry
						// and not the source set's id.
						cmiProp.setProperty("ID", newID);
						buildCMIProp(setUUID, cmiProp);

						// Write text file
						Writer output = null;
						// One key#value line per property in the format that
						// loadCMIDataAsProperties parses on import; isValidCMIxml and the import
						// handler read ID, setName, model, rugVersion, mdsVer and grouperSetName
						// from it.
						String text = "ID" + "#" + cmiProp.getProperty("ID") + System.getProperty("line.separator") +
										"rugVersion" + "#" + cmiProp.getProperty("rugVersion") + System.getProperty("line.separator") +
										"model" + "#" + cmiProp.getProperty("model") + System.getProperty("line.separator") +
										"setName" + "#" + cmiProp.getProperty("setName") + System.getProperty("line.separator") +
										"mdsVer" + "#" + cmiProp.getProperty("mdsVer") + System.getProperty("line.separator") +
										"grouperSetName" + "#" +  cmiProp.getProperty("grouperSetName") + System.getProperty("line.separator");
						// The data text goes through a temporary file in the working directory,
						// which is deleted only after the zip has been closed.
						File tmpCMIfile = new File("tmpCMIfile");
						output = new BufferedWriter(new FileWriter(tmpCMIfile));
						output.write(text);
						output.close();
						
						// Write data file to stream
						FileInputStream cmiDataIn = new FileInputStream(tmpCMIfile);
						// The importer accepts this entry name in any letter case.
						cmiOutputFile.putNextEntry(new ZipEntry("data"));
						while ((len = cmiDataIn.read(buf)) > 0) {
							cmiOutputFile.write(buf, 0, len);
						}						
						cmiOutputFile.closeEntry();

						// Closing the stream writes the zip's central directory; the file on disk
						// is a complete zip only after this call.
						cmiOutputFile.close();
						tmpCMIfile.delete();

					} catch (Exception e1) {
						// Closes the stream on a best-effort basis before the error message; the
						// window stays open so the user can pick another directory or name.
						try {
							if (cmiOutputFile != null) {
								cmiOutputFile.closeEntry();
								cmiOutputFile.close();
							}
						} catch (IOException e2) {							
						}						
						messageBoxInfo.setText("File Error");
						messageBoxInfo
								.setMessage("An error occured when attempting to export this information.  Please ensure the export directory and filename are valid, and you have sufficient priveleges on this system to create files in the chosen directory.");
						messageBoxInfo.open();
						return;
					}
					// On success the filename field is cleared and the window closes, which fires
					// the close listener that re-enables the editor.
					String fn = txtExportFN.getText();
					txtExportFN.setText("");
					messageBoxInfo.setText("Export complete");
					messageBoxInfo
							.setMessage("Export process has completed.  File saved to "
									+ txtExportLocation.getText()
									+ fn
									+ ".zip");

					messageBoxInfo.open();
					parent.close();
					break;
				}
			}
		});

		btnExportCancel = new Button(parent, SWT.PUSH);
		btnExportCancel.setText("&Cancel");
		btnExportCancel.setFont(font_normal);
		btnExportCancel.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = "Cancel and close window.";
					}
				});
		btnExportCancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					parent.close();
					break;
				}
			}
		});

		// The sets are loaded before the window opens; select(0) gives a default, and
		// matchComboItem may then move the selection to the set named by group.
		cmiMap = Database.loadCustomCMIToCombo(cmbExportableCMIsets);
		cmbExportableCMIsets.select(0);
		Grouper.matchComboItem(group, cmbExportableCMIsets);

		// With nothing to export the window is closed without ever opening, so the caller's shell
		// has to be re-enabled here; the close listener is not yet registered.
		if (cmbExportableCMIsets.getItemCount() == 0) {
			messageBoxInfo.setText("No Custom CMI Sets");
			messageBoxInfo
					.setMessage("There are no custom CMI sets to export.  To create a custom CMI set, click ''NewSet''");
			messageBoxInfo.open();
			parentShell.setEnabled(true);
			parent.close();
			return;
		}

		parent.open();

		// Registered after open, so it covers every later close, whether from Export, Cancel or
		// the title bar.
		parent.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				parentShell.setEnabled(true);
			}
		});
	}

	/**
	 * Stops at the first letter: "1.2e3" returns true at 'e'. Null and "" return false, and
	 * strings of only digits and punctuation return false.
	 */
	public static boolean containsLetter(String s) {
		if (s == null)
			return false;
		boolean letterFound = false;
		int i = 0;
		while (!letterFound && i < s.length()) {
			letterFound = letterFound || Character.isLetter(s.charAt(i));
			i++;
		}
		return letterFound;
	}

	/**
	 * Runs in three steps: it reads the zip and checks each xml value; it checks the entry names
	 * and pairs the data ID with the xml entry; it then compares the element names in order with
	 * the built-in set that the data entry names. Every failure shows an error box here, except an
	 * unreadable zip, which returns false silently and leaves the message to the caller.
	 */
	private static boolean isValidCMIxml(String fileName, Shell parent) {
		final MessageBox messageBoxErr = new MessageBox(parent.getShell(),
				SWT.ICON_ERROR);
		ZipFile zipfile = null;
		try {
			boolean cont = true;
			String msg = "Error in CMI set:";

			ArrayList<String> customItems = new ArrayList<String>();
			ArrayList<String> internalItems = new ArrayList<String>();
			ArrayList<String> fileNames = new ArrayList<String>();
			Properties dataProp = new Properties();

			boolean endAll = false;
			try {
				zipfile = new ZipFile(fileName);

				Enumeration<? extends ZipEntry> zippedAss = zipfile.entries();
				ZipEntry ze = null;
				while (zippedAss.hasMoreElements()) {
					ze = zippedAss.nextElement();
					String zipFileName = ze.getName();

					// Load xml data into a string
					if (zipFileName.endsWith(".xml")) {
						fileNames.add(zipFileName);

						Document doc = null;
						InputStream cmiXmlFile = zipfile.getInputStream(ze);
						String xmlFile = CMI.getStringValueFromInputStream(cmiXmlFile);
						doc = CmiSetUtil.createJDOMDocument(xmlFile);

						Iterator<?> it = doc.getRootElement().getContent()
								.iterator();
						while (it.hasNext()) {
							Content content = (Content) it.next();
							if (content instanceof Element) {
								String name = ((Element) content).getName();
								String valu = ((Element) content).getText();

								// DESC is left out of both name lists, so the order check compares
								// only value elements.
								if (!name.equalsIgnoreCase("DESC")) {									
									customItems.add(name);
									if (valu.replace(" ", "").length() == 0) {
										msg = msg
												+ System
														.getProperty("line.separator")
												+ "Blank field - " + name;
										cont = false;								
									} else if (containsLetter(valu)) {
										msg = msg
												+ System
														.getProperty("line.separator")
												+ "Field contains letters - "
												+ name + ":" + valu;
										cont = false;
									} else if (valu.length() > 10) {
										msg = msg
												+ System
														.getProperty("line.separator")
												+ "Field length is too long - "
												+ name + ":" + valu;
										cont = false;
									}
								}
							}
						}
					}
					// Load data file to properties file
					else if (zipFileName.equalsIgnoreCase("data")) {
						fileNames.add(zipFileName);
						InputStream dataFile = zipfile.getInputStream(ze);
						dataProp = loadCMIDataAsProperties(dataFile);
					}
				}

				zipfile.close();
			} catch (IOException e) {
				// Only an IOException from opening or reading the zip lands here; parse errors go
				// to the outer handler.
				return false;
			}


			// Only entries ending in ".xml" or named "data" are counted, and the count must be
			// exactly two.
			if (fileNames.size() == 2) {
				for (int i = 0; i < fileNames.size(); ++i) {
					if (!(fileNames.get(i).toString().toLowerCase()
							.endsWith(".xml"))
							&& !(fileNames.get(i).toString().toLowerCase()
									.equalsIgnoreCase("data"))) {
						msg = "This file is invalid.  Only custom CMI sets exported by jRAVEN can be imported.  The file names inside the zip are unrecognized: " + fileNames.get(i).toString();
						endAll = true;
					} else if (fileNames.get(i).toString().toLowerCase()
							.equalsIgnoreCase("data")) {
						// The data entry's ID must name the xml entry: ID "abc" needs an entry
						// "abc.xml". An empty ID never matches.
						String id = dataProp.getProperty("ID", "");
						boolean found = false;
						for (int x = 0; x < fileNames.size(); ++x) {
							if (id.length() != 0
									&& fileNames.get(x).toString()
											.equalsIgnoreCase(id + ".xml")) {
								found = true;
							}
						}

						if (!found) {
							msg = "This file is invalid.  The data file and corresponding xml file do not belong together.";
							endAll = true;
						}
					}
				}
			} else {
				if (fileNames.size() > 2) {
					msg = "This file is invalid.  Only custom CMI sets exported by jRAVEN can be imported. The zip contains too many files.";
					endAll = true;
				} else if (fileNames.size() < 2) {
					msg = "This file is invalid.  Only custom CMI sets exported by jRAVEN can be imported. The zip doesn't contain enough files.";
					endAll = true;
				}
			}

			// The name of the built-in set resource comes from the first word of model and from
			// setName: model "A Group" with setName "S" gives "GroupA_S.xml".
			if (!endAll) {
				if (dataProp.containsKey("setName")
						&& dataProp.containsKey("model")) {
					String grp = "Group"
							+ dataProp.getProperty("model").split(" ")[0]
									.replace(" ", "");
					String intFN = grp
							+ "_"
							+ dataProp.getProperty("setName")
							+ ".xml";

					
					// The resource is looked up from the classpath root through RugsCalculator. A
					// missing resource gives a null stream, and InputStreamReader throws
					// NullPointerException, so the outer handler shows the generic error.
					BufferedReader internalSet = new BufferedReader(new InputStreamReader(RugsCalculator.class.getResourceAsStream("/" + intFN)));

					Document doc = null;
					String xmlFile = getStringValueFromInputStream(internalSet);
					doc = CmiSetUtil.createJDOMDocument(xmlFile);
				
					Iterator<?> it = doc.getRootElement().getContent()
							.iterator();
					while (it.hasNext()) {
						Content content = (Content) it.next();
						if (content instanceof Element) {
							String name = ((Element) content).getName();
							if (!name.equalsIgnoreCase("DESC"))
								internalItems.add(name);
						}
					}

				} else {
					msg = msg + System.getProperty("line.separator")
							+ "Error reading data file. ";
					cont = false;
				}

				// Compares names by position and ignores case; only the first mismatch is
				// reported. If the custom set has more elements than the built-in one, get(i)
				// throws and the outer handler shows the generic error.
				for (int i = 0; i < customItems.size(); ++i) {
					if (!(customItems.get(i).toString()
							.equalsIgnoreCase(internalItems.get(i).toString()))) {
						msg = msg
								+ System.getProperty("line.separator")
								+ "Invalid CMI set:  "
								+ "The CMI set is out of order or missing data starting at "
								+ customItems.get(i).toString();
						cont = false;
						break;
					}
				}

				// cont is false when any field check, the data check or the order check failed;
				// all the collected messages are shown in one box.
				if (!cont) {
					msg = msg + System.getProperty("line.separator") + System.getProperty("line.separator") + 
					"This file cannot be imported.";
					messageBoxErr.setText("Import Error");
					messageBoxErr.setMessage(msg);
					messageBoxErr.open();
				}

				return cont;
			} else {
				msg = msg + System.getProperty("line.separator") + System.getProperty("line.separator") + 
				"This file cannot be imported.";
				messageBoxErr.setText("Import Error");
				messageBoxErr.setMessage(msg);
				messageBoxErr.open();
				return false;
			}
		} catch (Exception e) {
			try {
				zipfile.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			messageBoxErr.setText("Import Error");
			messageBoxErr
					.setMessage("An error occured while importing this file.  Please contact your system administrator.");
			messageBoxErr.open();
			return false;
		}
	}

	/**
	 * Builds the modeless import window. is2 is copied to a final local because the anonymous
	 * listeners can only capture final variables.
	 */
	public static void cmiImportScreen(final Shell parentShell, String facility,
			String version, String group, final String MS, boolean is2,
			final String logic, final String settingsType) {
		final boolean is2dup = is2;
		final Shell parent = new Shell(parentShell, SWT.CLOSE | SWT.MODELESS
				| SWT.BORDER | SWT.TITLE | SWT.RESIZE);
		final MessageBox messageBoxInfo = new MessageBox(parent.getShell(),
				SWT.ICON_INFORMATION);
		// This prompt is parented to the editor shell, not to the import window.
		final MessageBox messageBoxYN = new MessageBox(parentShell,
				SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		final MessageBox messageBoxErr = new MessageBox(parent.getShell(),
				SWT.ICON_ERROR);

		parent.setMinimumSize(new Point(480, 130));
		parent.setSize(new Point(480, 130));
		parent.setFont(font_normal);
		parent.setText("Import CMI Values");
		parent.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent event) {
				event.result = "Case mix index import window.";
			}
		});

		gridLayout = new GridLayout();
		gridLayout.numColumns = 6;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginWidth = 5;

		parent.setLayout(gridLayout);

		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayoutData(gridData);

		Label lab_importLoc = new Label(parent, SWT.BEGINNING | SWT.FILL);
		lab_importLoc.setSize(130, 30);
		lab_importLoc.setFont(font_normal);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.horizontalSpan = 1;
		lab_importLoc.setLayoutData(gridData);
		lab_importLoc.setText("Location of file:");

		Composite centerComp = new Composite(parent, SWT.FILL);
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 10;
		centerComp.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 5;
		centerComp.setLayoutData(gridData);

		txtImportLocation = new Text(centerComp, SWT.SINGLE | SWT.BORDER);
		txtImportLocation.setFont(font_normal);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 9, 1);
		gridData.horizontalAlignment = GridData.FILL;
		txtImportLocation.setLayoutData(gridData);
		txtImportLocation.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = txtImportLocation.getText();
					}
				});
		txtImportLocation.setEditable(false);

		btnImportBrowse = new Button(centerComp, SWT.PUSH);
		btnImportBrowse.setText("&Browse");
		btnImportBrowse.setFont(font_normal);
		btnImportBrowse.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = "Browse for a C M I file to import.";
					}
				});
		btnImportBrowse.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:

					FileDialog dlg = new FileDialog(parent.getShell());

					String selectedDirectory = dlg.open();
					// The dialog returns null when it is cancelled
					if (selectedDirectory == null) {
						return;
					}
					// Only the last four characters are compared, ignoring case, so both "set.zip"
					// and "set.ZIP" are accepted.
					if (!selectedDirectory
							.substring(selectedDirectory.length() - 4,
									selectedDirectory.length()).equalsIgnoreCase(
									".ZIP")) {
						messageBoxInfo.setText("Wrong file extension.");
						messageBoxInfo
								.setMessage("Please choose files ending in .zip.");
						messageBoxInfo.open();
						return;
					}

					txtImportLocation.setText(selectedDirectory);
					break;
				}
			}
		});

		Composite blankLeft = new Composite(parent, SWT.FILL);
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 1;
		blankLeft.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		blankLeft.setLayoutData(gridData);

		btnImport = new Button(parent, SWT.PUSH);
		btnImport.setText("&Import");
		btnImport.setFont(font_normal);
		btnImport.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = "Import the selected file";
					}
				});
		btnImport.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					// Import runs in this order: validate the zip, store the xml as CmiCustom,
					// then read the data entry, check the logic and the set name, and write the
					// GrouperSet and config rows, all under one new id.
					ZipFile zipfile = null;
					String fileName = txtImportLocation.getText();
					// The id links the CmiCustom, GrouperSet, GrouperConfig and GrouperConfig2
					// rows written below.
					String newSetUUID = StringUtils.replace(
							UUID.randomUUID().toString(), "-", "");
					Document doc = null;

					if (fileName.length() == 0) {
						messageBoxInfo.setText("No File");
						messageBoxInfo
								.setMessage("Please choose a file.");
						messageBoxInfo.open();
						return;
					}

					// Full validation runs before anything is written; isValidCMIxml shows its own
					// detailed message, and this box follows it.
					if (!isValidCMIxml(fileName, parent)) {
						messageBoxInfo.setText("Invalid CMI xml");
						messageBoxInfo
								.setMessage("Please choose a file containing a valid CMI xml file.");
						messageBoxInfo.open();
						return;
					}

					try {
						// Open the zip file for reading
						zipfile = new ZipFile(fileName);

						boolean xmlInDatabase = false;
						boolean dataInDatabase = false;
						String thisSetName = "";
						Enumeration<? extends ZipEntry> zippedAss = zipfile
								.entries();
						ZipEntry ze = null;
						while (zippedAss.hasMoreElements()) {
							ze = zippedAss.nextElement();
							String zipFileName = ze.getName();

							// Load xml data into a string
							if (zipFileName.endsWith(".xml")) {
								InputStream cmiXmlFileIn = zipfile
										.getInputStream(ze);
								String xmlFile = getStringValueFromInputStream(cmiXmlFileIn);
								doc = CmiSetUtil.createJDOMDocument(xmlFile);								
								
								XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat());
								String data = serializer.outputString(doc);
								
								CmiCustom cc = new CmiCustom();
								cc.setId(newSetUUID);
								cc.setCmiSet(data);
								CmiCustomDAO ccDAO = new CmiCustomDAO();
								ccDAO.save(cc);
								xmlInDatabase = true;	
							}
							// Load data file to properties file
							else if (zipFileName.equalsIgnoreCase("data")) {
								InputStream dataFile = zipfile
										.getInputStream(ze);
								Properties cmiProp = loadCMIDataAsProperties(dataFile);
								thisSetName = cmiProp
										.getProperty("grouperSetName");
								// The logic value is fetched for the built-in set the custom set
								// came from, with single quotes doubled; logic "5.12" stops the
								// import at this point.
								String logic = Database
										.getLogicForSet(cmiProp
												.getProperty("setName")).replace("'", "''");
								if (logic.equalsIgnoreCase("5.12")) {
									messageBoxInfo.setText("Logic 5.12");
									messageBoxInfo
											.setMessage("CMI sets based on a logic version of 5.12 are not accepted in jRAVEN.");
									messageBoxInfo.open();
									return;
								}

								String msg = "A custom set already exists in the system with the set name \""
										+ thisSetName + "\"";

								// Duplicate names, and names starting with a digit, go to the
								// rename prompt, which has its own message for the digit case.
								boolean setIsNew = setIsNewSet(thisSetName);

								// Make sure first character isn't a number.
								if (thisSetName.startsWith("0")
										|| thisSetName.startsWith("1")
										|| thisSetName.startsWith("2")
										|| thisSetName.startsWith("3")
										|| thisSetName.startsWith("4")
										|| thisSetName.startsWith("5")
										|| thisSetName.startsWith("6")
										|| thisSetName.startsWith("7")
										|| thisSetName.startsWith("8")
										|| thisSetName.startsWith("9")) {
									msg = "The custom set could not be saved.  The set name cannot start with a number.";
									setIsNew = false;
								}

								if (!setIsNew) {
									// Ask user if they want to enter a new
									// name or cancel
									messageBoxYN
											.setMessage(msg
													+ ".  Would you like to continue with a different set name?"
													+ System
															.getProperty("line.separator")
													+ System
															.getProperty("line.separator")
													+ "NOTE: Clicking No will cancel the import process.");
									messageBoxYN.setText("Duplicate Set Name");
									// No cancels the import. Yes asks for a new name, with the
									// current one as the default.
									int resp = messageBoxYN.open();
									if (resp == SWT.NO) {
										zipfile.close();
										messageBoxInfo
												.setText("Process Cancelled");
										messageBoxInfo
												.setMessage("Import process cancelled by user.");
										messageBoxInfo.open();
										// Removes any workspace file named after the new id before
										// returning.
										IO.deleteFile(ProjectUtils.getWorkspacePath() + newSetUUID
												+ ".xml");
										return;
									} else if (resp == SWT.YES) {
										InputDialog dlg = new InputDialog(
												Display.getCurrent()
														.getActiveShell(),
												"",
												"Please enter a new name for this custom CMI set."
														+ "  The set name must be alpha numeric and not start with a number.",
												thisSetName, null);
										if (dlg.open() != InputDialog.OK) {
											zipfile.close();
											messageBoxInfo
													.setText("Process Cancelled");
											messageBoxInfo
													.setMessage("Import process cancelled by user.");
											messageBoxInfo.open();
											IO.deleteFile(ProjectUtils.getWorkspacePath()
													+ newSetUUID + ".xml");
											return;
										}
										// The new name must be non-blank, must match the pattern
										// and must not be taken; each failure closes the zip and
										// ends the import with an error box.
										thisSetName = dlg.getValue();
										if (thisSetName.replace(" ", "")
												.equalsIgnoreCase("")) {
											zipfile.close();
											messageBoxErr.setText("Error!");
											messageBoxErr
													.setMessage("Set name cannot be blank.");
											messageBoxErr.open();
											return;
										}
										boolean ok = true;
										if (!(thisSetName
												.matches("[a-zA-z0-9' ']+"))) {
											ok = false;
										}
										if (!ok) {
											zipfile.close();
											messageBoxErr.setText("Error!");
											messageBoxErr
													.setMessage("The name you've chosen contains characters which will conflict with how this record is stored in jRaven.  A set name must be alpha numeric only and not start with a number.");
											messageBoxErr.open();
											return;
										} else {
											setIsNew = setIsNewSet(thisSetName);
											if (!setIsNew) {
												zipfile.close();
												messageBoxErr
														.setText("Duplicate Set Name!");
												messageBoxErr
														.setMessage("A custom set already exists in the system with this set name.  Please re-enter the set name.");
												messageBoxErr.open();
												return;
											}
										}
									}
								}

								// Rehab and calc are copied from the built-in set with the same
								// setName.
								String rehab = Database
										.getRehabWithSetName(cmiProp
												.getProperty("setName"));
								String calc = Database
										.getCalcWithSetName(cmiProp
												.getProperty("setName"));
								// Drops " Group" from the model, so "A Group" becomes "A", for the
								// GrouperSet row.
								String grp = cmiProp.getProperty("model")
										.replace(" Group", "");								
								String mdsVer = cmiProp.getProperty("mdsVer");
								
								// setName "S" with custom name "Mine" gives "S - (Custom) Mine".
								// loadCustom finds this value through "%Custom%", and
								// getIDforCustomSet matches it exactly.
								String cmiName = cmiProp.getProperty("setName") + " - (Custom) " + thisSetName ;
								
								GrouperSetDAO gsDao = new GrouperSetDAO();
								GrouperSet gs = new GrouperSet(newSetUUID, thisSetName, grp);
								gsDao.save(gs);

								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								GrouperConfigDAO gcDao = new GrouperConfigDAO();
								// The config row gets the new id, the fixed dates 1900-01-01 and
								// 1900-01-02, literal flag values, and the fields read from the
								// data entry.
								GrouperConfig gc = new GrouperConfig(newSetUUID, "M", "none",
										sdf.parse("1900-01-01"), sdf.parse("1900-01-02"), calc,
										cmiName, cmiProp
										.getProperty("rugVersion"), cmiProp
										.getProperty("model"), "0", cmiProp
										.getProperty("setName"), "1", null,
										null, null, null, "0", null,
										logic, rehab, mdsVer, null);
								gcDao.save(gc);

								// A second config row is written only for mdsVer "2".
								if (mdsVer.equalsIgnoreCase("2")) {
									GrouperConfig2DAO gc2Dao = new GrouperConfig2DAO();
									GrouperConfig2 gc2 = new GrouperConfig2(newSetUUID,
											"M", "none", sdf.parse("1900-01-01"), sdf.parse("1900-01-02"), calc,
											cmiName, cmiProp
											.getProperty("rugVersion"),
											cmiProp.getProperty("model"), "0",
											cmiProp.getProperty("setName"), "1",
											null, null, "0", null, null, logic, mdsVer);
									gc2Dao.save(gc2);
								}

								// Rebuilds the editor's combos so the new set can be found under
								// "Custom".
								setScreenAfterSave(parentShell, version,
										settingsType, facility, is2dup);
								txtImportLocation.setText("");
								dataInDatabase = true;
							}
						}

						// The success message needs both the xml and the data entry to have been
						// stored.
						if (dataInDatabase && xmlInDatabase) {
							zipfile.close();
							messageBoxInfo.setText("Import complete.");
							messageBoxInfo
									.setMessage("Import process complete. "
											+ thisSetName
											+ " has been added to the system.");
							messageBoxInfo.open();
							txtImportLocation.setText("");
						}

					} catch (Exception ex) {
						System.out.println(ex.getMessage());
						ex.printStackTrace();
					}
					break;
				}
			}
		});

		btnImportCancel = new Button(parent, SWT.PUSH);
		btnImportCancel.setText("&Cancel");
		btnImportCancel.setFont(font_normal);
		btnImportCancel.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = "Cancel and close window.";
					}
				});
		btnImportCancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					parent.close();
					break;
				}
			}
		});

		Composite blankRight = new Composite(parent, SWT.FILL);
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 1;
		blankRight.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		blankRight.setLayoutData(gridData);

		parent.open();

		parent.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				parentShell.setEnabled(true);
			}
		});
	}

	/**
	 * Builds the main editor window. MS must be non-empty, because its first character becomes
	 * settingsType. is2 selects RUG III only, and otherwise III and IV with IV preselected.
	 */
	public static void cmiEditor(String MS, String vsn, final String facility,
			final Shell parentShell, Composite parentComp,
			final String selectSetStr, final boolean is2,
			final String logic) {
		final Shell parent = new Shell(parentShell, SWT.CLOSE | SWT.MODELESS
				| SWT.BORDER | SWT.TITLE | SWT.RESIZE);
		final MessageBox messageBox = new MessageBox(parent.getShell(),
				SWT.ICON_ERROR);
		final MessageBox messageBoxInfo = new MessageBox(parent.getShell(),
				SWT.ICON_INFORMATION);
		final MessageBox messageBoxYN = new MessageBox(parentShell,
				SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		final MessageBox messageBoxYNC = new MessageBox(parentShell,
				SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);

		String mds2 = "";
		if (is2)
			mds2 = "; MDS 2.0";

		// Sets the static version field that the listeners and helpers below read.
		if (is2)
			version = "III";
		else
			version = "IV";

		parent.setMinimumSize(new Point(500, 400));
		parent.setText("Edit CMI Values - Rug " + version + " "
					+ mds2);
		


		parent.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent event) {
				event.result = "Case Mix Index editor window.";
			}
		});

		final String settingsType = MS.substring(0, 1);

		gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginWidth = 5;

		parent.setLayout(gridLayout);

		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayoutData(gridData);

		/*
		 * Top row section - Labels
		 */
		Label lab_rugMod = new Label(parent, SWT.BEGINNING | SWT.FILL);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 1;
		lab_rugMod.setLayoutData(gridData);
		lab_rugMod.setText("RUG Model:");

		Label lab_grp = new Label(parent, SWT.BEGINNING | SWT.FILL);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 1;
		lab_grp.setLayoutData(gridData);
		lab_grp.setText("Group:");

		Label lab_Set = new Label(parent, SWT.BEGINNING | SWT.FILL);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 1;
		lab_Set.setLayoutData(gridData);
		lab_Set.setText("CMI Set:");

		Label lab_CMI = new Label(parent, SWT.BEGINNING | SWT.FILL);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 1;
		lab_CMI.setLayoutData(gridData);
		lab_CMI.setText("CMI Data:");

		/*
		 * 2nd Row Section - Combos
		 */
		// Rug Model Combo box
		cmbMod = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BEGINNING);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 1;
		cmbMod.setLayoutData(gridData);
		if (is2) {
			cmbMod.add("III");
			cmbMod.select(0);
		} else {
			cmbMod.add("III");
			cmbMod.add("IV");
			cmbMod.select(1);
		}
		cmbMod.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = "RUG version drop down list.";
					}
				});

		// Group Combo box
		cmbGroup = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BEGINNING);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 1;
		cmbGroup.setLayoutData(gridData);

		// The group combo lists the distinct models for the version, and then "Custom" when at
		// least one custom set exists.
		ArrayList<String> modelList = loadModels(version);
		for (Integer model = 0; model < modelList.size(); ++model)
			cmbGroup.add(modelList.get(model));
		// Add the custom combo box selection

		try {
			List<String> setCheck = loadCustom(version, settingsType, facility, is2);
			// Only show the custom options if there are 1 or more sets.
			if (setCheck.size() > 0) {
				cmbGroup.add("Custom");
			}
		} catch (Exception custom) {
				// A failed custom lookup is shown, and "Custom" is simply not added.
				messageBox.setMessage(custom.toString());
				messageBox.open();
		}

		cmbGroup.select(0);
		cmbGroup.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = "Group model drop down list.";
					}
				});

		// Sets combo box
		cmbSet = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BEGINNING);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 1;
		cmbSet.setLayoutData(gridData);

		if (cmbSet.getItemCount() > 0)
			cmbSet.removeAll();

		// The set list starts on the first group, which is never "Custom" when any model exists,
		// because "Custom" is added after the models.
		List<String> setList = loadSets(version, cmbGroup.getItem(
				cmbGroup.getSelectionIndex()).toString(), is2);
		Collections.sort(setList);
		for (Integer set = 0; set < setList.size(); ++set)
			cmbSet.add(setList.get(set));
		cmbSet.select(0);
		cmbSet.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = "Case mix index sets belonging to selected group model.";
					}
				});

		// Table and description area
		cmiTable = new Table(parent, SWT.SINGLE | SWT.BORDER);
		cmiTable.setFont(font_normal);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalSpan = 4;
		gridData.horizontalSpan = 1;
		cmiTable.setLayoutData(gridData);
		cmiTable.setLinesVisible(true);
		cmiTable.setHeaderVisible(true);

		// Set the group column (left) of the table
		TableColumn colGroup = new TableColumn(cmiTable, SWT.NULL);
		colGroup.setText("Group");
		colGroup.setWidth(100);

		// Set the CMI Index column (right) of the table
		TableColumn colCMIindex = new TableColumn(cmiTable, SWT.NULL);
		colCMIindex.setText("CMI Index");
		colCMIindex.setWidth(100);

		// Set the table editor for inline editing
		final TableEditor editor = new TableEditor(cmiTable);
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		// Opens a text editor over the clicked CMI Index cell. Each keystroke is copied to the
		// item and sets changesMade, and losing focus disposes the editor, leaving the value in
		// the table.
		cmiTable.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				// Only custom sets can be edited inline
				if (!cmbGroup.getItem(cmbGroup.getSelectionIndex())
						.equalsIgnoreCase("Custom")) {
					return;
				}
				Point pt = new Point(event.x, event.y);
				final TableItem item = cmiTable.getItem(pt);
				// Clicks outside column 1, or below the last row, open no editor.
				if (item == null || !item.getBounds(1).contains(pt)) {
					return;
				}
				final Text text = new Text(cmiTable, SWT.NONE);
				text.setText(item.getText(1));
				text.addListener(SWT.Modify, new Listener() {
					public void handleEvent(Event e) {
						item.setText(1, text.getText());
						changesMade = true;
					}
				});
				text.addListener(SWT.FocusOut, new Listener() {
					public void handleEvent(Event e) {
						text.dispose();
					}
				});
				editor.setEditor(text, item, 1);
				text.selectAll();
				text.setFocus();
			}
		});

		cmiTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Drop any open cell editor when the selection moves to another row; a click
				// selects its row after the editor has opened on it
				Control oldEditor = editor.getEditor();
				if (oldEditor != null && editor.getItem() != e.item) {
					oldEditor.dispose();
				}
			}
		});
		cmiTable.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = "Table of data belonging to selected case mix index set.";
					}
				});

		// Description Label
		Label lab_desc = new Label(parent, SWT.BEGINNING | SWT.FILL);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 1;
		lab_desc.setLayoutData(gridData);
		lab_desc.setText("Description:");

		// Description Text box
		txtDesc = new Text(parent, SWT.MULTI | SWT.BORDER | SWT.WRAP
				| SWT.V_SCROLL);
		txtDesc.addTraverseListener(new TraverseListener() {
			// Lets tab and shift-tab move the focus out of the multi-line
			// description field.
			public void keyTraversed(TraverseEvent e) {
				// If tab or backtab then e.doit = true
				if (e.detail == SWT.TRAVERSE_TAB_NEXT
						|| e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					e.doit = true;
				}

			}
		});
		txtDesc.setFont(font_normal);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 3;
		gridData.verticalSpan = 3;
		txtDesc.setLayoutData(gridData);
		txtDesc.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = txtDesc.getText();
					}
				});
		// The description becomes editable only when the "Custom" group is selected.
		txtDesc.setEditable(false);

		// Button Section
		Composite btns_bg = new Composite(parent, SWT.FILL);
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 2;
		btns_bg.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 4;
		gridData.heightHint = 30;
		btns_bg.setLayoutData(gridData);

		Composite btns = new Composite(btns_bg, SWT.FILL);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 3;
		gridData.heightHint = 30;

		btns.setLayoutData(gridData);

		RowLayout rowLayout = new RowLayout();
		btns.setLayout(rowLayout);

		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 1, 1);
		gridData.heightHint = 30;
		btns.setLayoutData(gridData);

		// Export button
		btnLoadExportScreen = new Button(btns, SWT.PUSH);
		btnLoadExportScreen.setText("&Export Set");
		btnLoadExportScreen.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = "Export custom C M I sets";
					}
				});
		// Each button first lets checkToSave handle unsaved edits; if it stops the action, the
		// combos are put back and nothing opens.
		btnLoadExportScreen.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					if (checkToSave(e, parent.getShell()) != 1) {
						setCombos();
						break;
					}
					// The editor is disabled while the child window is open; the child's close
					// listener enables it again.
					parent.setEnabled(false);
					// getCustomName gives "name - model" for the selected custom set, or ""
					// otherwise, so the export window can preselect it.
					cmiExportScreen(parent, facility, version,
							getCustomName(), settingsType, is2, logic, settingsType);
					setComboInts();
					break;
				}
			}
		});

		// Import button
		btnLoadImportScreen = new Button(btns, SWT.PUSH);
		btnLoadImportScreen.setText("&Import Set");
		btnLoadImportScreen.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = "Import custom C M I sets";
					}
				});
		btnLoadImportScreen.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					if (checkToSave(e, parent.getShell()) != 1) {
						setCombos();
						break;
					}
					CMI.cmiImportScreen(parent, facility, version, cmbGroup.getItem(
							cmbGroup.getSelectionIndex()).toString()
							+ " - "
							+ cmbSet.getItem(cmbSet.getSelectionIndex())
									.toString(), settingsType, is2, logic, settingsType);
					parent.setEnabled(false);
					setComboInts();
					break;
				}
			}
		});

		// New button
		btnNew = new Button(btns, SWT.PUSH);
		btnNew.setText("&New Set");
		btnNew.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = "To create a custom set, press space bar.";
					}
				});
		btnNew.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					if (checkToSave(e, parent.getShell()) != 1) {
						setCombos();
						break;
					}
					// "group - set" is passed so the new-set dialog can preselect the base set
					// whose entry contains it.
					openNewCMI(facility, parent, version, cmbGroup.getItem(
							cmbGroup.getSelectionIndex()).toString()
							+ " - "
							+ cmbSet.getItem(cmbSet.getSelectionIndex())
									.toString(), settingsType, is2, logic);
					parent.setEnabled(false);
					setComboInts();
					break;
				}
			}
		});

		Composite btns2 = new Composite(btns_bg, SWT.FILL);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 1;
		gridData.heightHint = 30;

		btns2.setLayoutData(gridData);

		RowLayout rowLayout2 = new RowLayout();
		btns2.setLayout(rowLayout2);

		gridData = new GridData(GridData.END, GridData.CENTER, true, false, 1, 1);
		gridData.heightHint = 30;
		btns2.setLayoutData(gridData);

		// Delete button
		btnDelete = new Button(btns2, SWT.PUSH);
		btnDelete.setText("&Delete Set");
		btnDelete.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = "Delete the selected custom set.";
					}
				});
		btnDelete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					// The id of the custom set definition (inUse "0") is used for every delete by
					// id below.
					String cmiUUID = getIDforCustomSet(cmbSet.getItem(
							cmbSet.getSelectionIndex()).toString());

					// Check if the set the user wants to delete is being used
					// by a facility
					try {
						// In-use rows in GrouperConfig are checked first and GrouperConfig2 only
						// when none are found; either one leads to the in-use prompt.
						String isInUse = getIDforCustomSet(cmbSet.getItem(
								cmbSet.getSelectionIndex()).toString(), "1");

						if (isInUse.equalsIgnoreCase("")) {
							isInUse = getIDforGC2(cmbSet.getItem(
									cmbSet.getSelectionIndex()).toString(), "1");
						}

						if (!isInUse.equalsIgnoreCase("")) {
							messageBoxYN
									.setMessage("A facility is currently using this custom set.  Would you like to remove all refrences to the set? Please note: If a facility is dependant on this set alone, their settings will be restored to default.");
							messageBoxYN.setText("Set is in use!");
							int resp = messageBoxYN.open();
							if (resp == SWT.NO) {
								return;
							}
							// Yes removes the set and every in-use reference in one transaction:
							// config rows by id, in-use config rows whose cmi equals the set name
							// (in both config tables), the GrouperSet row and the CmiCustom row.
							// It then returns without the plain delete confirmation below.
							if (resp == SWT.YES) {
								Transaction tx = null;
								Session session = null;
								try {
									SessionFactory factory = Activator
											.getDefault().getSessionFactory();
									// The current session is bound to the factory; it is closed in
									// the finally block once the delete ends.
									session = factory.getCurrentSession();

									tx = session.beginTransaction();

									// Delete old grouper configs
									try {
										List<GrouperConfig> lGC = session
												.createCriteria(
														GrouperConfig.class)
												.add(Restrictions.eq("id",cmiUUID))
												.list();
										for (GrouperConfig gc : lGC) {
											session.delete(gc);
										}
									} catch (ObjectNotFoundException confirm) {
										// Do nothing - no old config to delete
									}

									// Delete the in-use configs that refer to
									// this CMI
									try {
										List<GrouperConfig> lGC = session
												.createCriteria(
														GrouperConfig.class)
												.add(Restrictions
														.eq("cmi",
																cmbSet
																		.getItem(cmbSet
																				.getSelectionIndex())))
												.add(Restrictions.eq("inUse",
														"1"))
												.list();
										for (GrouperConfig gc : lGC) {
											session.delete(gc);
										}
									} catch (ObjectNotFoundException confirm) {
										// Do nothing
									}

									// Delete GrouperSet record
									try {
										// A missing row raises ObjectNotFoundException, which is
										// treated as nothing to delete so the remaining deletes
										// still run.
										GrouperSet gs = (GrouperSet) session
												.load(GrouperSet.class, cmiUUID);
										session.delete(gs);
									} catch (ObjectNotFoundException confirm) {
										// Do nothing - no old config to delete
									}

									// Handle GrouperConfig2 as well
									// Delete old grouper configs
									try {
										List<GrouperConfig2> lGC2 = session
												.createCriteria(
														GrouperConfig2.class)
												.add(Restrictions.eq("id",
														cmiUUID)).list();
										for (GrouperConfig2 gc2 : lGC2) {
											session.delete(gc2);
										}
									} catch (ObjectNotFoundException confirm) {
										// Do nothing - no old config to delete
									}

									// Delete the in-use configs that refer to
									// this CMI
									try {
										List<GrouperConfig2> lGC2 = session
												.createCriteria(
														GrouperConfig2.class)
												.add(Restrictions
														.eq("cmi",
																cmbSet
																		.getItem(cmbSet
																				.getSelectionIndex())))
												.add(Restrictions.eq("inUse",
														"1"))
												.list();
										for (GrouperConfig2 gc2 : lGC2) {
											session.delete(gc2);
										}
									} catch (ObjectNotFoundException confirm) {
										// Do nothing
									}

									// Delete CmiCustom record
									try {
										CmiCustom cc = (CmiCustom) session.load(
												CmiCustom.class,
												cmiUUID);
										session.delete(cc);
									} catch (ObjectNotFoundException confirm) {
										// Do nothing
									}

									// The workspace file is deleted only after the commit
									// succeeds.
									tx.commit();	

									IO.deleteFile(ProjectUtils.getWorkspacePath()
											+ cmiUUID + ".xml");
									
									setScreenAfterSave(parent.getShell(), version,
											settingsType, facility, is2);
								} catch (HibernateException deleteExc) {
									deleteExc.printStackTrace();
									messageBox.setText("Error");
									messageBox.setMessage("There was an error while attempting to delete this record: "
											+ deleteExc.toString());
									messageBox.open();
								} finally {
									session.close();
								}
								return;
							}
						}
					} catch (Exception exc) {
						messageBox.setText("Error");
						messageBox.setMessage("An error occured while removing refrences to this set: "
								+ exc.toString());
						return;
					}

					// Confirm deletion
					messageBoxYN.setText("Delete set?");
					messageBoxYN.setMessage("Are you sure you want to delete the set \""
							+ cmbSet.getItem(cmbSet.getSelectionIndex())
									.toString() + "\"?");
					int ret = messageBoxYN.open();
					if (ret == SWT.NO) {
						return;
					} else if (ret == SWT.YES) {

						Transaction tx = null;
						Session session = null;
						try {
							SessionFactory factory = Activator.getDefault()
									.getSessionFactory();
							session = factory.getCurrentSession();

							tx = session.beginTransaction();

							// Delete old grouper configs
							try {
								List<GrouperConfig> lGC = session.createCriteria(
										GrouperConfig.class).add(
										Restrictions.eq("id", cmiUUID)).list();
								for (GrouperConfig gc : lGC) {
									session.delete(gc);
								}
							} catch (ObjectNotFoundException confirm) {
								// Do nothing - no old config to delete
							}

							// Delete GrouperSet record
							try {
								GrouperSet gs = (GrouperSet) session.load(
										GrouperSet.class, cmiUUID);
								session.delete(gs);
							} catch (ObjectNotFoundException confirm) {
								// Do nothing - no old config to delete
							}

							// Delete CmiCustom record
							try {
								CmiCustom cc = (CmiCustom) session.load(CmiCustom.class, cmiUUID);
								session.delete(cc);
							} catch (ObjectNotFoundException confirm) {
								// Do nothing
							}
							
							tx.commit();

							IO.deleteFile(ProjectUtils.getWorkspacePath()
									+ cmiUUID + ".xml");
							
							setScreenAfterSave(parent.getShell(), version,
									settingsType, facility, is2);

						} catch (HibernateException deleteExc) {
							deleteExc.printStackTrace();
							messageBox.setText("Error");
							messageBox.setMessage("There was an error while attempting to delete this record: "
									+ deleteExc.toString());
							messageBox.open();
						} finally {
							if (session != null && session.isOpen()) {
								session.close();
							}
						}
					}
					break;
				}
			}
		});

		// Save button
		btnSave = new Button(btns2, SWT.PUSH);
		btnSave.setText("&Save Set");
		btnSave.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = "Save any changes to this custom set.";
					}
				});
		// Yes saves the table values and the description with quotes doubled. No reloads the
		// stored set onto the screen, dropping the edits. Cancel does nothing.
		btnSave.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					try {
						String cmiUUID = getIDforCustomSet(cmbSet.getItem(
								cmbSet.getSelectionIndex()).toString());
						messageBoxYNC.setText("Save changes?");
						messageBoxYNC
								.setMessage("Continue with saving changes to \""
										+ cmbSet.getItem(
												cmbSet.getSelectionIndex())
												.toString()
										+ "\"? "
										+ "(Choosing no will revert the record to the previously saved state.)");
						int ret = messageBoxYNC.open();
						if (ret == SWT.CANCEL) {
							return;
						}
						if (ret == SWT.NO) {
							loadSetToScreen(parent);
							break;
						}
						if (ret == SWT.YES) {
							// saveChanges returns 9 on success, and 1, 2 or 3 when a value exceeds
							// 9999.9999, is blank or is not numeric, as the messages below say.
							int save = XmlJdom.saveChanges(cmiUUID,cmiTable,txtDesc.getText().replace("'", "''"), parent.getShell());
							if (save == 9) {
								changesMade = false;
								messageBoxInfo.setText("Save complete");
								messageBoxInfo
										.setMessage("The data saved successfully.");
								messageBoxInfo.open();
								
							} else if (save == 1) {
								messageBox.setText("Save failed");
								messageBox
										.setMessage("One or more values exceeds 9999.9999.  Please review and correct.");
								messageBox.open();
							} else if (save == 2) {
								messageBox.setText("Save failed");
								messageBox
										.setMessage("One or more values is blank.  Please review and correct.");
								messageBox.open();
							} else if (save == 3) {
								messageBox.setText("Save failed");
								messageBox
										.setMessage("One or more values is not numeric.  Please review and correct.");
								messageBox.open();
							}
						}
						break;
					} catch (Exception err) {
						messageBox.setText("Error");
						messageBox
								.setMessage("The custom CMI set could not be saved: "
										+ err.toString());
						messageBox.open();
						return;
					}
				}
			}
		});

		// Set save button to initially be invisible
		btnSave.setVisible(false);
		btnNew.setVisible(true);
		btnDelete.setVisible(false);

		// COMBO BOX EVENT LISTENERS
		cmbGroup.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					if (checkToSave(e, parent.getShell()) != 1) {
						setCombos();
						break;
					}
					try {
						selectSet(cmbGroup.getItem(cmbGroup
								.getSelectionIndex()).toString(), settingsType,
								facility, version, is2);
					} catch (Exception el) {
						messageBox.setMessage(el.toString());
						messageBox.open();
					}
					loadSetToScreen(parent.getShell());
					if (cmbGroup.getItem(cmbGroup.getSelectionIndex())
							.toString().equalsIgnoreCase("Custom")) {
						txtDesc.setEditable(true);
					} else {
						txtDesc.setEditable(false);
					}
					setComboInts();
					break;
				}
			}
		});

		cmbSet.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					if (checkToSave(e, parent.getShell()) != 1) {
						setCombos();
						break;
					}
					loadSetToScreen(parent.getShell());
					setComboInts();
					break;
				}
			}
		});

		// The first set is loaded before the window opens, so the table is never empty on display.
		loadSetToScreen(parent.getShell());

		parent.open();

		// checkToSave sets event.doit to false on Cancel or on a failed save, which keeps the
		// window open. Otherwise the parent form is refreshed: fully when selectSetStr is empty,
		// or only its CMI list otherwise. setAllowChanges is turned off around the refresh in the
		// RUG IV form.
		parent.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				try {
					int save = checkToSave(event, parent.getShell());
					if (save == 1) {
						parentComp.setEnabled(true);
						if (is2) {
							if (selectSetStr.equalsIgnoreCase("")) {
								Grouper2Form.getSettings();
								Grouper2Form.setCalc();
								Grouper2Form.refreshLogic();
								Grouper2Form.refreshGrouper();
							} else
								Grouper2Form.loadCMIList2();
						} else {
							if (selectSetStr.equalsIgnoreCase("")) {
								GrouperForm.getGrouperEditor().setAllowChanges(
										false);
								GrouperForm.getSettings();
								GrouperForm.setZ();
								GrouperForm.setCalc();
								GrouperForm.refreshLogic();
								GrouperForm.refreshGrouper();
								GrouperForm.getGrouperEditor().setAllowChanges(
										true);
							} else {
								GrouperForm.getGrouperEditor().setAllowChanges(
										false);
								GrouperForm.loadCMIList();
								GrouperForm.getGrouperEditor().setAllowChanges(
										true);
							}
						}
						setComboInts();
					} else {
						setCombos();
					}
				} catch (Exception e) {
					// Errors while refreshing the parent form are ignored
				}
			}
		});

		// When the RUG model changes, reload the groups and sets
		cmbMod.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					if (checkToSave(e, parent.getShell()) != 1) {
						break;
					}
					// Set the version
					cmbGroup.removeAll();
					cmbSet.removeAll();
					version = cmbMod.getItem(cmbMod.getSelectionIndex())
							.toString();
					parent.setText("Edit CMI Values - Rug " + version);
					ArrayList<String> modelList = loadModels(version);
					if (modelList.size() > 0) {
						for (Integer model = 0; model < modelList.size(); ++model)
							cmbGroup.add(modelList.get(model));
					} else {
						// With no models for the version the method returns, leaving both combos
						// empty.
						return;
					}

					if (cmbGroup.getItemCount() == modelList.size()) {
						try {
							List<String> setCheck = loadCustom(version, settingsType, facility,
									is2);
							// Only show the custom options if there are 1 or
							// more sets.
							if (setCheck.size() > 0) {
								cmbGroup.add("Custom");
							}
						} catch (Exception customAdd) {

						}
					} else {
						return;
					}

					if (cmbGroup.getItemCount() > 0) {
						cmbGroup.select(0);
					} else {
						setCombos();
						return;
					}

					List<String> setList = loadSets(version, cmbGroup.getItem(0)
							.toString(), is2);
					for (Integer set = 0; set < setList.size(); ++set)
						cmbSet.add(setList.get(set));

					cmbSet.select(0);

					loadSetToScreen(parent.getShell());
					setComboInts();
					try {
						selectSet(cmbGroup.getItem(cmbGroup
								.getSelectionIndex()).toString(), settingsType,
								facility, version, is2);
					} catch (Exception el) {
						messageBox.setMessage(el.toString());
						messageBox.open();
					}
					if (cmbGroup.getItem(cmbGroup.getSelectionIndex())
							.toString().equalsIgnoreCase("Custom")) {
						txtDesc.setEditable(true);
					} else {
						txtDesc.setEditable(false);
					}
					break;
				}
			}
		});

		// Starts clean, because changesMade is static and could still be set by an earlier editor
		// window.
		changesMade = false;
	}

	/**
	 * Turns "S - (Custom) Mine" into "Mine - <model>": the text after the first "-" loses "
	 * (Custom) " and gets the model of the config row. A set that is not custom, or any error such
	 * as a name with no "-", gives "".
	 */
	private static String getCustomName() {
		String ret = "";
		try {
			String st = cmbSet.getItem(cmbSet.getSelectionIndex());
			String cmiUUID = getIDforCustomSet(cmbSet.getItem(
					cmbSet.getSelectionIndex()).toString());
			if (!cmiUUID.equals("")) {
				GrouperConfigDAO gcDao = new GrouperConfigDAO();
				GrouperConfig gc = gcDao.find(cmiUUID);
				String[] cut = st.split("-");

				ret = cut[1].replace(" (Custom) ", "") + " - " + gc.getModel();
			}
		} catch (Exception ex) {
			
		}
		return ret;
	}

	// Asks the user if they would like to save changes, cancel the action,
	// or continue without saving changes. Returns 1 to go on, 0 to stop.
	private static int checkToSave(Event event, Shell shell) {
		final MessageBox messageBoxInfo = new MessageBox(shell,
				SWT.ICON_INFORMATION);
		final MessageBox messageBoxYNC = new MessageBox(shell,
				SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
		final MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR);
		int retInt = 1;

		if (changesMade) {
			try {
					String cmiUUID = getIDforCustomSet(cmbSet.getItem(
							cmbSet.getSelectionIndex()).toString());
					messageBoxYNC.setText("Save changes?");
					messageBoxYNC
							.setMessage("Changes have been made to \""
									+ cmbSet.getItem(cmbSet.getSelectionIndex())
											.toString()
									+ "\".  Would you like to save them? "
									+ "(Choosing no will revert the record to the previously saved state.)");
					int ret = messageBoxYNC.open();
					if (ret == SWT.CANCEL) {
						event.doit = false;
						retInt = 0;
						return retInt;
					}
					if (ret == SWT.YES) {
						int save = XmlJdom.saveChanges(cmiUUID,
								cmiTable,
								txtDesc.getText().replace("'", "''"), shell);
						if (save == 9) {
							changesMade = false;
							messageBoxInfo.setText("Save complete");
							messageBoxInfo
									.setMessage("The data saved successfully.");
							messageBoxInfo.open();
							return 1;
						} else if (save == 1) {
							messageBox.setText("Save failed");
							messageBox
									.setMessage("One or more values exceeds 9999.9999.  Please review and correct.");
							messageBox.open();
							event.doit = false;
							retInt = 0;
							return retInt;
						} else if (save == 2) {
							messageBox.setText("Save failed");
							messageBox
									.setMessage("One or more values is blank.  Please review and correct.");
							messageBox.open();
							event.doit = false;
							return 0;
						} else if (save == 3) {
							messageBox.setText("Save failed");
							messageBox
									.setMessage("One or more values is not numeric.  Please review and correct.");
							messageBox.open();
							event.doit = false;
							return 0;
						}
					} else if (ret == SWT.NO) {
						changesMade = false;
						retInt = 1;
						return retInt;
					}
				
			} catch (Exception err) {
				messageBox.setText("Error");
				messageBox
						.setMessage("The custom CMI set could not be saved: "
								+ err.toString());
				messageBox.open();
				event.doit = false;
				retInt = 0;
				return retInt;
			}
		}

		return retInt;
	}

	// Resets the screen after the user has added or deleted a custom CMI set
	private static void setScreenAfterSave(Shell shell, String version,
			String settingsType, String facility, boolean is2) {
		cmbGroup.removeAll();
		cmbSet.removeAll();
		ArrayList<String> modelList = loadModels(version);
		for (Integer model = 0; model < modelList.size(); ++model)
			cmbGroup.add(modelList.get(model));
		try {
			List<String> setCheck = loadCustom(version, settingsType, facility, is2);
			if (setCheck.size() != 0) {
				cmbGroup.add("Custom");
			}
		} catch (Exception e) {
			
		}
		cmbGroup.select(0);
		if (cmbSet.getItemCount() > 0)
			cmbSet.removeAll();
		List<String> setList = loadSets(version, cmbGroup.getItem(
				cmbGroup.getSelectionIndex()).toString(), is2);
		for (Integer set = 0; set < setList.size(); ++set)
			cmbSet.add(setList.get(set));
		cmbSet.select(0);
		btnSave.setVisible(false);
		btnNew.setVisible(true);
		btnDelete.setVisible(false);
		txtDesc.setEditable(false);
		loadSetToScreen(shell);
	}

	// Gets the CMI ID for a custom set
	public static String getIDforCustomSet(String cmiName) {
		return getIDforCustomSet(cmiName, "0");
	}

	/**
	 * Matches the exact cmi text, the inUse flag and internal "0"; when several rows match, the id
	 * of the last one is returned. No match or any error gives "".
	 */
	public static String getIDforCustomSet(String cmiName, String inUse) {
		String id = "";
		try {
			
				GrouperConfigDAO gcDao = new GrouperConfigDAO();
				CriteriaQuery q = new CriteriaQuery();
				q.add(Restrictions.eq("cmi", cmiName));
				q.add(Restrictions.eq("inUse", inUse));
				q.add(Restrictions.eq("internal", "0"));
				List<GrouperConfig> lGC = gcDao.find(q);

				for (GrouperConfig gc : lGC) {
					id = gc.getId();
				}

				return id;			
		} catch (Exception e) {
		}
		return id;
	}

	// Gets the CMI ID for a custom set - MDS 2.0 version
	public static String getIDforGC2(String cmiName, String inUse) {
		String id = "";
		try {
			
				GrouperConfig2DAO gc2Dao = new GrouperConfig2DAO();
				CriteriaQuery q = new CriteriaQuery();
				q.add(Restrictions.eq("cmi", cmiName));
				q.add(Restrictions.eq("inUse", inUse));
				q.add(Restrictions.eq("internal", "0"));
				List<GrouperConfig2> lGC2 = gc2Dao.find(q);

				for (GrouperConfig2 gc2 : lGC2) {
					id = gc2.getId();
				}

				return id;			
		} catch (Exception e) {
		}
		return id;
	}

	/**
	 * Keeps only the digits, in order: "A1b2" gives "12". A null argument throws.
	 */
	public static String numberFromString(String str) {
		StringBuilder ans = new StringBuilder();

		for (int i = 0; i < str.length(); i++) {
			char currentChar = str.charAt(i);

			if (Character.isDigit(currentChar)) {
				ans.append(currentChar);
			}
		}

		return ans.toString();
	}

	// Loads a set to the screen
	private static void loadSetToScreen(Shell shell) {
		try {
			Integer internal = 1;

			if (cmbGroup.getItem(cmbGroup.getSelectionIndex()).toString()
					.equalsIgnoreCase("Custom")) {
				internal = 0;
			}

			if (internal == 1) {
				String intFileName = "Group"
						+ numberFromString(cmbGroup
								.getItem(cmbGroup.getSelectionIndex())
								.toString())
						+ "_"
						+ cmbSet.getItem(cmbSet.getSelectionIndex()).toString();
				txtDesc.setText(Grouper.loadCMISet_desc(intFileName, cmiTable,
						shell, false).replace("''", "'").replace("\r",
						"\n"));
			} else {
				String nameUUID = getIDforCustomSet(cmbSet.getItem(
						cmbSet.getSelectionIndex()).toString());
				txtDesc.setText(Grouper
						.loadCMISet_desc(nameUUID, cmiTable, shell, true).replace("''", "'").replace("\r",
						"\n"));
			}

		} catch (Exception lsts) {
			lsts.printStackTrace();
		}
	}

	/**
	 * "Custom" shows Save and Delete and lists the custom set names; any other group shows New and
	 * lists that group's sets. Both lists are sorted, and the first entry is selected.
	 */
	private static void selectSet(String name, String settingsType,
			String fac, String version, boolean is2) throws Exception {
		if (cmbSet.getItemCount() > 0)
			cmbSet.removeAll();

		List<String> setList;
		if (name.equalsIgnoreCase("Custom")) {
			btnSave.setVisible(true);
			btnNew.setVisible(false);
			btnDelete.setVisible(true);
			setList = loadCustom(version, settingsType, fac, is2);
			Collections.sort(setList);
		} else {
			btnSave.setVisible(false);
			btnNew.setVisible(true);
			btnDelete.setVisible(false);
			setList = loadSets(version, cmbGroup.getItem(
					cmbGroup.getSelectionIndex()).toString(), is2);
			Collections.sort(setList);
		}
		for (Integer set = 0; set < setList.size(); ++set)
			cmbSet.add(setList.get(set));
		cmbSet.select(0);
	}

	/**
	 * Returns the distinct model names in ascending order. The like pattern has no wildcard, so it
	 * matches the version exactly unless the version itself holds '%' or '_'. A search error gives
	 * the models collected so far.
	 */
	public static ArrayList<String> loadModels(String version) {
		ArrayList<String> modelList = new ArrayList<String>();
		GrouperConfigDAO gcDao = new GrouperConfigDAO();
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.like("rugVersion",version));
		q.add(Order.asc("model"));
		try {
			List<GrouperConfig> lGC = gcDao.find(q);
			for (GrouperConfig gc : lGC)
				if (!modelList.contains(gc.getModel()))
					modelList.add(gc.getModel());

			return modelList;
		} catch (SearchException e1) {
			e1.printStackTrace();
		}

		return modelList;
	}

	/**
	 * Removes duplicates in place; the result follows HashSet iteration order, not the original
	 * order.
	 */
	public static void removeDuplicate(ArrayList<String> arlList) {
		HashSet<String> h = new HashSet<String>(arlList);
		arlList.clear();
		arlList.addAll(h);
	}

	/**
	 * Returns the cmi names of custom set definitions for the version; for is2 the rows are
	 * further limited to the listed mdsVer values. Search errors propagate to callers, which show
	 * or ignore them.
	 */
	private static ArrayList<String> loadCustom(String version,
			String type, String facility, boolean is2)
			throws Exception {
		
			GrouperConfigDAO gcDao = new GrouperConfigDAO();
			ArrayList<String> custom = new ArrayList<String>();
			CriteriaQuery q = new CriteriaQuery();
			q.add(Restrictions.like("cmi","%Custom%"));
			q.add(Restrictions.eq("inUse","0"));
			q.add(Restrictions.eq("rugVersion",version));
			if (is2){
				Object[] vals = new Object[4];
				vals[0] = "b";
				vals[1] = "";
				vals[3] = "2";

				q.add(Restrictions.in("mdsVer", vals));
			}

			List<GrouperConfig> lGC = gcDao.find(q);
			for (GrouperConfig gc : lGC)
				custom.add(gc.getCmi());

			return custom;				
	}

	/**
	 * Returns the distinct set names of one group for the version, ordered by setName and
	 * excluding logic "5.12"; for is2 the same mdsVer filter applies.
	 */
	private static List<String> loadSets(String version,
			String group, boolean is2) {
		List<String> sets = new ArrayList<String>();
		GrouperConfigDAO gcDao = new GrouperConfigDAO();
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("model", group));
		q.add(Restrictions.ne("logic", "5.12"));
		q.add(Restrictions.eq("rugVersion", version));
		q.add(Order.asc("setName"));
		if (is2){
			Object[] vals = new Object[4];
			vals[0] = "b";
			vals[1] = "";
			vals[3] = "2";

			q.add(Restrictions.in("mdsVer", vals));
		}

		try {
			List<GrouperConfig> lGC = gcDao.find(q);

			for (GrouperConfig gc : lGC) {
				if (!sets.contains(gc.getSetName()))
					sets.add(gc.getSetName());
			}

			return sets;
		} catch (SearchException e) {
			e.printStackTrace();
		}

		return sets;
	}

	/**
	 * Builds the dialog that makes a custom set from a built-in one. The close listener is
	 * registered first, so any way of closing re-enables the editor.
	 */
	public static void openNewCMI(String facility, final Shell parentShell,
			String version, final String group, String MS, boolean is2,
			final String logic) {
		final boolean is2dup = is2;
		final String settingsType = MS.substring(0, 1);
		final Shell parent = new Shell(parentShell, SWT.DIALOG_TRIM);
		parent.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				parentShell.setEnabled(true);
			}
		});

		final MessageBox messageBox = new MessageBox(parent.getShell(),
				SWT.ICON_ERROR);
		final MessageBox messageBoxInfo = new MessageBox(parent.getShell(),
				SWT.ICON_INFORMATION);

		parent.setLayout(new GridLayout(2, false));
		Label setLabel = new Label(parent, SWT.NONE);
		setLabel.setText("From set:");
		final Combo cmbNewSet = new Combo(parent, SWT.READ_ONLY);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		cmbNewSet.setLayoutData(gridData);

		List<String> newFrom = newCMI_loadModels(version, is2);

		Integer i = 0;
		while (true) {
			if (i >= newFrom.size())
				break;
			cmbNewSet.add(newFrom.get(i));
			i++;
		}
		cmbNewSet.select(0);

		cmbNewSet.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = "Possible sets to base a custom set off of.";
					}
				});
		// Preselects the first base set whose entry contains the "group - set" text passed in.
		Grouper.matchComboItem_contains(group, cmbNewSet);

		Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText("Name of set:");
		gridData = new GridData();
		gridData.verticalAlignment = SWT.TOP;
		nameLabel.setLayoutData(gridData);
		final Text nameText = new Text(parent, SWT.SINGLE | SWT.BORDER | SWT.WRAP);
		// Limits the name to 30 characters.
		nameText.setTextLimit(30);
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessVerticalSpace = false;
		nameText.setLayoutData(gridData);
		nameText.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = "Name of custom set.";
					}
				});

		Label descLabel = new Label(parent, SWT.NONE);
		descLabel.setText("Description:");
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		descLabel.setLayoutData(gridData);
		final Text descText = new Text(parent, SWT.MULTI | SWT.BORDER | SWT.WRAP);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessVerticalSpace = true;
		descText.setLayoutData(gridData);
		descText.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = "Description of custom set.";
					}
				});

		Button btnSetSave = new Button(parent, SWT.PUSH);
		btnSetSave.setText("&Save");
		btnSetSave.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = "Validate and save these settings.";
					}
				});
		btnSetSave.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					// The name must contain something besides spaces and must match the pattern;
					// the message also asks for no leading digit.
					if (nameText.getText().replace(" ", "").equalsIgnoreCase("")) {
						messageBox
								.setMessage("Please enter a name for this set.  Blank names cannot be stored.");
						messageBox.open();
						return;
					}
					boolean ok = true;
					if (!(nameText.getText().matches("[a-zA-z0-9' ']+"))) {
						ok = false;
					}
					if (!ok) {
						messageBox
								.setMessage("The name you've chosen contains characters which will conflict with how this record is stored in jRaven.  Try using a name that is alpha-numeric (letters and numbers only.)  The set name also cannot start with a number.");
						messageBox.open();
						return;
					}

					String setName = "";
					InputStream cmiType = null;
					boolean scratch = false;

					// Entry "AB Group - S1" gives setName "S1" (text after the first "-", spaces
					// removed) and group "AB" (first two characters, trimmed), so the template
					// resource is "/GroupAB_S1.xml".
					String[] setNameAr = cmbNewSet
							.getItem(cmbNewSet.getSelectionIndex()).toString()
							.split("-");
					setName = setNameAr[1];
					setName = setName.replace(" ", "");

					String group = cmbNewSet
							.getItem(cmbNewSet.getSelectionIndex()).toString()
							.substring(0, 2).trim();

					cmiType = CMI.class
							.getResourceAsStream("/Group" + group + "_"
									+ setName + ".xml");

					String rural = "0";
					String urban = "0";
					String startDate = "";
					String endDate = "";
					String calc = "";
					String cmiName = "";
					String model = "";
					String mdsVer = "";
					String thisLogic = "";
					String rehab = "";

					// Copy the settings of the internal set the new set is based on
					GrouperConfigDAO gcDao = new GrouperConfigDAO();
					CriteriaQuery q = new CriteriaQuery();
					 q.add(Restrictions.eq("setName", setName));
					 q.add(Restrictions.eq("internal", "1"));
					try {
						List<GrouperConfig> lGC = gcDao.find(q);
						for (GrouperConfig gc : lGC) {
							cmiName = gc.getCmi();
							model = gc.getModel();
							startDate = new SimpleDateFormat("yyyy-MM-dd")
									.format(gc.getStartDate());
							endDate = new SimpleDateFormat("yyyy-MM-dd")
									.format(gc.getEndDate());
							calc = gc.getCalc();
							rural = gc.getRural();
							if (rural == null)
								rural = "";
							urban = gc.getUrban();
							if (urban == null)
								urban = "";
							mdsVer = gc.getMdsVer();
							rehab = gc.getMcare();
							thisLogic = gc.getLogic();
						}
					} catch (SearchException e1) {

						ByteArrayOutputStream baos = DataModelUtil
								.printStackTrace(e1);
						messageBox.setMessage(e1.toString() + "\t"
								+ baos.toString());
						messageBox.setText("Error ");
						messageBox.open();

						return;
					}

					// XmlJdom.createCMI builds and stores the new set from the template stream. A
					// false result leaves the dialog open, and true refreshes the editor and
					// closes the dialog.
					try {
						boolean ret = XmlJdom.createCMI(rural, urban, version,
								setName, facility, settingsType, cmiName,
								model, startDate, endDate, calc,
								parent.getShell(), cmiType, nameText.getText(), descText.getText().replace("'", "''"), group,
								scratch, is2dup, mdsVer, thisLogic, rehab);
						if (ret) {
														
							setScreenAfterSave(parentShell, version,
									settingsType, facility, is2dup);
							messageBoxInfo.setText("Saved");
							messageBoxInfo
									.setMessage("The custom set has successfully been saved.");
							messageBoxInfo.open();
						} else {
							return;
						}
						
					} catch (Exception ex) {
						ByteArrayOutputStream baos = DataModelUtil
								.printStackTrace(ex);
						messageBox.setMessage(ex.toString() + "\t" + baos.toString());
						messageBox.setText("Error ");
						messageBox.open();
						return;
					}

					parent.close();
					break;
				}
			}
		});

		parent.pack();
		parent.setSize(500, 400);
		parent.setText("New Set");

		// Centers the dialog on the editor: x 100 with width 800, and a dialog width of 500, gives
		// 100 + 300 / 2 = 250.
		Rectangle bounds = parentShell.getBounds();
		Rectangle rect = parent.getBounds();
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		parent.setLocation(x, y);

		parent.open();
	}

	/**
	 * Lists each built-in set once as "model - setName", ordered by model then setName and
	 * excluding logic "5.12", and prints each new entry to standard output. A search error returns
	 * the list built so far.
	 */
	private static List<String> newCMI_loadModels(String version,
			boolean is2) {
		List<String> newModelList = new ArrayList<String>();
		GrouperConfigDAO gcDao = new GrouperConfigDAO();
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("rugVersion", version));
		q.add(Restrictions.ne("logic", "5.12"));
		q.add(Order.asc("model"));
		q.add(Order.asc("setName"));
		try {
			List<GrouperConfig> lGC = gcDao.find(q);
			for (GrouperConfig gc : lGC) {
				if (!newModelList.contains(gc.getModel() + " - "
						+ gc.getSetName())) {
					newModelList.add(gc.getModel() + " - " + gc.getSetName());
					System.out.println("newModelList: " + gc.getModel()
							+ " - " + gc.getSetName());
				}
			}
		} catch (SearchException e1) {
			e1.printStackTrace();
		}
		return newModelList;
	}
}
