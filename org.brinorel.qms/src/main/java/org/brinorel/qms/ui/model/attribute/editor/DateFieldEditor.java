package org.brinorel.qms.ui.model.attribute.editor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A date typed as MM-dd-yyyy (with the time, HH:mm, unless the editor is date only) or picked
 * from a calendar opened by the button beside the text. Its value is the text as shown, the mask
 * with blanks when no date is entered.
 */
public class DateFieldEditor extends StringFieldEditorEx {

	/**
	 * Each mask has the length of its pattern: 10 for MM-dd-yyyy and 16 for MM-dd-yyyy HH:mm.
	 * getDate relies on this.
	 */
	private static final String DATE_MASK = "##-##-####"; //$NON-NLS-1$
	private static final String DATE_TIME_MASK = "##-##-#### ##:##"; //$NON-NLS-1$

	private boolean dateOnly = true;
	private Composite composite;
	private Button calendarButton;

	@Override
	protected String getMask() {
		return dateOnly ? DATE_MASK : DATE_TIME_MASK;
	}

	private String getPattern() {
		return dateOnly ? "MM-dd-yyyy" : "MM-dd-yyyy HH:mm"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @param dateOnly whether the time is left out; takes effect when the controls are created
	 */
	public void setDateOnly(boolean dateOnly) {
		// Once the controls exist the call is ignored, so getMask and getPattern keep giving what
		// they gave at creation.
		if (!hasControls()) {
			this.dateOnly = dateOnly;
		}
	}

	@Override
	protected Control createInputControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		getSettings().setupControl(composite);
		// There are two columns: the text and the calendar button.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Text text = (Text) super.createInputControl(composite);
		GridData gd = new GridData();
		// The text is as wide as its preferred size plus 20 pixels.
		gd.widthHint = text.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + 20;
		text.setLayoutData(gd);
		calendarButton = new Button(composite, SWT.PUSH);
		calendarButton.setText("..."); //$NON-NLS-1$
		calendarButton.setToolTipText("Choose a date"); //$NON-NLS-1$
		calendarButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openCalendar();
			}
		});
		// The composite is returned, but focus goes to the text through getFocusControl.
		return composite;
	}

	/**
	 * Opens a calendar below the text; the date picked there fills the text.
	 */
	void openCalendar() {
		final Text text = getTextControl();
		// Each click makes a new shell above the text's shell. Closing it after a pick disposes
		// it.
		final Shell shell = new Shell(text.getShell(), SWT.ON_TOP | SWT.TOOL | SWT.CLOSE);
		shell.setLayout(new GridLayout());
		final DateTime calendar = new DateTime(shell, SWT.CALENDAR);
		Date current = getDate();
		// Without a valid date, the calendar opens at its own default day.
		if (current != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(current);
			// Calendar.MONTH and DateTime both count months from 0, so the month is passed as it
			// is.
			calendar.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK"); //$NON-NLS-1$
		ok.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		SelectionAdapter pick = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A single click in the calendar only moves the day; a double click or OK picks
				// it.
				if (e.widget == calendar) {
					return;
				}
				choose();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				choose();
			}

			private void choose() {
				// Without date only, the picked date gets the time 00:00 so it fills the longer
				// pattern.
				String time = dateOnly ? "" : " 00:00"; //$NON-NLS-1$ //$NON-NLS-2$
				// The month gets 1 added because DateTime counts from 0. For example, month 2 and
				// day 5 give "03-05-".
				setStringValue(String.format("%02d-%02d-%04d%s", calendar.getMonth() + 1, calendar.getDay(), //$NON-NLS-1$
						calendar.getYear(), time));
				shell.close();
				text.setFocus();
			}
		};
		calendar.addSelectionListener(pick);
		ok.addSelectionListener(pick);
		shell.setDefaultButton(ok);
		shell.pack();
		// The shell is placed just below the text, in display coordinates.
		Point location = text.toDisplay(0, text.getSize().y);
		shell.setLocation(location);
		shell.open();
	}

	/**
	 * @return the text, or null before it exists
	 */
	public Text getTextField() {
		return getTextControl();
	}

	/**
	 * @return the button that opens the calendar
	 */
	public Control getImageControl() {
		return calendarButton;
	}

	@Override
	public Control getFocusControl() {
		return getTextControl();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (getTextControl() != null && !getTextControl().isDisposed()) {
			getTextControl().setEnabled(enabled);
			// The button is made together with the text, so it exists whenever the text does.
			calendarButton.setEnabled(enabled);
		}
	}

	/**
	 * @return the date entered, or null when the text is not a whole valid date
	 */
	public Date getDate() {
		SimpleDateFormat format = new SimpleDateFormat(getPattern());
		// Not lenient, so month 13 or day 32 gives null instead of rolling over into the next year
		// or month.
		format.setLenient(false);
		try {
			String s = getStringValue().trim();
			// parse ignores anything after the date it reads, so only text of the pattern's full
			// length is parsed. Text that still holds mask blanks gives null.
			return s.length() == getPattern().length() ? format.parse(s) : null;
		} catch (ParseException e) {
			return null;
		}
	}

	@Override
	public Object getValue() {
		// The value is the raw text; getDate gives the parsed date.
		return getStringValue();
	}

	@Override
	protected void showValue(Object value) {
		if (value instanceof Date) {
			// A Date is shown in this editor's own pattern.
			setStringValue(new SimpleDateFormat(getPattern()).format((Date) value));
		} else {
			setStringValue(value == null ? "" : value.toString()); //$NON-NLS-1$
		}
	}
}
