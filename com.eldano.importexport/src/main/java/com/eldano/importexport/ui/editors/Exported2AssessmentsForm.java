/*
 * Builds an SWT form that writes checked assessments into a fixed-width ".txt" flat file for
 * version "2.0" and keeps a saved record of each export. The facility and export-type combos
 * decide what the tables show. A new export lists export-ready assessments in the bottom check-box
 * table. A previous export lists past export records in the top table, and picking one refills the
 * bottom table, path, name and description. The Export button validates the inputs and saves an
 * Exports record through getBatchID to obtain a batch id. It then writes a header, one record set
 * per assessment through Export20.exportMDS2Flatfile, and a trailer with a record count, all
 * inside a progress dialog. Widgets, the static facilityMap and Export20.expFileCount are shared
 * by the handlers, and resetPage reads widgets that only exist once createControl has built them.
 */
package com.eldano.importexport.ui.editors;

import com.eldano.importexport.code.Database;
import com.eldano.importexport.code.Export20;
import com.eldano.importexport.code.ExportData;
import com.eldano.importexport.code.IO;
import com.eldano.importexport.code.LengthException;
import com.eldano.importexport.code.Processor;
import com.eldano.importexport.code.SortListenerFactory;
import com.eldano.jraven.commons.printing.WrappingPrinter;
import com.eldano.importexport.util.VUTUtil;
import com.eldano.jraven.topic.impl.AssessmentManager;
import com.eldano.jraven.topic.state.AssessmentStatus;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.ExportsDAO;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.Exports;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.ui.forms.ExpandableForm;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PropertiesUtil;

/**
 * Export Assessments form (2.0)
 */
@SuppressWarnings("restriction")
public class Exported2AssessmentsForm extends ExpandableForm {	
	/**
	 * Preference key under which the browse handler stores the chosen export directory and from
	 * which resetPage restores it.
	 */
	private final String EXPORT_PATH_OPTION = "exportPathOption";
	/**
	 * Used only by getBatchID to persist one Exports record per export run.
	 */
	private final ExportsDAO eDAO = new ExportsDAO();
	/**
	 * Top table of previous exports; column 0 is the description, 1 the stored location and 3 the
	 * batch id, which the resize listener hides with width 0.
	 */
	public Table prevExpTab;
	/**
	 * Bottom check-box table of assessments; column 5 holds the status text checked by Export, and
	 * column 6 holds the assessment id, hidden by width 0.
	 */
	public Table bottomTab;
	public String prevExpFileName;
	public List<String> xmlToFlatList;
	/**
	 * Rebuilt on each Export from checked rows whose status is EXPORT_READY or EXPORTED; its size
	 * is later compared with Export20.expFileCount to count assessments that did not pass.
	 */
	public ArrayList<ExportData> exportList = new ArrayList<ExportData>();
	public StringBuffer sqlString;
	/**
	 * exportType index 0 is a new export and index 1 a previous export; subType index 0 is Product
	 * and index 1 is Test.
	 */
	private Combo facilityName, exportType, subType; 
	private Label fileType;
	private Text filePath_txt;
	private Text fileName_txt;
	private Text desc_txt;
	private Group group_facility, group_ExportType, group_SubType, group_ExportPath , group_ExportFileName, group_ExportDesc,
		group_prevExp, group_bottom;
	private SashForm sashForm;
	private Button browse_btn;
	private Button printAssBtn;
	private Button errChkBtn;
	private Button expBtn;
	private Button selectAll_btn;
	private Button clearSelection_btn;
	private GridData gridData;
	private GridData gridDataMid;
	private FillLayout fillLayout;
	private GridLayout gridLayout;
	/**
	 * Fonts are created on the default device (null) and shared by every widget of the form.
	 */
	private Font font_big = new Font(null, "Arial", 11, SWT.BOLD);
	private Font font_normal = new Font(null, "Arial", 10, SWT.NORMAL);
	private Font font_normal_bold = new Font(null, "Arial", 10, SWT.BOLD);
	/**
	 * Static, so one map is shared by all instances, and each createControl replaces it; every
	 * lookup in this class keys on the text currently shown in facilityName.
	 */
	private static Map<String, String> facilityMap = null; // facility name -> facility id

