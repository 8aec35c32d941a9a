/*
 * Edits the MDS 2.0 RUG-III grouper options kept in grouper_config2 for one facility and one kind,
 * Medicare or State/Medicaid. createControl builds the fields, table and buttons, and wires option
 * and facility changes to reload. reload resets the dates, fills the calculation, logic, model and
 * case-mix combos from the catalogue of sets, lists the facility's options through getSettings and
 * copies the first row into the fields through showSelected. Add, Update and Delete find the
 * record by the selected row's hidden id, build or change it through fromScreen and save, which
 * lists again. All widgets and the facility map are static and shared by every call, so
 * createControl must run before any method that reads them; applicableSets_WithType reads none.
 */
package com.eldano.grouper.ui.editors;

import com.eldano.grouper.code.CMI;
import com.eldano.grouper.code.Database;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.GrouperConfig2DAO;
import org.brinorel.cart.dao.dt.GrouperConfig2;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.Order;
import org.brinorel.qms.ui.forms.ExpandableForm;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.util.LogUtils;

/**
 * The MDS 2.0 grouper options of a facility (RUG-III; table grouper_config2): Medicare or State/Medicaid
 * options, each a model, calculation method and case-mix index set for a range of dates. The facility's own
 * records (added "1", or "0" for its copy of a default) are listed before the defaults of facility "all". As
 * in {@link GrouperForm}, the controls are static because the CMI windows refresh them.
 */
public class Grouper2Form extends ExpandableForm {

	/**
	 * Used both to write dates into the table and to parse them back in fromScreen, so a row's
	 * text copied by showSelected parses again; e.g. a start of 1 July 1998 shows as 07-01-1998.
	 */
	private static final String DATE_PATTERN = "MM-dd-yyyy";

	/**
	 * One DAO shared by every static method; all reads, saves and deletes of grouper_config2 go
	 * through it.
	 */
	private static final GrouperConfig2DAO gc2DAO = new GrouperConfig2DAO();

	/**
	 * Its text is the key into facilityMap; a text with no entry leaves the list empty and makes
	 * Add and Update do nothing.
	 */
	private static Combo cmbFac;

	/**
	 * Index 0 is Medicare and 1 is State/Medicaid; settingsType, setCalc and the CMI editor button
	 * branch on this index.
	 */
	private static Combo cmbOption;

	private static Combo cmbRugModel;

	/**
	 * Read by loadCMIList2 and fromScreen, so it must be filled before the case-mix list is built.
	 */
	private static Combo cmbLogicVersion;

	private static Combo cmbCalcMethod;

	private static Combo cmbCaseMix;

	private static Text txtBeginDate;

	private static Text txtEndDate;

	/**
	 * Column 0 holds the record id at zero width; update and delete look the record up by that
	 * text.
	 */
	private static Table rugTable;

	/**
	 * Facility display text to provider, filled in createControl by Database.loadFacilityToCombo
	 * together with the items of cmbFac.
	 */
	private static Map<String, Provider> facilityMap;

