/*
 * Drives the home screen form against the database the class starts once, with a fresh shell for
 * each test. One test compares, in order, the card buttons each security role gets. Another writes
 * a resident row by plain SQL and initialises the editor, then checks that the raw columns changed
 * while the DAO still reads the original values. A third fires a card and reads the printed pages
 * of the window it opens. The last checks the user's stored flag after each change of the check
 * box.
 */
package com.eldano.jraven.homescreen.ui.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.admin.ui.AdminWorkbench;
import org.brinorel.cart.dao.PatientDAO;
import org.brinorel.cart.dao.UserDAO;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.database.mysql.client.RemoteDatabase;
import org.brinorel.cart.topic.ui.TestWorkbench;
import org.brinorel.qms.ui.widget.WhiteSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorSite;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The home screen of the user logged in: the cards of his role, and his choice not to see it at start-up; the
 * residents an older version kept in plain text are encrypted when it opens.
 */
class HomeScreenFormTest {

	/**
	 * Set by open() and disposed after each test by close(), so optOutBox() always searches the
	 * form opened last.
	 */
	private Shell shell;

	@BeforeAll
	static void start() throws Exception {
		// The tests build SWT shells, so without a DISPLAY variable the assumption skips the class
		// before the database is started.
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		AdminWorkbench.startDatabase();
	}

	@AfterAll
	static void stop() throws Exception {
		AdminWorkbench.stopDatabase();
	}

	@AfterEach
	void close() {
		if (shell != null) {
			shell.dispose();
		}
	}

	/**
	 * Shows the home screen's form as its editor does.
	 */
	private HomeScreenForm open() {
		// Kept in the field so close() disposes it even when an assertion fails.
		shell = new Shell(Display.getDefault());
		HomeScreenForm form = new HomeScreenArea().getForm();
		form.setHomeScreenEditor(new HomeScreenEditor());
		form.createControl(shell, new WhiteSettings());
		return form;
	}

	/**
	 * Logs in as admin, swaps in the named security role and reads the button texts in display
	 * order. Disposing the shell at once lets the role test open the form four times.
	 */
	private List<String> buttons(String role) throws Exception {
		User user = AdminWorkbench.login("admin");
		user.setSecurityRole(AdminManager.getUserManager().getSecurityRole(role));
		List<String> texts = new ArrayList<String>();
		for (Button button : open().getButtonControls()) {
			texts.add(button.getText());
		}
		shell.dispose();
		return texts;
	}

	/**
	 * Searches only the shell's direct children for the first button with the CHECK style bit. It
	 * returns null when there is none, and callers then fail with a NullPointerException.
	 */
	private Button optOutBox() {
		for (Control c : shell.getChildren()) {
			if (c instanceof Button && (c.getStyle() & SWT.CHECK) != 0) {
				return (Button) c;
			}
		}
		return null;
	}

	@Test
	void eachRoleHasItsCards() throws Exception {
		// assertEquals on lists also checks order, so the cards must come in this sequence.
		assertEquals(List.of("Facilities", "Assessments", "Import", "Export", "Residents", "Event Tracking",
				"Assessments by Status", "User Guide", "Users"), buttons("System Administrator"));
		assertEquals(List.of("Facilities", "Assessments", "User Guide", "Residents", "Assessments by Status"),
				buttons("Data Entry"));
		assertEquals(List.of("Assessments", "Assessments by Status", "User Guide"), buttons("View Only"));
		assertEquals(List.of("Facilities", "Users", "User Guide"), buttons("Application"));
	}