	/**
	 * Create our form.  This creates all the UI components and sets their properties to us.
	 * @param parent The parent UI element that we are bound to.
	 * @param settings Widget settings (not used by this form).
	 */
	@Override
	public Control createControl(final Composite parent, IWidgetSettings settings) {	
		// Error box reused by the print handler; the Export handler declares its own local
		// messageBox with the same name.
		final MessageBox messageBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR);
		// Information box used for the "Export failed" message when no assessment was counted as
		// written.
		final MessageBox messageBoxInfo = new MessageBox(parent.getShell(), SWT.ICON_INFORMATION);
		parent.setFont(font_normal);
		// The four columns are filled row by row: export type (3) with submission type (1), export
		// path (3) with export name (1), facility (1) with description (3), then the sash and the
		// button bar each span all 4.
		gridLayout = new GridLayout();
		gridLayout.numColumns= 4;
		gridLayout.marginHeight= 5;
		gridLayout.marginWidth= 20;
		parent.setLayout( gridLayout );
 
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);		
		parent.setLayoutData(gridData);
		
		group_ExportType = new Group(parent, SWT.FILL);
		group_ExportType.setBackground(new Color(parent.getDisplay(), 255,255,255));
		group_ExportType.setText("Export Type");
		group_ExportType.setFont(font_big);
		fillLayout = new FillLayout();
		fillLayout.marginHeight= 5;
		fillLayout.marginWidth= 5;
		group_ExportType.setLayout(fillLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.horizontalSpan= 3;
		group_ExportType.setLayoutData(gridData);
		// Both this combo's handler and the facility handler branch on its selection index, so the
		// item order here sets which index means which export type.
		exportType = new Combo (group_ExportType, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BEGINNING);
		exportType.setItems(new String [] {"New Export (Assessments marked as \"Export Ready\")", "Previous Export (Assessments marked as \"Export Ready\" or \"Exported\")"});		
		exportType.addListener (SWT.Selection, new Listener () {
			public void handleEvent (Event e) {
				switch (e.type) {
					case SWT.Selection:
						// Previous export: the sash is un-maximized so both tables show, resetPage
						// clears the fields, and the previous exports for the selected facility
						// are loaded into the top table.
						if (exportType.getSelectionIndex() == 1){
							bottomTab.removeAll();
							sashForm.setMaximizedControl(null);
							group_bottom.setText("Previously Exported Assessments");
							resetPage(parent.getShell());
							Database.loadPrevExportList(prevExpTab, parent.getShell(), "2.0", facilityMap.get(facilityName.getText()));
						
						}else if(exportType.getSelectionIndex() == 0){
							fileName_txt.setText("");
							bottomTab.removeAll();
							sashForm.setMaximizedControl(group_bottom);
							group_bottom.setText("Assessments to be Included in the Export");
							Database.loadExportReadyAssessments(bottomTab, parent.getShell(), facilityMap.get(facilityName.getText()));
							resetPage(parent.getShell());
						}
						break;
				}
			}
		});
		// A programmatic select does not fire SWT.Selection, so the matching initial load is done
		// explicitly after the tables are built.
		exportType.select(0);
		exportType.getAccessible().addAccessibleListener(new AccessibleAdapter() {
		    @Override
			public void getName(AccessibleEvent event){
		      	event.result = "Please select a type of export from this drop down list.";
		    }
		});	
		
		group_SubType = new Group(parent, SWT.FILL);
		group_SubType.setBackground(new Color(parent.getDisplay(), 255,255,255));
		group_SubType.setText("Submission Type");
		group_SubType.setFont(font_big);
		fillLayout = new FillLayout();
		fillLayout.marginHeight= 5;
		fillLayout.marginWidth= 5;
		group_SubType.setLayout(fillLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.horizontalSpan= 1;
		group_SubType.setLayoutData(gridData);
		// The Export handler turns index 0 into sub type "P" with flag "1" and index 1 into "T"
		// with flag "0"; the previous-export selection maps the stored code back.
		subType = new Combo (group_SubType, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BEGINNING);
		subType.setItems(new String []{"Product Submission", "Test Submission"});
		subType.select(0);
		subType.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent event){
		      	event.result = "Please select a type of submission from this drop down list.";
		    }
		});		

		group_ExportPath = new Group(parent, SWT.FILL);
		group_ExportPath.setBackground(new Color(parent.getDisplay(), 255,255,255));
		group_ExportPath.setText("Export Path");		
		group_ExportPath.setFont(font_big);	
		gridLayout = new GridLayout();
		gridLayout.marginHeight= 5;
		gridLayout.marginWidth= 5;
		gridLayout.numColumns= 2;
		group_ExportPath.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan= 3;
		group_ExportPath.setLayoutData(gridData);
		// Read-only, so it is only filled by the browse button, a previous-export selection or
		// resetPage; Export joins it directly with the file name, which is why it is kept ending
		// in a separator.
		filePath_txt = new Text(group_ExportPath, SWT.BORDER|SWT.READ_ONLY|SWT.SINGLE|SWT.BEGINNING);
		filePath_txt.setFont(font_normal);
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		filePath_txt.setLayoutData(gridData);
		filePath_txt.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent event){
		      	event.result = "This field is required.  Press tab to use the browse button for identifying a location.";
		    }
		});
		browse_btn = new Button(group_ExportPath,  SWT.PUSH);
		browse_btn.setText("Browse...");
		// The GridLayout sets this button's bounds when it lays out the group, and the second
		// setText replaces "Browse..." so that '&' makes B the mnemonic.
		browse_btn.setLocation(new Point(295,102));
		browse_btn.setSize(new Point(70,28));
		browse_btn.setText("&Browse");
		browse_btn.setFont(font_normal);
		browse_btn.addListener (SWT.Selection, new Listener() {
			@Override
			public void handleEvent (Event e) {
				switch (e.type) {
					case SWT.Selection:
						DirectoryDialog dlg = new DirectoryDialog(parent.getShell());
						String selectedDirectory = dlg.open();
						// dialog was cancelled
						if(selectedDirectory == null)
							break;
						// make sure the path ends with a separator
						if(!selectedDirectory.endsWith(File.separator))
							selectedDirectory = selectedDirectory + File.separator;
						
						if(!selectedDirectory.equalsIgnoreCase("null\\")) {
							filePath_txt.setText(selectedDirectory);
							try {
								// Store this into properties record so next session will open with this path
								PropertiesUtil.setProperty(EXPORT_PATH_OPTION, selectedDirectory);
							} catch (Exception propExc) {
								LogUtils.log("Unable to set the export path.", this.getClass().getName(), propExc);
							}
						}
						break;
				}
			}
		});
		gridData = new GridData(GridData.END, GridData.BEGINNING, false, false);
		browse_btn.setLayoutData(gridData);
		browse_btn.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent event){
		      	event.result = "Press space bar to browse for an export location.";
		    }
		});			
		
		group_ExportFileName = new Group(parent, SWT.FILL);
		group_ExportFileName.setBackground(new Color(parent.getDisplay(), 255,255,255));
		group_ExportFileName.setText("Export Name");
		group_ExportFileName.setFont(font_big);
		gridLayout = new GridLayout();
		gridLayout.marginHeight= 5;
		gridLayout.marginWidth= 5;
		gridLayout.numColumns= 2;
		group_ExportFileName.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan= 1;
		group_ExportFileName.setLayoutData(gridData);
		// Takes the file name without extension; the ".TXT" label beside it only shows the
		// extension that Export appends as ".txt".
		fileName_txt = new Text(group_ExportFileName, SWT.BORDER|SWT.SINGLE|SWT.BEGINNING);
		fileName_txt.setFont(font_normal);
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		fileName_txt.setLayoutData(gridData);
		fileName_txt.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent event){
		      	event.result = "Enter an export file name excluding extension.  This field is required.";
		    }
		});
		fileType = new Label(group_ExportFileName, SWT.CENTER|SWT.SHADOW_IN|SWT.SHADOW_OUT);
		fileType.setText(".TXT");
		fileType.setBackground(new Color(parent.getDisplay(), 255,255,255));
		fileType.setFont(font_normal_bold);
		gridData = new GridData(GridData.END, GridData.BEGINNING, false, false);
		fileType.setLayoutData(gridData);
		
		group_facility = new Group(parent, SWT.FILL);
		group_facility.setBackground(new Color(parent.getDisplay(), 255,255,255));
		group_facility.setText("Facility");
		group_facility.setFont(font_big);
		fillLayout = new FillLayout();
		fillLayout.marginHeight= 5;
		fillLayout.marginWidth= 5;
		group_facility.setLayout(fillLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.horizontalSpan= 1;
		group_facility.setLayoutData(gridData);
		facilityName = new Combo(group_facility, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BEGINNING);
		//Load facility map
		facilityMap = Database.loadFacilityToCombo(facilityName);
		facilityName.addListener (SWT.Selection, new Listener() {
			@Override
			public void handleEvent (Event e) {
				switch (e.type) {
					case SWT.Selection:
						// Same reload as the export-type handler for the newly chosen facility,
						// without changing the sash or group title.
						if (exportType.getSelectionIndex() == 1){
							bottomTab.removeAll();
							Database.loadPrevExportList(prevExpTab, parent.getShell(), "2.0", facilityMap.get(facilityName.getText()));
							resetPage(parent.getShell());
						}else if(exportType.getSelectionIndex() == 0){
							bottomTab.removeAll();
							Database.loadExportReadyAssessments(bottomTab, parent.getShell(), facilityMap.get(facilityName.getText()));
							resetPage(parent.getShell());	
						}
						break;
				}
			}
		});
		// Selecting the first facility fires no event; the explicit loads later in this method use
		// it.
		facilityName.select(0);
		facilityName.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent event){
		      	event.result = "Please select a facility from this drop down list.";
		    }
		});
		
		group_ExportDesc = new Group(parent, SWT.FILL);
		group_ExportDesc.setBackground(new Color(parent.getDisplay(), 255,255,255));
		group_ExportDesc.setText("Export Description");
		group_ExportDesc.setFont(font_big);
		gridLayout = new GridLayout();
		gridLayout.marginHeight= 5;
		gridLayout.marginWidth= 5;
		gridLayout.numColumns= 1;
		group_ExportDesc.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan= 3;
		group_ExportDesc.setLayoutData(gridData);
		desc_txt = new Text( group_ExportDesc, SWT.BORDER|SWT.SINGLE|SWT.BEGINNING);
		desc_txt.setFont(font_normal);
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		desc_txt.setLayoutData(gridData);
		desc_txt.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent event){
		      	event.result = "Export description.  This information is optional.";
		    }
		});	
	
		// Vertical sash with the previous-exports group above the assessments group; maximizing
		// the bottom group hides the top one entirely.
		sashForm = new SashForm(parent, SWT.VERTICAL);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 4;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace   = true;
		// SASH_WIDTH is a public field of SashForm and sets the thickness of the divider between
		// the two groups.
		sashForm.SASH_WIDTH = 5;
		sashForm.setBackground(new Color(parent.getDisplay(), 230,230,230));
		sashForm.setLayoutData(gridData);
		
		group_prevExp = new Group(sashForm, SWT.FILL);
		group_prevExp.setBackground(new Color(parent.getDisplay(), 255,255,255));
		group_prevExp.setText("Previous Exports");
		group_prevExp.setFont(font_big);
		gridLayout = new GridLayout();
		gridLayout.marginHeight= 5;
		gridLayout.marginWidth= 5;
		gridLayout.numColumns= 1;
		group_prevExp.setLayout(gridLayout);
		gridDataMid = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridDataMid.horizontalSpan= 4;
		gridDataMid.heightHint = 120;
		group_prevExp.setLayoutData(gridDataMid);
		prevExpTab = new Table(group_prevExp, SWT.FULL_SELECTION|SWT.BORDER|SWT.SINGLE);
		prevExpTab.setFont(font_normal);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.grabExcessVerticalSpace= true;
		prevExpTab.setLayoutData(gridData);
		prevExpTab.setLinesVisible (true);
		prevExpTab.setHeaderVisible (true);
		
 		// Each header click sorts through a listener from SortListenerFactory; the column order
 		// Description, Location, Date, ID fixes the getText indexes the selection handler reads.
 		TableColumn col_Desc = new TableColumn (prevExpTab, SWT.NONE);
		col_Desc.setText("Description");
		col_Desc.addListener (SWT.Selection, SortListenerFactory.getListener(1));
		TableColumn col_Loc = new TableColumn (prevExpTab, SWT.NONE);
		col_Loc.setText("Location");
		col_Loc.addListener (SWT.Selection, SortListenerFactory.getListener(1));
		TableColumn col_Date = new TableColumn (prevExpTab, SWT.NONE);
		col_Date.setText("Date");		
		TableColumn col_batchID = new TableColumn (prevExpTab, SWT.NONE);
		col_batchID.setText("ID");
		col_batchID.addListener (SWT.Selection, SortListenerFactory.getListener(0));
		col_Date.addListener (SWT.Selection, SortListenerFactory.getListener(2));
		String[][] data = new String[prevExpTab.getItemCount()][4];
		for (int i=0; i<prevExpTab.getItemCount(); i++) {
			TableItem item = prevExpTab.getItem(i);
			data[i] = new String[] {item.getText(0),item.getText(1),item.getText(2),item.getText(3)};
		}
		// Selecting a previous export loads that batch's assessments into the bottom table by the
		// hidden batch id, and copies the submission type, description, path and name back into
		// the fields so the same export can be repeated.
		prevExpTab.addListener (SWT.Selection, new Listener() {
			@Override
			public void handleEvent (Event e) {
				bottomTab.removeAll();
				TableItem prevExpItem = (TableItem)e.item;
				String bID = prevExpItem.getText(3);
				Database.loadPrevExportList_assessments(bottomTab, parent.getShell(), bID);
				// A stored code of "P" selects Product and "T" selects Test; any other value falls
				// back to Product.
				String sType = Processor.getSubType(bID, parent.getShell());
					if(sType.equalsIgnoreCase("P"))
						subType.select(0);
					else if(sType.equalsIgnoreCase("T"))
						subType.select(1);
					else
						subType.select(0);
			
				String prevExpLoc = prevExpItem.getText(1);
				prevExpFileName = prevExpLoc;
				desc_txt.setText(prevExpItem.getText(0));
				// The stored location is split at its last separator and last dot to fill the path
				// and name fields. A location with no dot, or with a dot before the last
				// separator, makes substring throw.
				int sep = prevExpLoc.lastIndexOf(File.separator);
				int dot = prevExpLoc.lastIndexOf(".");
					// For a location "D:\out\batch1.txt" with a backslash separator, sep is 6 and
					// dot is 13, giving name "batch1" and path "D:\out\".
					fileName_txt.setText(prevExpLoc.substring(sep+1, dot));
					filePath_txt.setText(prevExpLoc.substring(0, sep+1));
			}
		});
		// Splits the usable width 40/50/10 percent across description, location and date, and
		// gives the batch id 0. For a client width of 800 with border 1, width is 798, so the
		// columns are 319, 399 and 79-10=69.
		group_prevExp.addControlListener (new ControlAdapter() {
			@Override
			public void controlResized (ControlEvent e) {
			Rectangle area = group_prevExp.getClientArea ();
			Point preferredSize = prevExpTab.computeSize (SWT.DEFAULT, SWT.DEFAULT);
			int width = area.width - 2*prevExpTab.getBorderWidth ();
			// When the table's preferred height exceeds the visible height, the vertical
			// scrollbar's width is taken off before the columns are sized.
			if (preferredSize.y > area.height + bottomTab.getHeaderHeight ()) {			
				Point vBarSize = prevExpTab.getVerticalBar ().getSize();
				width -= vBarSize.x;
			}
			Point oldSize = prevExpTab.getSize();
			// Columns are only resized when the table width differs from the client area, so a
			// resize that leaves the width unchanged keeps any widths the user dragged.
			if (oldSize.x != area.width) {			
				col_Desc.setWidth((int)(width*0.4));
				col_Loc.setWidth((int)(width*0.5));
				col_Date.setWidth((int)(width*0.1)-10);
				col_batchID.setWidth(0);
			}	
		}});
		
		group_bottom = new Group(sashForm,  SWT.FILL);
		group_bottom.setBackground(new Color(parent.getDisplay(), 255,255,255));
		group_bottom.setText("Previously Exported Assessments");
		group_bottom.setFont(font_big);
		gridLayout = new GridLayout();
		gridLayout.marginHeight= 5;
		gridLayout.marginWidth= 5;
		gridLayout.numColumns= 1;
		group_bottom.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan= 4;
		gridData.heightHint = 120;
		gridData.grabExcessVerticalSpace= true;
		group_bottom.setLayoutData(gridData);
		// SWT.CHECK adds a check box per row; Error Check and Export act only on checked rows,
		// while Print uses every row.
		bottomTab = new Table(group_bottom, SWT.FULL_SELECTION|SWT.BORDER |SWT.SINGLE|SWT.CHECK);
		bottomTab.setFont(font_normal);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.grabExcessVerticalSpace= true;
		bottomTab.setLayoutData(gridData);		
		bottomTab.setLinesVisible (true);
		bottomTab.setHeaderVisible (true);			
		// Column indexes 0 to 6 are Name, RFA, Corr, Target Date, RUGS, Status and ID;
		// createExportData, the print text and the status checks all read cells by these
		// positions.
		TableColumn col_Name = new TableColumn (bottomTab, SWT.NONE);
		col_Name.setText("Name");
		col_Name.addListener (SWT.Selection, SortListenerFactory.getListener(1));
		TableColumn col_RFA = new TableColumn (bottomTab, SWT.NONE);
		col_RFA.setText("RFA");
		col_RFA.addListener (SWT.Selection, SortListenerFactory.getListener(1));
		TableColumn col_Corr = new TableColumn (bottomTab, SWT.NONE);	
		col_Corr.setText("Corr");
		col_Corr.addListener (SWT.Selection, SortListenerFactory.getListener(0));
		TableColumn col_targetDate = new TableColumn (bottomTab, SWT.NONE);	
		col_targetDate.setText("Target Date");
		col_targetDate.addListener (SWT.Selection, SortListenerFactory.getListener(5));
		TableColumn col_rugs = new TableColumn (bottomTab, SWT.NONE);
		col_rugs.setText("RUGS");
		col_rugs.addListener (SWT.Selection, SortListenerFactory.getListener(1));
		TableColumn col_Status = new TableColumn (bottomTab, SWT.NONE);
		col_Status.setText("Status");
		col_Status.addListener (SWT.Selection, SortListenerFactory.getListener(1));
		TableColumn col_assID = new TableColumn (bottomTab, SWT.NONE);
		col_assID.setText("ID");
		col_assID.addListener (SWT.Selection, SortListenerFactory.getListener(0));
		// Shares are 25, 15, 10, 13, 17 and 20 percent, and the status column loses 8 pixels. At
		// width 1000 the columns become 250, 150, 100, 130, 170 and 192, with the id hidden at 0.
		group_bottom.addControlListener (new ControlAdapter() {
			@Override
			public void controlResized (ControlEvent e) {
			Rectangle area = group_bottom.getClientArea ();
			Point preferredSize = bottomTab.computeSize (SWT.DEFAULT, SWT.DEFAULT);
			int width = area.width - 2*bottomTab.getBorderWidth ();
			if (preferredSize.y > area.height + bottomTab.getHeaderHeight ()) {
				Point vBarSize = bottomTab.getVerticalBar ().getSize();
				width -= vBarSize.x;
			}
			Point oldSize = bottomTab.getSize();
			if (oldSize.x != area.width) {			
				col_Name.setWidth((int)(width*0.25));
				col_RFA.setWidth ((int)(width*0.15));
				col_Corr.setWidth ((int)(width*0.1));
				col_targetDate.setWidth ((int)(width*0.13));
				col_rugs.setWidth ((int)(width*0.17));
				col_Status.setWidth((int)(width*0.2)-8);
				col_assID.setWidth(0);
			}	
		}});
				
		// Matches the default new-export selection: only the assessments group shows, loaded for
		// the first facility.
		sashForm.setMaximizedControl(group_bottom);
		group_bottom.setText("Assessments to be Included in the Export");
		String selFac = facilityMap.get(facilityName.getText());
		Database.loadExportReadyAssessments(bottomTab, parent.getShell(), selFac);

		// Set up our buttons and their behavior.
		final Composite btns_bg = new Composite(parent, SWT.FILL);
		btns_bg.setBackground(new Color(parent.getDisplay(), 255,255,255));
		gridLayout = new GridLayout();
		gridLayout.marginHeight= 0;
		gridLayout.marginWidth= 0;
		gridLayout.numColumns= 2;
		btns_bg.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 4;
		gridData.heightHint = 30;
		btns_bg.setLayoutData(gridData);

		Composite btns = new Composite(btns_bg, SWT.FILL);
		btns.setBackground(new Color(parent.getDisplay(), 255,255,255));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		gridData.heightHint = 30;
		btns.setLayoutData(gridData);
		btns.setLayout (new RowLayout());
		// This second setLayoutData replaces the one above, so the left button bar takes one cell
		// of btns_bg, aligned to the beginning.
		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 1, 1);
		gridData.heightHint = 30;
		btns.setLayoutData(gridData);
		
		selectAll_btn = new Button(btns, SWT.PUSH);
		selectAll_btn.setText("Se&lect All");
		selectAll_btn.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent event){
		      	event.result = "Select all assessments.";
		    }
		});	
		selectAll_btn.addListener (SWT.Selection, new Listener() {
			@Override
			public void handleEvent (Event e) {
				switch (e.type) {
					case SWT.Selection:
						// Checks every row, including rows whose status Export will later skip and
						// uncheck.
						for (int i=0; i<bottomTab.getItemCount(); i++) {
							bottomTab.getItem(i).setChecked(true);
						}
						break;
				}
			}
		});
		clearSelection_btn  = new Button(btns, SWT.PUSH);
		clearSelection_btn.setText("&Clear Selection");
		clearSelection_btn.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent event){
		      	event.result = "Clear selection of assessments.";
		    }
		});	
		clearSelection_btn.addListener (SWT.Selection, new Listener() {
			@Override
			public void handleEvent (Event e) {
				switch (e.type) {
					case SWT.Selection:
						for (int i=0; i<bottomTab.getItemCount(); i++) {
							bottomTab.getItem(i).setChecked(false);
						}
						break;
				}
			}
		});

		Composite btns2 = new Composite(btns_bg, SWT.FILL);
		btns2.setBackground(new Color(parent.getDisplay(), 255,255,255));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		gridData.heightHint = 30;
		btns2.setLayoutData(gridData);
		btns2.setLayout (new RowLayout());
		// Replaces the earlier layout data, so the print, error-check and export buttons sit in
		// the right cell, aligned to the end.
		gridData = new GridData(GridData.END, GridData.CENTER, true, false, 1, 1);
		gridData.heightHint = 30;
		btns2.setLayoutData(gridData);
		
		printAssBtn = new Button(btns2, SWT.PUSH);
		printAssBtn.setText("&Print Assessment List");
		printAssBtn.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent event){
		      	event.result = "Print assessment list.";
		    }
		});	
		printAssBtn.addListener (SWT.Selection, new Listener() {
			@Override
			public void handleEvent (Event e) {
				switch (e.type) {
					case SWT.Selection:
						// An empty list stops here, before the print dialog opens.
						if (bottomTab.getItemCount() == 0) {
							messageBox.setMessage("There are no assessments in the list.");
							messageBox.setText("Nothing to Print");
							messageBox.open();
							return;
						}
						PrintDialog dialog = new PrintDialog(parent.getShell());
						PrinterData printerData = dialog.open();
						// PrintDialog.open returns null when the user cancels, in which case
						// nothing is printed.
						if (printerData != null) {
							Printer printer = new Printer(printerData);
							
							StringBuffer exportContents = new StringBuffer();
							
							exportContents.append("jRAVEN Export Ready Assessment List\n \n");
							
							// Each row becomes six labelled lines followed by two blank lines; the
							// hidden id column is left out.
							for (int i=0; i<bottomTab.getItemCount(); i++) {
								TableItem item = bottomTab.getItem(i);
								exportContents.append("Name:" + item.getText(0) + "\n" +
									"RFA: " + item.getText(1) + "\n" +
									"Corr: " + item.getText(2) + "\n" +
									"Target Date: " + item.getText(3) + "\n" +
									"RUGS: " + item.getText(4) + "\n" +
									"Status: " + item.getText(5) + "\n" +
									" " + "\n" + " " + "\n");
							}
							try {
								new WrappingPrinter(printer, "Export List", exportContents.toString()).print();
							} catch (Exception exc) {
								MessageBox mb = new MessageBox(parent.getShell(), SWT.OK | SWT.ICON_ERROR);
								mb.setMessage(exc.getMessage());
								mb.open();							
							}
							// Reached after either success or a shown error, because the catch
							// does not rethrow, so the printer is disposed in both cases.
							printer.dispose();						
						}
						break;
				}
			}
		});
		
		errChkBtn = new Button(btns2, SWT.PUSH);
		errChkBtn.setText("&Error Check");
		errChkBtn.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent event){
		      	event.result = "Check the currently selected assessments for errors.";
		    }
		});	
		
		errChkBtn.addListener (SWT.Selection, new Listener() {
			@SuppressWarnings("hiding")
			@Override
			public void handleEvent (Event e) {
				switch (e.type) {
					case SWT.Selection:
						final ArrayList<String> assList = new ArrayList<String>();
						// Collects the hidden ids (column 6) of checked rows and passes them to
						// VUTUtil for validation; with none checked the user is asked to select
						// one.
						for (int i=0; i<bottomTab.getItemCount(); i++) {
							if(bottomTab.getItem(i).getChecked()) {
								TableItem item = bottomTab.getItem(i);
								assList.add(item.getText(6));	
							}
						}
						if(assList.size() == 0) {
							MessageBox mb = new MessageBox(parent.getShell(), SWT.OK | SWT.ICON_ERROR);
							mb.setMessage("Please select an assessment to validate.");
							mb.open();
							return;
						} else {
							VUTUtil.showVutResultsFrom_listOfAssIDs(assList, parent.getShell());
						}
				}
			}
		});

		expBtn = new Button(btns2, SWT.PUSH);	
		expBtn.setText("E&xport");

		expBtn.addListener (SWT.Selection, new Listener() {
			@Override
			public void handleEvent (Event e) {
				switch (e.type) {
					case SWT.Selection:					
						MessageBox messageBox = new MessageBox(parent.getShell(), SWT.OK | SWT.ICON_ERROR);
						String atype = "";
						String mds2Type = "";
						// "P"/"1" for Product and "T"/"0" for Test; "P" or "T" is saved as the
						// record's sub type, and the flag goes to Export20.facHeader.
						if(subType.getSelectionIndex() == 0) {
							atype = "P";
							mds2Type = "1";
						}
						else if(subType.getSelectionIndex() == 1) {
							atype = "T";
							mds2Type = "0";
						}
						final String type = atype;
						final String testSub = mds2Type;
						// Perform some error-checking on the export file path
						if("".equals(StringUtils.stripToEmpty(filePath_txt.getText()))) {
							messageBox.setMessage("Please set an output destination (export path.)");
							messageBox.open();
							return;
						}
						if("".equals(StringUtils.stripToEmpty(fileName_txt.getText()))) {
							messageBox.setMessage("Please set a file name.");
							messageBox.open();
							return;
						}	
						// validate file name
						if (!fileName_txt.getText().matches("^[^\\\\/:*?<>|]+$")) {
							messageBox.setMessage("Not a valid Windows filename.");
							messageBox.open();
							return;
						}
						// initial selection
						int sel_cnt = 0;
						for (int i=0; i<bottomTab.getItemCount(); i++) 
							if(bottomTab.getItem(i).getChecked()) {
								TableItem item = bottomTab.getItem(i);
								// Status text is trimmed and upper-cased before the
								// AssessmentStatus lookup, so " export ready " style spacing and
								// case do not matter.
								AssessmentStatus status = AssessmentStatus.get(StringUtils.upperCase(StringUtils.stripToEmpty(item.getText(5))));
								if (AssessmentStatus.EXPORT_READY == status) {
									sel_cnt++;
								} else if (AssessmentStatus.EXPORTED == status) {
									sel_cnt++;
								}
							 
						}
						if (sel_cnt == 0) {
							messageBox.setMessage("No assessments have been selected to be exported.");
							messageBox.open();
							return;
						}	
						final String export_filename = fileName_txt.getText();
						// Backslashes are doubled only for the location saved in the Exports
						// record; for example "D:\out\" becomes "D:\\out\\". The file itself is
						// written to the undoubled path.
						String export_directory = StringUtils.replace(filePath_txt.getText(), "\\", "\\\\");

						File expFile = new File(filePath_txt.getText()+fileName_txt.getText()+".txt");
						// If the target exists, the user must confirm; answering No leaves the
						// form as it is.
						if (expFile.exists()) {
							MessageBox messageBox_YN = new MessageBox(parent.getShell(),SWT.ICON_QUESTION |SWT.YES|SWT.NO);
							messageBox_YN.setText("File already exists");
							messageBox_YN.setMessage("The file you are attempting to export to already exists.  Overwrite file?");
							int response = messageBox_YN.open();
							if(response == SWT.NO) {
								return;
							}
						}
						
						// create export list
						exportList.clear();
						for (int i=0; i<bottomTab.getItemCount(); i++) {
								if(bottomTab.getItem(i).getChecked()) {
									TableItem item = bottomTab.getItem(i);
									AssessmentStatus status = AssessmentStatus.get(StringUtils.upperCase(StringUtils.stripToEmpty(item.getText(5))));
									if (AssessmentStatus.EXPORT_READY == status) {
										exportList.add(createExportData(item));
									} else if (AssessmentStatus.EXPORTED == status) {
										exportList.add(createExportData(item));
									} else {
										bottomTab.getItem(i).setChecked(false);
									}
								}
						}
						
						// Semicolons are removed, backslashes and single quotes doubled; a blank
						// description becomes the count, e.g. three qualifying rows give "3
						// assessments.".
						String csExpDesc = desc_txt.getText().replace(";", "");
						csExpDesc = csExpDesc.replace("\\", "\\\\");	
						csExpDesc = csExpDesc.replace("'", "''");	
						if(csExpDesc.trim().equalsIgnoreCase("")) 
							csExpDesc = Integer.toString(exportList.size())+" assessments.";
						final String export_description = csExpDesc;
						ProgressMonitorDialog dialog = new ProgressMonitorDialog(parent.getShell());
						final int max = exportList.size();
						@SuppressWarnings("unchecked")
						final
						List<ExportData> expList = (ArrayList<ExportData>)exportList.clone();
						final String path = filePath_txt.getText();
						// the file written, deleted after a cancel
						final String fileName = filePath_txt.getText()+export_filename+".txt";
						final String selectedFacID = facilityMap.get(facilityName.getText());
						final List<String> ewList = new ArrayList<String>();
						try {
							// With fork true the runnable runs off the UI thread, so it reads only
							// the final values captured above and never touches widgets;
							// cancelable true lets the user stop it.
							dialog.run(true, true, new IRunnableWithProgress() {
								@Override
								public void run(IProgressMonitor monitor)
								throws InterruptedException {
								monitor.beginTask("Starting Export ...",
										max);
								String batchID = "";
								try {
									// The export record is saved before the file is opened; if
									// saving fails the task is cancelled and the
									// InterruptedException path below deletes the file and shows
									// the message.
									batchID = Exported2AssessmentsForm.this.getBatchID(export_description,
											export_directory,
											export_filename, 
											".txt",
											type);
								} catch (PersistenceException e) {
									monitor.setCanceled(true);
									monitor.done();
									throw new InterruptedException(e.getMessage());	
								} 
								String exportLocation = "";
								// Static counter reset before writing so the trailer total and the
								// summary count reflect this run only.
								Export20.expFileCount = 0;
								//Initialize Buffered Writer
								Writer output = null;
								List<String> ids = new ArrayList<String>();
								
								try{
								exportLocation = path + export_filename +".txt";
								output = new BufferedWriter(new FileWriter( exportLocation ));	
								
								// expList is non-empty here because the first pass required at
								// least one qualifying row, and the second pass added each of
								// them. The first assessment's id builds the facility header used
								// for the whole file.
								ExportData exportData=expList.get(0);
								
								Properties facHeaderObj = Export20.facHeader(exportData.getID(), testSub);
								String locationsFile = "", headerLocFile = "", trailerRecID = "";
								// FACTYPE "NH" selects the NH header, the all-items layout and
								// trailer id "Z0"; any other value uses the swing-bed files and
								// "Z3".
								if(facHeaderObj.getProperty("FACTYPE").equalsIgnoreCase("NH")) {
									headerLocFile = "MDS2_NH_header.txt" ;
									locationsFile = "MDS2_MDS_All.txt";
									trailerRecID = "Z0";
								} else { // else assume swing bed
									headerLocFile = "MDS2_SWB_header.txt";
									locationsFile = "MDS2_SWB_All.txt";
									trailerRecID = "Z3";
								}
								List<String> headerDefList = Export20.txtToArray(headerLocFile);
								String headerStr = "";
								try {
									// The header definition and facility properties become one
									// record of Export20.RECORD_LENGTH; a LengthException closes
									// the file and ends the task with its error text.
									headerStr = Export20.propToString(headerDefList, facHeaderObj, Export20.RECORD_LENGTH);
								} catch (LengthException e1) {
									output.close();
									monitor.setCanceled(true);
									monitor.done();
									throw new InterruptedException("Header record failed: " + e1.getError());
								}
								output.write( headerStr.toString() + System.getProperty("line.separator") );

								Export20.txtToArray(locationsFile);
								
								for(Integer x = 0; x< expList.size() ; x++){
									// Cancellation is checked before each assessment, so a cancel
									// stops between records rather than inside one.
									if(monitor.isCanceled()) break;
									exportData = expList.get(x);
									exportData.setFacHeaderObj(facHeaderObj);
									monitor.setTaskName("Processing " + (x+1) + " of " + max);
									monitor.worked(1);
									// Every processed id is kept, whether or not
									// exportMDS2Flatfile accepts it; messages it returns are
									// gathered in ewList for display after the dialog closes.
									ids.add(exportData.getID()); //get the assessment id list
									ewList.addAll(Export20.exportMDS2Flatfile(output, batchID, exportData));
								}//end for
								
								//trailer object
								Properties trailProp = new Properties();
								trailProp.setProperty("REC_ID", trailerRecID);
								trailProp.setProperty("DATA_END", "%");
								// The record count is the number of assessments written plus 2 for
								// the header and trailer, zero-padded to six digits. For example, 37
								// assessments give "000039". Assessments skipped by a cancel or
								// rejected by exportMDS2Flatfile are not counted.
								String tot_rec = String.format("%06d", Export20.expFileCount+2);
								trailProp.setProperty("TOT_REC", tot_rec);

								// The trailer definition is the same file for both facility types;
								// only REC_ID differs.
								List<String> trailList = Export20.txtToArray("MDS2_SWB_trailer.txt");
								String trailerStr = "";
								try {
									trailerStr = Export20.propToString(trailList, trailProp, Export20.RECORD_LENGTH);
								} catch (LengthException e1) {
									output.close();
									monitor.setCanceled(true);
									monitor.done();
									throw new InterruptedException("Trailer record failed: " + e1.getError());
								}
								output.write( trailerStr.toString() );
								output.close();
							   } catch (Exception e) {
								DataModelUtil.printStackTrace(e);
								throw new InterruptedException(e.getMessage());
							   }
								 monitor.done();
								 // After a cancel the writer is closed (closing an already closed
								 // Writer has no effect) and the thrown exception makes the
								 // handler delete the partial file.
								 if(monitor.isCanceled()) {
									 try {
										output.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
									throw new InterruptedException("Export 2.0 assessment(s) was cancelled.");
								}
								// Fires a change for each processed assessment so
								// AssessmentManager listeners can refresh; this still runs on the
								// background thread.
								for (String topicId : ids) {
									Topic t = getTopic(topicId);
									if(t != null) {
										AssessmentManager.getInstance().firePropertyChange(t);
									}
								}
							}		
						});											
						} catch (InvocationTargetException it) {
							// Only printed; the handler then goes on to refresh the tables and
							// report on the counter.
							it.printStackTrace();
						} catch (InterruptedException ie) {
							// The partial file is removed by name through IO.deleteFile, and again
							// through File if it still exists, before the message is shown.
							IO.deleteFile(fileName);
							DataModelUtil.printStackTrace(ie);
							File expFile2 = new File(filePath_txt.getText()+fileName_txt.getText()+".txt");
							if(expFile2.exists())
								expFile2.delete();
								messageBox.setText("Export cancelled");
								messageBox.setMessage(ie.getMessage());
								messageBox.open();
								return;
						}
						
						// Refreshes the previous-export list for the facility captured before the
						// dialog and clears the form.
						Database.loadPrevExportList(prevExpTab, parent.getShell(), "2.0", selectedFacID);
						resetPage(parent.getShell());	
						try {
							int exportCount = Export20.expFileCount;
							// A zero counter means no assessment was written, even though the
							// header, trailer and export record were.
							if(exportCount == 0){
								Database.loadPrevExportList(prevExpTab, parent.getShell(), "2.0", selectedFacID);
								resetPage(parent.getShell());	
								messageBoxInfo.setText("Export failed");
								messageBoxInfo.setMessage("No assessments have passed Export.");
								messageBoxInfo.open();
								return;
							} else { //if there is an Export
							
							//prep strings for summary message
							String trailMsg = "";
							String trailAssessmentCountMsg = " assessments ";
							// Assessments sent but not counted; for example 5 sent and 3 written
							// gives "NOTE: 2 assessments didn't pass the export process.".
							int finalCount = exportList.size()-exportCount;
							if(finalCount == 1)
								trailAssessmentCountMsg = " assessment ";
							
							if(finalCount != 0)
								trailMsg = System.getProperty("line.separator")+"NOTE: "+Integer.toString(finalCount)+trailAssessmentCountMsg+"didn't pass the export process.";
							
							String exportSubmitType = "";
							exportSubmitType = "";
							
							String assessmentsCountLab = "";
							if(exportCount == 1)
								assessmentsCountLab = " assessment was ";
							else
								assessmentsCountLab = " assessments were ";
							
							MessageBox msgBox = new MessageBox(parent.getShell(), SWT.ICON_INFORMATION);
							msgBox.setText("Export complete");
							msgBox.setMessage("Export process complete - "+exportCount+assessmentsCountLab+"exported.  "+exportSubmitType+" ("+path+export_filename+".txt"+")"+trailMsg);
							msgBox.open();
							}
						} catch (Exception e2) {
							Database.loadPrevExportList(prevExpTab, parent.getShell(), "2.0", selectedFacID);
							resetPage(parent.getShell());
							messageBox.setMessage("An error occured during Export. " + e2.toString());
							messageBox.open();
							return;
						}
						
						Database.loadPrevExportList(prevExpTab, parent.getShell(), "2.0", selectedFacID);
						resetPage(parent.getShell());
						// Messages returned by exportMDS2Flatfile are listed only after the
						// summary box is closed.
						if(ewList.size() > 0 ) {
							VUTUtil.listVUTErrors(parent, ewList);
						}
						break;
				}
			}
		});
		expBtn.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent event){
		      	event.result = "Export the currently selected assessments.";
		    }
		});	
		
		// Loads the previous exports once; resetPage then, for the default new-export type, clears
		// that table again and reloads the bottom one.
		Database.loadPrevExportList(prevExpTab, parent.getShell(), "2.0", facilityMap.get(facilityName.getText()));
		resetPage(parent.getShell());
		return parent;
	}//end createControl()

