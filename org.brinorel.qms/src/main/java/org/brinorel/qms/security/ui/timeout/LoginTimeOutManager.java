package org.brinorel.qms.security.ui.timeout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Tracks the signed-in user's activity: each key or mouse press, and long work that calls
 * {@link #updateLastActivityTime()}, keeps the login alive; after {@link #TIMEOUT_MILLIS} without activity the login
 * has timed out.
 */
public class LoginTimeOutManager {

	/**
	 * Thirty minutes.
	 */
	public static final long TIMEOUT_MILLIS = 30L * 60L * 1000L;

	private static LoginTimeOutManager instance;

	/**
	 * Volatile because the event filter writes it and isSessionTimedOut may read it from another
	 * thread.
	 */
	private volatile long lastActivityTime;

	private boolean started;

	private final Listener activityListener = new Listener() {
		public void handleEvent(Event event) {
			updateLastActivityTime();
		}
	};

	private LoginTimeOutManager() {
	}

	public static synchronized LoginTimeOutManager newInstance() {
		if (instance == null) {
			instance = new LoginTimeOutManager();
		}
		return instance;
	}

	/**
	 * Starts tracking the user who just signed in.
	 */
	public synchronized void start() {
		// Restarts the clock on every call, even when tracking has already started.
		updateLastActivityTime();
		// Filters are added once and only on the UI thread. Off it, started is still set, and only
		// explicit updates move the clock.
		if (!this.started && Display.getCurrent() != null) {
			Display.getCurrent().addFilter(SWT.KeyDown, this.activityListener);
			Display.getCurrent().addFilter(SWT.MouseDown, this.activityListener);
		}
		this.started = true;
	}

	public void updateLastActivityTime() {
		this.lastActivityTime = System.currentTimeMillis();
	}

	/**
	 * @return whether a signed-in user has been inactive past the timeout
	 */
	public static boolean isSessionTimedOut() {
		LoginTimeOutManager manager = newInstance();
		// Never timed out before start or after end. E.g. last activity 31 minutes ago: 1,860,000
		// ms exceeds 1,800,000.
		return manager.started && System.currentTimeMillis() - manager.lastActivityTime > TIMEOUT_MILLIS;
	}

	/**
	 * Stops tracking, when the user's session ends.
	 */
	public synchronized void end() {
		if (this.started) {
			final Display display = Display.getDefault();
			// A disposed display has no filters left to remove.
			if (!display.isDisposed()) {
				// Filters are removed on the UI thread; syncExec waits for that before started is
				// cleared.
				display.syncExec(new Runnable() {
					public void run() {
						display.removeFilter(SWT.KeyDown, LoginTimeOutManager.this.activityListener);
						display.removeFilter(SWT.MouseDown, LoginTimeOutManager.this.activityListener);
					}
				});
			}
		}
		this.started = false;
	}
}
