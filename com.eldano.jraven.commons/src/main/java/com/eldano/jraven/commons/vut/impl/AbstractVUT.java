package com.eldano.jraven.commons.vut.impl;

import com.eldano.jraven.commons.Messages;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * I am the abstract class that provides standard methods to all VUT classes 
 * 
 * 
 */
public abstract class AbstractVUT {

	/**
	 * I am the method used to display a dialog containing all of the errors that are returned by the engine class.
	 * 
	 * @param inComp the composite that will receive the reply from the error check service
	 * @param vutResults the list of messages to display
	 */
	public void showVUTErrors(final Composite inComp, final List<String> vutResults) {
		
		final Shell shell = inComp.getShell();
		// Child of the composite's shell, so the report stays tied to that window.
		final Shell parent = new Shell(shell, SWT.BORDER | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE);
		parent.setMinimumSize(new Point(500, 400));
		parent.setSize((new Point(750, 550)));
		parent.setText(Messages.getString("AbstractVUT.statusReport.title"));
		GridLayout gl = new GridLayout();
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);		
		gl.numColumns = 3;
		gl.marginTop = 15;
		gl.marginBottom = 15;
		gl.marginWidth = 15;
		parent.setLayout(gl);		
		parent.setLayoutData(gd);		
		
		org.eclipse.swt.widgets.List swtList = new org.eclipse.swt.widgets.List(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 3;
		
		swtList.setLayoutData(gd);
		
		// Add the little "Browse..." Button
		final Button btnBrowse = new Button(parent, SWT.PUSH);
		btnBrowse.setSize(new Point(70,28));
		btnBrowse.setText(Messages.getString("AbstractVUT.browse.Button.label"));
		btnBrowse.addListener(SWT.Selection, new StatusReportBrowseButtonSelectionListener(parent, swtList));
		
		gd = new GridData(GridData.END, GridData.BEGINNING, false, false);
		btnBrowse.setLayoutData(gd);

		// Add accessible name
		btnBrowse.getAccessible().addAccessibleListener(new StatusReportBrowseButtonAccessibleListener());
		
		// Get the list of errors from the engine
		for (String entry : vutResults) {
			swtList.add(entry);
		}
		
		// The notice is added only after a non-empty result list, so no errors means an empty
		// report.
		if (!vutResults.isEmpty()) {
			swtList.add(Messages.getString("PrivacyActInformation.text"));
		}

		// Center the dialog over the parent shell
		Rectangle bounds = shell.getBounds();
		Rectangle rect = parent.getBounds();
		int x = bounds.x + (bounds.width - rect.width)/2;
		int y = bounds.y + (bounds.height - rect.height)/2;

		parent.setLocation(x,y);

		// The close listener re-enables inComp, so the caller may disable it before the dialog
		// opens.
		parent.addListener(SWT.Close, new StatusReportCloseListener(inComp));
		parent.open();
		// The caller's list is cleared after display, so it must be mutable and its entries are
		// not kept.
		vutResults.clear();
	}

}
