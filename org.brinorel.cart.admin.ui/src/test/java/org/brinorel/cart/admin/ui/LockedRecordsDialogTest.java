/*
 * Drives the locked records dialog as the administrator in client mode. Three locks held by
 * another user are stored, the dialog is opened through its action, and a callback reads every
 * row, selects all, unlocks and closes the dialog. Because the callback runs inside the dialog, it
 * writes what it saw into a list. After the action returns, the test checks that list, the last
 * message shown and the now-empty lock table.
 */
package org.brinorel.cart.admin.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.brinorel.cart.dao.LockTableDAO;
import org.brinorel.cart.dao.PatientDAO;
import org.brinorel.cart.dao.TestDatabase;
import org.brinorel.cart.dao.dt.LockTable;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.eldano.jraven.admin.ui.concurrency.actions.LockedRecordsDialogOpenAction;

/**
 * Locked records in client mode: the system administrator lists every lock and unlocks them.
 */
class LockedRecordsDialogTest {

	private static final AdminWorkbench WORKBENCH = new AdminWorkbench();

	@BeforeAll
	static void start() throws Exception {
		// Without a display, the whole class is skipped rather than failed.
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		AdminWorkbench.startDatabase();
		AdminWorkbench.login("admin");
	}

	@AfterAll
	static void stop() throws Exception {
		WORKBENCH.close();
		AdminWorkbench.stopDatabase();
	}

	/** An afternoon, when the hour of the day and the hour of the half-day differ. */
	private static final Date LOCKED = new GregorianCalendar(2023, 10, 14, 15, 30, 5).getTime();

	/**
	 * Each lock belongs to nurse1, not to the admin who is logged in, and carries the fixed
	 * afternoon time.
	 */
	private static void lock(String table, String key) throws Exception {
		LockTable lock = new LockTable();
		lock.setUserId("nurse1");
		lock.setTableName(table);
		lock.setTableKey(key);
		lock.setLockDate(LOCKED);
		new LockTableDAO().save(lock);
	}

	private static void press(Shell dialog, String label) {
		// The button's listeners are called directly with an empty event, and no real click
		// happens.
		AdminWorkbench.find(dialog, Button.class, b -> label.equals(b.getText())).notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void everyLockIsListedAndUnlocked() throws Exception {
		Provider oak = TestDatabase.nursingHome("Oak Lodge", "OAK1", "NC", null);
		Patient smith = new Patient();
		smith.setLastName("Smith");
		smith.setFirstName("Anna");
		smith.setBirthDate(new GregorianCalendar(1930, 0, 2).getTime());
		smith.setProvider(oak);
		new PatientDAO().save(smith);
		// One lock each is placed on a user, a facility and a resident, so every kind of row
		// appears.
		lock("users", "admin");
		lock("provider", oak.getId());
		lock("patient", smith.getId());

		Shell shell = new Shell(Display.getDefault());
		WORKBENCH.watchDialogs(shell);
		// The proxy window returns the test shell for getShell and null for any other call. A
		// method with a primitive return type would therefore fail with a NullPointerException.
		IWorkbenchWindow window = (IWorkbenchWindow) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWorkbenchWindow.class }, (p, m, a) -> "getShell".equals(m.getName()) ? shell : null);
		LockedRecordsDialogOpenAction action = new LockedRecordsDialogOpenAction();
		action.init(window);
		List<String> rows = new ArrayList<String>();
		// The callback is registered before the action runs, so it catches the dialog that the
		// action opens.
		WORKBENCH.onNextDialog(dialog -> {
			Table table = AdminWorkbench.find(dialog, Table.class, t -> true);
			for (int i = 0; i < table.getItemCount(); i++) {
				rows.add(table.getItem(i).getText(0) + "|" + table.getItem(i).getText(1) + "|" + table.getItem(i).getText(2)
						+ "|" + table.getItem(i).getText(3));
			}
			// Unlocking every selected row should leave the table empty, and the next line records
			// the remaining count.
			press(dialog, "Select All");
			press(dialog, "Unlock");
			rows.add("left " + table.getItemCount());
			dialog.close();
		});
		// The session is marked as client mode before the dialog opens.
		AdminWorkbench.session().setAttribute("client", Boolean.TRUE);
		action.run(null);
		AdminWorkbench.settle();

		// Three lock rows plus the line with the remaining count.
		assertEquals(4, rows.size(), rows.toString());
		// Calendar months count from zero, so month 10 is shown as 11, and hour 15 is shown as 03
		// with PM.
		assertTrue(rows.contains("User|admin|nurse1|11/14/2023 03:30:05 PM"), rows.toString());
		assertTrue(rows.stream().anyMatch(r -> r.contains("Oak Lodge") && r.contains("nurse1")), rows.toString());
		assertTrue(rows.stream().anyMatch(r -> r.contains("Smith") && r.contains("nurse1")), rows.toString());
		assertEquals("left 0", rows.get(3));
		// The closing message counts the three locks that were removed.
		assertTrue(WORKBENCH.dialogs.get(WORKBENCH.dialogs.size() - 1).contains("3 records have been unlocked."), WORKBENCH.dialogs.toString());
		assertTrue(new LockTableDAO().find().isEmpty());
		// The action must not set a layout on the parent shell.
		assertEquals(null, shell.getLayout());
		shell.dispose();
	}
}
