/*
 * Builds an SWT form that lets a user check assessments and write them into a zip or fixed-format
 * text file, or browse earlier export batches and the assessments each batch held. createControl
 * lays out the widgets and wires their listeners. A mode combo either maximizes the lower
 * assessment table or shows it below the batch table, and resetPage clears the inputs and reloads
 * the tables through Database for the current mode. The export button validates the inputs, saves
 * a batch record, writes each qualifying checked row through Export inside a forked progress
 * dialog, updates statuses through Database and refreshes both tables. The error check runs the
 * checked assessments through VUTUtil, collects messages in a static list shared by every
 * instance, and shows them in a separate report window. The static Export.expFileCount is reset
 * before each export and read afterwards to report how many assessments were written.
 */
package com.eldano.importexport.ui.editors;

import com.eldano.importexport.code.Database;
import com.eldano.importexport.code.Export;
import com.eldano.importexport.code.ExportData;
import com.eldano.importexport.code.ExportReturnResult;
import com.eldano.importexport.code.IO;
import com.eldano.importexport.code.Processor;
import com.eldano.importexport.code.SortListenerFactory;
import com.eldano.jraven.commons.printing.WrappingPrinter;
import com.eldano.importexport.ui.ExportOverwriteDialog;
import com.eldano.importexport.ui.Messages;
import com.eldano.importexport.util.MDS3SpecCollections;
import com.eldano.importexport.util.VUTUtil;
import com.eldano.jraven.topic.state.AssessmentStatus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.ExportsDAO;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.Exports;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.security.ui.timeout.LoginTimeOutManager;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.forms.ExpandableForm;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.PropertiesUtil;

/**
 * 
 * This form supports two states - "Export Ready" and "Previously exported assessments".
 * At Export Ready state, the user gets to select the assessments to export and specify
 * the file name, folder of storage and export file type.
 * At Previously exported assessment state, the user should be able to review previously
 * exported assessments.
 * Contains these main parts: 
 * <ul><li>upper part - groups for export type, submission type, export path, file name and description</li> 
 * <li>group_prevExp - previously exported batches table; selecting a batch lists its assessments</li>
 * <li>group_bottom -  lower part of form, lists the assessments to select or review</li></ul>
 */
public class ExportedAssessmentsForm extends ExpandableForm {

	// property key of the last export path
	private final String EXPORT_PATH_OPTION = "exportPathOption";

	/**
	 * Used only by getBatchID, which saves one batch record per export run.
	 */
	private final ExportsDAO eDAO = new ExportsDAO();
	/**
	 * Batch table whose columns are, by text index, 0 description, 1 location, 2 date and 3 a
	 * hidden batch id; the drill-down listener reads rows by these indices.
	 */
	private Table prevExpTab;
	/**
	 * Checkbox table of assessments in which column 5 holds the status text and column 6 the
	 * hidden assessment id; Database loaders fill it and the export, error check and print
	 * handlers read it by index.
	 */
	private Table bottomTab;
	/**
	 * Rebuilt on each export click from the qualifying checked rows; its size later gives the
	 * default description and the count of assessments that failed to export.
	 */
	private List<ExportData> exportList = new ArrayList<ExportData>();
	/**
	 * Static, so every instance of the form shares it; VUTUtil.appendEW adds messages to it during
	 * an error check, and it is cleared once the messages have been shown or the check has failed
	 * or been cancelled.
	 */
	private static List<String> vutResults = new ArrayList<String>();
	private Combo exportType, subType, fileType;
	private Text filePath_txt, fileName_txt, desc_txt;
	private Group group_ExportType, group_SubType, group_ExportPath, group_ExportFileName, group_ExportDesc;
	private Group group_prevExp, group_bottom;
	private SashForm sashForm;
	private Button browse_btn, printAssBtn, errChkBtn;
	private Button expBtn, selectAll_btn, clearSelection_btn;
	/**
	 * These fonts are created without a device and no widget owns them, so dispose must release
	 * them explicitly.
	 */
	private Font font_big = new Font(null,"Arial",11,SWT.BOLD);
	private Font font_normal = new Font(null,"Arial",10,SWT.NORMAL);
	/**
	 * Kept so that resetPage and the overwrite dialog can still reach the shell after
	 * createControl has returned.
	 */
	private Composite theParent;

	/**
	 * Dispose Utility method.
	 * 
	 * Disposes the controls used in this form
	 * 
	 */
	public void dispose() {
		// Each widget is checked for null, in case createControl never ran, and for isDisposed, in
		// case dispose runs twice or a parent disposed it first.
		if ( exportType != null && !exportType.isDisposed() ) {
			exportType.dispose();
		}
		if ( subType != null && !subType.isDisposed() ) {
			subType.dispose();
		}
		if ( fileType != null && !fileType.isDisposed() ) {
			fileType.dispose();
		}
		if ( filePath_txt != null && !filePath_txt.isDisposed() ) {
			filePath_txt.dispose();
		}
		if ( fileName_txt != null && !fileName_txt.isDisposed() ) {
			fileName_txt.dispose();
		}
		if ( desc_txt != null && !desc_txt.isDisposed() ) {
			desc_txt.dispose();
		}
		if ( group_ExportType != null && !group_ExportType.isDisposed() ) {
			group_ExportType.dispose();
		}
		if ( group_SubType != null && !group_SubType.isDisposed() ) {
			group_SubType.dispose();
		}
		if ( group_ExportPath != null && !group_ExportPath.isDisposed() ) {
			group_ExportPath.dispose();
		}
		if ( group_ExportFileName != null && !group_ExportFileName.isDisposed() ) {
			group_ExportFileName.dispose();
		}
		if ( group_ExportDesc != null && !group_ExportDesc.isDisposed() ) {
			group_ExportDesc.dispose();
		}		
		// Disposing this group also disposes prevExpTab, so the prevExpTab check further down
		// finds it already disposed and skips it.
		if (group_prevExp != null && !group_prevExp.isDisposed()) {
			group_prevExp.dispose();
		}	
		if ( group_bottom != null && !group_bottom.isDisposed() ) {
			group_bottom.dispose();
		}
		// The sash form is the parent of both table groups, so disposing it after them leaves
		// nothing live below it.
		if ( sashForm != null && !sashForm.isDisposed() ) {
			sashForm.dispose();
		}
		if ( browse_btn != null && !browse_btn.isDisposed() ) {
			browse_btn.dispose();
		}
		if (printAssBtn != null && !printAssBtn.isDisposed()) {
			printAssBtn.dispose();
		}	
		if (errChkBtn != null && !errChkBtn.isDisposed()) {
			errChkBtn.dispose();
		}			
		if ( expBtn != null && !expBtn.isDisposed() ) {
			expBtn.dispose();
		}
		if ( selectAll_btn != null && !selectAll_btn.isDisposed() ) {
			selectAll_btn.dispose();
		}
		if ( clearSelection_btn != null && !clearSelection_btn.isDisposed() ) {
			clearSelection_btn.dispose();
		}
		// Unlike widgets, fonts are not freed along with a parent, which is why these two are
		// disposed here.
		if ( font_big != null && !font_big.isDisposed() ) {
			font_big.dispose();
		}
		if ( font_normal != null && !font_normal.isDisposed() ) {
			font_normal.dispose();
		}
		if ( prevExpTab != null && !prevExpTab.isDisposed() ) {
			prevExpTab.dispose();
		}	
		if ( bottomTab != null && !bottomTab.isDisposed() ) {
			bottomTab.dispose();
		}
		// The superclass is disposed last, after every control this form created.
		super.dispose();
	}

