/*
 * Opens the grouper settings editors through AdminWorkbench and drives their widgets from code.
 * Helpers find a field by the label before it and a button by its text, press buttons and choose
 * combo items while firing the Selection events that programmatic changes don't send, and answer
 * message boxes either through AdminWorkbench or by polling GTK for message dialogs. Most tests
 * change settings, close the workbench and then check a reopened editor or the database, so each
 * change must really have been saved. Every test of the class is skipped when no display is set.
 */
package com.eldano.grouper.ui.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import org.brinorel.cart.admin.ui.AdminWorkbench;
import org.brinorel.cart.dao.GrouperConfigDAO;
import org.brinorel.cart.dao.TestDatabase;
import org.brinorel.cart.dao.dt.GrouperConfig;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.qms.util.PropertiesUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.EditorPart;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.eldano.jraven.dao.GrouperConfigPdpmDAO;
import com.eldano.jraven.dao.dt.GrouperConfigPdpm;
import com.eldano.jraven.grouper.ui.editors.GrouperConfigPdpmEditor;
import com.eldano.jraven.grouper.ui.editors.GrouperConfigPdpmEditorInput;

/**
 * The grouper settings screens, opened as the program opens them, with a facility on the program's database.
 */
class GrouperEditorsTest {

	/**
	 * Created in start with no options of its own and shared by every test.
	 */
	private static Provider oak;

	@BeforeAll
	static void start() throws Exception {
		// Without DISPLAY every test of the class is skipped, not failed.
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		AdminWorkbench.startDatabase();
		AdminWorkbench.login("admin");
		AdminWorkbench.session().setAttribute("enable508features", "true");
		oak = TestDatabase.nursingHome("Oak Lodge", "OAK1", "MD", null);
	}

	@AfterAll
	static void stop() throws Exception {
		AdminWorkbench.stopDatabase();
	}

	private static List<Control> controls(EditorPart editor) {
		return AdminWorkbench.controls(editor.getSite().getShell());
	}

	private static <T extends Control> T after(EditorPart editor, String label, Class<T> type) {
		return after(controls(editor), label, type);
	}

