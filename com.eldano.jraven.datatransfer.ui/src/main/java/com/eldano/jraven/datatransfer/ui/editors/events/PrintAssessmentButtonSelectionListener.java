/*
 * Prints the rows of a table as a text report when a button is pressed. With no rows it shows a
 * message dialog instead. Otherwise the user picks a printer, and the first six columns of each
 * row are formatted under a heading into one string. WrappingPrinter sends that string to the
 * printer, which is disposed afterwards.
 */
package com.eldano.jraven.datatransfer.ui.editors.events;

import com.eldano.jraven.commons.printing.WrappingPrinter;
import com.eldano.jraven.datatransfer.ui.Messages;

import java.text.MessageFormat;

import org.apache.commons.lang.BooleanUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * Prints the checklist table to a selected printer
 *
 */
public class PrintAssessmentButtonSelectionListener implements Listener {

    private Table tbl = null;

    /**
     * @param table
     */
    public PrintAssessmentButtonSelectionListener(Table table) {
        tbl = table;
    }

    @SuppressWarnings("deprecation")
    public void handleEvent(Event event) {
        // Assert.isNotNull throws when the table is null, so a missing table fails before any
        // dialog opens.
        Assert.isNotNull(tbl);

        switch (event.type) {

        case SWT.Selection:

            ISession session = SessionManager.newInstance().getSession(
                    PerspectiveUtils.getCurrentPerspectiveId());
            // BooleanUtils.toBoolean accepts values such as "true", "yes" or "on" and yields false
            // for a null or missing attribute.
            boolean enableAccessibility = BooleanUtils.toBoolean((String) session
                    .getAttribute("enable508features"));

            final int count = tbl.getItemCount();
            // The listener must be attached to a Button, since event.widget is cast to one to get
            // the dialog's parent shell.
            Button printAsmntBtn = (Button) event.widget;

            if (count == 0) {
                // With accessibility features on, the dialog uses MessageDialog.NONE and so shows
                // no error icon; otherwise it uses ERROR. Its single OK button is the default, at
                // index 0.
                MessageDialog md = new MessageDialog(
                        printAsmntBtn.getShell(),

                        Messages
                                .getString("PrintAssessmentButtonSelectionListener.noItemsSelected.Accessibility.title"),
                        null,
                        Messages
                                .getString("PrintAssessmentButtonSelectionListener.noItemsSelected.Accessibility.message"),
                        (enableAccessibility ? MessageDialog.NONE : MessageDialog.ERROR),
                        new String[] { JFaceResources.getString("ok") }, 0);

                md.open();
            } else {
                PrintDialog prntDlg = new PrintDialog(tbl.getShell());
                // open returns null when the user cancels, and then nothing is printed.
                PrinterData prntData = prntDlg.open();

                if (prntData != null) {
                    Printer printer = new Printer(prntData);
                    StringBuilder sb = new StringBuilder();
                    sb
                            .append(Messages
                                    .getString("PrintAssessmentButtonSelectionListener.exportReadyAssessmentList.Report.heading"));
                    TableItem item = null;
                    for (int i = 0; i < count; i++) {
                        item = tbl.getItem(i);

                        // Each row fills placeholders {0} to {5} of the body message with the
                        // texts of columns 0 through 5.
                        sb
                                .append(MessageFormat
                                        .format(
                                                Messages
                                                        .getString("PrintAssessmentButtonSelectionListener.exportReadyAssessmentList.Report.body"),
                                                item.getText(0),
                                                item.getText(1),
                                                item.getText(2),
                                                item.getText(3),
                                                item.getText(4),
                                                item.getText(5)));
                    }

                    try {
                        new WrappingPrinter(
                                printer,
                                Messages
                                        .getString("PrintAssessmentButtonSelectionListener.exportReadyAssessmentList.Report.fileName"),
                                sb.toString()).print();
                    } catch (Exception e) {
                        // Exceptions from printing go to ExceptionHandler and are not rethrown, so
                        // the cleanup below still runs.
                        ExceptionHandler.handleException(e, getClass()
                                .getName(), true);
                    }

                    sb.delete(0, sb.length());
                    // The Printer created above holds a native resource, so it is released here
                    // once printing ends or fails.
                    printer.dispose();
                }
            }

            break;
        }
    }
}
