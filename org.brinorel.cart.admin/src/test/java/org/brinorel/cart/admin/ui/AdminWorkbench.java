package org.brinorel.cart.admin.ui;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.brinorel.cart.admin.AdminPlugin;
import org.brinorel.cart.dao.TestDatabase;
import org.brinorel.cart.dao.UserDAO;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.EditorPart;

/**
 * What the running program gives the administration editors, for tests: the program's database in a temporary
 * folder with schema cart_app, the session of the CART perspective with a logged-in user, a shell to show an
 * editor in, and a user who answers the dialogs the editor opens.
 */
public class AdminWorkbench {

	/**
	 * Static, so every workbench in the test run shares one database started and stopped by the
	 * static methods.
	 */
	private static final TestDatabase DATABASE = new TestDatabase();

	private Shell shell;

	private final List<String> answers = new ArrayList<String>();

	private final List<Consumer<Shell>> handlers = new ArrayList<Consumer<Shell>>();

	/** The title and texts of each dialog shown, in the order shown. */
	public final List<String> dialogs = new ArrayList<String>();

	private final Set<Shell> seen = new HashSet<Shell>();

	/** The editors closed through their page. */
	public final List<Object> closed = new ArrayList<Object>();

	/**
	 * The action sets shown and hidden on the page, as "hideActionSet id" or "showActionSet id".
	 */
	public final List<String> actionSets = new ArrayList<String>();

	/**
	 * Starts the database, creates schema cart_app with its first rows, and makes the CART perspective current.
	 */
	public static void startDatabase() throws Exception {
		DATABASE.start();
		TestDatabase.createSchema();
		// Constructing the plugin sets its static default instance, which AdminPlugin.getDefault
		// returns.
		new AdminPlugin();
	}

	/**
	 * Logs the user out and stops the database.
	 */
	public static void stopDatabase() throws Exception {
		// The session is cleared before the database stops.
		session().invalidate();
		DATABASE.stop();
	}

	/**
	 * Logs a user in: the session holds him as the program's login does.
	 * @param id the user id
	 * @return the user
	 */
	public static User login(String id) throws Exception {
		User user = new UserDAO().find(id);
		ISession session = session();
		session.setAttribute("USER", user);
		// USER_ROLE holds the role's description, not its id.
		session.setAttribute("USER_ROLE", user.getSecurityRole().getDescription());
		session.setAttribute("client", Boolean.FALSE);
		return user;
	}

	public static ISession session() {
		return SessionManager.newInstance().getSession(TestDatabase.PERSPECTIVE);
	}

