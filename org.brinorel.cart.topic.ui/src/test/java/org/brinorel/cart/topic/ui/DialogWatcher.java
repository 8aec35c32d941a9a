package org.brinorel.cart.topic.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Answers the message dialogs the program opens while a test drives it: each one is noted, title and text, and
 * closed with the button of the answer given (or its first button).
 */
public class DialogWatcher implements Runnable {

	private final Display display;

	private final List<String> messages = new ArrayList<String>();

	private String answer;

	private boolean stopped;

	public DialogWatcher(Display display, String answer) {
		this.display = display;
		this.answer = answer;
		// The first check runs 50 ms after construction; run then reschedules itself every 50 ms.
		display.timerExec(50, this);
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	/**
	 * @return the dialogs answered, each as its title, a colon and its texts
	 */
	public List<String> getMessages() {
		return messages;
	}

	/**
	 * Answers no more dialogs.
	 */
	public void stop() {
		stopped = true;
	}

	@Override
	public void run() {
		// Returning before the reschedule ends the polling for good, so a stopped watcher never
		// resumes.
		if (stopped) {
			return;
		}
		for (Shell shell : display.getShells()) {
			// A JFace window stores itself as its shell's data, which is how message dialog shells
			// are told apart from other shells.
			if (shell.isVisible() && shell.getData() instanceof org.eclipse.jface.dialogs.MessageDialog) {
				StringBuilder text = new StringBuilder(shell.getText()).append(':');
				List<Button> buttons = new ArrayList<Button>();
				collect(shell, text, buttons);
				messages.add(text.toString());
				// Buttons are in depth-first child order, and the first one is the default answer.
				Button pressed = buttons.isEmpty() ? null : buttons.get(0);
				for (Button button : buttons) {
					// The mnemonic "&" is dropped and case is ignored, so "&Yes" matches "yes"; if
					// several buttons match, the last one wins.
					if (button.getText().replace("&", "").equalsIgnoreCase(answer)) {
						pressed = button;
					}
				}
				if (pressed != null) {
					pressed.notifyListeners(SWT.Selection, new Event());
				} else {
					((Dialog) shell.getData()).close();
				}
			}
		}
		// Scheduling on a disposed display would throw, so polling stops with the display.
		if (!display.isDisposed()) {
			display.timerExec(50, this);
		}
	}

	/**
	 * Presses the enabled button of the label in a shell, as the user would.
	 */
	public static void press(Composite parent, String label) {
		List<Button> buttons = new ArrayList<Button>();
		collect(parent, new StringBuilder(), buttons);
		for (Button button : buttons) {
			// Unlike run, the match here is case-sensitive, and disabled buttons are skipped.
			if (button.isEnabled() && button.getText().replace("&", "").equals(label)) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		// Fails loudly so a test cannot silently go on without the press.
		throw new IllegalStateException("No enabled button " + label);
	}

	private static void collect(Composite parent, StringBuilder text, List<Button> buttons) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Label) {
				// Each label adds a space and its text, e.g. "Title: first line second line".
				text.append(' ').append(((Label) child).getText());
			} else if (child instanceof Button) {
				buttons.add((Button) child);
			} else if (child instanceof Composite) {
				collect((Composite) child, text, buttons);
			}
		}
	}
}
