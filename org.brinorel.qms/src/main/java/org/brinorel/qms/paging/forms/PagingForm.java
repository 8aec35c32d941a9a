package org.brinorel.qms.paging.forms;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.brinorel.qms.paging.model.PagingModel;
import org.brinorel.qms.ui.forms.DefaultForm;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Shows which records of a result list are on screen and turns the pages. A page turn is handed
 * to the listener given at creation.
 */
public class PagingForm extends DefaultForm {

	private final Runnable pageListener;
	private PagingModel pagingModel;
	private Label resultLabel;
	private Button previousButton;
	private Button nextButton;

	/**
	 * @param pageListener run after every page turn; may be null
	 */
	public PagingForm(Runnable pageListener) {
		this.pageListener = pageListener;
	}

	@Override
	protected Control createClientArea(Composite parent, IWidgetSettings settings) {
		Composite comp = new Composite(parent, SWT.NONE);
		settings.setupControl(comp);
		comp.setLayout(new GridLayout(3, false));
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		previousButton = new Button(comp, SWT.PUSH);
		previousButton.setText("< Previous"); //$NON-NLS-1$
		resultLabel = new Label(comp, SWT.CENTER);
		settings.setupControl(resultLabel);
		resultLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nextButton = new Button(comp, SWT.PUSH);
		nextButton.setText("Next >"); //$NON-NLS-1$
		// A click only arrives with a model set, because refreshPagingForm disables both buttons
		// while pagingModel is null.
		previousButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pagingModel.previousPage();
				refreshPagingForm(true);
			}
		});
		nextButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pagingModel.nextPage();
				refreshPagingForm(true);
			}
		});
		// False, so building the form does not run the page listener.
		refreshPagingForm(false);
		return comp;
	}

	public PagingModel getPagingModel() {
		return pagingModel;
	}

	public void setPagingModel(PagingModel pagingModel) {
		this.pagingModel = pagingModel;
		// A new model is not a page turn, so the listener is not run.
		refreshPagingForm(false);
	}

	/**
	 * Shows the records of the page and enables the page buttons.
	 * @param pageChanged whether the page was turned, so that the listener must show it
	 */
	public void refreshPagingForm(boolean pageChanged) {
		setResultText();
		// The buttons may not exist yet when a model is set before the form is built; nextButton
		// is created with previousButton, so one check covers both.
		if (previousButton != null && !previousButton.isDisposed()) {
			previousButton.setEnabled(pagingModel != null && pagingModel.hasPreviousPage());
			nextButton.setEnabled(pagingModel != null && pagingModel.hasNextPage());
		}
		if (pageChanged && pageListener != null) {
			pageListener.run();
		}
	}

	/**
	 * Shows the records of the page, for example "Records 101 - 200 of 250".
	 */
	public void setResultText() {
		if (resultLabel == null || resultLabel.isDisposed()) {
			return;
		}
		if (pagingModel == null || pagingModel.getTotalRecords() == 0) {
			resultLabel.setText("No records"); //$NON-NLS-1$
		} else {
			resultLabel.setText(MessageFormat.format("Records {0} - {1} of {2}", //$NON-NLS-1$
					pagingModel.getStartPosition() + 1, pagingModel.getEndPosition(), pagingModel.getTotalRecords()));
		}
		// The layout is redone because the label's text changes width.
		resultLabel.getParent().layout();
	}
}
