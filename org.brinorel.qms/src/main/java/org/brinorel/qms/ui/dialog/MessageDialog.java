package org.brinorel.qms.ui.dialog;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * The message dialog of the forms.
 */
public class MessageDialog extends org.eclipse.jface.dialogs.MessageDialog {

	/**
	 * @see org.eclipse.jface.dialogs.MessageDialog#MessageDialog(Shell, String, Image, String, int, String[], int)
	 */
	public MessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		// Every argument is passed on unchanged. The default index picks one of the button labels,
		// so it must lie within that array.
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels,
				defaultIndex);
	}
}
