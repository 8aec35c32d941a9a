/*
 * Shows every current record lock in a modal dialog built from a checkbox table and three buttons,
 * placed at fixed pixel positions directly on the dialog's shell. All the widgets are built,
 * filled and shown inside configureShell: the table is filled once by LockedRecordsTableLoader,
 * then the shell is sized, centered on the primary monitor and made visible. Selecting, unlocking
 * and refreshing are handled by listeners that each receive the same table instance. close()
 * disposes the table and buttons before handing over to the JFace close, and the only button-bar
 * button is OK, which simply closes the dialog.
 */
package com.eldano.jraven.admin.ui.concurrency;

import com.eldano.jraven.admin.ui.concurrency.accessibility.LockedRecordsGenericAccessibleAdapter;
import com.eldano.jraven.admin.ui.concurrency.accessibility.LockedRecordsTableAccessibleAdapter;
import com.eldano.jraven.admin.ui.concurrency.events.LockedRecordsDialogCloseListener;
import com.eldano.jraven.admin.ui.concurrency.events.LockedRecordsDisplayDateStringTableColumnSelectionListener;
import com.eldano.jraven.admin.ui.concurrency.events.LockedRecordsRefreshButtonSelectionListener;
import com.eldano.jraven.admin.ui.concurrency.events.LockedRecordsSelectAllButtonListener;
import com.eldano.jraven.admin.ui.concurrency.events.LockedRecordsShellControlListener;
import com.eldano.jraven.admin.ui.concurrency.events.LockedRecordsStringTableColumnSelectionListener;
import com.eldano.jraven.admin.ui.concurrency.events.LockedRecordsUnlockButtonSelectionListener;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.brinorel.cart.admin.ui.Messages;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.settings.WhiteSettingsDelegate;

public class LockedRecordsDialog extends Dialog {

	private Shell parentShell = null;
	/**
	 * Supplies the colors and SWT style bits looked up by key, such as the button bar background
	 * and the table and button styles.
	 */
	private final IWidgetSettings settings = new WhiteSettingsDelegate();
	private Table tblLockedRecords = null;
	private Button btnSelectAll = null;
	private Button btnUnlock = null;
	private Button btnRefresh = null;

	public LockedRecordsDialog(Shell parent) {
		super(parent);
		this.parentShell = parent;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Every button id leads to close(), so OK and any other bar button behave the same and the
		// custom widgets are disposed first.
		close();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		parent.setBackground(settings.getColor("Text.Background.Disabled"));
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The default dialog area is returned unchanged; the locked records widgets are children
		// of the shell itself, not of this composite.
		Composite comp = (Composite) super.createDialogArea(parent);
		return comp;
	}

