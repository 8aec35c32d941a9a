/*
 * Shows a running minutes:seconds timer in a label contribution, counting one step per second on a
 * java.util.Timer thread. Each tick cancels its own task, adds a second, hands the label refresh
 * to the display thread with asyncExec, and schedules a fresh task through start(). getTimer and
 * getTask create the timer and task lazily, and stop() clears the task so the next start() builds
 * a new one.
 */
package org.brinorel.cart.topic.ui.editors;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class TimerContribution extends LabelContribution {

	private static final long interval = 1000;

	private int totalSeconds = 0;

	private Timer timer;

	private TimerTask task;

	public TimerContribution() {
		super(100);
	}

	public void dispose() {
		stop();
		task = null;
		timer = null;
		super.dispose();
	}

	public void reset() {
		stop();
		setTime(0);
	}

	public int getTime() {
		return totalSeconds;
	}

	public String getStringTime() {
		// Splits total seconds into minutes and remainder: 125 gives 2 minutes and 5 seconds,
		// shown as "02:05".
		int seconds = totalSeconds % 60;
		int minutes = totalSeconds / 60;

		NumberFormat f = NumberFormat.getIntegerInstance();
		f.setMinimumIntegerDigits(2);

		f.setMaximumIntegerDigits(18);
		String timeString = MessageFormat.format("{0}:{1}", f
				.format(minutes), f.format(seconds));
		return timeString;
	}

	public void setTime(int time) {
		this.totalSeconds = time;
	}

	public void stop() {
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	public void start() {
		getTimer().scheduleAtFixedRate(getTask(), interval,
				interval);
	}

	public void update() {
		setText(getStringTime());
		super.update();
	}

	private TimerTask getTask() {
		if (task == null) {
			task = new TimerTask() {

				public void run() {
					// The tick cancels and drops its own task so that start(), called at the end,
					// schedules a new one.
					stop();

					totalSeconds++;
					Display d = Display.getDefault();
					// The label is changed on the UI thread, since this runs on the timer thread.
					d.asyncExec(new Runnable() {

						public void run() {
							update();
						}
					});
					start();
				}
			};
		}
		return task;
	}

	protected Control createControl(Composite parent) {
		Control control = super.createControl(parent);
		update();
		return control;
	}
	
	public Timer getTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		return timer;
	}

}
