/*
 * Runs the archive location action twice against a real SWT display, first for a data entry user
 * and then for a system administrator. The session, the window and the users are dynamic proxies.
 * The class itself implements the session factory: each session keeps its attributes in a map, and
 * the perspective is a constant that the test also forces into the perspective utilities by
 * reflection. The settings file sits in a fresh temporary folder, so the chosen location starts
 * out absent.
 */
package org.brinorel.cart.database.mysql.client.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.brinorel.qms.security.dao.ISecurityRole;
import org.brinorel.qms.security.dao.IUser;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.ISessionFactory;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.PropertiesUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.Test;

/**
 * Change the backup folder: the system administrator is offered the folder in use, created when missing, and the
 * folder chosen (here the one offered, taken with Enter) is kept; other users are not asked.
 */
public class ChangeArchiveFileLocationActionTest implements ISessionFactory {

	private static final String PERSPECTIVE = "org.brinorel.cart.perspective";

	@Test
	void theAdministratorChoosesTheBackupFolderAndOthersAreNotAsked() throws Exception {
		// The test is skipped rather than failed where no display is set, because the
		// administrator's run opens a dialog.
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		File home = Files.createTempDirectory("backup-test").toFile();
		// Set before any setting is read or written below.
		System.setProperty("org.brinorel.qms.properties", new File(home, "qms.properties").getPath());
		// The private static field is set to the same constant that getSession is called with and
		// getPerspective returns.
		Field perspective = PerspectiveUtils.class.getDeclaredField("lastPerspectiveId");
		perspective.setAccessible(true);
		perspective.set(null, PERSPECTIVE);
		ISession session = SessionManager.newInstance().getSession(PERSPECTIVE);

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// The proxy answers getShell with the test's shell and returns null for every other call,
		// which the proxy mechanism turns into a NullPointerException for a method returning a
		// primitive.
		IWorkbenchWindow window = (IWorkbenchWindow) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWorkbenchWindow.class }, (p, m, a) -> "getShell".equals(m.getName()) ? shell : null);
		ChangeArchiveFileLocationAction action = new ChangeArchiveFileLocationAction();
		action.init(window);

		File chosen = new File(home, "backup");
		PropertiesUtil.setProperty("USER_DEFINED_ARCHIVE_LOCATION", chosen.getPath());
		session.setAttribute("USER", user("Data Entry"));
		action.run(null);
		// For a user who is not an administrator the folder stays uncreated, which is how the test
		// tells that no dialog ran.
		assertFalse(chosen.exists());

		session.setAttribute("USER", user("System Administrator"));
		// The timer is queued before run because the dialog blocks this thread in its own event
		// loop. After 1.5 seconds the timer fires inside that loop and posts Enter.
		display.timerExec(1500, () -> {
			// the folder dialog takes the folder offered
			for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
				Event e = new Event();
				e.type = type;
				e.keyCode = SWT.CR;
				e.character = '\r';
				display.post(e);
			}
		});
		action.run(null);
		// The created folder and the stored setting both show that the offered folder was
		// accepted.
		assertTrue(chosen.isDirectory());
		assertEquals(chosen.getPath(), PropertiesUtil.getProperty("USER_DEFINED_ARCHIVE_LOCATION", null));
		shell.dispose();
	}

	/**
	 * The user proxy's getSecurityRoles lists one role, whose getDescription gives the role name.
	 * Every other call returns null.
	 */
	private static IUser user(String role) {
		ISecurityRole securityRole = (ISecurityRole) Proxy.newProxyInstance(IUser.class.getClassLoader(),
				new Class<?>[] { ISecurityRole.class }, (p, m, a) -> "getDescription".equals(m.getName()) ? role : null);
		return (IUser) Proxy.newProxyInstance(IUser.class.getClassLoader(), new Class<?>[] { IUser.class },
				(p, m, a) -> "getSecurityRoles".equals(m.getName()) ? Collections.singletonList(securityRole) : null);
	}

	@Override
	public ISession createSession() {
		// Each session gets its own map, captured by its handler.
		Map<String, Object> attributes = new HashMap<String, Object>();
		return (ISession) Proxy.newProxyInstance(ISession.class.getClassLoader(), new Class<?>[] { ISession.class },
				(p, m, a) -> {
					switch (m.getName()) {
					case "getAttribute":
						return attributes.get(a[0]);
					case "setAttribute":
						// The previous value is returned, and the proxy discards it for the void
						// setAttribute.
						return attributes.put((String) a[0], a[1]);
					default:
						// Any other method does nothing and returns null.
						return null;
					}
				});
	}

	@Override
	public String getPerspective() {
		return PERSPECTIVE;
	}
}
