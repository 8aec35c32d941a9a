/*
 * Shows a login form in a title-area dialog and closes with OK only when SecurityManager.login
 * accepts the id and password. createDialogArea builds the two labeled fields that okPressed
 * reads. A refused login shows the exception's message in the title area, empties the password and
 * keeps the dialog open. An accepted one stores the user for getUser.
 */
package org.brinorel.qms.security.ui.action;

import org.brinorel.qms.security.dao.IUser;
import org.brinorel.qms.security.manager.SecurityManager;
import org.brinorel.qms.security.ui.Messages;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the user id and the password and checks them with the {@link SecurityManager}; a refused login stays in
 * the dialog with the reason.
 */
public class LoginDialog extends TitleAreaDialog {

	private Text userIdText;

	private Text passwordText;

	/**
	 * Set only by a login call that returns, so it stays null after Cancel, and a caller that got
	 * Window.OK always finds a user here.
	 */
	private IUser user;

	public LoginDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("Login.title")); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(Messages.getString("Login.title")); //$NON-NLS-1$
		setMessage(Messages.getString("Login.message")); //$NON-NLS-1$
		Composite fields = new Composite(area, SWT.NONE);
		// Two columns of unequal width put each label beside its field, and FILL_HORIZONTAL lets
		// the fields take the rest of the row.
		fields.setLayout(new GridLayout(2, false));
		fields.setLayoutData(new GridData(GridData.FILL_BOTH));
		new Label(fields, SWT.NONE).setText(Messages.getString("Login.userId.label")); //$NON-NLS-1$
		this.userIdText = new Text(fields, SWT.BORDER);
		this.userIdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(fields, SWT.NONE).setText(Messages.getString("Login.password.label")); //$NON-NLS-1$
		this.passwordText = new Text(fields, SWT.BORDER | SWT.PASSWORD);
		this.passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return area;
	}

	@Override
	protected void okPressed() {
		try {
			// super.okPressed runs only after login returns, and a thrown SecurityException skips
			// it. A wrong password also raises the account's lock counter, so the third one in a
			// row shows the locked message.
			this.user = SecurityManager.newInstance().login(this.userIdText.getText(), this.passwordText.getText());
			super.okPressed();
		} catch (SecurityException e) {
			setErrorMessage(e.getMessage());
			this.passwordText.setText(""); //$NON-NLS-1$
			this.passwordText.setFocus();
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The Login.title text is reused as the OK label. As the default button, it submits the
		// login on Enter.
		createButton(parent, IDialogConstants.OK_ID, Messages.getString("Login.title"), true); //$NON-NLS-1$
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * @return the user who logged in; null until a login is accepted
	 */
	public IUser getUser() {
		return this.user;
	}
}
