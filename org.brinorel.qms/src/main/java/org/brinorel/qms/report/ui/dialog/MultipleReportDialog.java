package org.brinorel.qms.report.ui.dialog;

import java.awt.image.BufferedImage;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;

import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.report.ui.views.ReportViewerModel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The window that shows filled reports, one tab each, with the pages one below the other. While it is open, each
 * report opened is added to it as a new tab; it does not block its caller.
 */
public class MultipleReportDialog {

	private static MultipleReportDialog reportDialog;

	private Shell shell;

	private CTabFolder folder;

	private ReportViewerModel reportModel;

	/**
	 * @return the open report window, or a new one when none is open
	 */
	public static MultipleReportDialog getReportDialog() {
		// Closing the window disposes its shell, so the next report gets a new dialog; the static
		// holds one window at a time.
		if (reportDialog == null || reportDialog.shell == null || reportDialog.shell.isDisposed()) {
			reportDialog = new MultipleReportDialog();
		}
		return reportDialog;
	}

	/**
	 * @param reportModel the report that {@link #open()} shows next
	 */
	public void setReportModel(ReportViewerModel reportModel) {
		this.reportModel = reportModel;
	}

	/**
	 * Fills the report of the model and shows it in a new tab; a report that can't be filled is reported to the user.
	 */
	public void open() {
		JasperPrint print;
		try {
			// The report is filled before any window or tab is made, so a report that fails leaves
			// no empty tab behind.
			print = reportModel.fillReport();
		} catch (JRException e) {
			ExceptionHandler.handleException(e, getClass().getName(), true);
			return;
		}
		// The shell is made once per dialog; later calls add tabs to the same window.
		if (shell == null) {
			shell = new Shell(Display.getCurrent(), SWT.SHELL_TRIM);
			shell.setText("Reports"); //$NON-NLS-1$
			shell.setLayout(new FillLayout());
			shell.setSize(720, 800);
			folder = new CTabFolder(shell, SWT.BORDER);
		}
		CTabItem item = new CTabItem(folder, SWT.CLOSE);
		item.setText(reportModel.getPartName());
		item.setToolTipText(reportModel.getToolTip());
		// The filled report stays with its tab.
		item.setData(print);
		ScrolledComposite scrolled = new ScrolledComposite(folder, SWT.V_SCROLL | SWT.H_SCROLL);
		Composite pages = new Composite(scrolled, SWT.NONE);
		pages.setLayout(new GridLayout());
		try {
			for (int i = 0; i < print.getPages().size(); i++) {
				Label page = new Label(pages, SWT.BORDER);
				// At zoom 1f a page is drawn at one pixel per report unit, so a page 595 units
				// wide gives an image 595 pixels wide.
				Image image = new Image(shell.getDisplay(),
						toImageData((BufferedImage) JasperPrintManager.printPageToImage(print, i, 1f)));
				page.setImage(image);
				// SWT images aren't freed by garbage collection; disposing each one with its label
				// frees it when the tab closes.
				page.addDisposeListener(e -> image.dispose());
			}
		} catch (JRException e) {
			// A page that fails stops the drawing of the rest; the pages drawn so far stay in the
			// tab.
			ExceptionHandler.handleException(e, getClass().getName(), true);
		}
		if (print.getPages().isEmpty()) {
			new Label(pages, SWT.NONE).setText("The report has no pages."); //$NON-NLS-1$
		}
		scrolled.setContent(pages);
		// A ScrolledComposite shows its content at the size that content has, so without this the
		// pages would stay 0 by 0.
		pages.setSize(pages.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		item.setControl(scrolled);
		folder.setSelection(item);
		// Opening doesn't run an event loop, so the caller goes on at once; opening a shell
		// already shown brings it forward.
		shell.open();
	}

	/**
	 * @return the pixels of a page drawn by JasperReports, for SWT
	 */
	private static ImageData toImageData(BufferedImage page) {
		int width = page.getWidth();
		int height = page.getHeight();
		// The masks match the 0xAARRGGBB ints of getRGB, and depth 24 drops alpha. For example,
		// 0xFF336699 gives red 0x33, green 0x66 and blue 0x99.
		ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		int[] pixels = page.getRGB(0, 0, width, height, null, 0, width);
		for (int y = 0; y < height; y++) {
			// Row y starts at offset y * width; with width 600, row 2 starts at 1200.
			data.setPixels(0, y, width, pixels, y * width);
		}
		return data;
	}
}
