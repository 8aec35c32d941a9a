/*
 * Builds the SWT screen where a user chooses RUG grouper settings for a facility, and manages the
 * GrouperConfig records that hold those settings. createControl lays out combos, two date editors,
 * a table of stored records and buttons, and wires listeners to the static helpers (setCalc,
 * resetRehab, refreshLogic, refreshGrouper, setZ, loadCMIList) that refill dependent combos.
 * getSettings reads records into the table, and select_setScreen copies the selected row back into
 * the form. addSettings and saveChanges check the dates, use applicableSets and dateIsGood to
 * refuse overlaps, then save and reload. Widgets and flags sit in static fields shared by every
 * instance, and dirty state reaches GrouperEditor through allowChanges, the saveFields snapshot
 * and anythingChanged.
 */
package com.eldano.grouper.ui.editors;

import com.eldano.grouper.code.CMI;
import com.eldano.grouper.code.Database;
import com.eldano.grouper.code.Grouper;
import com.eldano.importexport.code.SortListenerFactory;
import com.eldano.grouper.ui.Messages;
import com.eldano.grouper.ui.editors.events.ValidateSaveSelectionListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.GrouperConfigDAO;
import org.brinorel.cart.dao.dt.GrouperConfig;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.Order;
import org.brinorel.qms.topic.ui.forms.editors.DateValueAdapter;
import org.brinorel.qms.ui.forms.ExpandableForm;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.DateEditor;
import org.brinorel.qms.ui.model.attribute.editor.DateFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.IFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.WhiteSettingsGrouper;
import org.brinorel.qms.util.LogUtils;

/**
 * Code for the Grouper Options screen.
 */
public class GrouperForm extends ExpandableForm {

    /**
     * Parent shell, set by createControl. dateIsGood uses it as the owner of its error box, so
     * createControl must run before dateIsGood.
     */
    private Shell shell = null;

    /**
     * Begin date editor. It is static, so the static helpers and every form instance read the same
     * editor. resetDates and select_setScreen write it, and the save paths read it.
     */
    private static DateFieldEditor beginRugDate;

    /**
     * End date editor, paired with beginRugDate. endIsBeforeStart compares the two, and dateIsGood
     * checks the end against its upper bounds.
     */
    private static DateFieldEditor endRugDate;

    /**
     * Option combo. Index 0 is the Medicare option and index 1 the State/Medicaid option. Most
     * branches in this class test this index to pick settings type "M" or "S" and to decide
     * whether the Z value counts.
     */
    public static Combo cmbOption;

    /**
     * Z0200 vs Z0250 selection for the State/Medicaid options.
     */
    public static Combo cmbZ;

    /**
     * RUG model combo, refilled by refreshGrouper. Its text goes into the model of saved records
     * and is compared with table column 1.
     */
    public static Combo cmbRugModel;

    /**
     * Facility combo. Its text is the key into facilityMap, so every lookup of the selected
     * Provider needs the combo text to match a key returned by Database.loadFacilityToCombo.
     */
    public static Combo cmbFac;

    /**
     * Case mix index combo, filled by loadCMIList. Its text becomes the cmi of a saved record, and
     * its first three characters become the set name.
     */
    public static Combo cmbCaseMix;

    /**
     * RUG version combo. setRugVersion offers IV, or IV and III. Its text drives setCalc,
     * resetRehab, refreshLogic and refreshGrouper.
     */
    private static Combo cmbRugVersion;

    /**
     * Logic version combo. refreshLogic replaces its items with the single version that matches
     * the RUG version text.
     */
    private static Combo cmbLogicVersion;

    /**
     * Calculation method combo. It is created empty and filled by setCalc.
     */
    private static Combo cmbCalcMethod;

    /**
     * Rehab type combo box.
     */
    private static Combo cmbRehab;

    private Group grpRugModel;

    private Group grpFac;

    private Group grpRugVersion;

    private Group grpLogicVersion;

    private Group grpCalcMethod;

    /**
     * Group for the rehab type combo box.
     */
    private static Group grpRehab;

    private static Composite compMedicareBeginDate;

    private static Composite compMedicareEndDate;

    private Group grpCaseMixIndexSet;

    private Group grpDate;

    public static Button btnUpdateRugOptions;

    public static Button btnStateDelete;

    private static TableColumn colID;

    private static TableColumn colModel;

    private static TableColumn colCalc;

    private static TableColumn colCMI;

    private static TableColumn colBegin;

    private static TableColumn colEnd;

    private static TableColumn colRug;

    private static TableColumn colZ;

    private static TableColumn colDefault;

    /**
     * Instance fonts created with a null device for each form and released in dispose.
     */
    private Font font_big = new Font(null, "Arial", 11, SWT.NORMAL);

    private Font font_big_bold = new Font(null, "Arial", 11, SWT.BOLD);

    private Font font_normal = new Font(null, "Arial", 10, SWT.NORMAL);

    /**
     * Static fonts that mark table rows: italic for facility default copies and bold for shared
     * defaults. Being static, they remain as disposed objects after one form's dispose, so
     * createControl recreates them. The delete handler tests a row's font by identity against
     * font_normal_it.
     */
    private static Font font_normal_bold = new Font(null, "Arial", 10, SWT.BOLD);

    private static Font font_normal_it = new Font(null, "Arial", 10, SWT.ITALIC);

    /**
     * Maps each facility combo text to its Provider. It is filled once in createControl and
     * cleared in dispose.
     */
    private static Map<String, Provider> facilityMap = null;

    /**
     * Combos gathered while createControl runs and handed out by getFields. The list is static,
     * and dispose empties it.
     */
    private static List<Combo> fields = new ArrayList<Combo>();

    /**
     * Editor that owns the dirty flag. It is static so the static helpers and the pcl listener can
     * reach it through getGrouperEditor.
     */
    private static GrouperEditor grouperEditor;

    /**
     * Cached result of anythingChanged(). checkChanges and the handlers push this value to the
     * editor's dirty flag.
     */
    private boolean anythingChanged = false;

    private String newline = System.getProperty("line.separator");

    /**
     * Raised around code that moves a combo back to its previous item. While it is true, the
     * option and facility handlers skip their prompt and the reload inside their guard.
     */
    boolean avoidSelectStuff = false;

    /**
     * Index of the last facility the user kept. The facility handler selects it again when the
     * user declines to leave unsaved changes.
     */
    int facSelIndex = 0;

    /** Simple private data to check if anything's changed on the screen.. */
    private static String priorCmbRugModel = "";
    private static String priorCmbCalcMethod = "";
    private static String priorCmbCaseMix = "";
    private static String priorFormStartDate = "";
    private static String priorFormEndDate = "";
    /**
     * The Z snapshot is taken only while the State option is shown, so under Medicare it keeps the
     * last State value.
     */
    private static String priorCmbZ = "";

    /**
     * When false, the pcl date listener clears the dirty flag instead of setting it. Handlers turn
     * it off while they fill the screen from code and turn it back on afterwards.
     */
    private boolean allowChanges = true;

    /**
     * White composite that holds every group, the table and the button rows. Its resize listener
     * calls setColumnWidth.
     */
    private static Composite compSurround;

    /**
     * Table of stored records. Column 0 holds the record id at zero width. select_setScreen, the
     * delete handler and saveChanges read it back to find the record.
     */
    private static Table rugTable;

    /**
     * Pattern for dates shown in the table and the date editors. Table cells and form dates are
     * compared as strings in this pattern.
     */
    private final String[] dateDisplayParsePatterns =
	    new String[] { "MM-dd-yyyy" };

    /**
     * Pattern used for the parse round trips and for the saveFields snapshot. It differs from the
     * display pattern, so snapshot strings are compared only with form dates formatted the same
     * way.
     */
    private final String[] dateDbParsePatterns = new String[] { "yyyy-MM-dd" };

    /**
     * DAO used by the instance methods. The static methods create their own.
     */
    private final GrouperConfigDAO gcDAO = new GrouperConfigDAO();

    public void setAllowChanges(boolean allowChanges) {
	this.allowChanges = allowChanges;
    }

    public boolean allowChangesVal() {
	return this.allowChanges;
    }

    /**
     * Ensures that the user does not enter a set of dates that overlap.
     *
     * @param settingIDs - The uuid of all the settings that have been added.
     */
    public boolean dateIsGood( List<String> settingIDs ) throws Exception {
	// One error box serves every check below. Each failing check sets its message, opens the box
	// and returns false, so at most one message appears per call.
	final MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR);

	messageBox.setText(Messages.getString("GrouperForm.dateError.MessageDialog.title")); //$NON-NLS-1$

	// Both editor dates go through a format and parse round trip in the database pattern. This
	// yields Date values at the start of the day with the time dropped, so the equality tests
	// against stored dates compare whole days.
	final FastDateFormat df =
		FastDateFormat.getInstance(this.dateDbParsePatterns[0]);

	final String formStartDate = df.format(beginRugDate.getDate());

	final Date startDt =
		DateUtils.parseDate(formStartDate, this.dateDbParsePatterns);

	final String formEndDate = df.format(endRugDate.getDate());

	final Date endDt =
		DateUtils.parseDate(formEndDate, this.dateDbParsePatterns);

	boolean ret = true;

	String msg = "";

	// Fixed outer limits for any range. A start before the lower one or an end after the upper one
	// is refused before any record is read.
	final Date tooSoon =
		DateUtils.parseDate("1980-01-01", this.dateDbParsePatterns);

	final Date tooFar =
		DateUtils.parseDate("2099-01-01", this.dateDbParsePatterns);

	// both before and after checking times here.
	if (startDt.before(tooSoon)) {

	    messageBox.setMessage(Messages.getString("GrouperForm.startDateTooEarly.MessageDialog.message"));

	    messageBox.open();

	    return false;

	} else if (endDt.after(tooFar)) {

	    messageBox.setMessage(Messages.getString("GrouperForm.endDateTooFar.MessageDialog.message"));

	    messageBox.open();

	    return false;

	}

	// Check the date range against the selected Medicare rehab type.

	if (GrouperForm.cmbOption.getSelectionIndex() == 0) {

	    // Under Medicare, each rehab text has its own bounds, compared case-insensitively with the
	    // trimmed combo text. For this type only an earliest start applies. The message pattern
	    // receives the case mix text.
	    if (StringUtils.equalsIgnoreCase("mcar3",
		    GrouperForm.getText(GrouperForm.cmbRehab))) {

		final Date mcar3TooSoon =
			DateUtils
				.parseDate("2013-10-01",
					this.dateDbParsePatterns);

		if (this.isMcarTooSoonMessageDateCheck(startDt, mcar3TooSoon,
			Messages.getString("GrouperForm.mcar3TooSoon.MessageDialog.message"),
			GrouperForm.getText(GrouperForm.cmbCaseMix),
			messageBox)) {

		    return false;

		}

	    } else if (StringUtils.equalsIgnoreCase("mcar2",
		    GrouperForm.getText(GrouperForm.cmbRehab))) {

		// For this rehab type the earliest start is tested before the latest end, so a range that
		// breaks both shows only the start message.
		final Date mcar2TooSoon =
			DateUtils
				.parseDate("2011-10-01",
					this.dateDbParsePatterns);

		if (this.isMcarTooSoonMessageDateCheck(startDt, mcar2TooSoon,
			Messages.getString("GrouperForm.mcar2TooSoon.MessageDialog.message"),
			GrouperForm.getText(GrouperForm.cmbCaseMix),
			messageBox)) {

		    return false;

		}

		// The latest end for this rehab type. An end that equals the bound still passes, because
		// the helper tests strictly after.
		final Date mcar2TooFar =
			DateUtils
				.parseDate("2013-09-30",
					this.dateDbParsePatterns);

		if (this.isMcarTooFarMessageDateCheck(endDt, mcar2TooFar,
			Messages.getString("GrouperForm.mcar2TooFar.MessageDialog.message"),
			GrouperForm.getText(GrouperForm.cmbCaseMix),
			messageBox)) {

		    return false;

		}

	    } else if (StringUtils.equalsIgnoreCase("mcare",
		    GrouperForm.getText(GrouperForm.cmbRehab))) {

		// For this type only a latest end applies. Rehab texts matching none of the three names,
		// such as OTHER, skip every rehab bound.
		final Date mcareTooFar =
			DateUtils
				.parseDate("2011-09-30",
					this.dateDbParsePatterns);

		if (this.isMcarTooFarMessageDateCheck(endDt, mcareTooFar,
			Messages.getString("GrouperForm.mcareTooFar.MessageDialog.message"),
			GrouperForm.getText(GrouperForm.cmbCaseMix),
			messageBox)) {

		    return false;

		}

	    }

	}

	// When the Z combo is enabled, only records with the selected Z value
	// are checked.
	final boolean comboZIsEnabled = GrouperForm.cmbZ.isEnabled();

	final String comboZValue = GrouperForm.getText(GrouperForm.cmbZ);

	// Both flags start true and only ever turn false. Once any stored range conflicts, later
	// records cannot restore them.
	boolean endDateFits = true;

	boolean startDateFits = true;

	Date dbStartDt = null;

	Date dbEndDt = null;

	GrouperConfig dbGc = null;

	List<GrouperConfig> gcs = new ArrayList<GrouperConfig>();

	// Each id is loaded with find and added to gcs. When the Z combo is enabled, the list is
	// replaced by a query that matches both the id and the chosen Z value. A record with another Z
	// value then yields an empty list and is not compared.
	for (int i = 0; i < settingIDs.size(); i++) {

	    dbGc = this.gcDAO.find(settingIDs.get(i).toString());

	    gcs.add(dbGc);

	    if (comboZIsEnabled) {

		gcs.clear();

		CriteriaQuery q = new CriteriaQuery();

		q.add(Restrictions.eq("id", settingIDs.get(i).toString()));

		q.add(Restrictions.eq("zvalue", comboZValue));

		gcs = this.gcDAO.find(q);

		// A null query result becomes an empty list so the iterator below still runs.
		if (gcs == null) {

		    gcs = Collections.emptyList();

		}

	    }

	    final ListIterator<GrouperConfig> dbGcsIter = gcs.listIterator();

	    while (dbGcsIter.hasNext()) {

		dbGc = dbGcsIter.next();

		dbStartDt = dbGc.getStartDate();

		dbEndDt = dbGc.getEndDate();

		// this should take care of when the 2 dates exactly match.

		if (startDt.equals(dbStartDt)) {

		    startDateFits = false;

		}

		if (endDt.equals(dbEndDt)) {

		    endDateFits = false;

		}

		// check for internal dates
		if (startDt.before(dbEndDt) && startDt.after(dbStartDt)) {

		    startDateFits = false;

		}

		if (endDt.before(dbEndDt) && endDt.after(dbStartDt)) {

		    endDateFits = false;

		}

		// check for a new range that encloses the stored range
		if (!startDt.after(dbStartDt) && !endDt.before(dbEndDt)) {

		    // Worked example: a stored range from day 10 to day 20 and a new range from day 5 to
		    // day 25. Neither new date lies strictly inside the stored range, but the start is not
		    // after 10 and the end is not before 20, so both flags fail.
		    startDateFits = false;

		    endDateFits = false;

		}

	    }

	}

	// Worked example: a stored range from day 10 to day 20 and a new range from day 15 to day 30.
	// The start 15 lies strictly inside, so startDateFits fails. The end 30 is past 20 and still
	// fits, so the start-only message is chosen.
	if (!startDateFits || !endDateFits) {

	    if (!startDateFits && !endDateFits) {

		msg =
			Messages
				.getString("GrouperForm.startAndEndDateDoNotFit.MessageDialog.message");

	    } else if (!startDateFits) {

		msg =
			Messages
				.getString("GrouperForm.startDateDoesNotFit.MessageDialog.message");

	    } else if (!endDateFits) {

		msg =
			Messages
				.getString("GrouperForm.endDateDoesNotFit.MessageDialog.message");

	    }

	}

	// The chosen message is shown once, after every record has been checked, and the method
	// returns false.
	if (!startDateFits || !endDateFits) {

	    ret = false;

	    messageBox.setMessage(msg);

	    messageBox.open();

	}