	/**
	 * <p>Creates the form controls. Builds up the widgets.</p> 
	 */
	@SuppressWarnings("unchecked")
	public Control createControl(Composite parent, IWidgetSettings settings) {
		// Reads the exportTXT property and treats it as false when it is unset; only when it is
		// true does the file-type combo offer a second, fixed-format item at index 1.
		final boolean exportTXT = BooleanUtils.toBoolean(PropertiesUtil.getProperty("exportTXT", Boolean.FALSE.toString()));
		GridLayout gridLayout = null;
		GridData gridData = null;
		FillLayout fillLayout = null;
		final Composite composite = parent;
		// These two boxes are created once and reused by every listener below; the error box is
		// also reconfigured with new message text before each use.
		final MessageBox messageBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR);
		final MessageBox messageBoxInfo = new MessageBox(parent.getShell(), SWT.ICON_INFORMATION);
		theParent = parent;
		parent.setFont(font_normal);

		// The three-column grid lays out the form in rows: export type (span 2) with submission
		// type (span 1), path (span 2) with file name (span 1), then description, the sash and the
		// button bar, each spanning all 3.
		gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 20;
		parent.setLayout(gridLayout);

		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayoutData(gridData);
		
		// Group Export Type
		group_ExportType = new Group(parent, SWT.FILL);
		group_ExportType.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		group_ExportType.setText(Messages.getString("ExportedAssessmentsForm.exportType.Group.label")); //$NON-NLS-1$
		group_ExportType.setFont(font_big);
		fillLayout = new FillLayout();
		fillLayout.marginHeight = 5;
		fillLayout.marginWidth = 5;
		group_ExportType.setLayout(fillLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		group_ExportType.setLayoutData(gridData);
		exportType = new Combo(group_ExportType, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BEGINNING);
		exportType.setItems(new String[] {
				Messages.getString("ExportedAssessmentsForm.exportType.export_ready.Item.label"), //$NON-NLS-1$
				Messages.getString("ExportedAssessmentsForm.exportType.exported.Item.label") //$NON-NLS-1$
		});
		// Index 1 shows both sash children so a batch can be picked, and index 0 maximizes the
		// lower group so only the selection table shows; both branches empty the lower table and
		// then let resetPage reload data for the new index.
		exportType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					if (exportType.getSelectionIndex() == 1) {
						bottomTab.removeAll();
						sashForm.setMaximizedControl(null);
						group_bottom.setText(Messages.getString("ExportedAssessmentsForm.exportedAssessmentList.Group.label")); //$NON-NLS-1$
						resetPage();
					} else if ( exportType.getSelectionIndex() == 0 ) {
						// Clearing the file name here only repeats what resetPage also does right
						// after.
						fileName_txt.setText(""); //$NON-NLS-1$
						bottomTab.removeAll();
						sashForm.setMaximizedControl(group_bottom);
						group_bottom.setText(Messages.getString("ExportedAssessmentsForm.assessmentSelection.Group.label")); //$NON-NLS-1$
						resetPage();
					}
				}				
			}
		});
		// A programmatic select does not fire a Selection event in SWT, so the matching sash state
		// is set explicitly further down.
		exportType.select(0);
		exportType.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent event) {
				event.result = Messages.getString("ExportedAssessmentsForm.exportType.accessible.Group.message"); //$NON-NLS-1$
			}
		});

		// Group Submission Type
		group_SubType = new Group(parent, SWT.FILL);
		group_SubType.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		group_SubType.setText(Messages.getString("ExportedAssessmentsForm.submissionType.Group.label")); //$NON-NLS-1$
		group_SubType.setFont(font_big);
		fillLayout = new FillLayout();
		fillLayout.marginHeight = 5;
		fillLayout.marginWidth = 5;
		group_SubType.setLayout(fillLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 1;
		group_SubType.setLayoutData(gridData);
		// Only one submission item exists; the export handler maps index 0 to the type code "P".
		subType = new Combo(group_SubType, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BEGINNING);
		subType.setItems(new String[] {
				"Product Submission", //$NON-NLS-1$
		});
		subType.select(0);
		subType.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent event) {
				event.result = Messages.getString("ExportedAssessmentsForm.submissionType.accessible.Group.message"); //$NON-NLS-1$
			}
		});
		
		// Group Export Path
		group_ExportPath = new Group(parent,SWT.FILL);
		group_ExportPath.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		group_ExportPath.setText(Messages.getString("ExportedAssessmentsForm.exportPath.Group.label")); //$NON-NLS-1$
		group_ExportPath.setFont(font_big);
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		gridLayout.numColumns = 2;
		group_ExportPath.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		group_ExportPath.setLayoutData(gridData);
		// The path field is read-only, so only the browse button, a batch selection or resetPage
		// can change it.
		filePath_txt = new Text(group_ExportPath, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE | SWT.BEGINNING);
		filePath_txt.setFont(font_normal);
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		filePath_txt.setLayoutData(gridData);
		filePath_txt.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent event) {
				event.result = Messages.getString("ExportedAssessmentsForm.exportPath.accessible.Text.message"); //$NON-NLS-1$
			}
		});
		browse_btn = new Button(group_ExportPath, SWT.PUSH);
		browse_btn.setText(Messages.getString("ExportedAssessmentsForm.exportPath.browse.Button.label")); //$NON-NLS-1$
		browse_btn.setLocation(new Point(295, 102));
		browse_btn.setSize(new Point(70, 28));
		browse_btn.setFont(font_normal);
		browse_btn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				final StringBuilder sb = new StringBuilder();
				switch (e.type) {
				case SWT.Selection:
					DirectoryDialog dlg = new DirectoryDialog(composite.getShell());
					String selectedDirectory = dlg.open();

					// If selected directory doesn't end with a File.separator, append it.
					// A cancelled dialog returns null, which turns into 'null\' here.
					if ( 	!StringUtils.endsWith(selectedDirectory, File.separator) ) {
						selectedDirectory = sb.append(selectedDirectory).append(File.separator).toString();
					}
					sb.delete(0, sb.length());

					// A cancelled dialog gave "null" and the separator.
					if ( 	!selectedDirectory.equalsIgnoreCase("null" + File.separator) ) { //$NON-NLS-1$
						filePath_txt.setText(selectedDirectory);

						// Set Export file location
						try {
							// The chosen folder is saved as a property so that resetPage can
							// restore it as the default path next time.
							PropertiesUtil.setProperty(EXPORT_PATH_OPTION, selectedDirectory);
						} catch (Exception propExc) {
							LogUtils.log("Unable to set the export path.", this.getClass().getName(), propExc); //$NON-NLS-1$
						}
					}
					break;
				}
			}
		});
		gridData = new GridData(GridData.END, GridData.BEGINNING, false, false);
		browse_btn.setLayoutData(gridData);
		browse_btn.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent event) {
				event.result = Messages.getString("ExportedAssessmentsForm.exportPath.browse.accessible.Button.message"); //$NON-NLS-1$
			}
		});

		// Group Export Filename
		group_ExportFileName = new Group(parent, SWT.FILL);
		group_ExportFileName.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		group_ExportFileName.setText(Messages.getString("ExportedAssessmentsForm.exportName.Group.label")); //$NON-NLS-1$
		group_ExportFileName.setFont(font_big);
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		gridLayout.numColumns = 2;
		group_ExportFileName.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 1;
		group_ExportFileName.setLayoutData(gridData);
		// The file name is free text; it is only checked when Export is pressed.
		fileName_txt = new Text(group_ExportFileName, SWT.BORDER | SWT.SINGLE | SWT.BEGINNING);
		fileName_txt.setFont(font_normal);
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		fileName_txt.setLayoutData(gridData);
		fileName_txt.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent event) {
				event.result = Messages.getString("ExportedAssessmentsForm.exportName.accessible.Text.message"); //$NON-NLS-1$
			}
		});
		fileType = new Combo(group_ExportFileName, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BEGINNING);  
		// When the property is false, fileType has only the zip item, so a selection index of 1
		// cannot occur.
		if (exportTXT) {
			fileType.setItems(new String[] {
				Messages.getString("ExportedAssessmentsForm.exportName.fileExtensionZip.Item.label"), //$NON-NLS-1$
				Messages.getString("ExportedAssessmentsForm.exportName.fileExtensionFixedFormat.Item.label"), //$NON-NLS-1$
			});			
		} else {
			fileType.setItems(new String[] {
				Messages.getString("ExportedAssessmentsForm.exportName.fileExtensionZip.Item.label"), //$NON-NLS-1$
			});
		}
		fileType.select(0);
		gridData = new GridData(GridData.END, GridData.BEGINNING, false, false);
		fileType.setLayoutData(gridData);
		fileType.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent event) {
				event.result = Messages.getString("ExportedAssessmentsForm.exportName.fileExtension.accessible.Combo.message"); //$NON-NLS-1$
			}
		});
			
		// Group Export Description
		group_ExportDesc = new Group(parent,SWT.FILL);
		group_ExportDesc.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		group_ExportDesc.setText(Messages.getString("ExportedAssessmentsForm.exportDescription.Group.label")); //$NON-NLS-1$
		group_ExportDesc.setFont(font_big);
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		gridLayout.numColumns = 1;
		group_ExportDesc.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 3;
		group_ExportDesc.setLayoutData(gridData);
		desc_txt = new Text(group_ExportDesc, SWT.BORDER | SWT.SINGLE | SWT.BEGINNING);
		desc_txt.setFont(font_normal);
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		desc_txt.setLayoutData(gridData);
		desc_txt.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent event) {
				event.result = Messages.getString("ExportedAssessmentsForm.exportDescription.accessible.Text.message"); //$NON-NLS-1$
			}
		});

		
		// Sash form
		sashForm = new SashForm(parent,SWT.VERTICAL);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 3;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		sashForm.SASH_WIDTH = 5;
		sashForm.setBackground(new Color(parent.getDisplay(), 230, 230, 230));
		sashForm.setLayoutData(gridData);
		
		/************************
		 * Group Previous Exports
		 ************************/ 
		group_prevExp = new Group(sashForm,SWT.FILL);
		group_prevExp.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		group_prevExp.setText(Messages.getString("ExportedAssessmentsForm.previousExports.Group.label")); //$NON-NLS-1$
		group_prevExp.setFont(font_big);
		
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		gridLayout.numColumns = 1;
		group_prevExp.setLayout(gridLayout);
		GridData gridDataMid = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridDataMid.horizontalSpan = 3;
		// A height hint of 120 keeps the batch table usable when both sash children share the
		// space.
		gridDataMid.heightHint = 120;
		group_prevExp.setLayoutData(gridDataMid);

		// Previous Exports table
		prevExpTab = new Table(group_prevExp, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		prevExpTab.setFont(font_normal);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.grabExcessVerticalSpace = true;
		prevExpTab.setLayoutData(gridData);
		prevExpTab.setLinesVisible(true);
		prevExpTab.setHeaderVisible(true);
		
		// The order in which these columns are created fixes the text indices the drill-down
		// listener uses: 0 description, 1 location, 2 date, 3 id.
		final TableColumn col_Desc = new TableColumn(prevExpTab, SWT.NONE);
		col_Desc.setText(Messages.getString("ExportedAssessmentsForm.previousExports.description.Column.label")); //$NON-NLS-1$
		col_Desc.addListener(SWT.Selection, SortListenerFactory.getListener(1));
		final TableColumn col_Loc = new TableColumn(prevExpTab, SWT.NONE);
		col_Loc.setText(Messages.getString("ExportedAssessmentsForm.previousExports.location.Column.label")); //$NON-NLS-1$
		col_Loc.addListener(SWT.Selection, SortListenerFactory.getListener(1));
		final TableColumn col_Date = new TableColumn(prevExpTab, SWT.NONE);
		col_Date.setText(Messages.getString("ExportedAssessmentsForm.previousExports.date.Column.label")); //$NON-NLS-1$
		final TableColumn col_batchID = new TableColumn(prevExpTab, SWT.NONE);
		col_batchID.setText("ID"); //$NON-NLS-1$
		// The id column cannot be resized and the resize handler sets its width to 0, so it stays
		// hidden while getText(3) can still read it.
		col_batchID.setResizable(false);
		col_batchID.addListener(SWT.Selection, SortListenerFactory.getListener(0));		
		col_Date.addListener(SWT.Selection, SortListenerFactory.getListener(2));
		
		// The batch table was only just created and holds no rows here, so this array has zero
		// rows and the loop body does not run.
		String[][] data = new String[prevExpTab.getItemCount()][4];
			for ( int i = 0; i < prevExpTab.getItemCount(); i++ ) {
				TableItem item = prevExpTab.getItem(i);
				data[i] = new String[] {item.getText(0), item.getText(1), item.getText(2), item.getText(3)};
			}
		// Drilldown into Exported Assessments table
		prevExpTab.addListener(SWT.Selection, new Listener() {
			// Selecting a batch reloads the lower table with that batch's assessments, looked up
			// by the hidden id in column 3, and then copies the batch description and its split
			// location into the input fields.
			public void handleEvent(Event e) {
				bottomTab.removeAll();
				TableItem prevExpItem = (TableItem) e.item;
				String bID = prevExpItem.getText(3);
				Database.loadPrevExportList_assessments(bottomTab, parent.getShell(), bID);
				Processor.getSubType(bID, parent.getShell());
				// Only one submission item exists, so index 0 is the only possible selection.
				subType.select(0);
				String prevExpLoc = prevExpItem.getText(1);
				desc_txt.setText(prevExpItem.getText(0));
				// The stored location is split at its last separator and last dot; for
				// C:\out\batch1.zip this gives path C:\out\, name batch1 and extension zip.
				int sep = StringUtils.lastIndexOf(prevExpLoc,File.separator);
				int dot = StringUtils.lastIndexOf(prevExpLoc,".");
				// When the location has no dot, lastIndexOf returns -1 and the "extension" becomes
				// the whole string, so neither branch matches and the file type stays as it was.
				String fileExt = StringUtils.substring(prevExpLoc,dot+1);
				if ( StringUtils.equalsIgnoreCase(fileExt, "ZIP") ) {
					fileType.select(0);
				} else if ( StringUtils.equalsIgnoreCase(fileExt, "TXT") ) {
					// Index 1 exists only when exportTXT is enabled; otherwise the Combo ignores
					// the out-of-range index and keeps its current item.
					fileType.select(1);
				}
				fileName_txt.setText(StringUtils.substring(prevExpLoc,sep+1,dot));
				filePath_txt.setText(StringUtils.substring(prevExpLoc,0,sep+1));				
			}
		});
			
		// On resize, the usable width is the client area minus both borders, minus the vertical
		// scrollbar when the preferred height is taller than the area; columns then get 40%, 50%
		// and 10% less 10 pixels, and the id column 0. For a width of 800 this gives 320, 400 and
		// 70.
		group_prevExp.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				Rectangle area = group_prevExp.getClientArea();
				Point preferredSize = prevExpTab.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				int width = area.width - 2 * prevExpTab.getBorderWidth();
				if (preferredSize.y > area.height + bottomTab.getHeaderHeight()) {
					Point vBarSize = prevExpTab.getVerticalBar().getSize();
					width -= vBarSize.x;
				}
				Point oldSize = prevExpTab.getSize();
				// Widths are reassigned only when the table width differs from the group's client
				// width, so a resize that keeps the same width leaves the user's manual column
				// sizes alone.
				if (oldSize.x != area.width) {
					col_Desc.setWidth((int) (width * 0.4)); 	// Exported File Description
					col_Loc.setWidth((int) (width * 0.5)); 		// Exported File Location
					col_Date.setWidth((int) (width * 0.1 ) - 10); 		// Export Date
					col_batchID.setWidth(0); 					// Hidden batch_id
				}

			}
		});
		
		/**********************************
		 * Group Exported Assessments table
		 **********************************/
		group_bottom = new Group(sashForm,SWT.FILL);
		group_bottom.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		group_bottom.setText(Messages.getString("ExportedAssessmentsForm.exportedAssessmentList.Group.label")); //$NON-NLS-1$
		group_bottom.setFont(font_big);
		
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		gridLayout.numColumns = 1;
		group_bottom.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 3;
		gridData.heightHint = 120;
		gridData.grabExcessVerticalSpace = true;
		group_bottom.setLayoutData(gridData);

		// Exported Assessments table
		bottomTab = new Table(group_bottom, SWT.CHECK | SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		bottomTab.setFont(font_normal);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.grabExcessVerticalSpace = true;
		bottomTab.setLayoutData(gridData);
		bottomTab.setLinesVisible(true);
		bottomTab.setHeaderVisible(true);

		// Column text indices here are 0 name, 1 type, 2 correction, 3 target date, 4 score, 5
		// status and 6 hidden id; createExportData, the status checks and the print format all
		// depend on this order.
		final TableColumn col_Name = new TableColumn(bottomTab, SWT.NONE);
		col_Name.setText(Messages.getString("ExportedAssessmentsForm.patientName.Column.label")); //$NON-NLS-1$
		col_Name.addListener(SWT.Selection, SortListenerFactory.getListener(1));
		
		final TableColumn col_RFA = new TableColumn(bottomTab, SWT.NONE);
		col_RFA.setText(Messages.getString("ExportedAssessmentsForm.iscType.Column.label")); //$NON-NLS-1$
		col_RFA.addListener(SWT.Selection, SortListenerFactory.getListener(1));
		
		final TableColumn col_Corr = new TableColumn(bottomTab, SWT.NONE);
		col_Corr.setText(Messages.getString("ExportedAssessmentsForm.correctionNumber.Column.label")); //$NON-NLS-1$
		col_Corr.addListener(SWT.Selection, SortListenerFactory.getListener(0));
		
		final TableColumn col_targetDate = new TableColumn(bottomTab, SWT.NONE);
		col_targetDate.setText(Messages.getString("ExportedAssessmentsForm.targetDate.Column.label")); //$NON-NLS-1$
		col_targetDate.addListener(SWT.Selection, SortListenerFactory.getListener(5));
		
		final TableColumn col_rugs = new TableColumn(bottomTab, SWT.NONE);
		col_rugs.setText(Messages.getString("ExportedAssessmentsForm.Z0100AHipps.Column.label")); //$NON-NLS-1$
		col_rugs.addListener(SWT.Selection, SortListenerFactory.getListener(1));
		
		final TableColumn col_Status = new TableColumn(bottomTab, SWT.NONE);
		col_Status.setText(Messages.getString("ExportedAssessmentsForm.status.Column.label")); //$NON-NLS-1$
		col_Status.addListener(SWT.Selection, SortListenerFactory.getListener(1));
		
		final TableColumn col_assID = new TableColumn(bottomTab, SWT.NONE);
		col_assID.setResizable(false);
		col_assID.setText("ID"); //$NON-NLS-1$
		col_assID.addListener(SWT.Selection, SortListenerFactory.getListener(0));


		// Shares sum to 100%: 25, 15, 10, 13, 17 and 20 less 8 pixels, with the id column at 0;
		// for a width of 1000 this gives 250, 150, 100, 130, 170 and 192.
		group_bottom.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				Rectangle area = group_bottom.getClientArea();
				Point preferredSize = bottomTab.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				int width = area.width - 2 * bottomTab.getBorderWidth();
				if (preferredSize.y > area.height + bottomTab.getHeaderHeight()) {
					Point vBarSize = bottomTab.getVerticalBar().getSize();
					width -= vBarSize.x;
				}
				Point oldSize = bottomTab.getSize();
				if (oldSize.x != area.width) { 
					col_Name.setWidth((int) (width * 0.25)); 			// Patient Name
					col_RFA.setWidth((int) (width * 0.15)); 			// ISC type
					col_Corr.setWidth((int) (width * 0.10)); 			// Correction Number
					col_targetDate.setWidth((int) (width * 0.13)); 		// Target Date 
					col_rugs.setWidth((int) (width * 0.17));			// RUGS Score
					col_Status.setWidth((int) (width * 0.20) - 8);      // Status
					col_assID.setWidth(0); 								// Hidden assessment_id
				}
			}
		});

		// Maximize bottom part of screen (export ready assessment selection)
		sashForm.setMaximizedControl(group_bottom);	
		// Set the group label name
		group_bottom.setText(Messages.getString("ExportedAssessmentsForm.assessmentSelection.Group.label")); //$NON-NLS-1$
		Database.loadExportReadyAssessments(bottomTab, parent.getShell(), ""); //$NON-NLS-1$
		
		//where buttons are drawn at the bottom of the form
		Composite btns_bg = new Composite(parent,SWT.FILL);
		btns_bg.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 2;
		btns_bg.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 3;
		gridData.heightHint = 30;
		btns_bg.setLayoutData(gridData);	
		
		Composite btns = new Composite(btns_bg,SWT.FILL);
		btns.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 1;
		gridData.heightHint = 30;
		btns.setLayoutData(gridData);
		btns.setLayout(new RowLayout());
		// This second layout data replaces the one set just above, aligning the left cell to the
		// start and centring it vertically.
		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 1, 1);
		gridData.heightHint = 30;
		btns.setLayoutData(gridData);
		
		selectAll_btn = new Button(btns, SWT.PUSH);
		selectAll_btn.setText(Messages.getString("ExportedAssessmentsForm.selectAll.Button.label")); //$NON-NLS-1$
		selectAll_btn.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent event) {
				event.result = Messages.getString("ExportedAssessmentsForm.selectAll.accessible.Button.message"); //$NON-NLS-1$
			}
		});
		selectAll_btn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					// Every row is checked whatever its status; the export handler later unchecks
					// any row that is neither export ready nor exported.
					for ( int i = 0; i < bottomTab.getItemCount(); i++ ) {
						bottomTab.getItem(i).setChecked(true);
					}
					break;
				}				
			}
		});

		
		clearSelection_btn = new Button(btns, SWT.PUSH);
		clearSelection_btn.setText(Messages.getString("ExportedAssessmentsForm.clearSelection.Button.label")); //$NON-NLS-1$
		clearSelection_btn.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent event) {
				event.result = Messages.getString("ExportedAssessmentsForm.clearSelection.accessible.Button.message"); //$NON-NLS-1$
			}
		});		
		// Unchecks every row; it does not touch the input fields or reload any data.
		clearSelection_btn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					for ( int i = 0; i < bottomTab.getItemCount(); i++ ) {
						bottomTab.getItem(i).setChecked(false);
					}
					break;
				}				
			}
		});
		
		
		Composite btns2 = new Composite(btns_bg,SWT.FILL);
		btns2.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 1;
		gridData.heightHint = 30;
		btns2.setLayoutData(gridData);
		btns2.setLayout(new RowLayout());
		gridData = new GridData(GridData.END, GridData.CENTER, true, false, 1, 1);
		gridData.heightHint = 30;
		btns2.setLayoutData(gridData);
		
		printAssBtn = new Button(btns2, SWT.PUSH);
		printAssBtn.setText(Messages.getString("ExportedAssessmentsForm.printAssessmentList.Button.label")); //$NON-NLS-1$
		printAssBtn.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent event) {
				event.result = Messages.getString("ExportedAssessmentsForm.printAssessmentList.accessible.Button.message"); //$NON-NLS-1$
			}
		});
		printAssBtn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection: 
					// Prints every row in the table, checked or not, as a heading followed by one
					// formatted line per row from columns 0 to 5, so the hidden id is left out.
					if (bottomTab.getItemCount() != 0) {

						PrintDialog dialog = new PrintDialog(parent.getShell());
						// Opens a printer dialog
						PrinterData printerData = dialog.open();
						// The print dialog returns null when the user cancels it, and then nothing
						// is printed.
						if ( printerData != null ) {

							TableItem item = null;
							StringBuilder exportContents = new StringBuilder();
							exportContents.append(Messages.getString("ExportedAssessmentsForm.printAssessmentList.exportContents.heading")); //$NON-NLS-1$

							int btItemCnt = bottomTab.getItemCount();
							for ( int i = 0; i < btItemCnt; i++ ) {
								item = bottomTab.getItem(i);
								exportContents.append(MessageFormat.format(Messages.getString("ExportedAssessmentsForm.printAssessmentList.exportContents.data"), //$NON-NLS-1$
																			item.getText(0),
																			item.getText(1),
																			item.getText(2),
																			item.getText(3),
																			item.getText(4),
																			item.getText(5)));
							}
							// The outer check already ensures there are rows, so the privacy text
							// is appended after them.
							if(btItemCnt != 0) {
								exportContents.append(Messages.getString("PrivacyActInformation.text")); //$NON-NLS-1$
							}

							// The printer is disposed and the buffer emptied in finally, so both
							// happen even when printing throws.
							Printer printer = new Printer(printerData);
							try {
								new WrappingPrinter(printer,
										Messages.getString("ExportedAssessmentsForm.printAssessmentList.WrappingPrinter.fileName"), //$NON-NLS-1$
										exportContents.toString()).print();
							} catch (Exception ie) {
								MessageBox mb = new MessageBox ( parent.getShell(), SWT.ICON_ERROR | SWT.OK );
								mb.setMessage(ie.getMessage());
								mb.open();
							} finally {
								printer.dispose();
								exportContents.delete(0, exportContents.length());
							}
						}
					} else {
						// Nothing to print
						messageBox.setMessage(Messages.getString("ExportedAssessmentsForm.printAssessmentList.noSelection.MessageDialog.message")); //$NON-NLS-1$
						messageBox.setText(Messages.getString("ExportedAssessmentsForm.printAssessmentList.noSelection.MessageDialog.title")); //$NON-NLS-1$
						messageBox.open();
						return;
					}
				}
			}
		});
		
		errChkBtn = new Button(btns2, SWT.PUSH);
		errChkBtn.setText(Messages.getString("ExportedAssessmentsForm.errorCheck.Button.label")); //$NON-NLS-1$
		errChkBtn.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent event) {
				event.result = Messages.getString("ExportedAssessmentsForm.errorCheck.accessible.Button.message"); //$NON-NLS-1$
			}
		});
		// Collects the hidden ids of checked rows whatever their status; with no rows checked the
		// list is empty, no assessment is processed and the result is the all-passed message.
		errChkBtn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					List<String> assList = new ArrayList<String>();
					for ( int i = 0; i < bottomTab.getItemCount(); i++) {
						if (bottomTab.getItem(i).getChecked()) {
							TableItem item = bottomTab.getItem(i);
							assList.add(item.getText(6));
						}
					}
					showErrorsFrom("",assList,parent.getShell()); //$NON-NLS-1$
					break;
				}
			}
		});
		
		expBtn = new Button(btns2, SWT.PUSH);
		expBtn.setText(Messages.getString("ExportedAssessmentsForm.export.Button.label")); //$NON-NLS-1$
		expBtn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// The session's accessibility flag decides, further down, whether the cancellation
				// dialog is shown with an icon or without one.
				ISession session =SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());      	
				final boolean enableAccessibility = BooleanUtils.toBoolean((String)session.getAttribute("enable508features")); //$NON-NLS-1$
				final StringBuilder sb = new StringBuilder();
				switch (e.type) {
				case SWT.Selection:
					
					String atype = ""; //$NON-NLS-1$
					if ( subType.getSelectionIndex() == 0 ) {
						atype = "P"; //$NON-NLS-1$
					}
					final String type = atype;					
					
					// Checks run in this order: path, name, name characters, then at least one
					// qualifying checked row; each failure shows the error box and returns before
					// any record or file is written.
					if ( "".equals(StringUtils.stripToEmpty(filePath_txt.getText())) ) { //$NON-NLS-1$
						messageBox.setMessage(Messages.getString("ExportedAssessmentsForm.export.validation.outputDestination.MessageDialog.message")); //$NON-NLS-1$
						messageBox.open();
						return;
					}
					
					// check that a filename was entered.  if the filename is blank prompt and return
					if ( "".equals(StringUtils.stripToEmpty(fileName_txt.getText())) ) { //$NON-NLS-1$
						messageBox.setMessage(Messages.getString("ExportedAssessmentsForm.export.validation.fileName.MessageDialog.message")); //$NON-NLS-1$
						messageBox.open();
						return;
					}					
					
					// check invalid characters in export filename: \ / : * ? < > |
					if ( !fileName_txt.getText().matches("^[^\\\\/:*?<>|]+$")) { //$NON-NLS-1$
						messageBox.setMessage(Messages.getString("ExportedAssessmentsForm.export.validation.invalidCharactersFilename.MessageDialog.message")); //$NON-NLS-1$
						messageBox.open();
						return;
					}
					
					// check if at least one assessment is selected. 
					int sel_cnt = 0;
					for ( int i = 0; i < bottomTab.getItemCount(); i++ ) {
						if ( bottomTab.getItem(i).getChecked() ) {
							TableItem item = bottomTab.getItem(i);
							// The status text is trimmed and upper-cased before lookup, so a
							// checked row counts only when it resolves to EXPORT_READY or
							// EXPORTED.
							AssessmentStatus status =  AssessmentStatus.get(StringUtils.upperCase(StringUtils.stripToEmpty(item.getText(5))));								
							if  (( AssessmentStatus.EXPORT_READY == status ) || 
								 ( AssessmentStatus.EXPORTED == status )) {
								sel_cnt++;
							}
						}
					}
					if ( sel_cnt == 0 ) {
						messageBox.setMessage(Messages.getString("ExportedAssessmentsForm.export.validation.noSelection.MessageDialog.message")); //$NON-NLS-1$
						messageBox.open();
						return;
					}
					
					// retrieve the export file format and the filename
					String exportType = ""; //$NON-NLS-1$
					if ( fileType.getSelectionIndex() == 0 ) {
						exportType = ".zip"; //$NON-NLS-1$
					} else if (fileType.getSelectionIndex() == 1) {
						exportType = ".txt"; //$NON-NLS-1$
					}

					// get the export file format and the filename
					final String export_type = exportType;
					final String export_filename = fileName_txt.getText();			
					sb.delete(0, sb.length());
					sb.append(filePath_txt.getText());

					// If selected directory doesn't end with a File.separator, append it.
					if ( 	!StringUtils.equals(File.separator, sb.substring(sb.length() - 1)) ) {
						sb.append(File.separator);
						PropertiesUtil.setProperty(EXPORT_PATH_OPTION, sb.toString());
					}

					// Collapse repeated backslashes in the export path into the file separator
					final String export_directory = StringUtils.replace(
							                    StringUtils.replace(
							                    		sb.toString(), 
							                    		 		"\\\\\\", File.separator), //$NON-NLS-1$
							                    		 		"\\\\", File.separator); //$NON-NLS-1$
					sb.delete(0, sb.length());
									
					// check if the filename and extension have already been used
					File expFile = new File(sb.append(filePath_txt.getText()).append(fileName_txt.getText()).append(export_type).toString()); //$NON-NLS-1$
					if ( expFile.exists() ) {
						// A dialog result of 1 or -1 aborts the export; any other value goes on,
						// and the file streams below then replace the existing file.
						int response = openExportOverwriteDialog();
						if ( (response == 1) || (response == -1) ) {
							return;
						}
					} 

					// Rebuilds the export list and unchecks any checked row whose status is
					// neither export ready nor exported, so the table shows what is actually being
					// exported.
					exportList.clear();					
					for ( int i = 0; i < bottomTab.getItemCount(); i++ ) {
						if ( bottomTab.getItem(i).getChecked() ) {
							TableItem item = bottomTab.getItem(i);
							AssessmentStatus status =  AssessmentStatus.get(StringUtils.upperCase(StringUtils.stripToEmpty(item.getText(5))));
							if  ( (AssessmentStatus.EXPORT_READY != status) && 
									(AssessmentStatus.EXPORTED != status) ) {
								bottomTab.getItem(i).setChecked(false);
								continue;
							}
							exportList.add(createExportData(item));
						}
					}
					// Semicolons are removed from the description, and backslash runs are then
					// collapsed the same way as in the directory.
					String exportDescription = StringUtils.replace(desc_txt.getText(),";",""); //$NON-NLS-1$ //$NON-NLS-2$
					
					// collapse repeated backslashes in the description into the file separator
					exportDescription = StringUtils.replace(
								StringUtils.replace(exportDescription, "\\\\\\", File.separator), "\\\\", File.separator); //$NON-NLS-1$ //$NON-NLS-2$

					// check if description was not provided
					if ( (StringUtils.isBlank(StringUtils.stripToEmpty(exportDescription)) == Boolean.TRUE) ) {
						
						// default the description to the number of assessments
						sb.delete(0, sb.length());
						// A blank description defaults to the count; for example, three qualifying
						// rows give "3 assessments.".
						exportDescription = sb.append(exportList.size()).append(" assessments.").toString(); //$NON-NLS-1$
					}
					final String export_description = exportDescription;
					
					ProgressMonitorDialog dialog = new ProgressMonitorDialog(parent.getShell());
					final int max = exportList.size();
					// The list is cloned so the background runnable iterates its own copy rather
					// than the field.
					@SuppressWarnings("rawtypes")
					final List expList = (List)((ArrayList)exportList).clone();	
					// Widget values are captured into finals here because dialog.run with fork set
					// to true runs the runnable off the UI thread, where SWT widgets must not be
					// read.
					final int fType = fileType.getSelectionIndex();
					final String path = filePath_txt.getText();
					// This path is used only by the catch blocks below, to delete a partial file
					// after a failure or cancellation.
					String fileName = ""; //$NON-NLS-1$
					sb.delete(0, sb.length());
					if ( fType == 1 ) {
						fileName = sb.append(path).append(export_filename).append(".txt").toString(); //$NON-NLS-1$
					} else {
						fileName = sb.append(path).append(export_filename).append(".zip").toString(); //$NON-NLS-1$
					}

					try {
						dialog.run(true, true, new IRunnableWithProgress() {
							public void run(IProgressMonitor monitor) throws InterruptedException {
								// Total work equals the number of assessments, and each loop pass
								// reports one unit.
								monitor.beginTask("Starting Export ...", max); //$NON-NLS-1$
								int batchID = -1;
								try {
									// The batch record is saved before any file is opened; if the
									// save fails, the run is cancelled and an InterruptedException
									// takes the cancel path below.
									batchID = getBatchID(export_description, export_directory, export_filename, export_type, type);
								} catch (PersistenceException e) {
									monitor.setCanceled(true);
									monitor.done();
									throw new InterruptedException(e.getMessage());
								}
								String exportLocation = ""; //$NON-NLS-1$
								ExportData exportData = null;
								// Reset to zero before writing begins; after the run it is read as
								// the number of assessments that were exported.
								Export.expFileCount = 0;
								int expListSz = 0;
								// Collect exported assessments for the batch status update.
								Map<String, ExportData> exportDatas = new HashMap<String, ExportData>();
								Map<String, Topic> topicPojos = new HashMap<String, Topic>();
								String assessmentDbPk = null;
								if (fType == 0) {
									exportLocation = new StringBuilder(path).append(export_filename).append(".zip").toString(); //$NON-NLS-1$
									// Try-with-resources closes the zip stream whether the loop
									// ends normally, is cancelled or throws.
									try (ZipOutputStream xmlOutputFile = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(exportLocation)))) {
										expListSz = expList.size();
										for (int x = 0; x < expListSz && !monitor.isCanceled(); x++) {
											exportData = (ExportData)expList.get(x);
											// A non-blank returned key marks a successful export;
											// the assessment's Topic and ExportData are stored
											// under that key, and a repeated key replaces the
											// earlier entry.
											assessmentDbPk = Export.exportToXML(xmlOutputFile, exportData, x);
											// Keep the assessment for the batch status update if its export succeeded.
											if (!StringUtils.isBlank(assessmentDbPk)) {
												topicPojos.put(assessmentDbPk, getTopic(assessmentDbPk));
												exportDatas.put(assessmentDbPk, exportData);
											}
											monitor.setTaskName(new StringBuilder("Processing ").append(x + 1).append(" of ").append(max).toString()); //$NON-NLS-1$
											monitor.worked(1);
											// Refreshes the login activity time on each item, so a
											// long export counts as user activity.
											LoginTimeOutManager.newInstance().updateLastActivityTime();
										}
										// When no file has been counted, IO adds a placeholder
										// entry before the zip is closed.
										if ( Export.expFileCount == 0 ) {
											IO.addDummyEntry(xmlOutputFile);
										}
									} catch (FileNotFoundException e1) {
										monitor.setCanceled(true);
										monitor.done();
										throw new InterruptedException(e1.getMessage());
									} catch (IOException e1) {
										monitor.setCanceled(true);
										monitor.done();
										throw new InterruptedException(e1.getMessage());
									}
								} else if (fType == 1) {
									exportLocation = new StringBuilder(path).append(export_filename).append(".txt").toString(); //$NON-NLS-1$
									// FileWriter truncates any existing file of the same name
									// before writing starts.
									try (Writer output = new BufferedWriter(new FileWriter(exportLocation))) {
										expListSz = expList.size();
										for (int x = 0; x < expListSz && !monitor.isCanceled(); x++) {
											exportData = (ExportData)expList.get(x);
											assessmentDbPk = Export.exportToTXT(output, exportData, x);
											// Keep the assessment for the batch status update if its export succeeded.
											if (!StringUtils.isBlank(assessmentDbPk)) {
												topicPojos.put(assessmentDbPk, getTopic(assessmentDbPk));
												exportDatas.put(assessmentDbPk, exportData);
											}
											monitor.setTaskName(new StringBuilder("Processing ").append(x + 1).append(" of ").append(max).toString()); //$NON-NLS-1$
											monitor.worked(1);
											LoginTimeOutManager.newInstance().updateLastActivityTime();
										}
									} catch (IOException e1) {
										monitor.setCanceled(true);
										monitor.done();
										throw new InterruptedException(e1.getMessage());
									}		
								} 
								monitor.done();
								// On cancel, the partially written file is removed and the status
								// update below is skipped.
								if (monitor.isCanceled()) {
									try {
										Files.deleteIfExists(Paths.get(exportLocation));
									} catch (IOException ioe) {
										// The cancellation is reported whether or not the partial file could be deleted.
									}
									throw new InterruptedException("Export assessment(s) was cancelled."); //$NON-NLS-1$
								}
								// Batch update statuses of exported assessments and batch details.
								try {
									// Statuses are updated only after every item has been
									// processed; a persistence failure here is reported but not
									// rethrown, so the completion message still follows.
									Database.doExportedStatusUpdatesAndFirePropertyChange(topicPojos, exportDatas, batchID);
								} catch (PersistenceException pe) {
									ExceptionHandler.handleException(pe, this.getClass().getName(),false);
								}
							}
						});
					} catch (InvocationTargetException it) {
						// An unexpected exception from the runnable arrives wrapped in an
						// InvocationTargetException; the file is deleted and the wrapped cause is
						// shown.
						IO.deleteFile(fileName);
						ExceptionHandler.handleException(it, this.getClass().getName(),false);
						messageBox.setMessage(new StringBuilder("An error occured during export. ").append(it.getTargetException()).toString()); //$NON-NLS-1$
						messageBox.open();
						return;
					} catch (InterruptedException ie) {
						IO.deleteFile(fileName);
						ExceptionHandler.handleException(ie, this.getClass().getName(),false);
						// Cancellations, including failed batch saves and IO errors rethrown as
						// InterruptedException, show the exception message; the icon is dropped
						// when accessibility features are enabled.
						final MessageDialog md = new MessageDialog(parent.getShell(),
																   Messages.getString("ExportedAssessmentsForm.export.canceled.MessageDialog.title"),
																   null,
																   ie.getMessage(),
																   (enableAccessibility ? MessageDialog.NONE : MessageDialog.INFORMATION),
																   JFaceResources.getStrings(new String[] { "ok" }), 0); //$NON-NLS-1$
						md.open();
						return;
					}	
					try {
						// Read back on the UI thread after the forked run has finished.
						int exportCount = Export.expFileCount;
						if ( exportCount == 0 ) {
							Database.loadPrevExportList(prevExpTab, parent.getShell(), "3.0",""); //$NON-NLS-1$
							resetPage();
							messageBoxInfo.setText("Export failed"); //$NON-NLS-1$
							messageBoxInfo.setMessage("No assessments have passed export."); //$NON-NLS-1$
							messageBoxInfo.open();
							return;
						}
						String trailMsg = ""; //$NON-NLS-1$
						String trailAssessmentCountMsg = " assessments "; //$NON-NLS-1$
						// The failure count is the qualifying selection minus the exported count;
						// for example, 5 rows with 4 exported give 1 and the note "1 assessment
						// didn't pass the export process.".
						int finalCount =  exportList.size()-exportCount;
						if (finalCount == 1) {
							trailAssessmentCountMsg = " assessment "; //$NON-NLS-1$
						}
						if (finalCount != 0) {
							sb.delete(0, sb.length());
							trailMsg = sb.append("NOTE: ").append(finalCount).append(trailAssessmentCountMsg).append("didn't pass the export process.").toString(); //$NON-NLS-1$ //$NON-NLS-2$
						}
						String exportSubmitType = ""; //$NON-NLS-1$
						if ( fileType.getSelectionIndex() == 0 ) {
							exportSubmitType = "Please submit the file to the national system."; //$NON-NLS-1$
						} else if ( fileType.getSelectionIndex() == 1 ) {
							exportSubmitType = "Please note that flat files do not get submitted to the national database."; //$NON-NLS-1$
						}
						
						String assessmentsCountLab = ""; //$NON-NLS-1$
						if (exportCount == 1) {
							assessmentsCountLab = " assessment was "; //$NON-NLS-1$
						} else {
							assessmentsCountLab = " assessments were "; //$NON-NLS-1$
						}					
						
						final MessageBox msgBox = new MessageBox ( parent.getShell(), SWT.ICON_INFORMATION );
						msgBox.setText("Export complete"); //$NON-NLS-1$
						// The arguments are positional ({0} count, then label, submit note, path,
						// name, extension and trailing note), so their order must match the
						// resource string.
						msgBox.setMessage(MessageFormat.format(Messages.getString("ExportedAssessmentsForm.export.complete.MessageDialog.message"), //$NON-NLS-1$
												Integer.valueOf(exportCount), 
												assessmentsCountLab, 
												exportSubmitType, 
												path, 
												export_filename, 
												export_type, 
												trailMsg));
						msgBox.open();
						prevExpTab.removeAll();
						Database.loadPrevExportList(prevExpTab, parent.getShell(), "3.0", ""); //$NON-NLS-1$
						resetPage();
					} catch (Exception e2) {
						Database.loadPrevExportList(prevExpTab, parent.getShell(), "3.0",""); //$NON-NLS-1$
						resetPage();
						resetPage();
						messageBox.setMessage(new StringBuilder("An error occured during export. ").append(e2.toString()).toString()); //$NON-NLS-1$		
						messageBox.open();
						return;
					}
					Database.loadPrevExportList(prevExpTab, parent.getShell(), "3.0", ""); //$NON-NLS-1$
					resetPage();
					break;
				}
				
				
			}
		});
		expBtn.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent event) {
				event.result = Messages.getString("ExportedAssessmentsForm.export.accessible.Button.message"); //$NON-NLS-1$
			}
		});
		
		// Initial load of the batch table, using the same "3.0" string that getBatchID writes into
		// each new batch record.
		Database.loadPrevExportList(prevExpTab, parent.getShell(), "3.0",""); //$NON-NLS-1$
		// Puts the inputs into their default state and reloads the table for the initial mode.
		resetPage();
		return parent;
	}
	
	/**
	 * Copies columns 1 to 4 and the hidden id in column 6 into an ExportData; the name in column 0
	 * and the status in column 5 are not copied.
	 */
	private ExportData createExportData(TableItem item) {
		ExportData ed = new ExportData();
		ed.setRFA(item.getText(1));
		ed.setCorr(item.getText(2));
		ed.setTargetDate(item.getText(3));		
		ed.setRUGs(item.getText(4));
		ed.setID(item.getText(6));
		return ed;
	}
	
	/**
	 * The list is cast to ArrayList for cloning, so callers must pass an ArrayList. The check runs
	 * forked with cancel allowed: it loads the spec collections once, then for each id writes a
	 * temporary file through IO, runs VUTUtil over it with the assessment name, and deletes the
	 * file.
	 */
	private static void showErrorsFrom(final String msg, final List<?> assList, Shell shell) {
		final ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
		final int max = assList.size();
		@SuppressWarnings("rawtypes")
		final List asmtList = (List)((ArrayList)assList).clone();		
		final String message = msg;
		
		try {
			dialog.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InterruptedException {
					monitor.beginTask("Loading data specs ...", max); //$NON-NLS-1$
					monitor.subTask("Loading data specs..."); //$NON-NLS-1$
					MDS3SpecCollections.loadMDS3SpecCollections();
					String assID = ""; //$NON-NLS-1$
					for (Integer x = 0; x < asmtList.size() && !monitor.isCanceled(); x++) {
						assID = asmtList.get(x).toString();
						monitor.setTaskName(new StringBuilder("Processing ").append(x + 1).append(" of ").append(max).toString()); //$NON-NLS-1$
						monitor.worked(1);
						ExportReturnResult result = IO.xmlInputStream(assID);
						String fileLoc = result.getLocation();
						InputStream xmlIS = null;
						try {
							// When the file is missing, the stream stays null and is still passed
							// to appendEW.
							xmlIS = new BufferedInputStream(new FileInputStream(fileLoc));
						} catch (FileNotFoundException e) {
							// The stream stays null when the file is missing.
						}
						String name = Database.getNameFrom(assID);
						VUTUtil.appendEW(message, xmlIS, false, name, true, vutResults, result.getLengthErrors());
						IO.deleteFile(fileLoc);
					}
					monitor.done();
					if (monitor.isCanceled()) {
						throw new InterruptedException("Assessment error check was cancelled."); //$NON-NLS-1$
					}
				}
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			MessageBox errorBox = new MessageBox (shell,SWT.ICON_ERROR);
			errorBox.setText("Error check failed"); //$NON-NLS-1$
			errorBox.setMessage(new StringBuilder("An error occured during the error check. ").append(e.getTargetException()).toString()); //$NON-NLS-1$
			errorBox.open();
			// Results are cleared on failure or cancel so the next check does not show stale
			// messages.
			vutResults.clear();
			return;
		} catch (InterruptedException e) {
			MessageBox messageBox = new MessageBox (shell,SWT.ICON_INFORMATION);
			messageBox.setText("Error check cancelled"); //$NON-NLS-1$
			messageBox.setMessage(e.getMessage());
			messageBox.open();
			vutResults.clear();
			return;
		}
		
		/* Give user feedback if all assessments are error free */
		if ( vutResults.size() == 0 ) {
			MessageBox messageBox = new MessageBox (shell,SWT.ICON_INFORMATION);
			messageBox.setText("Check complete"); //$NON-NLS-1$
			messageBox.setMessage("All assessments within the file have passed without error or warning."); //$NON-NLS-1$
			messageBox.open();
		} else {
			listVUTErrors(shell);
		}
	}
	
	/**
	 * Opens a separate resizable window, not blocked on, that lists every collected message
	 * followed by the privacy text, with a button to save the list to a text file.
	 */
	private static void listVUTErrors(Shell shell) {
		Shell parent = new Shell(shell,SWT.MIN|SWT.MAX|SWT.CLOSE|SWT.RESIZE|SWT.BORDER);
		parent.setMinimumSize(new Point(500, 400));
		parent.setSize(new Point(750, 550));
		parent.setText("Status report"); //$NON-NLS-1$
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.marginTop = 15;
		gridLayout.marginBottom = 15;
		gridLayout.marginWidth = 15;
		parent.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayoutData(gridData);
		final org.eclipse.swt.widgets.List lstEW = new org.eclipse.swt.widgets.List(parent, SWT.SINGLE|SWT.V_SCROLL|SWT.H_SCROLL);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 3;
		lstEW.setLayoutData(gridData);

		final Button browse_btn = new Button(parent, SWT.PUSH);
		browse_btn.setSize(new Point(70, 28));
		browse_btn.setText("&Save to File"); //$NON-NLS-1$
		browse_btn.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Selection:
					// The save dialog returns null on cancel, and then nothing is written.
					FileDialog dlg = new FileDialog(parent, SWT.SAVE);
					dlg.setFileName("errorCheck.txt"); //$NON-NLS-1$
					String fileName = dlg.open();
					if (fileName != null) {
						String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$
						try (Writer output = new BufferedWriter(new FileWriter(fileName))) {
							// Write each line of the list to the text file.
							StringBuilder sb = new StringBuilder();
							for (int lst = 0; lst < lstEW.getItemCount(); lst++) {
								// Each list item is written on its own line, using the system line
								// separator.
								output.write(sb.append(lstEW.getItem(lst).toString()).append(NEWLINE).toString());
								sb.delete(0, sb.length());
							}
						} catch (Exception ex) {
							// Write failures are ignored.
						}
					}
				}
			}
		});
		gridData = new GridData(GridData.END, GridData.BEGINNING, false, false);
		browse_btn.setLayoutData(gridData);
		browse_btn.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent event) {
				event.result = "To save the list of files to a text file, press space bar.  The dialog that appears will be a standard microsoft save file dialog."; //$NON-NLS-1$
			}
		});		
		
		// Entries are copied into the list widget before the shared list is cleared, so the window
		// keeps its contents.
		for ( int i = 0; i < vutResults.size(); i++) {
			lstEW.add(vutResults.get(i));
		}
		if(vutResults.size() != 0){
			lstEW.add(Messages.getString("PrivacyActInformation.text")); //$NON-NLS-1$
		}
		parent.open();
		// Clearing after the window opens leaves the next error check starting from an empty list.
		vutResults.clear();
	}
	
	/**
	 * <p>Method to initialize the page to its default state<p> 
	 * 
	 */
	@SuppressWarnings("unchecked")
	public void resetPage() { 
		// Every widget is guarded with null and isDisposed checks, because this method is also
		// called from listeners and may run before creation or after disposal.
		if (bottomTab != null && !bottomTab.isDisposed()) {
			bottomTab.removeAll();
		}
		if (desc_txt != null && !desc_txt.isDisposed()) {
			desc_txt.setText(""); //$NON-NLS-1$
		}
		if (filePath_txt != null && !filePath_txt.isDisposed()) {
			filePath_txt.setText(""); //$NON-NLS-1$
			// Set last export file location (or leave it empty if it doesn't exist).
			try {
				String export_path = StringUtils.stripToEmpty(PropertiesUtil.getProperty(EXPORT_PATH_OPTION, "")); //$NON-NLS-1$
				// if exportPath is not blank, check that it ends with OS file path delimiter and if not, append it.
				if ( !StringUtils.endsWith(export_path, File.separator) && (StringUtils.length(export_path) > 0) ) {
					filePath_txt.setText( export_path + File.separator);				
				} else {
					filePath_txt.setText(export_path);
				}
			} catch (Exception propExc) {
				LogUtils.log("Unable to set the export path.", this.getClass().getName(), propExc); //$NON-NLS-1$
			}
		}
		if (fileName_txt != null && !fileName_txt.isDisposed()) {
			fileName_txt.setText(""); //$NON-NLS-1$
		}
		if (fileType != null && !fileType.isDisposed()) {
			fileType.select(0);
		}
		if (subType != null && !subType.isDisposed()) {
			subType.select(0);
		}
		if (exportType != null && !exportType.isDisposed()) {
			// In mode 0 the batch table is emptied and the export-ready assessments are loaded; in
			// mode 1 the batch list is reloaded and the assessment table stays empty until a batch
			// is selected.
			if ( exportType.getSelectionIndex() == 0 ) {
				if (prevExpTab != null && !prevExpTab.isDisposed()) {
					prevExpTab.removeAll();
				}
				if (bottomTab != null && !bottomTab.isDisposed()) {
					Database.loadExportReadyAssessments(bottomTab, theParent.getShell(), ""); //$NON-NLS-1$
				}
			} else {
				if ( exportType.getSelectionIndex() == 1 ) {
					if (prevExpTab != null && !prevExpTab.isDisposed()) {
						prevExpTab.removeAll();
						Database.loadPrevExportList(prevExpTab, theParent.getShell(), "3.0", ""); //$NON-NLS-1$
					}
				}
			}
		}
	}

	/**
	 * Saves a new export batch record and returns its generated batch id.
	 */
	private int getBatchID(final String export_description, final String export_directory, final String export_filename, final String export_type, final String type) throws PersistenceException {
		final StringBuilder sb = new StringBuilder();
		final Calendar c1 = Calendar.getInstance();
		final Exports e = new Exports();
		e.setExportDes(export_description);
		e.setExportLoc(sb.append(export_directory).append(export_filename).append(export_type).toString());
		e.setExportDate(c1.getTime());
		e.setSubType(type);
		e.setMdsver("3.0");
		eDAO.save(e);
		sb.delete(0, sb.length());
		return e.getBatchId();
	}
	
    /**
     * Looks up the assessment by id and returns the first match; on a SearchException it logs the
     * error and returns the new, empty Topic.
     */
    private static Topic getTopic(String topicId) {
        Topic abs = new Topic();
        try {
            TopicDAO topicDAO = new TopicDAO();
            CriteriaQuery cq = new CriteriaQuery();
            cq.add(Restrictions.eq("id", topicId));
            
            List<Topic> daos = topicDAO.find(cq);	
            // Just pick up the first one found
            abs = daos.get(0);		
        } catch (SearchException e) {
            LogUtils.log(MessageFormat.format("Unable to find assessment for id={0}.",topicId), ExportedAssessmentsForm.class.getName(), e);  //$NON-NLS-1$
        }
        return abs;
    }	
	
    /**
     * Opens a dialog to overwrite the export location file
     * 
     */
    private int openExportOverwriteDialog() {
      final ExportOverwriteDialog dialog = new ExportOverwriteDialog( theParent.getShell() );
      
      // BusyIndicator shows a busy cursor while the dialog is open; the pressed button is read
      // only after open returns.
      BusyIndicator.showWhile(theParent.getShell().getDisplay(), new Runnable()
      {
	      public void run() {
	    	  dialog.open();
	      }
      });
      
      int pressedButton = dialog.getButton();
      if ( dialog != null ) {
    	  dialog.dispose();
      }
       
      return pressedButton;
    }

	/**
	 * Lets other code read the mode combo, where index 0 is export ready and 1 is previously
	 * exported.
	 */
	public Combo getExportType() {
		return exportType;
	}	
	
}