	/**
	 * Builds the screen and shows the options of the first facility.
	 */
	@Override
	public Control createControl(final Composite parent, IWidgetSettings settings) {
		// Four columns hold two label and field pairs per row, as the combo and text helpers each
		// add a label and a control.
		parent.setLayout(new GridLayout(4, false));
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		cmbOption = combo(parent, "Options:");
		cmbOption.setItems(new String[] { "Medicare RUG Options", "State/Medicaid RUG Options" });
		cmbFac = combo(parent, "Facility:");
		facilityMap = Database.loadFacilityToCombo(cmbFac);
		cmbRugModel = combo(parent, "RUG model:");
		cmbLogicVersion = combo(parent, "Logic version:");
		cmbCalcMethod = combo(parent, "Calculation method:");
		cmbCaseMix = combo(parent, "Case mix index set:");
		txtBeginDate = text(parent, "Begin date (MM-DD-YYYY):");
		txtEndDate = text(parent, "End date (MM-DD-YYYY):");

		// Single selection, since showSelected, update and delete act on one selected index.
		rugTable = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		rugTable.setHeaderVisible(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		gd.heightHint = 200;
		rugTable.setLayoutData(gd);
		// The first column's width of 0 hides the id; the last shows whether a row is the
		// facility's own, its copy of a default, or a default.
		String[] columns = { "", "Model", "Calculation Method", "CMI Set", "Begin Date", "End Date", "RUG Version", "" };
		int[] widths = { 0, 80, 120, 240, 90, 90, 80, 120 };
		for (int i = 0; i < columns.length; i++) {
			TableColumn col = new TableColumn(rugTable, SWT.NONE);
			col.setText(columns[i]);
			col.setWidth(widths[i]);
		}

		Composite buttons = new Composite(parent, SWT.NONE);
		buttons.setLayout(new GridLayout(4, true));
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));
		// Each button is handed the parent so its message boxes open on the parent's shell.
		button(buttons, "Add", e -> addSettings(parent));
		button(buttons, "Update", e -> updateSettings(parent));
		button(buttons, "Delete", e -> deleteSettings(parent));
		button(buttons, "Edit CMI Sets", e -> {
			Provider prov = facilityMap.get(cmbFac.getText());
			if (prov != null) {
				// The kind passed is Medicare for option index 0 and State otherwise, always for
				// RUG-III; nothing opens when the facility text maps to no provider.
				CMI.cmiEditor(cmbOption.getSelectionIndex() == 0 ? "Medicare" : "State", "III", prov.getFacilityId(),
						parent.getShell(), parent, "", true, cmbLogicVersion.getText());
			}
		});

		// A change of option or facility rebuilds everything, while a change of model or logic
		// version only rebuilds the case-mix list.
		Listener reload = e -> reload();
		cmbOption.addListener(SWT.Selection, reload);
		cmbFac.addListener(SWT.Selection, reload);
		cmbRugModel.addListener(SWT.Selection, e -> loadCMIList2());
		cmbLogicVersion.addListener(SWT.Selection, e -> loadCMIList2());
		rugTable.addListener(SWT.Selection, e -> showSelected());