private ExportData createExportData(final TableItem item) {
	// Copies RFA, Corr, Target Date, RUGS and the hidden id from columns 1 to 4 and 6; the
	// facility header is attached later, in the export loop.
	ExportData ed = new ExportData();
	ed.setRFA(item.getText(1));
	ed.setCorr(item.getText(2));
	ed.setTargetDate(item.getText(3));
	ed.setRUGs(item.getText(4));
	ed.setID(item.getText(6));
		
	return ed;
}

/**
 * Clears the contents of the fields and reloads the export-ready assessments.
 */
private void resetPage(final Shell shell) {
	// Clears fields and selection, restores the saved folder, resets the submission type to
	// Product, then reloads only the table for the current export type. Index 0 leaves prevExpTab
	// empty; index 1 leaves bottomTab empty until a previous export is picked.
	bottomTab.removeAll();
	desc_txt.setText("");
	filePath_txt.setText("");
	fileName_txt.setText("");
	prevExpFileName = "";
	String selFac = facilityMap.get(facilityName.getText());
	try {
		// the last folder, ended with the separator so the file name joins it
		String export_path = StringUtils.stripToEmpty(PropertiesUtil.getProperty(EXPORT_PATH_OPTION, ""));
		// Adds a separator so Export can append the name directly, e.g. "D:\out" becomes
		// "D:\out\"; an empty preference stays empty, so Export asks for a path.
		if (export_path.length() > 0 && !export_path.endsWith(File.separator)) {
			export_path = export_path + File.separator;
		}
		filePath_txt.setText(export_path);
	} catch (Exception propExc) {
		// A failure to read the preference is only logged, and the path field stays empty.
		LogUtils.log("Unable to set the export path text.", this.getClass().getName(), propExc);
	}
	subType.select(0);
	if(exportType.getSelectionIndex()==0){
		prevExpTab.removeAll();
		Database.loadExportReadyAssessments(bottomTab, shell, selFac);
	} else if(exportType.getSelectionIndex() == 1){
		prevExpTab.removeAll();
		Database.loadPrevExportList(prevExpTab, shell, "2.0", facilityMap.get(facilityName.getText()));
	}
}  