	@Override
	protected void configureShell(Shell newShell) {
		// The widgets below are placed at fixed positions, so the new shell keeps no layout.
		super.configureShell(newShell);
		newShell.setLayout(null);
		newShell.setVisible(false);
		newShell.setFont(JFaceResources.getFont("Text.Font"));

		/* override the title of the dialog */
		newShell.setText(Messages.getString("LockedRecordsDialog.lockedRecords.title"));

		/* define the locked records table and its style */
		int tableStyle = settings.getStyle("Table.Style");
		// A style of -1 means no table style is configured, so it adds no bits to the flags
		// combined below.
		tableStyle = tableStyle == -1 ? SWT.NONE : tableStyle;

		// SWT.CHECK gives each row a checkbox, which the select-all and unlock listeners work
		// with; FULL_SELECTION highlights whole rows.
		this.tblLockedRecords = new Table(newShell, tableStyle | SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION
				| SWT.CHECK);
		this.tblLockedRecords.setFont(JFaceResources.getFont("Text.Font"));
		// The table fills the top 600 x 290 pixels, leaving a 35 pixel strip below it for the
		// buttons at y = 290.
		this.tblLockedRecords.setSize(600, 290);
		this.tblLockedRecords.setLocation(0, 0);
		this.tblLockedRecords.setLinesVisible(true);
		this.tblLockedRecords.setHeaderVisible(true);

		this.tblLockedRecords.getAccessible().addAccessibleListener(
				new LockedRecordsTableAccessibleAdapter(tblLockedRecords));

		TableColumn clmnRecordType = new TableColumn(tblLockedRecords, SWT.NONE);
		clmnRecordType.setText(Messages.getString("LockedRecordsDialog.recordType.TableColumn.label"));
		clmnRecordType.addListener(SWT.Selection, new LockedRecordsStringTableColumnSelectionListener());

		TableColumn clmnIdentifier = new TableColumn(tblLockedRecords, SWT.NONE);
		clmnIdentifier.setText(Messages.getString("LockedRecordsDialog.identifier.TableColumn.label"));
		clmnIdentifier.addListener(SWT.Selection, new LockedRecordsStringTableColumnSelectionListener());

		TableColumn clmnLockedBy = new TableColumn(tblLockedRecords, SWT.NONE);
		clmnLockedBy.setText(Messages.getString("LockedRecordsDialog.lockedBy.TableColumn.label"));
		clmnLockedBy.addListener(SWT.Selection, new LockedRecordsStringTableColumnSelectionListener());

		TableColumn clmnLockDate = new TableColumn(tblLockedRecords, SWT.NONE);
		clmnLockDate.setText(Messages.getString("LockedRecordsDialog.lockedDate.TableColumn.label"));
		clmnLockDate.addListener(SWT.Selection, new LockedRecordsDisplayDateStringTableColumnSelectionListener());

		// Column 4 receives the lock id from the loader; it cannot be resized and gets no sort
		// listener, unlike the other four columns.
		TableColumn clmnId = new TableColumn(tblLockedRecords, SWT.NONE);
		clmnId.setText(Messages.getString("LockedRecordsDialog.id.TableColumn.label"));
		clmnId.setResizable(false);

		/* define the select all button */
		this.btnSelectAll = new Button(newShell, settings.getStyle("Button.Style"));
		this.btnSelectAll.setText(Messages.getString("LockedRecordsDialog.selectAll.Button.label"));
		this.btnSelectAll.setSize(100, 35);
		this.btnSelectAll.setLocation(0, 290);

		this.btnSelectAll.getAccessible().addAccessibleListener(
				new LockedRecordsGenericAccessibleAdapter(Messages
						.getString("LockedRecordsGenericAccessibleAdapter.selectAll.Button.accessibility.message")));

		this.btnSelectAll.addListener(SWT.Selection, new LockedRecordsSelectAllButtonListener(this.tblLockedRecords));

		/* define the unlock items button */
		this.btnUnlock = new Button(newShell, settings.getStyle("Button.Style"));
		this.btnUnlock.setText(Messages.getString("LockedRecordsDialog.unlock.Button.label"));
		this.btnUnlock.setSize(100, 35);
		// Unlock at x = 400 and Refresh at x = 500, each 100 wide, end at 600, the table's right
		// edge, while Select All sits at the left.
		this.btnUnlock.setLocation(400, 290);

		this.btnUnlock.getAccessible().addAccessibleListener(
				new LockedRecordsGenericAccessibleAdapter(Messages
						.getString("LockedRecordsGenericAccessibleAdapter.unlock.Button.accessibility.message")));

		this.btnUnlock.addListener(SWT.Selection, new LockedRecordsUnlockButtonSelectionListener(
				this.tblLockedRecords));

		/* define the refresh button */
		this.btnRefresh = new Button(newShell, settings.getStyle("Button.Style"));
		this.btnRefresh.setText(Messages.getString("LockedRecordsDialog.refresh.Button.label"));
		this.btnRefresh.setSize(100, 35);
		this.btnRefresh.setLocation(500, 290);

		this.btnRefresh.getAccessible().addAccessibleListener(
				new LockedRecordsGenericAccessibleAdapter(Messages
						.getString("LockedRecordsGenericAccessibleAdapter.refresh.Button.accessibility.message")));

		this.btnRefresh.addListener(SWT.Selection, new LockedRecordsRefreshButtonSelectionListener(
				this.tblLockedRecords));

		// A failed load is passed to ExceptionHandler and the dialog still opens, keeping any rows
		// added before the failure.
		try {
			/* load the locked records */
			LockedRecordsTableLoader lrtl = new LockedRecordsTableLoader();
			lrtl.loadLockedRecords(this.tblLockedRecords);
		} catch (Exception e) {
			ExceptionHandler.handleException(e, getClass().getName(), true);
		}

		/* add a listener to the shell */
		newShell.addControlListener(new LockedRecordsShellControlListener(newShell, this.tblLockedRecords));
		newShell.addListener(SWT.Close, new LockedRecordsDialogCloseListener(newShell));

		/* initialize the shell size */
		newShell.setSize(600, 325);
		newShell.setMinimumSize(400, 300);
		// pack() replaces the 600 x 325 size with the shell's computed size, but never below the
		// 400 x 300 minimum set just before.
		newShell.pack();

		Display display = newShell.getDisplay();
		Monitor primeMonitor = display.getPrimaryMonitor();
		Rectangle pmBounds = primeMonitor.getBounds();
		Rectangle nsBounds = newShell.getBounds();
		// Centers on the primary monitor whichever monitor the parent is on; e.g. a 1920 x 1080
		// monitor at 0,0 and a 616 x 364 shell give x = 652, y = 358.
		int x = pmBounds.x + (pmBounds.width - nsBounds.width) / 2;
		int y = pmBounds.y + (pmBounds.height - nsBounds.height) / 2;
		newShell.setLocation(x, y);
		newShell.layout();
		// The shell, hidden since the start of this method, is only opened and shown once it has
		// been sized and centered.
		newShell.open();
		newShell.setVisible(true);
	}

	@Override
	public boolean close() {

		// Each widget is null-checked in case configureShell never ran, and checked for disposal
		// so a repeated close does not dispose twice.
		if (this.btnRefresh != null && this.btnRefresh.isDisposed() == false) {
			this.btnRefresh.dispose();
		}

		if (this.btnUnlock != null && this.btnUnlock.isDisposed() == false) {
			this.btnUnlock.dispose();
		}

		if (this.btnSelectAll != null && this.btnSelectAll.isDisposed() == false) {
			this.btnSelectAll.dispose();
		}

		if (this.tblLockedRecords != null && this.tblLockedRecords.isDisposed() == false) {
			this.tblLockedRecords.dispose();
		}

		return super.close();
	}
}
