/*
 * Shows a modal Yes/No prompt asking whether to overwrite an export file that already exists, and
 * records which button closed it. open builds a shell under the parent and lets the inner form lay
 * out the question icon, the wrapped message and a row of two buttons. It then centers the shell
 * on the primary monitor and runs the event loop until the shell is disposed. Each button carries
 * its constant as widget data. The shared listener copies that value into the button field and
 * closes the shell, which ends the loop. After open returns, the choice is available from
 * getButton.
 */
package com.eldano.importexport.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.expression.engine.utils.NumberUtils;
import org.brinorel.qms.ui.forms.DefaultForm;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.WhiteSettings;

public class ExportOverwriteDialog extends Dialog {

	/**
	 * Only setModel and getModel touch this; the layout and the recorded result do not read it.
	 */
	private Topic model;

	/**
	 * These values are stored as widget data on the Yes and No buttons and copied into button when
	 * one is pressed.
	 */
	static final int YES_BTN = 0;
	static final int NO_BTN = 1;

	/**
	 * Starts as YES_BTN and is what getAction returns; the button handlers set button, not this
	 * field.
	 */
	private int action = YES_BTN;

	private ButtonSelectionListener btnSelListener = new ButtonSelectionListener();
	/**
	 * Stays -1 until a button is pressed, so -1 after open returns means the shell closed without
	 * Yes or No being chosen.
	 */
	private int button = -1;

	private Shell dialogShell;
	private Label lbMessage;
	private Label lbImage;

	public static final Color backgroundColor = new Color(null, 134, 168, 215);

	public ExportOverwriteDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Creates and opens this dialog, blocking until it is closed
	 */
	public void open() {
		String title = "File Already Exists";

		// The field must be assigned before the form is built, because createClientArea sets the
		// default button on dialogShell and the listener closes it.
		dialogShell = new Shell(getParent(), 67680);

		Display display = getParent().getDisplay();
		WhiteSettings setting = new WhiteSettings();

		GridLayout layout = new GridLayout();
		dialogShell.setLayout(layout);
		setting.setupControl(dialogShell);

		ReportDialogForm reportDialogForm = new ReportDialogForm();
		reportDialogForm.createControl(dialogShell, setting);

		// pack sizes the shell to its content; the size computed next is used only for centering.
		dialogShell.pack();
		Point size = dialogShell.computeSize(-1, -1, true);

		Rectangle screenSize = display.getPrimaryMonitor().getBounds();
		// Centers on the primary monitor's width and height; for a 1920x1080 monitor and a 500x200
		// shell this gives x = 710 and y = 440.
		int x = (screenSize.width - size.x) / 2;
		int y = (screenSize.height - size.y) / 2;

		dialogShell.setLocation(x, y);
		dialogShell.setText(title);
		dialogShell.open();

		// event loop
		while (!dialogShell.isDisposed()) {
			// Blocks the caller while dispatching events; the loop ends once a button handler, or
			// anything else, closes and disposes the shell.
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Builds the body as a two-column grid: the icon goes in the first cell, the message in the
	 * next, and the button row spans both columns.
	 */
	class ReportDialogForm extends DefaultForm {
		@Override
		protected Control createClientArea(Composite parent, IWidgetSettings settings) {
			Composite panel = new Composite(parent, settings.getStyle("Composite.Style"));
			settings.setupControl(panel);
			GridLayout layout = new GridLayout();
			layout.numColumns = 2;
			panel.setLayout(layout);

			Image image = getImage();
			// When no system image comes back the icon label is skipped, and the message moves
			// into the first cell.
			if (image != null) {
				lbImage = new Label(panel, SWT.NONE);
				image.setBackground(lbImage.getBackground());
				lbImage.setImage(image);
				// Alignment values are passed as raw integers, and the icon cell grabs no extra
				// space.
				setGridData(lbImage, 64, false, 2, false);
			}

			String msg = "The File you are attempting to export already exists, Overwrite file?";
			lbMessage = new Label(panel, SWT.WRAP);
			lbMessage.setText(msg);
			GridData data = new GridData(SWT.FILL, GridData.CENTER, true, false);
			// The 380 width hint makes the wrapping label break its text at that width instead of
			// stretching the shell to fit one line.
			data.widthHint = 380;
			lbMessage.setLayoutData(data);

			// button layout
			GridData gridData = new GridData();
			Composite buttonInfo = new Composite(panel, SWT.NONE);
			gridData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
			gridData.horizontalSpan = 2;
			buttonInfo.setLayoutData(gridData);
			RowLayout buttonRowLayout = new RowLayout();
			buttonRowLayout.spacing = 5;
			buttonInfo.setLayout(buttonRowLayout);
			settings.setupControl(buttonInfo);

			// ok buttons
			Button okButton = new Button(buttonInfo, settings.getStyle("Button.Style"));
			settings.setupControl(okButton);
			okButton.setText("&Yes");
			// ButtonSelectionListener unboxes this Integer; a button without Integer data would
			// fail its cast.
			okButton.setData(new Integer(YES_BTN));

			RowData rowData = new RowData();
			rowData.width = 60;
			okButton.setLayoutData(rowData);
			okButton.addSelectionListener(btnSelListener);

			// cancel button
			Button cancelBtn = new Button(buttonInfo, settings.getStyle("Button.Style"));
			settings.setupControl(cancelBtn);
			cancelBtn.setText("&No");
			cancelBtn.setData(new Integer(NO_BTN));

			rowData = new RowData();
			rowData.width = 60;
			cancelBtn.setLayoutData(rowData);
			cancelBtn.addSelectionListener(btnSelListener);

			// Yes is the shell's default button, while the focus calls below leave keyboard focus
			// on No.
			dialogShell.setDefaultButton(okButton);

			buttonInfo.setFocus();
			cancelBtn.setFocus();

			// Copies the message label's background onto the button row, the shell and the panel
			// so every surface shows the same color after setupControl styled them.
			buttonInfo.setBackground(lbMessage.getBackground());
			dialogShell.setBackground(lbMessage.getBackground());
			panel.layout(true);
			panel.setBackground(lbMessage.getBackground());

			return panel;
		}
	}

	/**
	 * One instance serves both buttons, which it tells apart by their widget data.
	 */
	class ButtonSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			Button b = (Button) e.widget;
			setButton(((Integer) b.getData()).intValue());
			// Closing disposes the shell, which ends the event loop in open.
			dialogShell.close();
		}
	}