	/**
	 * Finds a label with exactly this text and returns the first control of the type after it in
	 * the list; if none follows, later labels with the same text are tried, and an AssertionError
	 * ends a failed search.
	 */
	private static <T extends Control> T after(List<Control> all, String label, Class<T> type) {
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof Label && label.equals(((Label) all.get(i)).getText())) {
				for (Control c : all.subList(i + 1, all.size())) {
					if (type.isInstance(c)) {
						return type.cast(c);
					}
				}
			}
		}
		throw new AssertionError("No field after " + label);
	}

	private static Button button(EditorPart editor, String label) {
		return button(controls(editor), label);
	}

	private static Button button(List<Control> all, String label) {
		for (Control c : all) {
			// Ampersands marking mnemonics are removed, so &Add matches Add.
			if (c instanceof Button && label.equals(((Button) c).getText().replace("&", ""))) {
				return (Button) c;
			}
		}
		throw new AssertionError("No button " + label);
	}

	private static void press(Button button) {
		// A check button's selection is flipped first, as notifying listeners alone doesn't change
		// it; settle then lets the queued work run.
		if ((button.getStyle() & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
		AdminWorkbench.settle();
	}

	/**
	 * Each row of every table is joined from column 1 on, each cell followed by a bar; column 0 is
	 * skipped, as in Grouper2Form it holds the hidden id.
	 */
	private static List<String> rows(EditorPart editor) {
		List<String> rows = new ArrayList<String>();
		for (Control c : controls(editor)) {
			if (c instanceof Table) {
				Table table = (Table) c;
				for (int i = 0; i < table.getItemCount(); i++) {
					StringBuilder row = new StringBuilder();
					for (int j = 1; j < table.getColumnCount(); j++) {
						row.append(table.getItem(i).getText(j)).append('|');
					}
					rows.add(row.toString());
				}
			}
		}
		return rows;
	}

	@Test
	void mds2OptionsChangedForAFacilityAreSeenAfterReopening() throws Exception {
		AdminWorkbench workbench = new AdminWorkbench();
		Grouper2Editor editor = workbench.open(new Grouper2Editor(), new Grouper2EditorInput());
		// The facility starts with the default Medicare row first.
		assertEquals("44 Group|Medicare|M01 - Medicare RUG-III 44 Group|07-01-1998|01-01-2099|III|Default set|",
				rows(editor).get(0));
		after(editor, "End date (MM-DD-YYYY):", Text.class).setText("12-31-2098");
		Button update = button(editor, "Update");
		// The success box of the update is answered so the press returns.
		AdminWorkbench.answeringSystemBox(() -> press(update));
		workbench.close();

		Grouper2Editor reopened = new AdminWorkbench().open(new Grouper2Editor(), new Grouper2EditorInput());
		// After the update the facility's copy is the only row, as the default with the same set
		// name is hidden.
		assertEquals("[44 Group|Medicare|M01 - Medicare RUG-III 44 Group|07-01-1998|12-31-2098|III|Not the default set|]",
				rows(reopened).toString());
		reopened.getSite().getShell().dispose();
	}

	@Test
	void mds3MedicareOptionsChangedForAFacilityAreSeenAfterReopening() throws Exception {
		GrouperConfigDAO dao = new GrouperConfigDAO();
		// A copy of a default set is saved as oak's custom option with added null.
		GrouperConfig custom = dao.find("e01medicarerugiv66mcar3");
		custom.setId("customoak");
		custom.setCmi("E01 - (Custom) Oak");
		custom.setFacId(oak.getId());
		custom.setAdded(null);
		dao.save(custom);
		AdminWorkbench workbench = new AdminWorkbench();
		GrouperEditor editor = workbench.open(new GrouperEditor(), new GrouperEditorInput());
		Table table = (Table) controls(editor).stream().filter(c -> c instanceof Table).findFirst().get();
		// the dates of a Medicare row can't be typed: the current rehabilitation type's row keeps its own
		table.select(2);
		table.notifyListeners(SWT.Selection, new Event());
		AdminWorkbench.settle();
		choose((Combo) controls(editor).stream().filter(c -> c instanceof Combo
				&& ((Combo) c).indexOf("E01 - (Custom) Oak") >= 0).findFirst().get(), "E01 - (Custom) Oak");
		answeringYes(() -> press(button(editor, "Update")));
		workbench.close();

		GrouperEditor reopened = new AdminWorkbench().open(new GrouperEditor(), new GrouperEditorInput());
		assertEquals("66 Group|Index Maximizing|E01 - (Custom) Oak|10-01-2013|01-01-2099|IV||No|", rows(reopened).get(0));
		reopened.getSite().getShell().dispose();
	}

	@Test
	void mds3StateOptionsAreAddedForAFacility() throws Exception {
		AdminWorkbench workbench = new AdminWorkbench();
		GrouperEditor editor = workbench.open(new GrouperEditor(), new GrouperEditorInput());
		Combo option = (Combo) controls(editor).stream().filter(c -> c instanceof Combo
				&& ((Combo) c).indexOf("State/Medicaid RUG Options") >= 0).findFirst().get();
		// A programmatic select fires no event, so the listener is notified to reload the State
		// options.
		option.select(1);
		option.notifyListeners(SWT.Selection, new Event());
		AdminWorkbench.settle();
		Button add = button(editor, "Add");
		AdminWorkbench.answeringSystemBox(() -> press(add));
		workbench.close();

		List<String> facilityOptions = new ArrayList<String>();
		for (GrouperConfig gc : new GrouperConfigDAO().find()) {
			if (oak.getId().equals(gc.getFacId()) && "S".equals(gc.getSettingsType())) {
				facilityOptions.add(gc.getSettingsType() + " " + gc.getCmi() + " " + gc.getAdded());
			}
		}
		// Add saved exactly one State option for oak, with added 1.
		assertEquals("[S S01 - State RUG-IV 48 Group 1]", facilityOptions.toString());
	}

	@Test
	void theRehabilitationTypeOfAnUpdatedOptionIsSaved() throws Exception {
		Provider willow = TestDatabase.nursingHome("Willow Court", "WIL1", "MD", null);
		AdminWorkbench workbench = new AdminWorkbench();
		GrouperEditor editor = workbench.open(new GrouperEditor(), new GrouperEditorInput());
		choose((Combo) controls(editor).stream().filter(c -> c instanceof Combo
				&& ((Combo) c).indexOf("Willow Court (WIL1, MD)") >= 0).findFirst().get(), "Willow Court (WIL1, MD)");
		Combo option = (Combo) controls(editor).stream().filter(c -> c instanceof Combo
				&& ((Combo) c).indexOf("State/Medicaid RUG Options") >= 0).findFirst().get();
		option.select(1);
		option.notifyListeners(SWT.Selection, new Event());
		AdminWorkbench.settle();
		AdminWorkbench.answeringSystemBox(() -> press(button(editor, "Add")));
		Table table = (Table) controls(editor).stream().filter(c -> c instanceof Table).findFirst().get();
		table.select(0);
		table.notifyListeners(SWT.Selection, new Event());
		AdminWorkbench.settle();
		choose((Combo) controls(editor).stream().filter(c -> c instanceof Combo
				&& ((Combo) c).indexOf("OTHER") >= 0).findFirst().get(), "OTHER");
		answeringYes(() -> press(button(editor, "Update")));
		workbench.close();

		List<String> rehab = new ArrayList<String>();
		for (GrouperConfig gc : new GrouperConfigDAO().find()) {
			if (willow.getId().equals(gc.getFacId())) {
				rehab.add(gc.getMcare());
			}
		}
		// On failure the dialogs shown are printed with the message.
		assertEquals("[OTHER]", rehab.toString(), workbench.dialogs.toString());
	}

	@Test
	void aGapBetweenTwoOptionsIsReportedOnValidation() throws Exception {
		TestDatabase.nursingHome("Yew House", "YEW1", "MD", null);
		AdminWorkbench workbench = new AdminWorkbench();
		GrouperEditor editor = workbench.open(new GrouperEditor(), new GrouperEditorInput());
		choose((Combo) controls(editor).stream().filter(c -> c instanceof Combo
				&& ((Combo) c).indexOf("Yew House (YEW1, MD)") >= 0).findFirst().get(), "Yew House (YEW1, MD)");
		Table table = (Table) controls(editor).stream().filter(c -> c instanceof Table).findFirst().get();
		table.select(2);
		table.notifyListeners(SWT.Selection, new Event());
		AdminWorkbench.settle();
		// the last Medicare option starts four days after the one before it ends
		after(editor, "Begin Date", Text.class).setText("10-05-2013");
		answeringYes(() -> press(button(editor, "Update")));
		press(button(editor, "Validate and Save"));
		workbench.close();

		// The last dialog's first 18 characters must be Gaps in Date Range.
		assertEquals("Gaps in Date Range", workbench.dialogs.get(workbench.dialogs.size() - 1).substring(0, 18),
				workbench.dialogs.toString());
	}

	@Test
	void aPdpmObraFlagDateRangeIsAddedForAFacility() throws Exception {
		AdminWorkbench workbench = new AdminWorkbench();
		GrouperConfigPdpmEditor editor = workbench.open(new GrouperConfigPdpmEditor(), new GrouperConfigPdpmEditorInput());
		press(button(editor, "State PDPM OBRA Flag"));
		after(editor, "Begin Date", Text.class).setText("10-01-2021");
		after(editor, "End Date", Text.class).setText("09-30-2022");
		press(button(editor, "Add"));
		workbench.close();

		SimpleDateFormat db = new SimpleDateFormat("yyyy-MM-dd");
		List<String> ranges = new ArrayList<String>();
		for (GrouperConfigPdpm range : new GrouperConfigPdpmDAO().find()) {
			ranges.add(range.getProvider().getId().equals(oak.getId()) + " " + db.format(range.getStartDate()) + " "
					+ db.format(range.getEndDate()));
		}
		// Exactly one range, oak's, with the dates typed as MM-DD-YYYY stored as the same days.
		assertEquals("[true 2021-10-01 2022-09-30]", ranges.toString(), workbench.dialogs.toString());
	}

	private static Shell window(String title) {
		// The first open shell whose title starts with the text; an AssertionError when there is
		// none.
		for (Shell shell : Display.getDefault().getShells()) {
			if (!shell.isDisposed() && shell.getText().startsWith(title)) {
				return shell;
			}
		}
		throw new AssertionError("No window " + title);
	}

	/**
	 * Runs an action and answers each message box of the system that it opens with Yes (a box of one button just
	 * closes), through GTK, as the keys can't reach a box that no window manager makes active.
	 */
	private static void answeringYes(Runnable action) {
		Display display = Display.getDefault();
		// An array so the timer's anonymous class can read a flag changed after it was made.
		boolean[] done = { false };
		// Polls every 500 ms on the UI thread while the action runs, as a message box opened
		// inside the action blocks it until answered.
		display.timerExec(500, new Runnable() {
			@Override
			public void run() {
				// Once the action has ended the timer stops rescheduling itself.
				if (done[0]) {
					return;
				}
				long list = GTK.gtk_window_list_toplevels();
				for (int i = 0; i < OS.g_list_length(list); i++) {
					long window = OS.g_list_nth_data(list, i);
					// Only visible GTK message dialogs get the response; other toplevel windows
					// are left alone.
					if (GTK.gtk_widget_get_visible(window) && "GtkMessageDialog"
							.equals(Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(window), false))) {
						OS.g_signal_emit_by_name(window, Converter.javaStringToCString("response"), SWT.YES);
					}
				}
				// The list from gtk_window_list_toplevels is freed each round; the windows it
				// lists are not.
				OS.g_list_free(list);
				display.timerExec(500, this);
			}
		});
		try {
			action.run();
		} finally {
			// Set in finally so polling stops even when the action throws.
			done[0] = true;
		}
	}

	/**
	 * Selects by text and sends the Selection event that a programmatic select doesn't; an absent
	 * item gives index -1.
	 */
	private static void choose(Combo combo, String item) {
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
		AdminWorkbench.settle();
	}

	@Test
	void aCmiSetIsCreatedEditedExportedDeletedAndImportedBack(@TempDir File folder) throws Exception {
		AdminWorkbench workbench = new AdminWorkbench();
		GrouperEditor editor = workbench.open(new GrouperEditor(), new GrouperEditorInput());
		for (int i = 0; i < 4; i++) {
			// the CMI editor, new set, export and import windows are left to the test
			workbench.onNextDialog(window -> { });
		}
		press(button(editor, "Edit CMI Set"));
		List<Control> cmi = AdminWorkbench.controls(window("Edit CMI Values"));
		press(button(cmi, "New Set"));
		Shell newSet = window("New Set");
		after(AdminWorkbench.controls(newSet), "Name of set:", Text.class).setText("Oak");
		answeringYes(() -> press(button(AdminWorkbench.controls(newSet), "Save")));
		Combo group = (Combo) cmi.stream().filter(c -> c instanceof Combo && ((Combo) c).indexOf("Custom") >= 0)
				.findFirst().get();
		choose(group, "Custom");
		Table values = (Table) cmi.stream().filter(c -> c instanceof Table).findFirst().get();
		Event click = new Event();
		// A click two pixels inside the second cell of the first row, where the value is edited.
		Rectangle cell = values.getItem(0).getBounds(1);
		click.x = cell.x + 2;
		click.y = cell.y + 2;
		values.notifyListeners(SWT.MouseDown, click);
		// the click selects its row after the cell's editor has opened, as the table does
		Event select = new Event();
		select.item = values.getItem(0);
		values.notifyListeners(SWT.Selection, select);
		((Text) values.getChildren()[0]).setText("1.25");
		// The value typed into the cell editor, the table's first child, is saved and the save
		// prompt answered Yes.
		answeringYes(() -> press(button(cmi, "Save Set")));
		// The set combo is the control right after the group combo in the control list.
		Combo set = (Combo) cmi.get(cmi.indexOf(group) + 1);
		assertEquals("[S01 - (Custom) Oak]", Arrays.toString(set.getItems()));

		// Exports go to the temporary folder, its path ending with a separator.
		PropertiesUtil.setProperty("CMIexportPathOption", folder.getPath() + File.separator);
		press(button(cmi, "Export Set"));
		Shell export = window("Export CMI Values");
		List<Control> exportControls = AdminWorkbench.controls(export);
		after(exportControls, "Filename:", Text.class).setText("oak");
		answeringYes(() -> press(button(exportControls, "Export")));
		choose(group, "Custom");
		answeringYes(() -> press(button(cmi, "Delete Set")));
		// After the delete the group combo no longer offers Custom.
		assertEquals("[48 Group, 66 Group]", Arrays.toString(group.getItems()));
		press(button(cmi, "Import Set"));
		Shell imp = window("Import CMI Values");
		List<Control> importControls = AdminWorkbench.controls(imp);
		// Export wrote oak.zip from the file name oak, and the import reads that file back.
		after(importControls, "Location of file:", Text.class).setText(new File(folder, "oak.zip").getPath());
		answeringYes(() -> press(button(importControls, "Import")));
		choose(group, "Custom");
		// The imported set is listed again and its first value keeps the 1.25 typed before the
		// export.
		assertEquals("[S01 - (Custom) Oak] RUX=1.25",
				Arrays.toString(set.getItems()) + " " + values.getItem(0).getText(0) + "=" + values.getItem(0).getText(1));
		workbench.close();
	}
}