	/**
	 * Shows an editor in a shell of its own, as the workbench page would.
	 */
	public <T extends EditorPart> T open(T editor, IEditorInput input) throws Exception {
		// the platform's operating system, which the forms ask for, as the launcher names it
		System.setProperty("osgi.os", "linux");
		Display display = Display.getDefault();
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(1200, 900);
		// The window proxy answers only getShell; every other method returns null.
		IWorkbenchWindow window = (IWorkbenchWindow) proxy(IWorkbenchWindow.class, "getShell", shell);
		// The page records closeEditor calls and reports them as successful with TRUE; it also
		// records show and hide action-set calls.
		IWorkbenchPage page = (IWorkbenchPage) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWorkbenchPage.class }, (p, m, a) -> {
					if ("closeEditor".equals(m.getName())) {
						closed.add(a[0]);
						return Boolean.TRUE;
					}
					if (m.getName().endsWith("ActionSet")) {
						actionSets.add(m.getName() + " " + a[0]);
					}
					return "getWorkbenchWindow".equals(m.getName()) ? window : null;
				});
		IEditorSite site = (IEditorSite) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEditorSite.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getShell":
						return shell;
					case "getPage":
						return page;
					case "getWorkbenchWindow":
						return window;
					case "getPart":
						return editor;
					case "getId":
						return editor.getClass().getName();
					// Identity answers are needed because a proxy returning null for a primitive
					// result such as hashCode or equals throws NullPointerException.
					case "hashCode":
						return System.identityHashCode(p);
					case "equals":
						return p == a[0];
					default:
						return null;
					}
				});
		// The site is given to init before the controls are created, the same order the workbench
		// uses.
		editor.init(site, input);
		Composite parent = new Composite(shell, SWT.NONE);
		parent.setLayout(new FillLayout());
		editor.createPartControl(parent);
		shell.open();
		// The watcher runs on a timer, so it only sees dialogs while events are being dispatched,
		// for example in settle or in a dialog's own loop.
		watchDialogs(shell);
		return editor;
	}

	private Object proxy(Class<?> type, String method, Object value) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type },
				(p, m, a) -> method.equals(m.getName()) ? value : null);
	}

	/**
	 * The next dialog shown is answered with the button of this label, or left to the test when it has no button of
	 * that label; a dialog without an answer is answered with its first button.
	 */
	public void answer(String... labels) {
		// Labels are queued in order, and each dialog shown takes the next one.
		for (String label : labels) {
			answers.add(label);
		}
	}

	/**
	 * The next dialog shown is handed to the handler, which works it as the user would and closes it.
	 */
	public void onNextDialog(Consumer<Shell> handler) {
		// Handlers come before answers, so a dialog given to a handler takes no queued label.
		handlers.add(handler);
	}

	/**
	 * Answers a message box of the system, which the program can't see, with the Enter key a second from now.
	 */
	public void pressEnterInSystemBox() {
		Display display = Display.getDefault();
		// The timer fires only while the display dispatches events, which a system box's own loop
		// does.
		display.timerExec(1000, () -> postEnter(display));
	}

	private static void postEnter(Display display) {
		// Both a key-down and a key-up are posted, so the box receives a complete key press.
		for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
			Event e = new Event();
			e.type = type;
			e.keyCode = SWT.CR;
			e.character = '\r';
			display.post(e);
		}
	}

	/**
	 * Runs an action that opens a message box of the system, which the program can't see, and answers the box with
	 * the Enter key, pressed every second until the action is done.
	 * @return the times Enter was pressed
	 */
	public static int answeringSystemBox(Runnable action) {
		Display display = Display.getDefault();
		// One-element arrays let the anonymous Runnable update values that it could not change as
		// captured locals.
		boolean[] done = { false };
		int[] presses = { 0 };
		display.timerExec(1000, new Runnable() {
			@Override
			public void run() {
				// Once the action returns, the next tick stops rescheduling. An action that keeps
				// a box open for 2.5 seconds is answered with 2 presses.
				if (done[0]) {
					return;
				}
				presses[0]++;
				postEnter(display);
				display.timerExec(1000, this);
			}
		});
		try {
			action.run();
		} finally {
			done[0] = true;
		}
		return presses[0];
	}

	/**
	 * Answers the dialogs shown over the main shell given, until it is disposed.
	 */
	public void watchDialogs(Shell main) {
		shell = main;
		Display display = Display.getDefault();
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				if (shell.isDisposed()) {
					return;
				}
				for (Shell dialog : display.getShells()) {
					// Skips the main shell, hidden shells, dialogs already handled and progress
					// dialogs, so each dialog is recorded once.
					if (dialog != shell && dialog.isVisible() && !seen.contains(dialog)
							&& !(dialog.getData() instanceof ProgressMonitorDialog)) {
						seen.add(dialog);
						// The recorded text is the title followed by each label on its own line,
						// for example "Confirm\nDelete user?".
						StringBuilder text = new StringBuilder(dialog.getText());
						List<Button> buttons = new ArrayList<Button>();
						collect(dialog, text, buttons);
						dialogs.add(text.toString());
						if (!handlers.isEmpty()) {
							// worked once the dialog is open and waits for the user
							Consumer<Shell> handler = handlers.remove(0);
							// The handler runs asynchronously so that it works the dialog from
							// within the dialog's event loop rather than inside this timer.
							display.asyncExec(() -> handler.accept(dialog));
							display.timerExec(100, this);
							// Only one dialog is handled per tick; any others are picked up 100 ms
							// later.
							return;
						}
						String label = answers.isEmpty() ? null : answers.remove(0);
						// With no label queued, the first push button is pressed. A label that
						// matches no button presses nothing, leaving the dialog to the test.
						Button pressed = label == null && !buttons.isEmpty() ? buttons.get(0) : null;
						for (Button button : buttons) {
							// Mnemonic markers are stripped, so "Yes" matches "&Yes"; if several
							// buttons match, the last one wins.
							if (label != null && label.equals(button.getText().replace("&", ""))) {
								pressed = button;
							}
						}
						Button button = pressed;
						if (button != null) {
							display.asyncExec(() -> button.notifyListeners(SWT.Selection, new Event()));
						}
						display.timerExec(100, this);
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	private static void collect(Composite composite, StringBuilder text, List<Button> buttons) {
		for (Control c : composite.getChildren()) {
			if (c instanceof Label) {
				text.append('\n').append(((Label) c).getText());
			} else if (c instanceof Button && (c.getStyle() & SWT.PUSH) != 0) {
				buttons.add((Button) c);
			} else if (c instanceof Composite) {
				collect((Composite) c, text, buttons);
			}
		}
	}

	/**
	 * Types into the text field that follows the label given, as the user would.
	 */
	public void type(String label, String text) {
		// Throws NullPointerException when no label matches, and ClassCastException when the
		// control after the label is not a Text.
		Control field = fieldAfter(shell, label);
		((Text) field).setText(text);
	}

	private static Control fieldAfter(Composite composite, String label) {
		Control[] children = composite.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Composite && !(children[i] instanceof Text)) {
				Control[] inner = ((Composite) children[i]).getChildren();
				// A composite holding only the label marks the field as its next sibling; a label
				// in the last child has no field.
				if (inner.length == 1 && inner[0] instanceof Label && label.equals(((Label) inner[0]).getText())
						&& i + 1 < children.length) {
					return children[i + 1];
				}
				Control found = fieldAfter((Composite) children[i], label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Searches as the user does: picks the field in the first criterion, types the value and presses Search.
	 */
	public void search(String field, String value) {
		// Takes the first combo, in depth-first order, whose items include the field.
		Combo fieldCombo = find(shell, Combo.class, c -> c.indexOf(field) >= 0);
		fieldCombo.select(fieldCombo.indexOf(field));
		fieldCombo.notifyListeners(SWT.Selection, new Event());
		Control[] row = fieldCombo.getParent().getChildren();
		// The value goes into the first child of the composite two places after the combo in its
		// row.
		for (int i = 0; i < row.length; i++) {
			if (row[i] == fieldCombo) {
				((Text) ((Composite) row[i + 2]).getChildren()[0]).setText(value);
			}
		}
		find(shell, Button.class, b -> "Search".equals(b.getText())).notifyListeners(SWT.Selection, new Event());
		// Runs the pending events so the results are drawn before the test checks them.
		settle();
	}

	/**
	 * @return every control in the composite, each before those it holds
	 */
	public static List<Control> controls(Composite parent) {
		List<Control> all = new ArrayList<Control>();
		for (Control c : parent.getChildren()) {
			all.add(c);
			if (c instanceof Composite) {
				all.addAll(controls((Composite) c));
			}
		}
		return all;
	}

	/**
	 * @return the first control of the type in the composite that passes the test
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Control> T find(Composite composite, Class<T> type, java.util.function.Predicate<T> test) {
		for (Control c : composite.getChildren()) {
			if (type.isInstance(c) && test.test((T) c)) {
				return (T) c;
			}
			if (c instanceof Composite) {
				T found = find((Composite) c, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Runs the events waiting, so that what the user would see is drawn.
	 */
	public static void settle() {
		Display display = Display.getDefault();
		// Stops as soon as the queue is empty and does not wait for events posted later, such as
		// timers.
		while (display.readAndDispatch()) {
			// nothing else to do
		}
	}

	public void close() {
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}
	}
}