		// Both selections are set before the first reload because it reads the option index and
		// the facility text.
		cmbOption.select(0);
		cmbFac.select(0);
		reload();
		return parent;
	}

	private static Combo combo(Composite parent, String label) {
		new Label(parent, SWT.NONE).setText(label);
		Combo combo = new Combo(parent, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return combo;
	}

	private static Text text(Composite parent, String label) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return text;
	}

	private static void button(Composite parent, String label, Listener listener) {
		Button b = new Button(parent, SWT.PUSH);
		b.setText(label);
		b.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		b.addListener(SWT.Selection, listener);
	}

	/**
	 * Shows the options of the chosen facility and kind, and the choices that go with the kind.
	 */
	private static void reload() {
		// These defaults stay on screen only when the list is empty; showSelected overwrites them
		// with the first row's dates.
		txtBeginDate.setText("01-01-1998");
		txtEndDate.setText("01-01-2099");
		// The order matters: refreshGrouper ends in loadCMIList2, which reads the logic version
		// that refreshLogic has just chosen.
		setCalc();
		refreshLogic();
		refreshGrouper();
		// A failed read is reported, but the combos filled above stay and showSelected still runs.
		try {
			getSettings();
		} catch (Exception e) {
			ExceptionHandler.handleException(e, Grouper2Form.class.getName(), false);
		}
		showSelected();
	}

	/**
	 * Index 1 gives S; index 0, and -1 when nothing is chosen, give M.
	 */
	private static String settingsType() {
		return cmbOption.getSelectionIndex() == 1 ? "S" : "M";
	}

	/**
	 * Lists the options of the chosen facility: its own, then the defaults it has not copied.
	 *
	 * @throws Exception when they can't be read
	 */
	public static void getSettings() throws Exception {
		rugTable.removeAll();
		Provider prov = facilityMap.get(cmbFac.getText());
		if (prov == null) {
			return;
		}
		// Set names of every facility record, added or copied, used below to hide the defaults
		// they replace.
		List<String> copied = new ArrayList<String>();
		// Records added by the facility (1) come first with an empty message, then its copies of
		// defaults (0); each group is in start-date order.
		for (String added : new String[] { "1", "0" }) {
			for (GrouperConfig2 gc : find(prov.getId(), settingsType(), added)) {
				loadTableItem(gc, "1".equals(added) ? "" : "Not the default set");
				copied.add(gc.getSetName());
			}
		}
		// A default of facility all appears only when no facility record has the same set name;
		// e.g. a facility copy named M01 hides the default M01 row.
		for (GrouperConfig2 gc : find("all", settingsType(), "0")) {
			if (!copied.contains(gc.getSetName())) {
				loadTableItem(gc, "Default set");
			}
		}
		rugTable.select(0);
	}

	/**
	 * All three restrictions must match; results come in ascending start date.
	 */
	private static List<GrouperConfig2> find(String facId, String type, String added) throws Exception {
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("settingsType", type));
		q.add(Restrictions.eq("facId", facId));
		q.add(Restrictions.eq("added", added));
		q.add(Order.asc("startDate"));
		return gc2DAO.find(q);
	}

	/**
	 * Null text fields become empty strings through stripToEmpty, and surrounding blanks are
	 * removed, before they fill the row.
	 */
	private static void loadTableItem(GrouperConfig2 gc, String message) {
		SimpleDateFormat df = new SimpleDateFormat(DATE_PATTERN);
		TableItem item = new TableItem(rugTable, SWT.NONE);
		item.setText(new String[] { gc.getId(), StringUtils.stripToEmpty(gc.getModel()),
				StringUtils.stripToEmpty(gc.getCalc()), StringUtils.stripToEmpty(gc.getCmi()),
				df.format(gc.getStartDate()), df.format(gc.getEndDate()), StringUtils.stripToEmpty(gc.getRugVersion()),
				message });
	}

	/**
	 * Shows the values of the selected option.
	 */
	private static void showSelected() {
		if (rugTable.getSelectionIndex() < 0) {
			return;
		}
		TableItem item = rugTable.getItem(rugTable.getSelectionIndex());
		select(cmbRugModel, item.getText(1));
		select(cmbCalcMethod, item.getText(2));
		// The case-mix list is rebuilt for the row's model before its set is chosen; without this
		// the set would be looked up among the previous model's sets and might not be found.
		loadCMIList2();
		select(cmbCaseMix, item.getText(3));
		txtBeginDate.setText(item.getText(4));
		txtEndDate.setText(item.getText(5));
	}

	/**
	 * Text absent from the items leaves the combo's current selection unchanged.
	 */
	private static void select(Combo combo, String text) {
		int index = combo.indexOf(text);
		if (index >= 0) {
			combo.select(index);
		}
	}

	/**
	 * Medicare options group for Medicare; State/Medicaid options choose the index maximizing or the
	 * hierarchical group.
	 */
	public static void setCalc() {
		// Option 0 gets the single Medicare method; any other index gets the two State methods,
		// with Index Maximizing chosen.
		cmbCalcMethod.setItems(cmbOption.getSelectionIndex() == 0 ? new String[] { "Medicare" }
				: new String[] { "Index Maximizing", "Hierarchical" });
		cmbCalcMethod.select(0);
	}

	/**
	 * The logic versions of the MDS 2.0 RUG-III sets of the chosen kind.
	 */
	public static void refreshLogic() {
		// Distinct logic versions in the order first met among sets sorted by model.
		List<String> logic = new ArrayList<String>();
		for (GrouperConfig2 gc : catalogue()) {
			if (!logic.contains(gc.getLogic())) {
				logic.add(gc.getLogic());
			}
		}
		cmbLogicVersion.setItems(logic.toArray(new String[logic.size()]));
		cmbLogicVersion.select(0);
	}

	/**
	 * The models of the MDS 2.0 RUG-III sets of the chosen kind, and the sets of the first.
	 */
	public static void refreshGrouper() {
		// Distinct models in ascending order; the first is chosen and its case-mix sets are
		// listed.
		List<String> models = new ArrayList<String>();
		for (GrouperConfig2 gc : catalogue()) {
			if (!models.contains(gc.getModel())) {
				models.add(gc.getModel());
			}
		}
		cmbRugModel.setItems(models.toArray(new String[models.size()]));
		cmbRugModel.select(0);
		loadCMIList2();
	}

	/**
	 * Every RUG-III record of the chosen kind across all facilities; a failed read is logged and
	 * gives an empty list, so the combos end up empty.
	 */
	private static List<GrouperConfig2> catalogue() {
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("rugVersion", "III"));
		q.add(Restrictions.eq("settingsType", settingsType()));
		q.add(Order.asc("model"));
		try {
			return gc2DAO.find(q);
		} catch (Exception e) {
			LogUtils.log(e.toString(), Grouper2Form.class.getName(), e);
			return new ArrayList<GrouperConfig2>();
		}
	}

	/**
	 * Lists the case-mix index sets, built in or made by the user, of the chosen model and logic version.
	 */
	public static void loadCMIList2() {
		// Filters on model, logic version and userCreated 0 or 1, but not on kind or facility;
		// repeated set texts are dropped, so each appears once, sorted.
		List<String> sets = new ArrayList<String>();
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("model", cmbRugModel.getText()));
		q.add(Restrictions.eq("logic", cmbLogicVersion.getText()));
		q.add(Restrictions.in("userCreated", new String[] { "0", "1" }));
		q.add(Order.asc("cmi"));
		try {
			for (GrouperConfig2 gc : gc2DAO.find(q)) {
				if (!sets.contains(gc.getCmi())) {
					sets.add(gc.getCmi());
				}
			}
		} catch (Exception e) {
			LogUtils.log(e.toString(), Grouper2Form.class.getName(), e);
		}
		// After a failed read the combo gets whatever was gathered before the error, possibly
		// nothing.
		cmbCaseMix.setItems(sets.toArray(new String[sets.size()]));
		cmbCaseMix.select(0);
	}

	/**
	 * The options of a facility of the kind given, the defaults of facility "all" when it has none.
	 *
	 * @param providerId the facility
	 * @param settingsType "M" for Medicare, "S" for State/Medicaid
	 * @return the ids of the options
	 */
	public static ArrayList<String> applicableSets_WithType(String providerId, String settingsType) {
		// The facility is tried first and facility all only when the facility gave no ids; e.g. in
		// the tests a facility without options of its own gets the default Medicare id.
		ArrayList<String> ids = new ArrayList<String>();
		try {
			for (String facId : new String[] { providerId, "all" }) {
				CriteriaQuery q = new CriteriaQuery();
				q.add(Restrictions.eq("facId", facId));
				q.add(Restrictions.eq("settingsType", settingsType));
				q.add(Restrictions.in("added", new String[] { "0", "1" }));
				for (Object gc : gc2DAO.find(q)) {
					ids.add(((GrouperConfig2) gc).getId());
				}
				if (!ids.isEmpty()) {
					break;
				}
			}
		} catch (Exception e) {
			// Errors are logged and the ids found so far are returned, so callers always get a
			// list, never null.
			LogUtils.log(e.toString(), Grouper2Form.class.getName(), e);
		}
		return ids;
	}

	/**
	 * A record of the values on the screen, or null with a message when they aren't valid.
	 */
	private static GrouperConfig2 fromScreen(Composite parent, GrouperConfig2 gc) {
		Date begin;
		Date end;
		SimpleDateFormat df = new SimpleDateFormat(DATE_PATTERN);
		// Non-lenient parsing rejects out-of-range fields such as 13-01-2000 or 02-30-2000 instead
		// of rolling them into a later date.
		df.setLenient(false);
		try {
			begin = df.parse(txtBeginDate.getText().trim());
			end = df.parse(txtEndDate.getText().trim());
		} catch (ParseException e) {
			message(parent, SWT.ICON_ERROR, "Settings error", "The dates must be given as MM-DD-YYYY.");
			return null;
		}
		// Equal dates pass; only an end strictly before the start is refused.
		if (end.before(begin)) {
			message(parent, SWT.ICON_ERROR, "Settings error",
					"The end date is before the start date.  Please select a different end date.");
			return null;
		}
		// Checks stop at the first problem, and the record is changed only after all of them pass.
		String cmi = cmbCaseMix.getText();
		if (StringUtils.isBlank(cmi)) {
			message(parent, SWT.ICON_ERROR, "Settings error", "Please choose a case mix index set.");
			return null;
		}
		// The record passed in is filled in place and returned; callers test the result only for
		// null.
		gc.setSettingsType(settingsType());
		gc.setStartDate(begin);
		gc.setEndDate(end);
		gc.setCalc(cmbCalcMethod.getText());
		gc.setCmi(cmi);
		gc.setRugVersion("III");
		gc.setModel(cmbRugModel.getText());
		gc.setLogic(cmbLogicVersion.getText());
		// Internal is 0 when the set text contains custom in any case, e.g. E01 - (Custom) Oak,
		// and 1 otherwise.
		gc.setInternal(cmi.toLowerCase().contains("custom") ? "0" : "1");
		// The set name is the first three characters of the set text, e.g. M01 from M01 - Medicare
		// RUG-III 44 Group; getSettings compares these names to hide replaced defaults.
		gc.setSetName(StringUtils.substring(cmi, 0, 3));
		gc.setUserCreated("1");
		gc.setInUse("1");
		gc.setMdsVer(Database.getMdsVer2(cmi));
		return gc;
	}

	private static GrouperConfig2 newRecord() {
		GrouperConfig2 gc = new GrouperConfig2();
		// A random UUID with its hyphens removed, 32 hex characters, is the id.
		gc.setId(StringUtils.replace(UUID.randomUUID().toString(), "-", ""));
		// Callers must have checked that the facility text maps to a provider.
		gc.setFacId(facilityMap.get(cmbFac.getText()).getId());
		return gc;
	}

	/**
	 * Adds an option of the values on the screen to the facility.
	 */
	private static void addSettings(Composite parent) {
		if (facilityMap.get(cmbFac.getText()) == null) {
			return;
		}
		GrouperConfig2 gc = fromScreen(parent, newRecord());
		if (gc != null) {
			// Added 1 marks the facility's own option, listed first with no message.
			gc.setAdded("1");
			save(parent, gc, "The record has successfully been added.");
		}
	}

	/**
	 * Changes the selected option to the values on the screen; a default is changed for the facility alone,
	 * as its own copy.
	 */
	private static void updateSettings(Composite parent) {
		if (rugTable.getSelectionIndex() < 0 || facilityMap.get(cmbFac.getText()) == null) {
			return;
		}
		try {
			// The id comes from the hidden column 0 of the selected row.
			GrouperConfig2 gc = gc2DAO.find(rugTable.getItem(rugTable.getSelectionIndex()).getText(0));
			// A default is not changed: a new record for the facility, with added 0, takes the
			// screen values, and getSettings then shows it as Not the default set and hides the
			// default with the same set name.
			if ("all".equals(gc.getFacId())) {
				GrouperConfig2 copy = newRecord();
				copy.setAdded("0");
				gc = copy;
			}
			// fromScreen fills gc itself; a null result only signals invalid input, already
			// reported.
			if (fromScreen(parent, gc) != null) {
				save(parent, gc, "The record has successfully been updated.");
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e, Grouper2Form.class.getName(), true);
		}
	}

	/**
	 * Deletes the facility's selected option; the defaults stay.
	 */
	private static void deleteSettings(Composite parent) {
		if (rugTable.getSelectionIndex() < 0) {
			return;
		}
		try {
			GrouperConfig2 gc = gc2DAO.find(rugTable.getItem(rugTable.getSelectionIndex()).getText(0));
			// Defaults belong to facility all and are refused; a facility copy can be deleted,
			// after which the default it hid is listed again.
			if ("all".equals(gc.getFacId())) {
				message(parent, SWT.ICON_ERROR, "Settings error", "A default set cannot be deleted.");
				return;
			}
			MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			mb.setText("Delete");
			mb.setMessage("Are you sure you want to delete the selected record?");
			// Only a Yes answer deletes; the list is then rebuilt and its first row shown.
			if (mb.open() == SWT.YES) {
				gc2DAO.delete(gc);
				getSettings();
				showSelected();
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e, Grouper2Form.class.getName(), true);
		}
	}

	/**
	 * After saving, the table is listed again and the first row, not necessarily the saved one,
	 * fills the fields; the success box comes last so it opens over the refreshed screen.
	 */
	private static void save(Composite parent, GrouperConfig2 gc, String done) {
		try {
			gc2DAO.save(gc);
			getSettings();
			showSelected();
			message(parent, SWT.ICON_INFORMATION, "Settings", done);
		} catch (Exception e) {
			ExceptionHandler.handleException(e, Grouper2Form.class.getName(), true);
		}
	}

	private static void message(Composite parent, int icon, String title, String text) {
		MessageBox mb = new MessageBox(parent.getShell(), icon);
		mb.setText(title);
		mb.setMessage(text);
		mb.open();
	}
}