	@Test
	void residentsKeptInPlainTextAreEncryptedWhenItOpens() throws Exception {
		AdminWorkbench.login("admin");
		Patient neighbour = new Patient();
		neighbour.setLastName("Stone");
		new PatientDAO().save(neighbour);
		// Written by plain SQL rather than through the DAO, so the row holds its values as
		// readable text. The resident saved above through the DAO serves as the control.
		try (Connection con = new RemoteDatabase().createConnection(); Statement st = con.createStatement()) {
			st.executeUpdate("insert into `patient` (`id`, `LAST_NAME`, `FIRST_NAME`, `BIRTH_DT`, `SOCIAL_SEC_NUMBER`)"
					+ " values ('plain1', 'Plain', 'Olga', '1940-03-12', '111223333')");
		}

		// the workbench starts the home screen's editor on its site
		TestWorkbench workbench = new TestWorkbench();
		try {
			// Every call on the proxy site returns null; a site method with a primitive result
			// would make the proxy throw NullPointerException.
			new HomeScreenEditor().init((IEditorSite) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { IEditorSite.class }, (p, m, a) -> null), new HomeScreenEditorInput());
		} finally {
			// Closed in finally, so a failing init does not leave the workbench open for the next
			// tests.
			workbench.close();
		}
		try (Connection con = new RemoteDatabase().createConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select `LAST_NAME`, `BIRTH_DT` from `patient` where `id` = 'plain1'")) {
			rs.next();
			// The stored last name must be at least 24 characters long instead of the five of the
			// plain value; the message shows what was stored.
			assertTrue(rs.getString(1).length() >= 24, rs.getString(1));
			assertNotEquals("1940-03-12", rs.getString(2));
		}
		// Read back through the DAO, the converted row yields the original name and birth date
		// again.
		Patient patient = new PatientDAO().find("plain1");
		assertEquals("Plain", patient.getLastName());
		assertEquals("1940-03-12", new SimpleDateFormat("yyyy-MM-dd").format(patient.getBirthDate()));
		assertEquals("Stone", new PatientDAO().find(neighbour.getId()).getLastName());
	}

	@Test
	void theReportsCardPrintsAnEmptyReportOfAssessmentsByStatusWhenThereAreNone() throws Exception {
		AdminWorkbench.login("admin");
		TestWorkbench workbench = new TestWorkbench();
		try {
			for (Button button : open().getButtonControls()) {
				if (button.getText().equals("Assessments by Status")) {
					// The loop keeps going over the remaining buttons after the match.
					button.notifyListeners(SWT.Selection, new Event());
				}
			}
		} finally {
			workbench.close();
		}
		// get() throws NoSuchElementException when no shell titled Reports was opened.
		Shell reports = Arrays.stream(Display.getDefault().getShells()).filter(s -> "Reports".equals(s.getText()))
				.findFirst().get();
		List<String> texts = new ArrayList<String>();
		// The casts assume the report shell's first child is a tab folder whose first tab carries
		// the JasperPrint as its data; anything else fails with ClassCastException.
		for (JRPrintPage page : ((JasperPrint) ((CTabFolder) reports.getChildren()[0]).getItem(0).getData()).getPages()) {
			for (JRPrintElement element : page.getElements()) {
				if (element instanceof JRPrintText) {
					texts.add(((JRPrintText) element).getFullText());
				}
			}
		}
		assertTrue(texts.contains("Assessments by Status"), texts::toString);
		// With no assessments the report keeps its title but has no text starting with Status or
		// ending with assessment(s).
		assertFalse(texts.stream().anyMatch(t -> t.startsWith("Status") || t.endsWith("assessment(s)")), texts::toString);
	}

	@Test
	void theUsersChoiceNotToShowItIsSavedAndShown() throws Exception {
		AdminWorkbench.login("admin");
		open();
		Button box = optOutBox();
		assertFalse(box.getSelection());
		// setSelection sends no Selection event in SWT, so notifyListeners is what makes the form
		// save the choice.
		box.setSelection(true);
		box.notifyListeners(SWT.Selection, new Event());
		shell.dispose();
		// A checked box is stored as showHomescreen false.
		assertFalse(new UserDAO().find("admin").getShowHomescreen());

		// the next login, and the home screen opened again from the Administration menu
		AdminWorkbench.login("admin");
		open();
		assertTrue(optOutBox().getSelection());
		optOutBox().setSelection(false);
		optOutBox().notifyListeners(SWT.Selection, new Event());
		assertTrue(new UserDAO().find("admin").getShowHomescreen());
	}
}
