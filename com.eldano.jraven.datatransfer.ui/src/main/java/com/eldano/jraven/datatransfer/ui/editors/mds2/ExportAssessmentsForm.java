package com.eldano.jraven.datatransfer.ui.editors.mds2;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.ui.forms.ExpandableForm;

/**
 * None of the widget fields are assigned here, so every getter except the path accessors returns
 * null.
 */
public class ExportAssessmentsForm extends ExpandableForm {

	public static final String EXPORT_PATH_OPTION = "exportPathOption";  //$NON-NLS-1$
	private Combo exportTypeCmb = null;  //  @jve:decl-index=0:visual-constraint="228,25"
	private Combo facilityNameCmb = null;  //  @jve:decl-index=0:visual-constraint="555,23"
	private Combo submissionTypeCmb = null;  //  @jve:decl-index=0:visual-constraint="466,147"
	
	private Group bottomGrp = null;  //  @jve:decl-index=0:visual-constraint="10,271"
	private Group prevExpGrp = null;  //  @jve:decl-index=0:visual-constraint="395,262"
	private SashForm sashForm = null;
	private Table bottomTbl = null;
	private Table previousExportListTbl = null;  //  @jve:decl-index=0:visual-constraint="108,433"
	private Text exportDescTxt = null;  //  @jve:decl-index=0:visual-constraint="548,141"
	private Text fileNameTxt = null;
	private Text filePathTxt = null;  //  @jve:decl-index=0:visual-constraint="54,432"
	/**
	 * This is a plain holder with no widget behind it; it stays null until
	 * setPreviouslyExportedFullPath is called.
	 */
	private String previouslyExportedFullPath = null;

	/**
	 * @wbp.parser.entryPoint
	 */
	public ExportAssessmentsForm() {
		super();
	
	}

	/**
	 * @wbp.parser.entryPoint
	 */
	public void resetPage() {
	}

	/**
	 * @return Returns the bottomGrp.
	 */
	public Group getBottomGroup() {
		return bottomGrp;
	}

	/**
	 * @return Returns the bottomTbl.
	 */
	public Table getBottomTable() {
		return bottomTbl;
	}

	/**
	 * @return Returns the exportDescTxt.
	 */
	public Text getExportDescText() {
		return exportDescTxt;
	}

	/**
	 * @return Returns the exportTypeCmb.
	 */
	public Combo getExportTypeCombo() {
		return exportTypeCmb;
	}

	/**
	 * @return Returns the facilitymap.
	 */
	public static Map<String, String> getFacilitymap() {
		// This returns the shared static map itself, so callers that put entries into it change it
		// for every instance.
		return facilityMap;
	}

	/**
	 * @return Returns the facilityNameCmb.
	 */
	public Combo getFacilityNameCombo() {
		return facilityNameCmb;
	}

	/**
	 * @return Returns the fileNameTxt.
	 */
	public Text getFileNameText() {
		return fileNameTxt;
	}

	/**
	 * @return Returns the filePathTxt.
	 */
	public Text getFilePathText() {
		return filePathTxt;
	}

	/**
	 * @return Returns the prevExpGrp.
	 */
	public Group getPrevExpGroup() {
		return prevExpGrp;
	}

	/**
	 * @return Returns the previousExportListTbl.
	 */
	public Table getPreviousExportListTable() {
		return previousExportListTbl;
	}

	/**
	 * @return Returns the previouslyExportedFullPath.
	 */
	public String getPreviouslyExportedFullPath() {
		return previouslyExportedFullPath;
	}

	/**
	 * @param previouslyExportedFullPath The previouslyExportedFullPath to set.
	 */
	public void setPreviouslyExportedFullPath(String previouslyExportedFullPath) {
		this.previouslyExportedFullPath = previouslyExportedFullPath;
	}

	/**
	 * @return Returns the sashForm.
	 */
	public SashForm getSashForm() {
		return sashForm;
	}

	/**
	 * @return Returns the submissionTypeCmb.
	 */
	public Combo getSubmissionTypeCombo() {
		return submissionTypeCmb;
	}
	
	/**
	 * A TreeMap keeps the facility entries ordered by key, and the map is shared by every form
	 * instance.
	 */
	private static final Map<String, String> facilityMap  = new TreeMap<String, String>();
}