	return ret;

    }

    /**
     * Shows the formatted message and returns true if the start date is before
     * the given date.
     */
    private boolean
	    isMcarTooSoonMessageDateCheck(final Date startDt,
	    final Date tooSoon, final String errMsgPattern,
	    final String cmbCsMx, final MessageBox messageBox) {

	// Every argument is required. A null one throws NullArgumentException before any message is
	// shown.
	if (startDt == null) {

	    throw new NullArgumentException("startDt");

	}
	if (tooSoon == null) {

	    throw new NullArgumentException("tooSoon");

	}
	if (errMsgPattern == null) {

	    throw new NullArgumentException("errMsgPattern");

	}
	if (cmbCsMx == null) {

	    throw new NullArgumentException("cmbCsMx");

	}
	if (messageBox == null) {

	    throw new NullArgumentException("messageBox");

	}

	// The start must be strictly before the bound to fail, so a start equal to the bound passes.
	// MessageFormat fills argument {0} of the pattern with the case mix text.
	if (startDt.before(tooSoon)) {

	    messageBox
		    .setMessage(MessageFormat.format(errMsgPattern, cmbCsMx));

	    messageBox.open();

	    return true;

	}

	return false;

    }

    /**
     * Shows the formatted message and returns true if the end date is after
     * the given date.
     */
    private boolean
	    isMcarTooFarMessageDateCheck(final Date endDt,
	    final Date tooFar, final String errMsgPattern,
	    final String cmbCsMx, final MessageBox messageBox) {

	// Same argument checks as the start-date helper, so a null throws before any comparison.
	if (endDt == null) {

	    throw new NullArgumentException("endDt");

	}
	if (tooFar == null) {

	    throw new NullArgumentException("tooFar");

	}
	if (errMsgPattern == null) {

	    throw new NullArgumentException("errMsgPattern");

	}
	if (cmbCsMx == null) {

	    throw new NullArgumentException("cmbCsMx");

	}
	if (messageBox == null) {

	    throw new NullArgumentException("messageBox");

	}

	// The end must be strictly after the bound to fail, so an end equal to the bound passes.
	if (endDt.after(tooFar)) {

	    messageBox
		    .setMessage(MessageFormat.format(errMsgPattern, cmbCsMx));

	    messageBox.open();

	    return true;

	}

	return false;

    }

    /**
     * Lists the ids of the records the new dates must not overlap, for the settings type shown on
     * screen. Order: requested records (added "1"), then facility default copies (added "0"),
     * then, for Medicare only, the shared "all" defaults whose row no facility copy replaces.
     */
    public List<String> applicableSets( final String facUUID )
	    throws Exception {

	final List<String> ret = new ArrayList<String>();

	// Row values of the facility's default copies. A shared default whose row appears here is left
	// out, because the facility copy replaces it.
	final List<String> alreadyAdded = new ArrayList<String>();

	// Settings type is "M" unless option index 1 selects "S". Every query below filters on it.
	String type = "M";

	if (GrouperForm.cmbOption.getSelectionIndex() == 1) {

	    type = "S";

	}

	/***************************************************************
	 * added 1 entries
	 ***************************************************************/

	CriteriaQuery q = new CriteriaQuery();

	q.add(Restrictions.eq("settingsType", type));

	q.add(Restrictions.eq("facId", facUUID));

	q.add(Restrictions.eq("added", "1"));

	// Requested records come first in the result, then facility default copies, with no sort order
	// set on either query.
	List<GrouperConfig> gcList = this.gcDAO.find(q);

	for (GrouperConfig gc : gcList) {

	    ret.add(gc.getId());

	}

	/***************************************************************
	 * default 0 entries
	 ***************************************************************/

	CriteriaQuery q1 = new CriteriaQuery();

	q1.add(Restrictions.eq("settingsType", type));

	q1.add(Restrictions.eq("facId", facUUID));

	q1.add(Restrictions.eq("added", "0"));

	List<GrouperConfig> gcList1 = this.gcDAO.find(q1);

	for (GrouperConfig gc : gcList1) {

	    ret.add(gc.getId());

	    alreadyAdded.add(gc.getRow());

	}

	/***************************************************************
	 * requested 0 entries
	 ***************************************************************/

	if (type.equalsIgnoreCase("M")) {

	    CriteriaQuery q2 = new CriteriaQuery();

	    q2.add(Restrictions.eq("settingsType", type));

	    q2.add(Restrictions.eq("facId", "all"));

	    q2.add(Restrictions.eq("added", "0"));

	    List<GrouperConfig> gcList2 = this.gcDAO.find(q2);

	    for (GrouperConfig gc : gcList2) {

		// A facility copy and a shared default with the same row yield only the copy's id.
		// getSettings uses the same rule for the table.
		if (!alreadyAdded.contains(gc.getRow())) {

		    ret.add(gc.getId());

		}

	    }

	    // Both branches return the same list. The State type never reads shared defaults.
	    return ret;

	} else {

	    return ret;

	}

    }

    /**
     * Same as applicableSets but does not depend on the settings type
     * selected on the screen.
     *
     * @param facUUID
     */
    public static List<String> applicableSets_withVars( final String facUUID )
	    throws Exception {

	// Being static, this builds its own DAO. It does not filter on settings type, so records of
	// both types for the facility are returned.
	final GrouperConfigDAO mygcDao = new GrouperConfigDAO();

	final List<String> ret = new ArrayList<String>();

	final List<String> alreadyAdded = new ArrayList<String>();

	/***************************************************************
	 * added 1 entries
	 ***************************************************************/

	CriteriaQuery q = new CriteriaQuery();

	q.add(Restrictions.eq("facId", facUUID));

	q.add(Restrictions.eq("added", "1"));

	List<GrouperConfig> gcList = mygcDao.find(q);

	for (GrouperConfig gc : gcList) {

	    ret.add(gc.getId());

	}

	/***************************************************************
	 * default entries
	 ***************************************************************/

	CriteriaQuery q1 = new CriteriaQuery();

	q1.add(Restrictions.eq("facId", facUUID));

	q1.add(Restrictions.eq("added", "0"));

	List<GrouperConfig> gcList1 = mygcDao.find(q1);

	for (GrouperConfig gc : gcList1) {

	    ret.add(gc.getId());

	    // This variant records setName rather than row for the facility default copies.
	    alreadyAdded.add(gc.getSetName());

	}

	/***************************************************************
	 * requested 0 entries
	 ***************************************************************/

	if (alreadyAdded.size() == 0) {

	    // Shared defaults are read only when the facility has no default copies. alreadyAdded is
	    // then empty, so every shared default id is added.
	    CriteriaQuery q2 = new CriteriaQuery();

	    q2.add(Restrictions.eq("facId", "all"));

	    q2.add(Restrictions.eq("added", "0"));

	    List<GrouperConfig> gcList2 = mygcDao.find(q2);

	    for (GrouperConfig gc : gcList2) {

		if (!alreadyAdded.contains(gc.getSetName())) {

		    ret.add(gc.getId());

		}

	    }

	    return ret;

	} else {

	    return ret;

	}

    }

    public static void setColumnWidth() {

	Rectangle area = GrouperForm.compSurround.getClientArea();

	Point preferredSize = GrouperForm.rugTable.computeSize(SWT.DEFAULT,
		SWT.DEFAULT);

	// Usable width is the client area minus the table border on both sides.
	int width = area.width - 2 * GrouperForm.rugTable.getBorderWidth();

	// A vertical scrollbar appears when the table's preferred height exceeds the area height plus
	// the header, so the scrollbar width is subtracted.
	if (preferredSize.y > area.height
		+ GrouperForm.rugTable.getHeaderHeight()) {

	    // Subtract the scrollbar width from the total column width

	    // if a vertical scrollbar will be required

	    Point vBarSize =
		    GrouperForm.rugTable.getVerticalBar().getSize();

	    width -= vBarSize.x;

	}

	// A zero-width ID column hides it, while column 0 still holds the record id that the lookups
	// read.
	GrouperForm.colID.setWidth(0);

	if (GrouperForm.cmbOption.getSelectionIndex() == 0) // Medicare

	{

	    // Worked example for Medicare: a 1000 px client area and a 1 px border give width 998.
	    // That yields model 99, calc 219, CMI 319, and 119 each for begin, end and RUG version.
	    // The Z column is hidden because Medicare records store no Z value.
	    GrouperForm.colModel.setWidth((int) (width * 0.10));

	    GrouperForm.colCalc.setWidth((int) (width * 0.22));

	    GrouperForm.colCMI.setWidth((int) (width * 0.32));

	    GrouperForm.colBegin.setWidth((int) (width * 0.12));

	    GrouperForm.colEnd.setWidth((int) (width * 0.12));

	    GrouperForm.colRug.setWidth((int) (width * 0.12));

	    GrouperForm.colZ.setWidth(0);

	    GrouperForm.colDefault.setWidth(0);

	} else {

	    // The State layout narrows the other columns to make room for a visible Z column.
	    GrouperForm.colModel.setWidth((int) (width * 0.10));

	    GrouperForm.colCalc.setWidth((int) (width * 0.20));

	    GrouperForm.colCMI.setWidth((int) (width * 0.27));

	    GrouperForm.colBegin.setWidth((int) (width * 0.125));

	    GrouperForm.colEnd.setWidth((int) (width * 0.125));

	    GrouperForm.colRug.setWidth((int) (width * 0.09));

	    GrouperForm.colZ.setWidth((int) (width * 0.0925));

	    // The default column holds the row label written to column 8, but it stays at zero width
	    // in both modes.
	    GrouperForm.colDefault.setWidth(0);

	}

    }

    /**
     * Returns the trimmed text of the selected item of the combo box, or the
     * combo text if no item can be read.
     *
     * @param cmb
     */
    private static String getText( final Combo cmb ) {

	String ret = "";

	// getItem throws when nothing is selected (index -1), so the fallback reads the combo's text.
	// stripToEmpty trims the result and turns null into "".
	try {

	    ret = cmb.getItem(cmb.getSelectionIndex()).toString();

	} catch (Exception e) {

	    ret = cmb.getText();

	}

	return StringUtils.stripToEmpty(ret);

    }

    /**
     * Busy loop on the calling thread until at least n milliseconds have passed by the system
     * clock. The SWT event loop does not run during the wait, so waiting(100) holds the screen
     * still for that time.
     */
    private void waiting( int n ) {

	long t0, t1;

	t0 = System.currentTimeMillis();

	do {

	    t1 = System.currentTimeMillis();

	} while (t1 - t0 < n);

    }

    /**
     * Refills the case mix combo from records that match the current model and logic version,
     * ordered by cmi. Outside the State option, it also requires userCreated "0" or "1" and an
     * mcare match on the rehab text, so each rehab type gets its own list. It then reselects the
     * logic item equal to the value read at the start. Errors are logged, and the combo is left as
     * the failing step left it.
     */
    public static void loadCMIList() {

	try {

	    final GrouperConfigDAO myGcDao = new GrouperConfigDAO();

	    final String logVer = GrouperForm.getText(GrouperForm.cmbLogicVersion);

	    final String rehab = GrouperForm.getText(GrouperForm.cmbRehab);

	    CriteriaQuery q = new CriteriaQuery();

	    q.add(Restrictions
		    .eq("model", GrouperForm.getText(GrouperForm.cmbRugModel)));

	    q.add(Restrictions.eq("logic", logVer));

	    q.add(Order.asc("cmi"));

	    if (GrouperForm.cmbOption.getSelectionIndex() != 1) {

		q.add(Restrictions
			.in("userCreated", new String[] { "0", "1" }));

		// ilike with the plain rehab text and no wildcard characters matches the same text in any
		// letter case.
		q.add(Restrictions.ilike("mcare", rehab));

	    }

	    List<GrouperConfig> gcList = myGcDao.find(q);

	    List<String> cmbArr = new ArrayList<String>();

	    for (GrouperConfig gc : gcList) {

		// Many records share a cmi value, so the list check keeps each value once, in query order.
		// For example, cmi values A, A, B become the items A, B.
		if (!cmbArr.contains(gc.getCmi())) {

		    cmbArr.add(gc.getCmi());

		}

	    }

	    GrouperForm.cmbCaseMix.removeAll();

	    for (int i = 0; i < cmbArr.size(); i++) {

		GrouperForm.cmbCaseMix.add(cmbArr.get(i));

	    }

	    // Selects the first cmi. When no record matches, the combo is empty and nothing is
	    // selected.
	    GrouperForm.cmbCaseMix.select(0);

	    // Selects again the logic item whose text equals the version read at the start. If several
	    // items match, the last one wins.
	    for (int i = 0; i < GrouperForm.cmbLogicVersion.getItemCount(); i++) {

		if (GrouperForm.cmbLogicVersion.getItem(i).toString()
			.equalsIgnoreCase(logVer)) {

		    GrouperForm.cmbLogicVersion.select(i);

		}

	    }

	} catch (Exception e) {

	    LogUtils.log(e.toString(), GrouperForm.class.getName(), e);

	}

    }

    /**
     * Same as the static overload, but the logic version is passed in and the instance DAO is
     * used. select_setScreen calls it with the version derived from a row's cmi.
     */
    public void loadCMIList( final String logVer ) {

	try {

	    final String rehab = GrouperForm.getText(GrouperForm.cmbRehab);

	    CriteriaQuery q = new CriteriaQuery();

	    q.add(Restrictions
		    .eq("model", GrouperForm.getText(GrouperForm.cmbRugModel)));

	    q.add(Restrictions.eq("logic", logVer));

	    q.add(Order.asc("cmi"));

	    if (GrouperForm.cmbOption.getSelectionIndex() != 1) {

		q.add(Restrictions
			.in("userCreated", new String[] { "0", "1" }));

		q.add(Restrictions.ilike("mcare", rehab));

	    }

	    List<GrouperConfig> gcList = this.gcDAO.find(q);

	    List<String> cmbArr = new ArrayList<String>();

	    for (GrouperConfig gc : gcList) {

		if (!cmbArr.contains(gc.getCmi())) {

		    cmbArr.add(gc.getCmi());

		}

	    }

	    GrouperForm.cmbCaseMix.removeAll();

	    for (int i = 0; i < cmbArr.size(); i++) {

		GrouperForm.cmbCaseMix.add(cmbArr.get(i));

	    }

	    GrouperForm.cmbCaseMix.select(0);

	    for (int i = 0; i < GrouperForm.cmbLogicVersion.getItemCount(); i++) {

		if (GrouperForm.cmbLogicVersion.getItem(i).toString()
			.equalsIgnoreCase(logVer)) {

		    GrouperForm.cmbLogicVersion.select(i);

		}

	    }

	} catch (Exception e) {

	    LogUtils.log(e.toString(), this.getClass().getName(), e);

	}

    }

    /**
     * Returns true if the end date is before the start date.
     */
    private static boolean endIsBeforeStart() {

	boolean ret = false;

	// Compares the full Date values from the editors. Equal start and end give false, so a one-day
	// range is accepted.
	if (GrouperForm.endRugDate.getDate().before(
		GrouperForm.beginRugDate.getDate())) {

	    ret = true;

	}

	return ret;

    }

    /**
     * Looks for the settings in the database and retrieves them for the
     * facility that has been selected in the Facility combo box. Should only
     * grab those configurations that have added value equal to 0 (default) or 1
     * (requested defaults).
     */
    public static void getSettings() throws Exception {

	final GrouperConfigDAO myGcDao = new GrouperConfigDAO();

	/***************************************************************
	 * obtains the facUUID and clears the table for new settings.
	 **************************************************************/

	GrouperForm.rugTable.removeAll();

	// The Provider is found by the facility combo's text. A text missing from facilityMap leaves
	// prov null, and getId then throws to the caller.
	final Provider prov = GrouperForm.facilityMap.get(GrouperForm.cmbFac.getText());

	final String facUUID = prov.getId();

	final List<String> alreadyAdded = new ArrayList<String>();

	CriteriaQuery q = null;

	List<GrouperConfig> gcList = null;

	// "M" for the Medicare option and "S" for State, as in applicableSets.
	String type = "M";

	if (GrouperForm.cmbOption.getSelectionIndex() == 1) {

	    type = "S";

	}

	/***************************************************************
	 * added 1 entries
	 ***************************************************************/

	q = new CriteriaQuery();

	q.add(Restrictions.eq("settingsType", type));

	q.add(Restrictions.eq("facId", facUUID));

	q.add(Restrictions.eq("added", "1"));

	// Ensures they get selected properly.
	q.add(org.brinorel.qms.hibernate.dao.Order.asc("startDate"));

	// Requested records (added "1") are listed first, in the default font with an empty label,
	// ordered by start date.
	gcList = myGcDao.find(q);

	for (GrouperConfig gc : gcList) {

	    GrouperForm.loadTableItem(gc, "", null);

	}

	/***************************************************************
	 * default 0 entries
	 ***************************************************************/

	q = new CriteriaQuery();

	q.add(Restrictions.eq("settingsType", type));

	q.add(Restrictions.eq("facId", facUUID));

	q.add(Restrictions.eq("added", "0"));

	// Ensures they get selected properly.
	q.add(org.brinorel.qms.hibernate.dao.Order.asc("startDate"));

	// Facility default copies (added "0") follow in italic with their label. Their row values go
	// into alreadyAdded.
	gcList = myGcDao.find(q);

	for (GrouperConfig gc : gcList) {

	    GrouperForm.loadTableItem(
		    gc,
		    Messages.getString("GrouperForm.notTheDefaultSet.TableItem.text"),
		    GrouperForm.font_normal_it);

	    // Marks the entries according to their row #.
	    alreadyAdded.add(gc.getRow());

	}

	/***************************************************************
	 * requested 0 entries
	 ***************************************************************/

	if (type.equalsIgnoreCase("M")) {

	    // Only Medicare reads the shared "all" defaults. Each is shown in bold unless a facility
	    // copy with the same row was already listed, so among defaults each row appears once.
	    q = new CriteriaQuery();

	    q.add(Restrictions.eq("settingsType", type));

	    q.add(Restrictions.eq("facId", "all"));

	    q.add(Restrictions.eq("added", "0"));

	    // Ensures they get selected properly.
	    q.add(org.brinorel.qms.hibernate.dao.Order.asc("startDate"));

	    gcList = myGcDao.find(q);

	    for (GrouperConfig gc : gcList) {

		boolean addThis = true;

		for (Integer i = 0; i < alreadyAdded.size(); i++) {

		    // if statement will only come back true if the default
		    // option must be added to the list.
		    // Meaning that this entry has not already been handled.
		    if (StringUtils.equals(alreadyAdded.get(i), gc.getRow())) {

			addThis = false;

		    }

		}

		if (addThis) {

		    GrouperForm.loadTableItem(
			    gc,
			    Messages.getString("GrouperForm.isTheDefaultSet.TableItem.text"),
			    GrouperForm.font_normal_bold);

		}

	    }

	}

	// Selecting index 0 makes the first row current for select_setScreen. On an empty table
	// nothing is selected.
	GrouperForm.rugTable.select(0);

    }

    /**
     * Adds a row for the given configuration to the rug table.
     *
     * @param gc
     * @param message
     */
    private static void
	    loadTableItem( final GrouperConfig gc, final String message,
		    final Font font ) throws Exception {

	// A null record or null message fails the assertion. The font may be null, which gives the
	// item the table's default font, as requested records get.
	Assert.isNotNull(gc);

	Assert.isNotNull(message);

	final FastDateFormat df = FastDateFormat.getInstance("MM-dd-yyyy");

	// Cell indexes follow the column creation order in createControl: 0 id, 1 model, 2 calc, 3
	// cmi, 4 begin, 5 end, 6 RUG version, 7 Z, 8 label. select_setScreen, anythingChanged and
	// saveChanges read cells by these indexes.
	final TableItem item = new TableItem(rugTable, SWT.NONE);

	item.setFont(font);

	item.setText(0, gc.getId());

	item.setText(1, gc.getModel());

	item.setText(2, gc.getCalc());

	item.setText(3, gc.getCmi());

	// Dates are written in MM-dd-yyyy, the pattern that select_setScreen parses and the change
	// checks compare against.
	item.setText(4, df.format(gc.getStartDate()));

	item.setText(5, df.format(gc.getEndDate()));

	// stripToEmpty turns a null RUG version or Z value into "", because TableItem.setText rejects
	// null.
	item.setText(6, StringUtils.stripToEmpty(gc.getRugVersion()));

	item.setText(7, StringUtils.stripToEmpty(gc.getZvalue()));

	item.setText(8, message);

    }

    /**
     * Medicare offers only IV, and State offers IV and III. The first item is selected, so
     * switching the option always resets the version to IV.
     */
    private void setRugVersion() {

	GrouperForm.cmbRugVersion.removeAll();

	if (GrouperForm.cmbOption.getSelectionIndex() == 0) {

	    GrouperForm.cmbRugVersion.setItems(new String[] { "IV" });

	} else {

	    GrouperForm.cmbRugVersion.setItems(new String[] { "IV", "III" });

	}

	GrouperForm.cmbRugVersion.select(0);

    }

    /**
     * Manages the z0200/z0250 setting, which is enabled/disabled based on
     * the selected option and the provider type.
     */
    public static void setZ() {

	// Medicare empties and disables the Z combo. addSettings and saveChanges then store a null Z
	// value.
	if (GrouperForm.cmbOption.getSelectionIndex() == 0) {

	    GrouperForm.cmbZ.removeAll();

	    GrouperForm.cmbZ.setEnabled(false);

	} else {

	    final Provider prov = GrouperForm.facilityMap.get(GrouperForm.cmbFac.getText());

	    // org code "2" indicates a provider not a facility selected.
	    if (StringUtils.equals("2", prov.getProviderType())) {

		GrouperForm.cmbZ.removeAll();

		GrouperForm.cmbZ.setEnabled(false);

	    } else {

		// setItems replaces the items but selects none. Callers later pick the first item or match
		// a record's value.
		GrouperForm.cmbZ.setItems(new String[] { "Z0200", "Z0250" });

		GrouperForm.cmbZ.setEnabled(true);

	    }

	}

    }

    /**
     * Writes display-pattern strings into both editors. The option handler calls this while
     * allowChanges is false, so the date listener clears dirty rather than setting it.
     */
    private void resetDates() {

	GrouperForm.beginRugDate.setStringValue("10-01-2010");

	GrouperForm.endRugDate.setStringValue("01-01-2099");

    }

    /**
     * The rehab items depend on the RUG version text and the option: IV lists three types, III
     * lists only MCARE, and State adds OTHER to either list. A version text other than IV or III
     * leaves the combo empty, and the final select has nothing to pick. The RUG version combo must
     * be set first.
     */
    private void resetRehab() {

	GrouperForm.cmbRehab.removeAll();

	String strRUGVersion = GrouperForm.getText(GrouperForm.cmbRugVersion);

	if (StringUtils.equalsIgnoreCase("IV", strRUGVersion)) {

	    if (GrouperForm.cmbOption.getSelectionIndex() == 0) {

		GrouperForm.cmbRehab.setItems(new String[] { "MCARE",
			"MCAR2", "MCAR3" });

	    } else {

		GrouperForm.cmbRehab.setItems(new String[] { "MCARE",
			"MCAR2", "MCAR3", "OTHER" });

	    }

	} else if (StringUtils.equalsIgnoreCase("III", strRUGVersion)) {

	    if (GrouperForm.cmbOption.getSelectionIndex() == 0) {

		GrouperForm.cmbRehab.setItems(new String[] { "MCARE" });

	    } else {

		GrouperForm.cmbRehab.setItems(new String[] { "MCARE", "OTHER" });

	    }

	}

	GrouperForm.cmbRehab.select(0);

    }

    /**
     * Builds the whole screen into parent and returns parent. It creates the widgets in grid
     * order, attaches their listeners, then loads the case mix list and records, selects the first
     * row, copies it into the form and takes the saveFields snapshot. Static widget fields are
     * overwritten, so the static helpers act on the last form built.
     */
    public Control createControl( final Composite parent,
	    final IWidgetSettings settings ) {

	this.shell = parent.getShell();

	// A previous form's dispose leaves these static fonts disposed. They are recreated so
	// loadTableItem never applies a disposed font.
	if (GrouperForm.font_normal_bold.isDisposed()) {

	    GrouperForm.font_normal_bold = new Font(null, "Arial", 10, SWT.BOLD);

	}

	if (GrouperForm.font_normal_it.isDisposed()) {

	    GrouperForm.font_normal_it = new Font(null, "Arial", 10, SWT.ITALIC);

	}

	FillLayout fillLayout = null;

	GridLayout gridLayout = null;

	GridData gridData = null;

	final Color white = new Color(parent.getDisplay(), 255, 255, 255);

	// Both message boxes are captured by the listeners below and reused for every error and yes/no
	// question they raise.
	final MessageBox messageBox =
		new MessageBox(this.shell, SWT.ICON_ERROR);

	final MessageBox messageBox_YN =
		new MessageBox(this.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);

	/********************************************************************
	 *
	 * Formatting for everything GrouperForm.
	 *
	 ********************************************************************/

	parent.setFont(this.font_normal);

	// Three-column grid. The option and Z combos share the first row, and compSurround spans all
	// three columns below them.
	gridLayout = new GridLayout();

	gridLayout.numColumns = 3;

	gridLayout.marginTop = 0;

	gridLayout.marginBottom = 0;

	gridLayout.marginWidth = 15;

	parent.setLayout(gridLayout);

	gridData = new GridData(SWT.FILL, SWT.FILL, true, true);

	parent.setLayoutData(gridData);

	// combo box for medicare vs state
	GrouperForm.cmbOption = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BEGINNING);

	GrouperForm.cmbOption.setFont(this.font_big);

	GrouperForm.cmbOption.setItems(new String[] {
		"Medicare RUG Options", "State/Medicaid RUG Options" });

	// Unless avoidSelectStuff is set, a dirty editor prompts first. If the change is accepted, the
	// date composites are enabled only for State, and the screen is rebuilt in order: dates, rehab
	// list, RUG version, column widths, records, then the form from the first row. allowChanges
	// stays false throughout, so date writes clear dirty.
	GrouperForm.cmbOption.addListener(SWT.Selection, new Listener() {

	    @Override
	    public void handleEvent( Event e ) {

		switch (e.type) {

		case SWT.Selection: {

		    if (!GrouperForm.this.avoidSelectStuff) {

			if (GrouperForm.getGrouperEditor().isDirty()) {

			    messageBox_YN.setText("Settings Changed");

			    messageBox_YN
				    .setMessage("Settings have been changed.  Are you sure you want to navigate away from this screen?");

			    int response = messageBox_YN.open();

			    if (response == SWT.NO) {

				// With only two options, the index before the change is the other one, so the
				// handler selects it back with avoidSelectStuff raised and returns.
				if (GrouperForm.cmbOption.getSelectionIndex() == 0) {

				    GrouperForm.this.avoidSelectStuff = true;

				    GrouperForm.cmbOption.select(1);

				    GrouperForm.this.avoidSelectStuff = false;

				} else {

				    GrouperForm.this.avoidSelectStuff = true;

				    GrouperForm.cmbOption.select(0);

				    GrouperForm.this.avoidSelectStuff = false;

				}

				return;

			    }

			}

			if (GrouperForm.cmbOption.getSelectionIndex() == 0) {

			    GrouperForm.compMedicareEndDate.setEnabled(false);

			    GrouperForm.compMedicareBeginDate
				    .setEnabled(false);

			} else {

			    GrouperForm.compMedicareEndDate.setEnabled(true);

			    GrouperForm.compMedicareBeginDate
				    .setEnabled(true);

			}

			GrouperForm.this.setAllowChanges(false);

			GrouperForm.this.resetDates();

			GrouperForm.this.resetRehab();

			GrouperForm.this.setRugVersion();

			GrouperForm.setColumnWidth();

			// A failure while loading records is swallowed, and the table keeps whatever
			// getSettings had added before failing.
			try {

			    GrouperForm.getSettings();

			} catch (Exception exc) {

			}

			GrouperForm.this.select_setScreen();

			GrouperForm.this.setAllowChanges(true);

			GrouperForm.this.setAnythingChanged(false);

			// After the rebuild, the editor's dirty flag is forced to false.
			GrouperForm.getGrouperEditor().setDirty(
				GrouperForm.this.anythingChanged);

		    }

		    // This part runs on every selection that was not declined, even with avoidSelectStuff
		    // set. It repopulates the form, waits 100 ms, then retakes the snapshot so
		    // anythingChanged measures from what is now shown.
		    GrouperForm.this.setAllowChanges(false);

		    GrouperForm.this.select_setScreen();

		    GrouperForm.this.waiting(100);

		    GrouperForm.this.saveFields();

		    GrouperForm.this.setAllowChanges(true);

		}

		default:

		    // do nothing here, this does not handle any other signals
		    break;

		}

	    }

	});

	// Medicare is the initial option. select does not fire the Selection listener, so the first
	// load happens at the end of this method.
	GrouperForm.cmbOption.select(0);

	GrouperForm.cmbOption.getAccessible().addAccessibleListener(
		new AccessibleAdapter() {

		    @Override
		    public void getName( AccessibleEvent event ) {

			event.result =
				Messages.getString("GrouperForm.cmbOption.accessible.Combo.message");

		    }

		});

	gridData = new GridData(SWT.FILL, SWT.FILL, true, false);

	gridData.horizontalSpan = 1;

	GrouperForm.cmbOption.setLayoutData(gridData);

	// combo box for z value, etc.
	GrouperForm.cmbZ = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BEGINNING);

	GrouperForm.cmbZ.setFont(this.font_big);

	// Both Z items are set when the combo is built. setZ later empties or refills it as the option
	// and facility change.
	GrouperForm.cmbZ.setItems(new String[] { "Z0200", "Z0250" });

	// The Selection case is empty and the default case only breaks, so picking a Z value only
	// changes the text that the save paths and change checks read later.
	GrouperForm.cmbZ.addListener(SWT.Selection, new Listener() {

	    @Override
	    public void handleEvent( Event e ) {

		switch (e.type) {

		default:

		    // do nothing here, this does not handle any other signals
		    break;

		case SWT.Selection:

		}

	    }

	});

	GrouperForm.cmbZ.select(0);

	GrouperForm.cmbZ.getAccessible().addAccessibleListener(
		new AccessibleAdapter() {

		    @Override
		    public void getName( AccessibleEvent event ) {

			event.result =
				Messages.getString("GrouperForm.cmbZ.accessible.Combo.message");

		    }

		});

	gridData = new GridData(SWT.NONE, SWT.NONE, false, false);

	gridData.horizontalSpan = 1;

	GrouperForm.cmbZ.setLayoutData(gridData);

	GrouperForm.fields.add(GrouperForm.cmbZ);

	/********************************************************************
	 *
	 * Surrounding composite so that coloring can be equivalent across.
	 *
	 ********************************************************************/

	GrouperForm.compSurround = new Composite(parent, SWT.FILL);

	GrouperForm.compSurround.setBackground(white);

	GrouperForm.compSurround.setFont(this.font_normal);

	gridLayout = new GridLayout();

	gridLayout.numColumns = 3;

	gridLayout.marginHeight = 0;

	gridLayout.marginWidth = 0;

	GrouperForm.compSurround.setLayout(gridLayout);

	gridData = new GridData(SWT.FILL, SWT.FILL, true, true);

	gridData.horizontalSpan = 3;

	GrouperForm.compSurround.setLayoutData(gridData);

	/********************************************************************
	 *
	 * Facility related information.
	 *
	 ********************************************************************/

	// group for the facility combo box
	this.grpFac = new Group(GrouperForm.compSurround, SWT.FILL);

	this.grpFac.setBackground(white);

	this.grpFac.setText(Messages
		.getString("GrouperForm.fac.Group.label"));

	this.grpFac.setFont(this.font_big_bold);

	fillLayout = new FillLayout();

	fillLayout.marginHeight = 3;

	fillLayout.marginWidth = 3;

	this.grpFac.setLayout(fillLayout);

	gridData = new GridData(SWT.FILL, SWT.FILL, true, false);

	gridData.horizontalSpan = 1;

	this.grpFac.setLayoutData(gridData);

	// combo box for the facility
	GrouperForm.cmbFac = new Combo(this.grpFac, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BEGINNING);

	// Database.loadFacilityToCombo fills the combo and returns the map from combo text to
	// Provider. Every later Provider lookup uses cmbFac.getText() against this map.
	final Map<String, Provider> loadReturnMap = Database.loadFacilityToCombo(GrouperForm.cmbFac);

	GrouperForm.facilityMap = loadReturnMap;

	// allowChanges is off for the whole facility handler. A dirty editor prompts first. Declining
	// selects facSelIndex again and returns. Otherwise records and form reload, and the accepted
	// index is stored.
	GrouperForm.cmbFac.addListener(SWT.Selection, new Listener() {

	    @Override
	    public void handleEvent( Event e ) {

		switch (e.type) {

		default:

		    // do nothing here, this does not handle any other signals
		    break;

		case SWT.Selection:

		    GrouperForm.this.allowChanges = false;

		    if (!GrouperForm.this.avoidSelectStuff) {

			if (GrouperForm.getGrouperEditor().isDirty()) {

			    messageBox_YN.setText("Settings Changed");

			    messageBox_YN
				    .setMessage("Settings have been changed.  Are you sure you want to navigate away from this screen?");

			    int response = messageBox_YN.open();

			    if (response == SWT.NO) {

				GrouperForm.this.avoidSelectStuff = true;

				// bubbling up old selection
				// (reversion)

				GrouperForm.cmbFac
					.select(GrouperForm.this.facSelIndex);

				GrouperForm.this.avoidSelectStuff = false;

				return;

			    }

			}

			try {

			    GrouperForm.getSettings();

			    GrouperForm.this.select_setScreen();

			} catch (Exception exc) {

			}

			// facSelIndex changes only after an accepted change, so a later decline returns to the
			// last facility the user kept.
			GrouperForm.this.facSelIndex =
				GrouperForm.cmbFac.getSelectionIndex();

		    }

		    // The reload runs again outside the guard, followed by the saveFields snapshot.
		    // Exceptions in this block are swallowed.
		    try {

			GrouperForm.getSettings();

			GrouperForm.this.select_setScreen();

			GrouperForm.this.saveFields();

		    } catch (Exception exc) {

		    }

		    // With no table row selected there is no record Z value to match, so the first item is
		    // chosen when the enabled Z combo has items but no selection.
		    if (GrouperForm.rugTable.getSelectionIndex() < 0) {

			if (GrouperForm.cmbZ.isEnabled()) {

			    if (GrouperForm.cmbZ.getItemCount() > 0) {

				if (GrouperForm.cmbZ.getSelectionIndex() < 0) {

				    GrouperForm.cmbZ.select(0);

				}

			    }

			}

		    }

		    GrouperForm.this.allowChanges = true;

		}

	    }

	});

	// As with the option combo, select does not fire the listener. The initial records load at the
	// end of createControl.
	GrouperForm.cmbFac.select(0);

	GrouperForm.cmbFac.getAccessible().addAccessibleListener(
		new AccessibleAdapter() {

		    @Override
		    public void getName( AccessibleEvent event ) {

			event.result =
				Messages.getString("GrouperForm.cmbFac.accessible.Combo.message");

		    }

		});

	/********************************************************************
	 *
	 * Rug version combo box.
	 *
	 ********************************************************************/

	// group for the Rug Version (IV or III)
	this.grpRugVersion = new Group(GrouperForm.compSurround, SWT.FILL);

	this.grpRugVersion.setBackground(white);

	this.grpRugVersion.setText(Messages
		.getString("GrouperForm.rugVersion.Group.label"));

	this.grpRugVersion.setFont(this.font_big_bold);

	fillLayout = new FillLayout();

	fillLayout.marginHeight = 3;

	fillLayout.marginWidth = 3;

	this.grpRugVersion.setLayout(fillLayout);

	gridData = new GridData(SWT.FILL, SWT.FILL, true, false);

	gridData.horizontalSpan = 1;

	this.grpRugVersion.setLayoutData(gridData);

	GrouperForm.cmbRugVersion = new Combo(this.grpRugVersion, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BEGINNING);

	// Starts with IV only. setRugVersion replaces the items when the option changes.
	GrouperForm.cmbRugVersion.add("IV");

	// Order matters on a version change. setCalc and resetRehab read the new version text,
	// refreshLogic picks the matching logic version, and refreshGrouper refills the models and
	// reloads case mix values with them. setZ and a default Z selection follow.
	GrouperForm.cmbRugVersion.addListener(SWT.Selection, new Listener() {

	    @Override
	    public void handleEvent( Event e ) {

		switch (e.type) {

		default:

		    // do nothing here, this does not handle any other signals
		    break;

		case SWT.Selection:

		    GrouperForm.setCalc();

		    GrouperForm.this.resetRehab();

		    refreshLogic();

		    refreshGrouper();

		    GrouperForm.setZ();

		    if (GrouperForm.cmbZ.getItemCount() > 0) {

			if (GrouperForm.cmbZ.getSelectionIndex() < 0) {

			    GrouperForm.cmbZ.select(0);

			}

		    }

		}

	    }

	});

	GrouperForm.cmbRugVersion.select(0);

	GrouperForm.cmbRugVersion.getAccessible().addAccessibleListener(
		new AccessibleAdapter() {

		    @Override
		    public void getName( AccessibleEvent event ) {

			event.result =
				Messages.getString("GrouperForm.cmbRugVersion.accessible.Combo.message");

		    }

		});

	GrouperForm.fields.add(GrouperForm.cmbRugVersion);

	/********************************************************************
	 *
	 * Logic version combo box
	 *
	 ********************************************************************/

	this.grpLogicVersion =
		new Group(GrouperForm.compSurround, SWT.FILL);

	this.grpLogicVersion.setBackground(white);

	this.grpLogicVersion
		.setText(Messages
			.getString("GrouperForm.grpLogicVersion.Group.label"));

	this.grpLogicVersion.setFont(this.font_big_bold);

	fillLayout = new FillLayout();

	fillLayout.marginHeight = 3;

	fillLayout.marginWidth = 3;

	this.grpLogicVersion.setLayout(fillLayout);

	gridData = new GridData(SWT.FILL, SWT.FILL, false, false);

	gridData.horizontalSpan = 1;

	this.grpLogicVersion.setLayoutData(gridData);

	GrouperForm.cmbLogicVersion =
		new Combo(this.grpLogicVersion, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BEGINNING);

	// Starting item only. refreshLogic replaces it with the version paired with the RUG version
	// text.
	GrouperForm.cmbLogicVersion.setItems(new String[] { "5.20" });

	// A logic version change reloads the case mix list, because cmi values are queried per logic
	// version.
	GrouperForm.cmbLogicVersion.addListener(SWT.Selection, new Listener() {

	    @Override
	    public void handleEvent( Event e ) {

		switch (e.type) {

		default:

		    // do nothing here, this does not handle any other signals
		    break;

		case SWT.Selection:

		    try {

			GrouperForm.loadCMIList();

		    } catch (Exception exc) {

			LogUtils.log("Unable to load the cmi list.",
				this.getClass().getName(), exc);

		    }

		}

	    }

	});

	GrouperForm.cmbLogicVersion.getAccessible().addAccessibleListener(
		new AccessibleAdapter() {

		    @Override
		    public void getName( AccessibleEvent event ) {

			event.result =
				Messages.getString("GrouperForm.cmbLogicVersion.accessible.Combo.message");

		    }

		});

	GrouperForm.fields.add(GrouperForm.cmbRugVersion);

	/********************************************************************
	 *
	 * RUG model combo box
	 *
	 ********************************************************************/

	this.grpRugModel = new Group(GrouperForm.compSurround, SWT.FILL);

	this.grpRugModel.setBackground(white);

	this.grpRugModel.setText(Messages
		.getString("GrouperForm.grpRugModel.Group.label"));

	this.grpRugModel.setFont(this.font_big_bold);

	fillLayout = new FillLayout();

	fillLayout.marginHeight = 3;

	fillLayout.marginWidth = 3;

	this.grpRugModel.setLayout(fillLayout);

	gridData = new GridData(SWT.FILL, SWT.FILL, true, false);

	gridData.horizontalSpan = 1;

	this.grpRugModel.setLayoutData(gridData);

	GrouperForm.cmbRugModel = new Combo(this.grpRugModel, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BEGINNING);

	// Starting models. refreshGrouper replaces them with the models for the RUG version and
	// option.
	GrouperForm.cmbRugModel.setItems(new String[] { "53 Group",
		"44 Group", "34 Group" });

	// A model change reloads the case mix list, because cmi values are queried per model.
	GrouperForm.cmbRugModel.addListener(SWT.Selection, new Listener() {

	    @Override
	    public void handleEvent( Event e ) {

		switch (e.type) {

		default:

		    // do nothing here, this does not handle any other signals
		    break;

		case SWT.Selection:

		    try {

			GrouperForm.loadCMIList();

		    } catch (Exception exc) {

			LogUtils.log("Unable to load the cmi list.",
				this.getClass().getName(), exc);

		    }

		}

	    }

	});

	GrouperForm.cmbRugModel.select(0);

	GrouperForm.cmbRugModel.getAccessible().addAccessibleListener(
		new AccessibleAdapter() {

		    @Override
		    public void getName( AccessibleEvent event ) {

			event.result =
				Messages.getString("GrouperForm.cmbRugModel.accessible.Combo.message");

		    }

		});

	GrouperForm.fields.add(GrouperForm.cmbRugModel);

	/********************************************************************
	 *
	 * Calcuation method combo box
	 *
	 ********************************************************************/

	this.grpCalcMethod = new Group(GrouperForm.compSurround, SWT.FILL);

	this.grpCalcMethod.setBackground(white);

	this.grpCalcMethod.setText(Messages
		.getString("GrouperForm.grpCalcMethod.Group.label"));

	this.grpCalcMethod.setFont(this.font_big_bold);

	fillLayout = new FillLayout();

	fillLayout.marginHeight = 3;

	fillLayout.marginWidth = 3;

	this.grpCalcMethod.setLayout(fillLayout);

	gridData = new GridData(SWT.FILL, SWT.FILL, true, false);

	gridData.horizontalSpan = 1;

	this.grpCalcMethod.setLayoutData(gridData);

	GrouperForm.cmbCalcMethod =
		new Combo(this.grpCalcMethod, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BEGINNING);

	// The combo has no items yet, so this select has no effect until setCalc fills it.
	GrouperForm.cmbCalcMethod.select(0);

	GrouperForm.cmbCalcMethod.getAccessible().addAccessibleListener(
		new AccessibleAdapter() {

		    @Override
		    public void getName( AccessibleEvent event ) {

			event.result =
				Messages.getString("GrouperForm.cmbCalcMethod.accessible.Combo.message");

		    }

		});

	GrouperForm.cmbCalcMethod.addListener(SWT.Selection, new Listener() {

	    @Override
	    public void handleEvent( Event e ) {

		switch (e.type) {

		default:

		    // do nothing here, this does not handle any other signals
		    break;

		case SWT.Selection:

		}

	    }

	});

	GrouperForm.fields.add(GrouperForm.cmbCalcMethod);

	/********************************************************************
	 *
	 * Begin date and end date
	 *
	 ********************************************************************/

	// Add begin and end dates

	this.grpDate =
		new Group(GrouperForm.compSurround, SWT.FILL);

	this.grpDate.setBackground(white);

	this.grpDate
		.setText(Messages
			.getString("GrouperForm.grpDate.Group.label"));

	this.grpDate.setFont(this.font_big_bold);

	// Vertical row layout that stacks the begin date over the end date.
	RowLayout rowLayout = new RowLayout();

	rowLayout.wrap = false;

	rowLayout.pack = false;

	rowLayout.justify = true;

	rowLayout.type = SWT.VERTICAL;

	rowLayout.marginLeft = 5;

	rowLayout.marginTop = 0;

	rowLayout.marginRight = 5;

	rowLayout.marginBottom = 0;

	rowLayout.spacing = 3;

	this.grpDate.setLayout(rowLayout);

	gridData = new GridData(SWT.FILL, SWT.FILL, false, false);

	gridData.horizontalSpan = 1;

	gridData.verticalSpan = 2;

	this.grpDate.setLayoutData(gridData);

	// White widget settings for the date editors.
	final IWidgetSettings iwidgetsettings =
		new WhiteSettingsGrouper();

	GrouperForm.compMedicareBeginDate =
		new Composite(this.grpDate, SWT.FILL);

	GrouperForm.compMedicareBeginDate.setBackground(white);

	GrouperForm.compMedicareBeginDate.setFont(this.font_big);

	fillLayout = new FillLayout();

	fillLayout.marginHeight = 0;

	fillLayout.marginWidth = 0;

	GrouperForm.compMedicareBeginDate.setLayout(fillLayout);

	GrouperForm.compMedicareBeginDate.setLayoutData(new RowData());

	// Each date editor gets its own DateValueAdapter as input. pcl is attached to that input, so
	// date edits reach the editor's dirty flag.
	final DateValueAdapter beginAdapter = new DateValueAdapter();

	final PropertyEditor beginPe =
		new DateEditor(settings);

	beginPe.setInput(beginAdapter);

	beginPe.setLabelText(Messages
		.getString("GrouperForm.beginRugDate.Date.label"));

	final QMSFieldEditor beginFieldEditor =
		this.createFieldEditor(beginPe,
			GrouperForm.compMedicareBeginDate,
			true, iwidgetsettings);

	// The cast throws ClassCastException if the field editor created for DateEditor is not a
	// DateFieldEditor.
	GrouperForm.beginRugDate = (DateFieldEditor) beginFieldEditor;

	GrouperForm.compMedicareBeginDate.setSize(SWT.FILL, SWT.FILL);

	GrouperForm.beginRugDate.setDateOnly(true);

	// pcl marks the editor dirty on each begin-date change while allowChanges is true, and clears
	// dirty while it is false.
	beginPe.getInput().addValueChangeListener(this.pcl);

	// Disabled at first because Medicare is the initial option. The option handler enables both
	// date composites only for State.
	GrouperForm.compMedicareBeginDate.setEnabled(false);

	GrouperForm.compMedicareEndDate = new Composite(this.grpDate, SWT.FILL);

	GrouperForm.compMedicareEndDate.setBackground(white);

	GrouperForm.compMedicareEndDate.setFont(this.font_big);

	fillLayout = new FillLayout();

	fillLayout.marginHeight = 0;

	fillLayout.marginWidth = 0;

	GrouperForm.compMedicareEndDate.setLayout(fillLayout);

	GrouperForm.compMedicareEndDate.setLayoutData(new RowData());

	final DateValueAdapter endAdapter = new DateValueAdapter();

	final PropertyEditor endPe =
		new DateEditor(settings);

	endPe.setInput(endAdapter);

	endPe.setLabelText(Messages
		.getString("GrouperForm.endRugDate.Date.label"));

	final QMSFieldEditor endFieldEditor =
		this.createFieldEditor(endPe, GrouperForm.compMedicareEndDate,
			true, iwidgetsettings);

	GrouperForm.endRugDate = (DateFieldEditor) endFieldEditor;

	GrouperForm.endRugDate.setDateOnly(true);

	endPe.getInput().addValueChangeListener(this.pcl);

	GrouperForm.compMedicareEndDate.setEnabled(false);

	/********************************************************************
	 *
	 * CMI (casemix index) set combo box.
	 *
	 ********************************************************************/

	this.grpCaseMixIndexSet =
		new Group(GrouperForm.compSurround, SWT.FILL);

	this.grpCaseMixIndexSet.setBackground(white);

	this.grpCaseMixIndexSet.setText(Messages
		.getString("GrouperForm.grpCaseMixIndexSet.Group.label"));

	this.grpCaseMixIndexSet.setFont(this.font_big_bold);

	fillLayout = new FillLayout();

	fillLayout.marginHeight = 3;

	fillLayout.marginWidth = 3;

	this.grpCaseMixIndexSet.setLayout(fillLayout);

	gridData = new GridData(SWT.FILL, SWT.FILL, true, false);

	gridData.horizontalSpan = 1;

	this.grpCaseMixIndexSet.setLayoutData(gridData);

	// Starts empty. loadCMIList fills it at the end of createControl and whenever model, logic or
	// rehab change.
	GrouperForm.cmbCaseMix =
		new Combo(this.grpCaseMixIndexSet, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BEGINNING);

	GrouperForm.cmbCaseMix.getAccessible().addAccessibleListener(
		new AccessibleAdapter() {

		    @Override
		    public void getName( AccessibleEvent event ) {

			event.result =
				Messages.getString("GrouperForm.cbmCaseMix.accessible.Combo.message");

		    }

		});

	GrouperForm.cmbCaseMix.addListener(SWT.Selection, new Listener() {

	    @Override
	    public void handleEvent( Event e ) {

		switch (e.type) {

		default:

		    // do nothing here, this does not handle any other signals
		    break;

		case SWT.Selection:

		}

	    }

	});

	GrouperForm.fields.add(GrouperForm.cmbCaseMix);

	/********************************************************************
	 *
	 * Rehab type combo box.
	 *
	 ********************************************************************/

	GrouperForm.grpRehab =
		new Group(GrouperForm.compSurround, SWT.FILL);

	GrouperForm.grpRehab.setBackground(white);

	GrouperForm.grpRehab.setText(Messages
		.getString("GrouperForm.grpRehabType.Group.label"));

	GrouperForm.grpRehab.setFont(this.font_big_bold);

	fillLayout = new FillLayout();

	fillLayout.marginHeight = 3;

	fillLayout.marginWidth = 3;

	GrouperForm.grpRehab.setLayout(fillLayout);

	gridData = new GridData(SWT.FILL, SWT.FILL, false, false);

	gridData.horizontalSpan = 1;

	GrouperForm.grpRehab.setLayoutData(gridData);

	GrouperForm.cmbRehab =
		new Combo(GrouperForm.grpRehab, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BEGINNING);

	GrouperForm.cmbRehab.setItems(new String[] { "MCARE", "MCAR2", "MCAR3" });

	GrouperForm.cmbRehab.select(0);

	GrouperForm.cmbRehab.getAccessible().addAccessibleListener(
		new AccessibleAdapter() {

		    @Override
		    public void getName( AccessibleEvent event ) {

			event.result =
				Messages.getString("GrouperForm.cmbRehabType.accessible.Combo.message");

		    }

		});

	// A rehab change reloads the case mix list, because under Medicare that query filters on the
	// rehab text.
	GrouperForm.cmbRehab.addListener(SWT.Selection, new Listener() {

	    @Override
	    public void handleEvent( Event e ) {

		switch (e.type) {

		case SWT.Selection:

		    GrouperForm.loadCMIList();

		default:

		    break;

		}

	    }

	});

	GrouperForm.fields.add(GrouperForm.cmbRehab);

	/********************************************************************
	 *
	 * Table of current rug settings.
	 *
	 ********************************************************************/

	// Table.
	GrouperForm.rugTable = new Table(GrouperForm.compSurround,
		SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);

	GrouperForm.rugTable.setFont(this.font_normal);

	gridData = new GridData(SWT.FILL, SWT.FILL, true, true);

	gridData.grabExcessVerticalSpace = true;

	gridData.horizontalSpan = 3;

	GrouperForm.rugTable.setLayoutData(gridData);

	GrouperForm.rugTable.setLinesVisible(true);

	GrouperForm.rugTable.setHeaderVisible(true);

	// The order in which these columns are made determines their location.

	// column for id
	GrouperForm.colID = new TableColumn(GrouperForm.rugTable, SWT.NONE);

	GrouperForm.colID.setText("");

	// Sort listeners come from SortListenerFactory: kind 1 on text columns and kind 2 on the begin
	// and end date columns. colDefault gets none.
	GrouperForm.colID.addListener(SWT.Selection,
		SortListenerFactory.getListener(1));

	// column for model
	GrouperForm.colModel = new TableColumn(GrouperForm.rugTable, SWT.NONE);

	GrouperForm.colModel.setText(Messages
		.getString("GrouperForm.colModel.TableColumn.label"));

	GrouperForm.colModel.addListener(SWT.Selection,
		SortListenerFactory.getListener(1));

	// column for calc method
	GrouperForm.colCalc = new TableColumn(GrouperForm.rugTable, SWT.NONE);

	GrouperForm.colCalc.setText(Messages
		.getString("GrouperForm.colCalcMethod.TableColumn.label"));

	GrouperForm.colCalc.addListener(SWT.Selection,
		SortListenerFactory.getListener(1));

	// column for cmi
	GrouperForm.colCMI = new TableColumn(GrouperForm.rugTable, SWT.NONE);

	GrouperForm.colCMI.setText(Messages
		.getString("GrouperForm.colCMISet.TableColumn.label"));

	GrouperForm.colCMI.addListener(SWT.Selection,
		SortListenerFactory.getListener(1));

	// column for begin date
	GrouperForm.colBegin = new TableColumn(GrouperForm.rugTable, SWT.NONE);

	GrouperForm.colBegin.setText(Messages
		.getString("GrouperForm.colBeginDate.TableColumn.label"));

	GrouperForm.colBegin.addListener(SWT.Selection,
		SortListenerFactory.getListener(2));

	// column for end date
	GrouperForm.colEnd = new TableColumn(GrouperForm.rugTable, SWT.NONE);

	GrouperForm.colEnd.setText(Messages
		.getString("GrouperForm.colEndDate.TableColumn.label"));

	GrouperForm.colEnd.addListener(SWT.Selection,
		SortListenerFactory.getListener(2));

	// column for rug version
	GrouperForm.colRug = new TableColumn(GrouperForm.rugTable, SWT.NONE);

	GrouperForm.colRug.setText(Messages
		.getString("GrouperForm.colRugVersion.TableColumn.label"));

	GrouperForm.colRug.addListener(SWT.Selection,
		SortListenerFactory.getListener(1));

	// column for Z value
	GrouperForm.colZ = new TableColumn(GrouperForm.rugTable, SWT.NONE);

	GrouperForm.colZ.setText(Messages
		.getString("GrouperForm.colZValue.TableColumn.label"));

	GrouperForm.colZ.addListener(SWT.Selection,
		SortListenerFactory.getListener(1));

	// column for default
	GrouperForm.colDefault = new TableColumn(GrouperForm.rugTable,
		SWT.NONE);

	GrouperForm.colDefault.setText("");

	// Adds the listener that allows the correct loading of the items.
	GrouperForm.rugTable.addListener(SWT.Selection,
		new org.eclipse.swt.widgets.Listener() {

		    @Override
		    public void handleEvent(
			    org.eclipse.swt.widgets.Event e ) {

			// Selecting a row copies that record into the form with allowChanges off, so the date
			// writes clear dirty. The snapshot is not retaken here.
			GrouperForm.this.allowChanges = false;

			GrouperForm.this.select_setScreen();

			GrouperForm.this.allowChanges = true;

		    }

		});

	GrouperForm.rugTable.getAccessible().addAccessibleListener(
		new AccessibleAdapter() {

		    @Override
		    public void getName( AccessibleEvent event ) {

			event.result =
				Messages.getString("GrouperForm.rugTable.accessible.Table.message");

		    }

		});

	// Column widths are recomputed whenever the surrounding composite changes size.
	GrouperForm.compSurround.addControlListener(new ControlAdapter() {

	    @Override
	    public void controlResized( ControlEvent e ) {

		GrouperForm.setColumnWidth();

	    }

	});

	/********************************************************************
	 *
	 * Button to update rug settings and such.
	 *
	 ********************************************************************/

	// Composite for button
	final Composite btns_bg =
		new Composite(GrouperForm.compSurround, SWT.FILL);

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

	final Composite btns =
		new Composite(btns_bg, SWT.FILL);

	btns.setBackground(new Color(parent.getDisplay(), 255, 255, 255));

	gridData = new GridData(SWT.FILL, SWT.FILL, true, false);

	gridData.horizontalSpan = 1;

	gridData.heightHint = 30;

	btns.setLayoutData(gridData);

	btns.setLayout(new RowLayout());

	gridData =
		new GridData(GridData.BEGINNING, GridData.CENTER,
			true, false, 1, 1);

	gridData.heightHint = 30;

	btns.setLayoutData(gridData);

	GrouperForm.btnUpdateRugOptions = new Button(btns, SWT.PUSH);

	GrouperForm.btnUpdateRugOptions.setText(Messages
		.getString("GrouperForm.btnUpdateRugOptions.Button.label"));

	GrouperForm.btnUpdateRugOptions.getAccessible().addAccessibleListener(
		new AccessibleAdapter() {

		    @Override
		    public void getName( AccessibleEvent event ) {

			event.result =
				Messages.getString("Grouperform.btnUpdateRugOptions.accessible.Button.message");

		    }

		});

	// The update button delegates to saveChanges. The Selection case then falls into default,
	// which only breaks.
	GrouperForm.btnUpdateRugOptions.addListener(SWT.Selection,
		new Listener() {

		    @Override
		    public void handleEvent( Event e ) {

			switch (e.type) {

			case SWT.Selection:

			    GrouperForm.this.saveChanges(parent);

			default:

			    // do nothing here, this does not handle any other
			    // signals
			    break;

			}

		    }

		});

	// Adds new button
	final Button btnStateAdd = new Button(btns, SWT.PUSH);

	btnStateAdd.setText(Messages
		.getString("GrouperForm.btnAddRugOption.Button.label"));

	btnStateAdd.getAccessible().addAccessibleListener(
		new AccessibleAdapter() {

		    @Override
		    public void getName( AccessibleEvent event ) {

			event.result =
				Messages.getString("Grouperform.btnAddRugOption.accessible.Button.message");

		    }

		});

	// The add button delegates to addSettings, which validates the form and saves a new requested
	// record.
	btnStateAdd.addListener(SWT.Selection, new Listener() {

	    @Override
	    public void handleEvent( Event e ) {

		switch (e.type) {

		case SWT.Selection:

		    GrouperForm.this.addSettings(parent);

		default:

		    break;

		}

	    }

	});

	/**
	 * Delete button
	 */
	GrouperForm.btnStateDelete = new Button(btns, SWT.PUSH);

	GrouperForm.btnStateDelete.setText(Messages
		.getString("GrouperForm.btnDeleteRugOption.Button.label"));

	GrouperForm.btnStateDelete
		.getAccessible()
		.addAccessibleListener(
			new org.eclipse.swt.accessibility.AccessibleAdapter() {

			    @Override
			    public void getName(
				    org.eclipse.swt.accessibility.AccessibleEvent event ) {

				event.result =
					Messages.getString("Grouperform.btnDeleteRugOption.accessible.Button.message");

			    }

			});

	// Deleting needs at least one row. The record is loaded by the id in column 0, and records
	// whose facId is "all" are refused. After a confirmed delete the table reloads. Deleting an
	// italic facility copy brings its shared default back into view, because getSettings then
	// finds no copy with that row.
	GrouperForm.btnStateDelete.addListener(SWT.Selection, new Listener() {

	    @Override
	    public void handleEvent( Event e ) {

		switch (e.type) {

		case SWT.Selection:

		    if (GrouperForm.rugTable.getItemCount() > 0) {

			final TableItem rugTableItem =
				GrouperForm.rugTable
					.getItem(GrouperForm.rugTable.getSelectionIndex());

			GrouperConfig gc = null;

			try {

			    // Can't delete the very top clean entry.
			    String status = "";

			    gc = GrouperForm.this.gcDAO.find(rugTableItem.getText(0));

			    status = gc.getFacId();

			    if (status.equalsIgnoreCase("all")) {

				messageBox.setText("Error - Delete");

				messageBox
					.setMessage("You can't delete a default record set.");

				messageBox.open();

				return;

			    }

			} catch (Exception exc) {

			    messageBox.setMessage(exc.toString());

			    messageBox.open();

			    return;

			}

			String msg = "Are you sure you would like to delete this record?";

			// Identity test on the font: loadTableItem gave facility default copies the static
			// font_normal_it object, so this picks the restore-default wording for them.
			if (rugTableItem.getFont() == GrouperForm.font_normal_it) {

			    msg = "This is an updated version of the default set.  Deleting this record will restore the default set.  Are you sure you would like to delete this record?";

			}

			try {

			    // Asks whether the user wants to delete or not.
			    messageBox_YN.setText("Delete?");

			    messageBox_YN.setMessage(msg);

			    int response = messageBox_YN.open();

			    if (response == SWT.NO) {

				return;

			    }

			    // The record object is passed to delete here, while the restore handler passes
			    // ids.
			    GrouperForm.this.gcDAO.delete(gc);

			    GrouperForm.getSettings();

			} catch (Exception exc) {

			    messageBox.setMessage(exc.toString());

			    messageBox.open();

			    return;

			}

		    }

		    // Also reached when the table is empty, so pressing delete with no rows only clears
		    // the dirty flag.
		    GrouperForm.this.setAnythingChanged(false);

		    GrouperForm.getGrouperEditor().setDirty(
			    GrouperForm.this.anythingChanged);

		default:

		    break;

		}

	    }

	});

	// Composite for button
	final Composite btns2 =
		new Composite(btns_bg, SWT.FILL);

	btns2.setBackground(new Color(parent.getDisplay(), 255, 255, 255));

	gridData = new GridData(SWT.FILL, SWT.FILL, true, false);

	gridData.horizontalSpan = 1;

	gridData.heightHint = 30;

	btns2.setLayoutData(gridData);

	btns2.setLayout(new RowLayout());

	gridData =
		new GridData(GridData.END, GridData.CENTER,
			true, false, 1, 1);

	gridData.heightHint = 30;

	btns2.setLayoutData(gridData);

	// Button for CMI sets.
	final Button btnEditCMIsets = new Button(btns2, SWT.PUSH);

	btnEditCMIsets.setText(Messages
		.getString("GrouperForm.btnEditCMISet.Button.label"));

	btnEditCMIsets.getAccessible().addAccessibleListener(
		new AccessibleAdapter() {

		    @Override
		    public void getName( AccessibleEvent event ) {

			event.result =
				Messages.getString("Grouperform.btnEditCMISet.accessible.Button.message");

		    }

		});

	// Disables the parent, then opens CMI.cmiEditor with "Medicare" or "State", the RUG version
	// text, the Provider's facility id rather than its UUID, the parent and the logic version
	// text. This handler does not re-enable the parent.
	btnEditCMIsets.addListener(SWT.Selection, new Listener() {

	    @Override
	    public void handleEvent( Event e ) {

		switch (e.type) {

		case SWT.Selection:

		    parent.setEnabled(false);

		    String version = "";

		    String MS = "";

		    version = GrouperForm.cmbRugVersion.getText();

		    if (GrouperForm.cmbOption.getSelectionIndex() == 0) {

			MS = "Medicare";

		    } else {

			MS = "State";

		    }

		    final Provider prov = GrouperForm.facilityMap.get(GrouperForm.cmbFac.getText());

		    final String facId = prov.getFacilityId();

		    CMI.cmiEditor(MS, version, facId,
			    parent.getShell(), parent, "", false,
			    GrouperForm.cmbLogicVersion.getText());

		default:

		    break;

		}

	    }

	});

	// Button for default set.
	final Button btnRestoreDefaults = new Button(btns2, SWT.PUSH);

	btnRestoreDefaults.setText(Messages
		.getString("GrouperForm.btnRestoreDefaults.Button.label"));

	btnRestoreDefaults.getAccessible().addAccessibleListener(
		new AccessibleAdapter() {

		    @Override
		    public void getName( AccessibleEvent event ) {

			event.result =
				Messages.getString("Grouperform.btnRestoreDefaults.accessible.Button.message");

		    }

		});

	// After confirmation, every in-use record of the current settings type whose facId is the
	// facility's UUID is deleted by id. The table and case mix list then reload and dirty is
	// cleared. Shared records have facId "all" and are untouched, so for Medicare the table shows
	// them again.
	btnRestoreDefaults.addListener(SWT.Selection, new Listener() {

	    @Override
	    public void handleEvent( Event e ) {

		switch (e.type) {

		case SWT.Selection:

		    final Provider prov = GrouperForm.facilityMap.get(GrouperForm.cmbFac.getText());

		    final String facUUID = prov.getId();

		    final String facId = prov.getFacilityId();

		    // Medicare
		    if (GrouperForm.cmbOption.getSelectionIndex() == 0) {

			messageBox_YN.setText("Default Medicare Settings");

			messageBox_YN
				.setMessage("If you restore the default settings, your current settings will be lost.  Continue with the restoration of default settings for the facility "
					+ facId + "?");

			int response = messageBox_YN.open();

			if (response == SWT.NO) {

			    return;

			}

			try {

			    CriteriaQuery q = new CriteriaQuery();

			    q.add(Restrictions.eq("facId", facUUID));

			    q.add(Restrictions.eq("inUse", "1"));

			    q.add(Restrictions.eq("settingsType", "M"));

			    List<GrouperConfig> gcList = GrouperForm.this.gcDAO.find(q);

			    for (GrouperConfig gc : gcList) {

				GrouperForm.this.gcDAO.delete(gc.getId());

			    }

			} catch (Exception exc) {

			    messageBox.setMessage(exc.toString());

			    messageBox.open();

			    return;

			}

		    } // State
		    else {

			messageBox_YN.setText("Default State Settings");

			messageBox_YN
				.setMessage("If you restore the default settings, your current settings will be lost.  Continue with the restoration of default settings for the facility "
					+ facId + "?");

			int response = messageBox_YN.open();

			if (response == SWT.NO) {

			    return;

			}

			try {

			    CriteriaQuery q = new CriteriaQuery();

			    q.add(Restrictions.eq("facId", facUUID));

			    q.add(Restrictions.eq("inUse", "1"));

			    q.add(Restrictions.eq("settingsType", "S"));

			    List<GrouperConfig> gcList = GrouperForm.this.gcDAO.find(q);

			    for (GrouperConfig gc : gcList) {

				GrouperForm.this.gcDAO.delete(gc.getId());

			    }

			} catch (Exception exc) {

			    messageBox.setMessage(exc.toString());

			    messageBox.open();

			    return;

			}

		    }

		    try {

			GrouperForm.getSettings();

		    } catch (Exception exc) {

			messageBox.setMessage(exc.toString());

			messageBox.open();

		    }

		    try {

			GrouperForm.getSettings();

		    } catch (Exception exc) {

		    }

		    try {

			GrouperForm.loadCMIList();

		    } catch (Exception exc) {

			messageBox.setMessage(exc.toString());

			messageBox.open();

		    }

		    GrouperForm.this.setAnythingChanged(false);

		    GrouperForm.getGrouperEditor().setDirty(
			    GrouperForm.this.anythingChanged);

		default:

		    break;

		}

	    }

	});

	final Button btnValidateSave = new Button(btns2, SWT.PUSH);

	btnValidateSave.setText(Messages
		.getString("GrouperForm.btnValidateSave.Button.label"));

	btnValidateSave.getAccessible().addAccessibleListener(
		new AccessibleAdapter() {

		    @Override
		    public void getName( AccessibleEvent event ) {

			event.result =
				Messages.getString("Grouperform.btnValidateSave.accessible.Button.message");

		    }

		});

	// Validation and saving for this button live in ValidateSaveSelectionListener, which receives
	// the shell, the table, the option combo and the Z combo.
	btnValidateSave.addListener(SWT.Selection,
		new ValidateSaveSelectionListener(this.shell,
			GrouperForm.rugTable, GrouperForm.cmbOption,
			GrouperForm.cmbZ));

	/********************************************************************
	 *
	 * Note label text
	 *
	 ********************************************************************/

	final Composite notebg =
		new Composite(GrouperForm.compSurround, SWT.FILL);

	notebg.setBackground(new Color(parent.getDisplay(), 255, 255, 255));

	gridLayout = new GridLayout();

	gridLayout.marginHeight = 0;

	gridLayout.marginWidth = 0;

	gridLayout.numColumns = 2;

	notebg.setLayout(gridLayout);

	gridData = new GridData(SWT.FILL, SWT.FILL, true, false);

	gridData.horizontalSpan = 3;

	gridData.heightHint = 15;

	notebg.setLayoutData(gridData);

	final Label note = new Label(notebg, SWT.NONE);

	note.setBackground(white);

	note.setText("NOTE: Begin Date and End Date are Assessment Reference Dates.");

	gridData.horizontalSpan = 3;

	note.setLayoutData(gridData);

	/********************************************************************
	 *
	 * Final initialization: populating with the first item and saving it.
	 *
	 ********************************************************************/

	try {

	    // Initial load order: case mix list, then records. Errors are swallowed so the screen
	    // still appears when a load fails.
	    GrouperForm.loadCMIList();

	    GrouperForm.getSettings();

	} catch (Exception e) {

	}

	// The first row is selected and copied into the form. After a 100 ms wait, saveFields takes
	// the baseline snapshot that anythingChanged compares against when the table is empty.
	GrouperForm.rugTable.select(0);

	this.select_setScreen();

	this.waiting(100);

	this.saveFields();

	GrouperForm.cmbOption.setFocus();

	return parent;

    }

    /**
     * Returns the difference between two dates encoded as years * 10000 +
     * months * 100 + days, negative if pFrom is after pTo.
     */
    public static Integer getDiff( Date pFrom, Date pTo ) {

	int lMultiplier = 1;

	// The dates are swapped so pFrom is never after pTo, and the sign is restored through
	// lMultiplier at the end.
	if (pFrom.after(pTo)) {

	    // Swap
	    lMultiplier = -1;

	    Date pTemp = pTo;

	    pTo = pFrom;

	    pFrom = pTemp;

	}

	Calendar lFrom = new GregorianCalendar();

	lFrom.setTime(pFrom);

	Calendar lTo = new GregorianCalendar();

	lTo.setTime(pTo);

	Integer lFromYear = lFrom.get(Calendar.YEAR);

	Integer lFromMonth = lFrom.get(Calendar.MONTH);

	Integer lFromDay = lFrom.get(Calendar.DAY_OF_MONTH);

	Integer lToYear = lTo.get(Calendar.YEAR);

	Integer lToMonth = lTo.get(Calendar.MONTH);

	Integer lToDay = lTo.get(Calendar.DAY_OF_MONTH);

	Integer lYearDiff = lToYear - lFromYear;

	Integer lMonthDiff = lToMonth - lFromMonth;

	Integer lDayDiff = lToDay - lFromDay;

	// A negative day difference borrows a month, adding the length of the month before pTo. Worked
	// example: day 20 of one month to day 5 three months later, where the month before the later
	// date has 31 days. Days become -15 + 31 = 16, months 3 - 1 = 2, and the result is 216.
	if (lDayDiff < 0) {

	    lMonthDiff--;

	    Calendar lTemp = new GregorianCalendar();

	    lTemp.setTime(pTo);

	    lTemp.add(Calendar.MONTH, -1);

	    lDayDiff += lTemp.getActualMaximum(Calendar.DAY_OF_MONTH);

	}

	// A negative month difference borrows a year. Months stay below 12 and days below 100, so a
	// longer span always encodes larger. For example, 1 year, 2 months and 3 days encode as 10203.
	if (lMonthDiff < 0) {

	    lYearDiff--;

	    lMonthDiff += 12;

	}

	// Note that we could actually get years, months, and days easily, but
	// this would lose the
	// sort order, which is required.
	return Integer.valueOf(lMultiplier
		* (lYearDiff * 10000 + lMonthDiff * 100 + lDayDiff));

    }

    /**
     * Determines the difference between two dates in days.
     *
     * @param startDate
     * @param endDate
     */
    public static long dateDifference( Calendar startDate, Calendar endDate ) {

	long milliseconds1 = startDate.getTimeInMillis();

	long milliseconds2 = endDate.getTimeInMillis();

	long diff = milliseconds2 - milliseconds1;

	// Integer division by one day's milliseconds truncates toward zero. 36 hours give 1, a 23-hour
	// span such as one crossing a daylight-saving change gives 0, and an end before the start
	// gives a negative count.
	long diffDays = diff / (24 * 60 * 60 * 1000);

	return diffDays;

    }

    /**
     * Sets the screen to its selected option.
     */
    public void select_setScreen() {

	try {

	    TableItem rugTableItem = null;

	    String rID = "";

	    // With a null, disposed or empty table, rID stays "" and rugTableItem stays null. The
	    // Database lookups below then receive the empty id.
	    if (GrouperForm.rugTable != null) {

		if (!GrouperForm.rugTable.isDisposed()) {

		    if (GrouperForm.rugTable.getItemCount() > 0) {

			rugTableItem =
				GrouperForm.rugTable.getItem(GrouperForm.rugTable
					.getSelectionIndex());

			rID = rugTableItem.getText(0);

		    }

		}

	    }

	    /**
	     * rugID is PK.
	     */
	    Database.getRugVersionFromRugID(rID, GrouperForm.cmbRugVersion);

	    // The Database helpers select the record's RUG version and facility in their combos before
	    // the dependent combos are rebuilt from those values.
	    Database.getFacIdFromRugID(rID, GrouperForm.cmbFac);

	    // Rebuild order: logic version from the RUG version, then models and case mix list, then
	    // calc methods, then Z items. Each refill resets a selection, and the matchComboItem calls
	    // below set it to the record's value.
	    refreshLogic();

	    refreshGrouper();

	    GrouperForm.setCalc();

	    GrouperForm.setZ();

	    if (rugTableItem != null) {

		if (GrouperForm.rugTable.getItemCount() > 0) {

		    // Z0200 vs Z0250 of the selected record.
		    Grouper.matchComboItem(zValue(rID), GrouperForm.cmbZ);

		}

	    }

	    if (GrouperForm.rugTable.getItemCount() > 0) {

		Grouper.matchComboItem(rugTableItem.getText(1),
			GrouperForm.cmbRugModel);

	    }

	    if (GrouperForm.rugTable.getItemCount() > 0) {

		// The logic version is not stored in the table. getLogic looks it up from the row's cmi
		// text.
		Grouper.matchComboItem(getLogic(rugTableItem.getText(3)),
			GrouperForm.cmbLogicVersion);

	    }

	    if (GrouperForm.rugTable.getItemCount() > 0) {

		Grouper.matchComboItem(Database
			.getRehabTypeWithDbPkId(rID), GrouperForm.cmbRehab);

		// The case mix list is reloaded for that logic version and the record's rehab type before
		// the cmi text is matched. Matching first would search the old list.
		this.loadCMIList(getLogic(rugTableItem.getText(3)));

		Grouper.matchComboItem(rugTableItem.getText(3),
			GrouperForm.cmbCaseMix);

		String calcMethod = rugTableItem.getText(2);

		// A stored calc text of "Medicare" is shown as the "Index Maximizing" item.
		if (rugTableItem.getText(2).equalsIgnoreCase("Medicare")) {

		    calcMethod = "Index Maximizing";

		}

		Grouper.matchComboItem(calcMethod, GrouperForm.cmbCalcMethod);

		// Table date cells are parsed and reformatted in the display pattern before being written
		// to the editors.
		Date start =
			DateUtils.parseDate(rugTableItem.getText(4),
				this.dateDisplayParsePatterns);

		Date end =
			DateUtils.parseDate(rugTableItem.getText(5),
				this.dateDisplayParsePatterns);

		GrouperForm.beginRugDate.setStringValue(DateFormatUtils
			.format(start, this.dateDisplayParsePatterns[0]));

		GrouperForm.endRugDate.setStringValue(DateFormatUtils.format(
			end, this.dateDisplayParsePatterns[0]));

	    }

	} catch (Exception blah) {

	    LogUtils.log("Unable to populate screen with data.",
		    this.getClass().getName(), blah);

	}

    }

    /**
     * Used to pull out the Z value of a record being selected.
     *
     * @param gcUUID
     */
    private String zValue( final String gcUUID ) {

	// Returns the record's trimmed Z value. It returns "" when the lookup throws or the stored
	// value is null.
	String ret = "";

	try {

	    final GrouperConfig gc = this.gcDAO.find(gcUUID);

	    ret = StringUtils.stripToEmpty(gc.getZvalue());

	} catch (Exception e) {

	}

	return ret;

    }

    /**
     * Returns the logic version for the case mix index.
     *
     * @param CMI
     */
    public String getLogic( String CMI ) {

	// Scans every record with that cmi and keeps the logic of the last one. It returns "" when
	// none match or the query fails.
	String ret = "";

	try {

	    CriteriaQuery q = new CriteriaQuery();

	    q.add(Restrictions.eq("cmi", CMI));

	    List<GrouperConfig> lGC = this.gcDAO.find(q);

	    for (GrouperConfig gc : lGC) {

		ret = gc.getLogic();

	    }

	    return ret;

	} catch (Exception e) {

	    /* do nothin */

	}

	return ret;

    }

    /**
     * Returns true if the form values differ from the selected record, or
     * from the saved values when the table is empty.
     */
    public boolean anythingChanged() {

	// A date being typed or cleared is no saved date
	if (GrouperForm.beginRugDate.getDate() == null || GrouperForm.endRugDate.getDate() == null) {
	    return true;
	}

	// No entries
	final TableItem[] items = GrouperForm.rugTable.getItems();

	// With an empty table, the form is compared with the saveFields snapshot, in the database
	// pattern that saveFields writes. An empty snapshot model means no snapshot exists yet, so one
	// is taken and the comparison finds no change.
	if (items.length == 0) {

	    // Need to actually select the current table entry before the data changes.
	    if (GrouperForm.priorCmbRugModel.equals("")) {

		this.saveFields();

	    }

	    // Medicare leaves Z out of the comparison, because its records store no Z value.
	    if (GrouperForm.cmbOption.getSelectionIndex() == 0) {

		if (!GrouperForm.priorCmbRugModel.equals(GrouperForm.cmbRugModel
			.getText())
			|| !GrouperForm.priorCmbCalcMethod.equals(GrouperForm.cmbCalcMethod
				.getText())
			|| !GrouperForm.priorCmbCaseMix.equals(GrouperForm.cmbCaseMix
				.getText())
			|| !GrouperForm.priorFormStartDate.equals(DateFormatUtils
				.format(GrouperForm.beginRugDate.getDate(),
					this.dateDbParsePatterns[0]))
			|| !GrouperForm.priorFormEndDate.equals(DateFormatUtils
				.format(GrouperForm.endRugDate.getDate(),
					this.dateDbParsePatterns[0]))) {

		    return true;

		}

	    } else {

		if (!GrouperForm.priorCmbRugModel.equals(GrouperForm.cmbRugModel
			.getText())
			|| !GrouperForm.priorCmbCalcMethod.equals(GrouperForm.cmbCalcMethod
				.getText())
			|| !GrouperForm.priorCmbCaseMix.equals(GrouperForm.cmbCaseMix
				.getText())
			|| !GrouperForm.priorCmbZ.equals(GrouperForm.cmbZ
				.getText())
			|| !GrouperForm.priorFormStartDate.equals(DateFormatUtils
				.format(GrouperForm.beginRugDate.getDate(),
					this.dateDbParsePatterns[0]))
			|| !GrouperForm.priorFormEndDate.equals(DateFormatUtils
				.format(GrouperForm.endRugDate.getDate(),
					this.dateDbParsePatterns[0]))) {

		    return true;

		}

	    }

	    // When nothing differs, the snapshot is retaken, so later checks measure from the current
	    // values.
	    this.saveFields();

	    return false;

	} else {

	    // With rows present, the form is compared with the selected row's cells instead, in the
	    // display pattern that loadTableItem used, ignoring case.
	    final TableItem rugTableItem =
		    GrouperForm.rugTable
			    .getItem(GrouperForm.rugTable.getSelectionIndex());

	    final String formStartDate =
		    DateFormatUtils.format(GrouperForm.beginRugDate.getDate(),
			    this.dateDisplayParsePatterns[0]);

	    final String formEndDate =
		    DateFormatUtils.format(GrouperForm.endRugDate.getDate(),
			    this.dateDisplayParsePatterns[0]);

	    if (GrouperForm.cmbOption.getSelectionIndex() == 0) {

		if (rugTableItem.getText(1).equalsIgnoreCase(
			GrouperForm.cmbRugModel.getText())
			&& rugTableItem.getText(2).equalsIgnoreCase(
				GrouperForm.cmbCalcMethod.getText())
			&& rugTableItem.getText(3).equalsIgnoreCase(
				GrouperForm.cmbCaseMix.getText())
			&& rugTableItem.getText(4).equalsIgnoreCase(
				formStartDate)
			&& rugTableItem.getText(5).equalsIgnoreCase(
				formEndDate)) {

		    return false;

		}

	    } else {

		// State also compares column 7 with the Z combo text.
		if (rugTableItem.getText(1).equalsIgnoreCase(
			GrouperForm.cmbRugModel.getText())
			&& rugTableItem.getText(2).equalsIgnoreCase(
				GrouperForm.cmbCalcMethod.getText())
			&& rugTableItem.getText(3).equalsIgnoreCase(
				GrouperForm.cmbCaseMix.getText())
			&& rugTableItem.getText(4).equalsIgnoreCase(
				formStartDate)
			&& rugTableItem.getText(5).equalsIgnoreCase(
				formEndDate)
			&& rugTableItem.getText(7).equalsIgnoreCase(
				GrouperForm.cmbZ.getText())) {

		    return false;

		}

	    }

	    return true;

	}

    }

    /**
     * Gives the logic combo the single version paired with RUG version III or IV and selects it.
     * Any other version text leaves the combo unchanged.
     */
    public static void refreshLogic() {

	if (StringUtils
		.equalsIgnoreCase(GrouperForm.cmbRugVersion.getText(), "III")) {

	    GrouperForm.cmbLogicVersion.removeAll();

	    GrouperForm.cmbLogicVersion.add("5.20");

	    GrouperForm.cmbLogicVersion.select(0);

	} else if (StringUtils.equalsIgnoreCase(
		GrouperForm.cmbRugVersion.getText(), "IV")) {

	    GrouperForm.cmbLogicVersion.removeAll();

	    GrouperForm.cmbLogicVersion.add("1.04");

	    GrouperForm.cmbLogicVersion.select(0);

	}

    }

    /**
     * For State, the models come from CMI.loadModels for the RUG version text. Medicare gets one
     * fixed model. The first model is selected, and loadCMIList then reloads case mix values for
     * it.
     */
    public static void refreshGrouper() {

	GrouperForm.cmbRugModel.removeAll();

	List<String> modelList =
		CMI.loadModels(GrouperForm.cmbRugVersion.getText());

	if (GrouperForm.cmbOption.getSelectionIndex() != 0) {

	    for (Integer model = 0; model < modelList.size(); model++) {

		GrouperForm.cmbRugModel.add(modelList.get(model));

	    }

	} else {

	    GrouperForm.cmbRugModel.add("66 Group");

	}

	GrouperForm.cmbRugModel.select(0);

	try {

	    GrouperForm.loadCMIList();

	} catch (Exception exc) {

	    // do nothing here

	}

    }

    /**
     * RUG III, or State with any version, offers both methods. Medicare with IV offers only Index
     * Maximizing. The first item is selected.
     */
    public static void setCalc() {

	GrouperForm.cmbCalcMethod.removeAll();

	if (GrouperForm.cmbRugVersion.getText().equalsIgnoreCase("III")) {

	    GrouperForm.cmbCalcMethod.setItems(new String[] {
		    "Index Maximizing", "Hierarchical" });

	} else if (GrouperForm.cmbOption.getSelectionIndex() == 0) {

	    GrouperForm.cmbCalcMethod
		    .setItems(new String[] { "Index Maximizing" });

	} else {

	    GrouperForm.cmbCalcMethod.setItems(new String[] {
		    "Index Maximizing", "Hierarchical" });

	}

	GrouperForm.cmbCalcMethod.select(0);

    }

    /**
     * Returns the shared static list itself, which dispose clears.
     */
    public List<Combo> getFields() {

	return GrouperForm.fields;

    }

    public static GrouperEditor getGrouperEditor() {

	return GrouperForm.grouperEditor;

    }

    /**
     * Stores the editor in a static field, so the last editor set is the one every form, pcl and
     * the static helpers use.
     */
    public void setGrouperEditor( final GrouperEditor grouperEditor ) {

	GrouperForm.grouperEditor = grouperEditor;

    }

    public boolean isAnythingChanged() {

	return this.anythingChanged;

    }

    public void setAnythingChanged( final boolean anythingChanged ) {

	this.anythingChanged = anythingChanged;

    }

    /**
     * Adds a new settings record from the values on the screen.
     *
     * @param parent
     */
    public void addSettings( final Composite parent ) {

	final MessageBox messageBox =
		new MessageBox(parent.getShell(), SWT.ICON_ERROR);

	final MessageBox messageBoxInfo =
		new MessageBox(parent.getShell(), SWT.ICON_INFORMATION);

	// Any exception while formatting or parsing the begin date ends the add with an error message,
	// before anything is read or saved.
	try {

	    final String formStartDate =
		    DateFormatUtils.format(GrouperForm.beginRugDate.getDate(),
			    this.dateDbParsePatterns[0]);

	    DateUtils.parseDate(formStartDate, this.dateDbParsePatterns);

	} catch (Exception e) {

	    messageBox.setText("Settings error");

	    messageBox.setMessage("Begin date is invalid.");

	    messageBox.open();

	    return;

	}

	try {

	    final String formEndDate =
		    DateFormatUtils.format(GrouperForm.endRugDate.getDate(),
			    this.dateDbParsePatterns[0]);

	    DateUtils.parseDate(formEndDate, this.dateDbParsePatterns);

	} catch (Exception e) {

	    messageBox.setText("Settings error");

	    messageBox.setMessage("End date is invalid.");

	    messageBox.open();

	    return;

	}

	final String rugModel = GrouperForm.cmbRugModel.getText();

	final String cmi = GrouperForm.cmbCaseMix.getText();

	final String rugVer = GrouperForm.cmbRugVersion.getText();

	// An end before the start is rejected; equal dates pass.
	if (this.endIsBeforeStart()) {

	    messageBox.setText("Settings error");

	    messageBox
		    .setMessage("The end date is before the start date.  Please select a different end date.");

	    messageBox.open();

	    return;

	}

	final Provider prov = GrouperForm.facilityMap.get(GrouperForm.cmbFac.getText());

	final String facUUID = prov.getId();

	// applicableSets lists the ids the new range must not overlap. dateIsGood shows its own
	// message when it refuses, so only exceptions get a message here.
	try { // determines whether dates are good...

	    List<String> settingIDs = this.applicableSets(facUUID);

	    if (!this.dateIsGood(settingIDs)) {

		return;

	    }

	} catch (Exception exc) {

	    messageBox.setText("Settings error");

	    messageBox.setMessage(exc.getMessage());

	    messageBox.open();

	    return;

	}

	final String formCalc = GrouperForm.cmbCalcMethod.getText();

	String isInternal = "1";

	// isInternal is "0" when the case mix text contains "custom" in any letter case, and "1"
	// otherwise.
	if (GrouperForm.cmbCaseMix.getText().toLowerCase().contains("custom")) {

	    isInternal = "0";

	}

	String rural, urban;

	// The rural and urban flags come from the case mix text. When both words appear, "rural" wins.
	// When neither appears, both flags are null.
	if (GrouperForm.cmbCaseMix.getText().toLowerCase().contains("rural")) {

	    rural = "1";

	    urban = "0";

	} else if (GrouperForm.cmbCaseMix.getText().toLowerCase()
		.contains("urban")) {

	    rural = "0";

	    urban = "1";

	} else {

	    rural = null;

	    urban = null;

	}

	// The set name is the first three characters of the case mix text. A text shorter than three
	// characters throws StringIndexOutOfBoundsException, which is not caught here.
	final String formSetName =
		GrouperForm.cmbCaseMix.getText().substring(0, 3);

	final String nt = "0";

	String formZval = GrouperForm.cmbZ.getText();

	String setType = "S";

	// Medicare stores type "M" with a null Z value. State stores "S" and keeps the Z text, unless
	// the provider type is "2".
	if (GrouperForm.cmbOption.getSelectionIndex() == 0) {

	    formZval = null;

	    setType = "M";

	} else if (StringUtils.equals("2", prov.getProviderType())) {

	    formZval = null;

	}

	/***************************************************************
	 * ADD NEW RECORD
	 ***************************************************************/

	final GrouperConfig gc = new GrouperConfig();

	// The id is a random UUID with its hyphens removed, leaving 32 hexadecimal characters.
	gc.setId(StringUtils.replace(UUID.randomUUID().toString(), "-", ""));

	gc.setSettingsType(setType);

	gc.setFacId(facUUID);

	gc.setStartDate(GrouperForm.beginRugDate.getDate());

	gc.setEndDate(GrouperForm.endRugDate.getDate());

	gc.setCalc(formCalc);

	gc.setCmi(cmi);

	gc.setRugVersion(rugVer);

	gc.setModel(rugModel);

	gc.setInternal(isInternal);

	gc.setSetName(formSetName);

	// userCreated "1" keeps the record within the Medicare loadCMIList filter, which accepts "0"
	// and "1".
	gc.setUserCreated("1");

	gc.setNt(nt);

	gc.setZvalue(formZval);

	gc.setRural(rural);

	gc.setUrban(urban);

	gc.setInUse("1");

	gc.setAdded("1"); // vs 0 for default

	// The logic version is taken from the last stored record with the same cmi, and the MDS
	// version from Database.getMdsVer.
	gc.setLogic(this.getLogic(cmi));

	gc.setMdsVer(Database.getMdsVer(cmi));

	gc.setMcare(GrouperForm.getText(GrouperForm.cmbRehab));

	try {

	    // After saving, the table reloads and the new record appears among the requested rows. On
	    // failure, ExceptionHandler reports the error and the method returns before dirty is
	    // cleared.
	    this.gcDAO.save(gc);

	    GrouperForm.getSettings();

	    messageBoxInfo.setText("Settings");

	    messageBoxInfo.setMessage("The record has successfully been added.");

	    messageBoxInfo.open();

	} catch (final Exception exc) {

	    ExceptionHandler.handleException(exc, this.getClass().getName(),
		    true);

	    return;

	}

	/**
	 * Resets dirty.
	 */
	getGrouperEditor().setDirty(false);

    }

    /**
     * Updates the selected record, or adds a new record based on a default
     * record, from the values on the screen.
     *
     * @param parent
     */
    public void saveChanges( final Composite parent ) {

	final MessageBox messageBox =
		new MessageBox(parent.getShell(), SWT.ICON_ERROR);

	final MessageBox messageBoxInfo =
		new MessageBox(parent.getShell(), SWT.ICON_INFORMATION);

	final MessageBox messageBox_YN =
		new MessageBox(parent.getShell(), SWT.ICON_QUESTION | SWT.YES
			| SWT.NO);

	try {

	    final String formStartDate =
		    DateFormatUtils.format(GrouperForm.beginRugDate.getDate(),
			    this.dateDbParsePatterns[0]);

	    DateUtils.parseDate(formStartDate, this.dateDbParsePatterns);

	} catch (Exception e) {

	    messageBox.setText("Settings error");

	    messageBox.setMessage("Begin date is invalid.");

	    messageBox.open();

	    return;

	}

	try {

	    final String formEndDate =
		    DateFormatUtils.format(GrouperForm.endRugDate.getDate(),
			    this.dateDbParsePatterns[0]);

	    DateUtils.parseDate(formEndDate, this.dateDbParsePatterns);

	} catch (Exception e) {

	    messageBox.setText("Settings error");

	    messageBox.setMessage("End date is invalid.");

	    messageBox.open();

	    return;

	}

	// MDS and logic versions are looked up from the case mix text here. They are written only if
	// the update or insert below happens.
	final String mdsVer = Database.getMdsVer(GrouperForm.cmbCaseMix
		.getText());

	final String logic = Database.getLogicVer(GrouperForm.cmbCaseMix
		.getText());

	try {

	    final String formStartDate =
		    DateFormatUtils.format(GrouperForm.beginRugDate.getDate(),
			    this.dateDbParsePatterns[0]);

	    DateUtils.parseDate(formStartDate, this.dateDbParsePatterns);

	} catch (Exception e) {

	    messageBox.setText("Settings error");

	    messageBox.setMessage("Begin date is invalid.");

	    messageBox.open();

	    return;

	}

	try {

	    final String formEndDate =
		    DateFormatUtils.format(GrouperForm.endRugDate.getDate(),
			    this.dateDbParsePatterns[0]);

	    DateUtils.parseDate(formEndDate, this.dateDbParsePatterns);

	} catch (Exception e) {

	    messageBox.setText("Settings error");

	    messageBox.setMessage("End date is invalid.");

	    messageBox.open();

	    return;

	}

	// With no rows there is nothing to update, so the form values are added as a new record
	// instead.
	if (GrouperForm.rugTable.getItemCount() == 0) {

	    this.addSettings(parent);

	    return;

	}

	final TableItem rugTableItem =
		GrouperForm.rugTable
			.getItem(GrouperForm.rugTable.getSelectionIndex());

	final String selID = rugTableItem.getText(0);

	final Provider prov = GrouperForm.facilityMap.get(GrouperForm.cmbFac.getText());

	final String facUUID = prov.getId();

	/*
	 * This checks to see if it overlaps existing settings by date in all defaults and inquired.
	 */

	try { // determines whether dates are good...

	    /**
	     * gets all currently applicable records
	     */
	    List<String> settingIDs = this.applicableSets(facUUID);

	    for (int i = 0; i < settingIDs.size(); i++) {

		if (settingIDs.get(i).equalsIgnoreCase(selID)) { // remove selected ID due to inevitable overlap

		    settingIDs.remove(i);

		}

	    }

	    // dateIsGood shows its own message when it refuses, so this path just returns.
	    if (!this.dateIsGood(settingIDs)) {

		// no dates good
		return;

	    }

	} catch (Exception exc) {

	    messageBox.setText("Settings error");

	    messageBox.setMessage(exc.getMessage());

	    messageBox.open();

	    return;

	}

	// For State, the confirmation text shows the new and old Z values in parentheses. For
	// Medicare, both inserts stay single spaces.
	String insert = " ";

	String insert2 = " ";

	if (GrouperForm.cmbOption.getSelectionIndex() == 1) {

	    insert = " (" + GrouperForm.cmbZ.getText() + ") ";

	    insert2 = " (" + rugTableItem.getText(7) + ") ";

	}

	messageBox_YN.setText("Settings");

	messageBox_YN
		.setMessage("You are about to overwrite the configuration based on: "
			+ this.newline
			+ "'"
			+ rugTableItem.getText(3)
			+ "' "
			+ insert2
			+ this.newline
			+ " with a configuration based on: "
			+ this.newline
			+ "'"
			+ GrouperForm.cmbCaseMix.getText()
			+ "' "
			+ insert
			+ "."
			+ this.newline
			+ this.newline
			+ "Proceed with overwriting this configuration with the selected options?");

	int response = messageBox_YN.open();

	// Any answer other than Yes stops here, before the end date is checked.
	if (response != SWT.YES) {

	    return;

	}

	// The end-before-start test runs only after the user has confirmed.
	if (this.endIsBeforeStart()) {

	    messageBox.setText("Settings error");

	    messageBox
		    .setMessage("The end date is before the start date.  Please select a different end date.");

	    messageBox.open();

	    return;

	}

	// Stores the current anythingChanged() result in the same field that checkChanges writes.
	this.setAnythingChanged(this.anythingChanged());

	/**
	 * Check for changes.
	 */
	final String formStartDate =
		DateFormatUtils.format(GrouperForm.beginRugDate.getDate(),
			this.dateDisplayParsePatterns[0]);

	final String formEndDate =
		DateFormatUtils.format(GrouperForm.endRugDate.getDate(),
			this.dateDisplayParsePatterns[0]);

	String rID = rugTableItem.getText(0);

	// The stored rehab type is part of the nothing-changed test below. A lookup failure stops the
	// save with a message.
	String mCO = null;

	try {

	    // The stored rehab type is read by id for the no-change test.
	    mCO = Database.getRehabTypeWithDbPkId(rID);

	} catch (Exception e) {

	    messageBox.setText("Error");

	    messageBox
		    .setMessage("An error occured while trying to retrieve the rehab type.");

	    messageBox.open();

	    return;

	}

	// The nothing-changed test compares model, calc, cmi, both dates and the stored rehab type,
	// and for State also column 7 against the Z text. When all match, a message appears and dirty
	// clears without saving.
	if (GrouperForm.cmbOption.getSelectionIndex() == 0) {

	    if (rugTableItem.getText(1).equalsIgnoreCase(
		    GrouperForm.cmbRugModel.getText())
		    && rugTableItem.getText(2).equalsIgnoreCase(
			    GrouperForm.cmbCalcMethod.getText())
		    && rugTableItem.getText(3).equalsIgnoreCase(
			    GrouperForm.cmbCaseMix.getText())
		    && rugTableItem.getText(4).equalsIgnoreCase(formStartDate)
		    && mCO.equalsIgnoreCase(GrouperForm.cmbRehab.getText())
		    && rugTableItem.getText(5).equalsIgnoreCase(formEndDate)) {

		messageBox.setText("Nothing changed");

		messageBox
			.setMessage("No settings have been changed.  The record did not need to be updated.");

		messageBox.open();

		this.grouperEditor.setDirty(false);

		return;

	    }

	} else {

	    if (rugTableItem.getText(1).equalsIgnoreCase(
		    GrouperForm.cmbRugModel.getText())
		    && rugTableItem.getText(2).equalsIgnoreCase(
			    GrouperForm.cmbCalcMethod.getText())
		    && rugTableItem.getText(3).equalsIgnoreCase(
			    GrouperForm.cmbCaseMix.getText())
		    && rugTableItem.getText(4).equalsIgnoreCase(formStartDate)
		    && rugTableItem.getText(5).equalsIgnoreCase(formEndDate)
		    && mCO.equalsIgnoreCase(GrouperForm.cmbRehab.getText())
		    && rugTableItem.getText(7).equalsIgnoreCase(
			    GrouperForm.cmbZ.getText())) {

		messageBox.setText("Nothing changed");

		messageBox
			.setMessage("No settings have been changed.  The record did not need to be updated.");

		messageBox.open();

		this.grouperEditor.setDirty(false);

		return;

	    }

	}

	// These derived values follow the same rules as in addSettings: internal flag, rural and urban
	// flags, set name, settings type and Z value.
	final String formCalc = GrouperForm.cmbCalcMethod.getText();

	String isInternal = "1";

	if (GrouperForm.cmbCaseMix.getText().toLowerCase().contains("custom")) {

	    isInternal = "0";

	}

	String rural, urban;

	if (GrouperForm.cmbCaseMix.getText().toLowerCase().contains("rural")) {

	    rural = "1";

	    urban = "0";

	} else if (GrouperForm.cmbCaseMix.getText().toLowerCase()
		.contains("urban")) {

	    rural = "0";

	    urban = "1";

	} else {

	    rural = null;

	    urban = null;

	}

	final String formSetName =
		GrouperForm.cmbCaseMix.getText().substring(0, 3);

	final String nt = "0";

	String formZval = GrouperForm.cmbZ.getText();

	String setType = "S";

	if (GrouperForm.cmbOption.getSelectionIndex() == 0) {

	    formZval = null;

	    setType = "M";

	} else if (StringUtils.equals("2", prov.getProviderType())) {

	    formZval = null;

	}

	/***************************************************************
	 * UPDATE ANY RECORDS EXCEPT FOR DEFAULTS ONLY
	 ***************************************************************/

	/*
	 * We need to now figure out whether to UPDATE the selected record or to create a new one because it's a default version.
	 */

	GrouperConfig gc = null;

	boolean update = false;

	// A record whose facId is "all" is a shared default and is never updated. A facility copy is
	// inserted in its place. Every other record is updated in place.
	try {

	    gc = this.gcDAO.find(selID);

	    String rw = gc.getFacId();

	    if (rw == null) {

		rw = "";

	    }

	    if (gc.getFacId().equalsIgnoreCase("all") && rw.length() > 0) { // all marks a default record

		update = false;

	    } else {

		update = true;

	    }

	} catch (final Exception exc) {

	    ExceptionHandler.handleException(exc, this.getClass().getName(),
		    true);

	    return;

	}

	/**
	 * Realistically, the ID can be used to determine the row number. Everything
	 * correlates/matches.
	 */
	final String rowNumber = Database.getRow(selID);

	// rowNumber comes from Database.getRow for the selected id, and both paths write it. An
	// inserted copy therefore carries the shared default's row, and getSettings shows the copy in
	// place of that default.
	if (update) { // UPDATE THE EXISTING RECORD!!! doesn't work for defaults...

	    try {

		LogUtils.log("Updating record, (not a default)", "EC");

		// The record is read again. Its settings type, facId and added flag keep their stored
		// values, and only the form-derived fields are overwritten.
		gc = this.gcDAO.find(selID);

		gc.setMdsVer(mdsVer);

		gc.setLogic(logic);

		gc.setMcare(GrouperForm.getText(GrouperForm.cmbRehab));

		gc.setStartDate(GrouperForm.beginRugDate.getDate());

		gc.setEndDate(GrouperForm.endRugDate.getDate());

		gc.setCalc(formCalc);

		gc.setCmi(GrouperForm.cmbCaseMix.getText());

		gc.setRugVersion(GrouperForm.cmbRugVersion.getText());

		gc.setModel(GrouperForm.cmbRugModel.getText());

		gc.setInternal(isInternal);

		gc.setSetName(formSetName);

		gc.setUserCreated("1");

		gc.setNt(nt);

		gc.setZvalue(formZval);

		gc.setRural(rural);

		gc.setUrban(urban);

		gc.setInUse("1");

		/**
		 * Needed to be able to retrieve the data correctly.
		 */
		gc.setRow(rowNumber);

		this.gcDAO.save(gc);

		messageBoxInfo.setText("Settings");

		messageBoxInfo
			.setMessage("The record has successfully been updated.");

		messageBoxInfo.open();

		GrouperForm.getSettings(); // Refresh the screen.

	    } catch (final Exception exc) {

		ExceptionHandler.handleException(exc,
			this.getClass().getName(), true);

		return;

	    }

	} else {

	    LogUtils.log("Inserting record based on default",
		    this.getClass().getName());

	    // A new id, added "0" and the facility UUID make this a facility default copy. getSettings
	    // lists it in italic and hides the shared default with the same row.
	    gc = new GrouperConfig();

	    gc.setId(StringUtils
		    .replace(UUID.randomUUID().toString(), "-", ""));

	    gc.setMdsVer(mdsVer);

	    gc.setLogic(logic);

	    gc.setSettingsType(setType);

	    gc.setFacId(facUUID);

	    gc.setMcare(GrouperForm.getText(GrouperForm.cmbRehab));

	    gc.setStartDate(GrouperForm.beginRugDate.getDate());

	    gc.setEndDate(GrouperForm.endRugDate.getDate());

	    gc.setCalc(formCalc);

	    gc.setCmi(GrouperForm.cmbCaseMix.getText());

	    gc.setRugVersion(GrouperForm.cmbRugVersion.getText());

	    gc.setModel(GrouperForm.cmbRugModel.getText());

	    gc.setInternal(isInternal);

	    gc.setSetName(formSetName);

	    gc.setUserCreated("1");

	    gc.setNt(nt);

	    gc.setZvalue(formZval);

	    gc.setRural(rural);

	    gc.setUrban(urban);

	    gc.setInUse("1");

	    gc.setAdded("0");

	    gc.setRow(rowNumber);

	    try {

		this.gcDAO.save(gc);

		GrouperForm.getSettings();

		messageBoxInfo.setText("Settings");

		messageBoxInfo.setMessage("The record has successfully been added.");

		messageBoxInfo.open();

	    } catch (final Exception exc) {

		ExceptionHandler.handleException(exc, this.getClass().getName(),
			true);

		return;

	    }

	}

	// Dirty is cleared only after a successful update or insert. Every failure path above returns
	// first.
	this.grouperEditor.setDirty(false);

    }

    /**
     * Snapshots the model, calc and case mix as trimmed selected-item texts, the Z value under
     * State only, and both dates in the database pattern. anythingChanged compares against these
     * values when the table is empty. A failure on the dates is logged and keeps the previous date
     * snapshot.
     */
    private void saveFields() {

	GrouperForm.priorCmbRugModel = GrouperForm.getText(GrouperForm.cmbRugModel);

	GrouperForm.priorCmbCalcMethod = GrouperForm.getText(GrouperForm.cmbCalcMethod);

	GrouperForm.priorCmbCaseMix = GrouperForm.getText(GrouperForm.cmbCaseMix);

	if (GrouperForm.cmbOption.getSelectionIndex() == 1) {

	    GrouperForm.priorCmbZ = GrouperForm.getText(GrouperForm.cmbZ);

	}

	try {

	    GrouperForm.priorFormStartDate =
		    DateFormatUtils.format(GrouperForm.beginRugDate.getDate(),
			    this.dateDbParsePatterns[0]);

	    GrouperForm.priorFormEndDate =
		    DateFormatUtils.format(GrouperForm.endRugDate.getDate(),
			    this.dateDbParsePatterns[0]);

	} catch (Exception e) {

	    LogUtils.log("The format of the start or end date is incorrect.",
		    this.getClass().getName(), e);

	}

    }

    /**
     * Creates the field editor for the given property editor and builds its
     * controls in the parent.
     *
     * @param pe
     * @param parent
     * @param enable508
     * @param iwidgetsettings
     */
    protected QMSFieldEditor createFieldEditor(
	    final PropertyEditor pe, final Composite parent,
	    final boolean enable508, final IWidgetSettings iwidgetsettings ) {

	// The property editor supplies the field editor for parent. Settings and the 508 flag are
	// applied, combo editors are switched to drop-down, and getControls then builds the widgets in
	// parent.
	final QMSFieldEditor fieldEditor = pe.getFieldEditor(parent);

	fieldEditor.setSettings(iwidgetsettings);

	fieldEditor.setEnable508(enable508);

	if (fieldEditor instanceof ComboBoxFieldEditor) {

	    final ComboBoxFieldEditor combo = (ComboBoxFieldEditor) fieldEditor;

	    combo.setDropDown(true);

	}

	((IFieldEditor) fieldEditor).getControls(parent);

	return fieldEditor;

    }

    /**
     * Attached to both date adapters. Each change sets dirty when allowChanges is true and clears
     * it when false, so date writes made from code also clear dirty. Nothing happens until an
     * editor has been set.
     */
    private PropertyChangeListener pcl = new PropertyChangeListener() {

	@Override
	public void propertyChange( final PropertyChangeEvent event ) {

	    if (GrouperForm.getGrouperEditor() != null) {

		if (GrouperForm.this.allowChangesVal()) {

		    GrouperForm.getGrouperEditor().setDirty(true);

		} else {

		    GrouperForm.getGrouperEditor().setDirty(false);

		}

	    }

	}

    };

    /**
     * Public method that can be called to check for changes when dialogs tied to
     * the CMI menu close.
     */
    public static void checkChanges() {

	// Reaches the form through the static editor, so setGrouperEditor must have been called before
	// this. The cached flag and the editor's dirty state then follow anythingChanged().
	getGrouperEditor().getGrouperForm().anythingChanged =
		getGrouperEditor().getGrouperForm().anythingChanged();

	getGrouperEditor().setDirty(
		getGrouperEditor().getGrouperForm().anythingChanged);

    }

    public Table getRugOptionTable() {

	return GrouperForm.rugTable;

    }

    /**
     * Disposes the editors, widgets and fonts and clears the static
     * collections.
     */

    @Override
    public void dispose() {

	// Disposes in order: date editors, combos, groups, composites, buttons, columns, fonts, then
	// the compSurround and table. Each widget and font is skipped when null or already disposed,
	// so a repeated call or a screen never built is tolerated.
	if (GrouperForm.beginRugDate != null) {

	    GrouperForm.beginRugDate.dispose();

	}

	if (GrouperForm.endRugDate != null) {

	    GrouperForm.endRugDate.dispose();

	}

	if (GrouperForm.cmbOption != null && !GrouperForm.cmbOption.isDisposed()) {

	    GrouperForm.cmbOption.dispose();

	}

	if (GrouperForm.cmbZ != null && !GrouperForm.cmbZ.isDisposed()) {

	    GrouperForm.cmbZ.dispose();

	}

	if (GrouperForm.cmbRugModel != null && !GrouperForm.cmbRugModel.isDisposed()) {

	    GrouperForm.cmbRugModel.dispose();

	}

	if (GrouperForm.cmbFac != null && !GrouperForm.cmbFac.isDisposed()) {

	    GrouperForm.cmbFac.dispose();

	}

	if (GrouperForm.cmbCaseMix != null && !GrouperForm.cmbCaseMix.isDisposed()) {

	    GrouperForm.cmbCaseMix.dispose();

	}

	if (GrouperForm.cmbRugVersion != null && !GrouperForm.cmbRugVersion.isDisposed()) {

	    GrouperForm.cmbRugVersion.dispose();

	}

	if (GrouperForm.cmbLogicVersion != null && !GrouperForm.cmbLogicVersion.isDisposed()) {

	    GrouperForm.cmbLogicVersion.dispose();

	}

	if (GrouperForm.cmbCalcMethod != null && !GrouperForm.cmbCalcMethod.isDisposed()) {

	    GrouperForm.cmbCalcMethod.dispose();

	}

	if (GrouperForm.cmbRehab != null && !GrouperForm.cmbRehab.isDisposed()) {

	    GrouperForm.cmbRehab.dispose();

	}

	if (this.grpRugModel != null && !this.grpRugModel.isDisposed()) {

	    this.grpRugModel.dispose();

	}

	if (this.grpFac != null && !this.grpFac.isDisposed()) {

	    this.grpFac.dispose();

	}

	if (this.grpRugVersion != null && !this.grpRugVersion.isDisposed()) {

	    this.grpRugVersion.dispose();

	}

	if (this.grpLogicVersion != null && !this.grpLogicVersion.isDisposed()) {

	    this.grpLogicVersion.dispose();

	}

	if (this.grpCalcMethod != null && !this.grpCalcMethod.isDisposed()) {

	    this.grpCalcMethod.dispose();

	}

	if (GrouperForm.grpRehab != null && !GrouperForm.grpRehab.isDisposed()) {

	    GrouperForm.grpRehab.dispose();

	}

	if (this.grpCaseMixIndexSet != null && !this.grpCaseMixIndexSet.isDisposed()) {

	    this.grpCaseMixIndexSet.dispose();

	}

	if (this.grpDate != null && !this.grpDate.isDisposed()) {

	    this.grpDate.dispose();

	}

	if (GrouperForm.compMedicareBeginDate != null && !GrouperForm.compMedicareBeginDate.isDisposed()) {

	    GrouperForm.compMedicareBeginDate.dispose();

	}

	if (GrouperForm.compMedicareEndDate != null && !GrouperForm.compMedicareEndDate.isDisposed()) {

	    GrouperForm.compMedicareEndDate.dispose();

	}

	if (GrouperForm.btnUpdateRugOptions != null && !GrouperForm.btnUpdateRugOptions.isDisposed()) {

	    GrouperForm.btnUpdateRugOptions.dispose();

	}

	if (GrouperForm.btnStateDelete != null && !GrouperForm.btnStateDelete.isDisposed()) {

	    GrouperForm.btnStateDelete.dispose();

	}

	if (GrouperForm.colID != null && !GrouperForm.colID.isDisposed()) {

	    GrouperForm.colID.dispose();

	}

	if (GrouperForm.colModel != null && !GrouperForm.colModel.isDisposed()) {

	    GrouperForm.colModel.dispose();

	}

	if (GrouperForm.colCalc != null && !GrouperForm.colCalc.isDisposed()) {

	    GrouperForm.colCalc.dispose();

	}

	if (GrouperForm.colCMI != null && !GrouperForm.colCMI.isDisposed()) {

	    GrouperForm.colCMI.dispose();

	}

	if (GrouperForm.colBegin != null && !GrouperForm.colBegin.isDisposed()) {

	    GrouperForm.colBegin.dispose();

	}

	if (GrouperForm.colEnd != null && !GrouperForm.colEnd.isDisposed()) {

	    GrouperForm.colEnd.dispose();

	}

	if (GrouperForm.colRug != null && !GrouperForm.colRug.isDisposed()) {

	    GrouperForm.colRug.dispose();

	}

	if (GrouperForm.colZ != null && !GrouperForm.colZ.isDisposed()) {

	    GrouperForm.colZ.dispose();

	}

	if (GrouperForm.colDefault != null && !GrouperForm.colDefault.isDisposed()) {

	    GrouperForm.colDefault.dispose();

	}

	if (this.font_big != null && !this.font_big.isDisposed()) {

	    this.font_big.dispose();

	}

	if (this.font_big_bold != null && !this.font_big_bold.isDisposed()) {

	    this.font_big_bold.dispose();

	}

	if (this.font_normal != null && !this.font_normal.isDisposed()) {

	    this.font_normal.dispose();

	}

	// The static row fonts are disposed here, and createControl recreates them for the next form.
	if (GrouperForm.font_normal_bold != null && !GrouperForm.font_normal_bold.isDisposed()) {

	    GrouperForm.font_normal_bold.dispose();

	}

	if (GrouperForm.font_normal_it != null && !GrouperForm.font_normal_it.isDisposed()) {

	    GrouperForm.font_normal_it.dispose();

	}

	// The static map and list are emptied so the next createControl starts without the previous
	// facilities and combos.
	if (GrouperForm.facilityMap != null && !GrouperForm.facilityMap.isEmpty()) {

	    GrouperForm.facilityMap.clear();

	}

	if (GrouperForm.fields != null && !GrouperForm.fields.isEmpty()) {

	    GrouperForm.fields.clear();

	}

	if (GrouperForm.compSurround != null && !GrouperForm.compSurround.isDisposed()) {

	    GrouperForm.compSurround.dispose();

	}

	if (GrouperForm.rugTable != null && !GrouperForm.rugTable.isDisposed()) {

	    GrouperForm.rugTable.dispose();

	}

	// The superclass is disposed last, after this form's own widgets and fonts.
	super.dispose();

    }

}
