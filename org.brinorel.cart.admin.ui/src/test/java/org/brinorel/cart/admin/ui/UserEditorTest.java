/*
 * Runs the user editor as the logged-in admin, against a database holding the facility OAK1. The
 * tests run in @Order sequence and share the static editor opened in start. The later tests rely
 * on the user nurse1 that the first one adds. Results are read from UserDAO, from the session's
 * USER attribute and from the newest text the workbench recorded for a dialog.
 */
package org.brinorel.cart.admin.ui;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.brinorel.cart.admin.ui.actions.AccessibleAction;
import org.brinorel.cart.admin.ui.actions.DeleteAction;
import org.brinorel.cart.admin.ui.actions.NewAction;
import org.brinorel.cart.admin.ui.editors.UserEditor;
import org.brinorel.cart.dao.TestDatabase;
import org.brinorel.cart.dao.UserDAO;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.dao.dt.UserLT;
import org.brinorel.qms.security.manager.SecurityManager;
import org.brinorel.qms.ui.model.attribute.editor.DateFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.ListFieldEditor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * User administration as the system administrator does it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UserEditorTest {

	private static final AdminWorkbench WORKBENCH = new AdminWorkbench();

	private static UserEditor editor;

	@BeforeAll
	static void start() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		AdminWorkbench.startDatabase();
		AdminWorkbench.login("admin");
		// addNurse takes item 0 of the facility list, which the first test checks to be this
		// facility.
		Provider oak = TestDatabase.nursingHome("Oak Lodge", "OAK1", "NC", null);
		editor = WORKBENCH.open(new UserEditor(), ProviderEditorTest.input("User"));
	}

	@AfterAll
	static void stop() throws Exception {
		WORKBENCH.close();
		AdminWorkbench.stopDatabase();
	}

	/**
	 * Adds a Data Entry user with the given ID and saves it; the returned monitor is cancelled
	 * when the editor refuses the save. The facility's label is read from the first item of the
	 * field's list and passed back as the value.
	 */
	private static NullProgressMonitor addNurse(String id) {
		editor.createNew();
		editor.getEditor("USER_ID").setValue(id);
		editor.getEditor("USER_1ST_NAME").setValue("Nora");
		editor.getEditor("USER_LAST_NAME").setValue("Nurse");
		WORKBENCH.type("Email", "nora@example.org");
		editor.getEditor("USER_ROLE_ID").setValue(new String[] { "Data Entry" });
		String oak = ((ListFieldEditor) editor.getEditor("USER_PROVIDER").getFieldEditor(null)).getListField().getItem(0);
		editor.getEditor("USER_PROVIDER").setValue(new String[] { oak });
		NullProgressMonitor monitor = new NullProgressMonitor();
		editor.doSave(monitor);
		AdminWorkbench.settle();
		return monitor;
	}

	/**
	 * Reselects every row whose user ID matches; nothing changes when none does.
	 */
	private static void select(String id) {
		for (int i = 0; i < editor.getTableViewer().getTable().getItemCount(); i++) {
			UserLT row = (UserLT) editor.getTableViewer().getElementAt(i);
			if (id.equals(row.getId())) {
				editor.reselectRow(row);
			}
		}
		AdminWorkbench.settle();
	}

	/**
	 * Returns the newest recorded dialog text; throws IndexOutOfBoundsException if no dialog has
	 * been recorded.
	 */
	private static String lastDialog() {
		return WORKBENCH.dialogs.get(WORKBENCH.dialogs.size() - 1);
	}

	/**
	 * The saved user carries the role, facility and e-mail entered, an activation date, a password
	 * equal to the encrypted user ID, and the home-screen flag. The table then holds two rows, and
	 * saving nurse1 again is refused with a Duplicate User message.
	 */
	@Test
	@Order(1)
	void aDataEntryUserIsAddedWithHisFacilityAndHisIdIsNotTakenAgain() throws Exception {
		addNurse("nurse1");
		User nurse = new UserDAO().find("nurse1");
		assertNotNull(nurse);
		assertEquals("Data Entry", nurse.getSecurityRole().getDescription());
		assertEquals("OAK1", nurse.getProvider().getFacilityId());
		assertEquals("nora@example.org", nurse.getEmail());
		assertNotNull(nurse.getActivationDate());
		// a new user gets the reset password, with which he logs in the first time
		assertEquals(SecurityManager.newInstance().encrypt("nurse1"), nurse.getPassword());
		// and sees his role's home screen at his first login
		assertTrue(nurse.getShowHomescreen());
		assertEquals(2, editor.getTableViewer().getTable().getItemCount());

		assertTrue(addNurse("nurse1").isCanceled());
		assertTrue(lastDialog().startsWith("Duplicate User"), WORKBENCH.dialogs.toString());
	}

	/**
	 * The admin row is the session's own user. Setting a termination date is refused and nothing
	 * is stored. A name change is saved and also shows in the session's USER object. DeleteAction
	 * refuses to delete the user and leaves the row in place.
	 */
	@Test
	@Order(2)
	void theLoggedInUserMayNotTerminateOrDeleteHimselfAndSeesHisChanges() throws Exception {
		select("admin");
		editor.getEditor("USER_TRMNTN_DT").setValue("01-01-2025");
		editor.doSave(new NullProgressMonitor());
		assertTrue(lastDialog().contains("User may not terminate themselves."), WORKBENCH.dialogs.toString());
		assertNull(new UserDAO().find("admin").getTerminationDate());

		editor.getEditor("USER_1ST_NAME").setValue("Sysadmin");
		editor.doSave(new NullProgressMonitor());
		assertEquals("Sysadmin", ((User) AdminWorkbench.session().getAttribute("USER")).getFirstName());

		DeleteAction delete = new DeleteAction();
		delete.setActiveEditor(null, editor);
		delete.run(null);
		assertTrue(lastDialog().contains("You may not delete yourself."), WORKBENCH.dialogs.toString());
		assertNotNull(new UserDAO().find("admin"));
	}

	/**
	 * NewAction must clear the user ID. AccessibleAction adds no dialog while the attribute is
	 * unset, and shows the screen's help once the attribute is "true"; the attribute is then
	 * removed.
	 */
	@Test
	@Order(3)
	void theNewAndAccessibilityActionsReachTheEditor() throws Exception {
		select("nurse1");
		NewAction newAction = new NewAction();
		newAction.setActiveEditor(null, editor);
		newAction.run(null);
		assertEquals("", editor.getEditor("USER_ID").getValue());

		int shown = WORKBENCH.dialogs.size();
		AccessibleAction accessible = new AccessibleAction();
		accessible.setActiveEditor(null, editor);
		accessible.run(null);
		assertEquals(shown, WORKBENCH.dialogs.size());
		AdminWorkbench.session().setAttribute("enable508features", "true");
		accessible.run(null);
		assertTrue(lastDialog().startsWith("User Administration Screen"), WORKBENCH.dialogs.toString());
		AdminWorkbench.session().removeAttribute("enable508features");
	}

	/**
	 * On a new record with no user type chosen, a Tab traversal is sent straight to the
	 * termination date's focus control and must not throw.
	 */
	@Test
	@Order(4)
	void leavingTheTerminationDateOfANewUserWithoutAUserTypeRaisesNoError() throws Exception {
		editor.createNew();
		Event tab = new Event();
		tab.keyCode = SWT.TAB;
		tab.detail = SWT.TRAVERSE_TAB_NEXT;
		tab.doit = true;
		Control field = ((DateFieldEditor) editor.getEditor("USER_TRMNTN_DT").getFieldEditor(null)).getFocusControl();
		assertDoesNotThrow(() -> field.notifyListeners(SWT.Traverse, tab));
	}
}