/**
 * Save a new export record and return its batch id.
 * @return The batch id of the saved export record.
 */
private String getBatchID(final String export_description, final String export_directory,
		final String export_filename, final String export_type, final String type) 
            throws PersistenceException {
	// The record holds the description, the joined location, the current time, sub type "P" or "T"
	// and version "2.0". The batch id is read after eDAO.save, so it is the value the save leaves
	// on the record.
	Calendar c1 = Calendar.getInstance();
	Exports e = new Exports();
	e.setExportDes(export_description);
	e.setExportLoc(export_directory+export_filename+export_type);
	e.setExportDate(c1.getTime());
	e.setSubType(type);
	e.setMdsver("2.0");
	eDAO.save(e);	
	
	return String.valueOf(e.getBatchId());
}

/**
 * Get topic by its ID.
 * @param topicId The ID of the topic to get.
 * @return The topic.
 */
private static Topic getTopic(final String topicId) {
	// Matches the topic by "id" equality and takes the first result. On SearchException the error
	// is logged and the empty Topic created here is returned, not null.
	CriteriaQuery cq = new CriteriaQuery();
	Topic abs = new Topic();
	TopicDAO topicDAO = new TopicDAO();
	cq.add(new Criterion[] {Restrictions.eq("id", topicId)});
	try {
		List<Topic> daos = topicDAO.find(cq);
		abs = daos.get(0);
	} catch (SearchException e1) {
		LogUtils.log(MessageFormat.format("Unable to find topic with id: {0}.", topicId), 
				Exported2AssessmentsForm.class.getName(), e1);
	}
	return abs;
}

}//end Exported2AssessmentsForm class
