package com.eldano.jraven.homescreen.ui.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.ArrayList;
import java.util.List;

import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.admin.ui.AdminWorkbench;
import org.brinorel.cart.dao.UserDAO;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.ui.widget.WhiteSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The home screen of the user logged in: the cards of his role, and his choice not to see it at start-up.
 */
class HomeScreenFormTest {

	private Shell shell;

	@BeforeAll
	static void start() throws Exception {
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
		shell = new Shell(Display.getDefault());
		HomeScreenForm form = new HomeScreenArea().getForm();
		form.setHomeScreenEditor(new HomeScreenEditor());
		form.createControl(shell, new WhiteSettings());
		return form;
	}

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
		assertEquals(List.of("Facilities", "Assessments", "Import", "Export", "Residents", "Event Tracking",
				"Assessments by Status", "User Guide", "Users"), buttons("System Administrator"));
		assertEquals(List.of("Facilities", "Assessments", "User Guide", "Residents", "Assessments by Status"),
				buttons("Data Entry"));
		assertEquals(List.of("Assessments", "Assessments by Status", "User Guide"), buttons("View Only"));
		assertEquals(List.of("Facilities", "Users", "User Guide"), buttons("Application"));
	}

	@Test
	void theUsersChoiceNotToShowItIsSavedAndShown() throws Exception {
		AdminWorkbench.login("admin");
		open();
		Button box = optOutBox();
		assertFalse(box.getSelection());
		box.setSelection(true);
		box.notifyListeners(SWT.Selection, new Event());
		shell.dispose();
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
