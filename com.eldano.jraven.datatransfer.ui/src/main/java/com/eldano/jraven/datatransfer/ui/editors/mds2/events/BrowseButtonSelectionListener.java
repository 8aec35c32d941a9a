/*
 * Opens a directory dialog on button selection, shows the chosen path with a trailing separator in
 * the text field, and saves it as the exportPathOption property.
 */
package com.eldano.jraven.datatransfer.ui.editors.mds2.events;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.util.PropertiesUtil;

public class BrowseButtonSelectionListener implements Listener {

	private Text directoryTxt = null;
	public BrowseButtonSelectionListener (Text directoryText) {
		directoryTxt = directoryText;
		
	}
	
	public void handleEvent(Event event) {
		Button browseBtn = ((Button) event.widget);

		switch (event.type) {
			case SWT.Selection: {
				StringBuilder sb = new StringBuilder();
				DirectoryDialog dd = new DirectoryDialog(browseBtn.getShell());
				// The dialog returns null when cancelled.
				String selectedDirectory = dd.open();
				
				if (!StringUtils.endsWith(selectedDirectory,
						File.separator)) {					
					// Guarantees that the path ends with the separator, for example "/home/x"
					// becomes "/home/x/".
					selectedDirectory = sb.append(selectedDirectory).append(File.separator).toString();
				}

				// A cancelled dialog yields "null" followed by the separator
				sb.delete(0, sb.length());
				sb.append("null").append(File.separator);
				// Only a real selection reaches the text field and the stored property; a cancel
				// leaves both unchanged.
				if (!StringUtils.equals(selectedDirectory, sb.toString())) {
					directoryTxt.setText(selectedDirectory);
					try {
						PropertiesUtil.setProperty(
								"exportPathOption",
								selectedDirectory);
					} catch (Exception propExc) {
						// A failure to save the property is passed to ExceptionHandler, and the
						// text field still shows the new path.
						ExceptionHandler.handleException(propExc,getClass().getName(),false);
					}
				}
				
				sb.delete(0, sb.length());
				break;
			}
		}
	}
}