	public Topic getModel() {
		return model;
	}

	public boolean isNumericInteger(String value) {
		return NumberUtils.isNumericInteger(value);
	}

	public void setModel(Topic model) {
		this.model = model;
	}

	public int getAction() {
		return action;
	}

	public void dispose() {
	}

	/**
	 * Returns the system question image
	 * 
	 * @return an image
	 */
	private Image getImage() {
		return getSWTImage(SWT.ICON_QUESTION);
	}

	/**
	 * Returns a system image
	 * 
	 * @param imageID
	 *            the image id (SWT.ICON_ERROR, SWT.ICON_WARNING,
	 *            SWT.ICON_QUESTION, SWT.ICON_INFORMATION or SWT.ICON_WORKING)
	 * 
	 * @return an image
	 */
	private Image getSWTImage(final int imageID) {
		// Uses the dialog shell's display once the shell exists, and otherwise the display of the
		// calling thread.
		Shell currentShell = dialogShell;
		if (currentShell == null) {
			currentShell = dialogShell;
		}
		Display display = (currentShell == null) ? Display.getCurrent() : currentShell.getDisplay();
		final Image[] image = new Image[1];
		// syncExec runs the lookup on the display's UI thread and waits for it; the one-element
		// array carries the result out because the anonymous Runnable cannot assign a local
		// variable.
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				// System images are owned by the display and are not to be disposed by callers.
				image[0] = display.getSystemImage(imageID);
			}
		});
		return image[0];
	}

	/**
	 * Creates and sets a grid data for the specified component
	 * 
	 * @param component
	 *            component for which grid data must be created
	 * @param horizontalAlignment
	 *            grid data horizontal alignment
	 * @param grabExcessHorizontalSpace
	 *            grid data grab excess horizontal space flag
	 * @param verticalAlignment
	 *            grid data vertical alignment
	 * @param grabExcessVerticalSpace
	 *            grid data grab excess vertical space flag
	 */
	private void setGridData(Control component, int horizontalAlignment, boolean grabExcessHorizontalSpace, int verticalAlignment,
			boolean grabExcessVerticalSpace) {
		GridData gd = new GridData();
		gd.horizontalAlignment = horizontalAlignment;

		gd.grabExcessHorizontalSpace = grabExcessHorizontalSpace;

		gd.verticalAlignment = verticalAlignment;
		gd.grabExcessVerticalSpace = grabExcessVerticalSpace;

		component.setLayoutData(gd);
	}

	/**
	 * @return the button
	 */
	public int getButton() {
		return button;
	}

	/**
	 * @param button
	 *            the button to set
	 */
	public void setButton(int button) {
		this.button = button;
	}

}
