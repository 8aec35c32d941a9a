/*
 * Shows, in a six-column table, the assessment whose name matches the topic chosen on the case
 * info page, and turns a selected row into the wizard's topic request. Selecting a row switches
 * the model to SEARCH_EDIT mode; when the model was in SEARCH_CORRECTION mode, a correction
 * request is saved first so that going back can restore it. A double click also advances the
 * wizard. The page is complete only while a row is selected. getNextPage hands the model's current
 * topic to the case info page as a one-element array and returns null.
 */
package org.brinorel.cart.topic.ui.wizard;

import com.eldano.jraven.topic.JRAVENTopicRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.cart.topic.ui.util.CARTTopicUtil;
import org.brinorel.qms.ui.util.WidgetToolkit;

public class AbstractionSearchPage extends  CaseWizardPage {

	private TableViewer viewer;
	private JRAVENTopicRequest topicRequestFromCaseInfoPage = null;

	protected AbstractionSearchPage(final String pageTitle) {

		super(pageTitle);
		setTitle(pageTitle);
		setDescription("Note: Values entered on the previous screen will be used to update the existing abstraction."
				+ " Click the Back button to view values.");
	}

	@Override
	protected void createClientArea(final Composite parent) {

		// The group fills the page and grabs spare space both ways, so the table inside can
		// stretch with it.
		final Composite comp = WidgetToolkit.createGroup(parent, "Assessment Information", 1, 4);
		final GridData gd = (GridData) comp.getLayoutData();
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;
		ceateTable(comp);
	}

	private void ceateTable(final Composite parent) {

		final String[] columns = { "Assessment Date", "Assessment Type", "Status", "Assessor", "Entry Date",
				"Discharge Date" };

		final int style = SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER;
		this.viewer = WidgetToolkit.createTableViewer(parent, columns, style, 25, false);
		final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.viewer.getTable().setLayoutData(gridData);
		this.viewer.setContentProvider(new SearchTableViewContentProvider());
		this.viewer.setLabelProvider(new SearchTableLabelProvider());
		
		// Without assessments no input is set and the table stays empty; columns are packed only
		// after rows exist, so that they are sized to their content.
		if (getModel().getAllAssessments() != null){
		    this.viewer.setInput(getFilteredInput());
			for (final TableColumn col : this.viewer.getTable().getColumns()) {
					col.pack();
			}
		}

		
		// Add selection change listener
		
		this.viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				// Every selection change rebuilds the request and the mode, then refreshes
				// completeness from isPageComplete, which only checks for a non-empty selection.
				handleTableSelection((StructuredSelection) event.getSelection());
				setPageComplete(isPageComplete());
			}
		});
		
		this.viewer.addDoubleClickListener(new IDoubleClickListener(){

			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Applies the row as a single selection would, then presses Next through the
				// dialog; the container must be a CaseWizardDialog.
				handleTableSelection((StructuredSelection) event.getSelection());
				
				((CaseWizardDialog)getContainer()).nextPressed(); 
			}
			
		});
		
		WidgetToolkit.setTableColumnWidth(viewer);
	}
	
	/**
	 * Returns a one-element array holding the first assessment whose name matches the case info
	 * topic. With no match the array is empty.
	 */
	private Topic[] getFilteredInput(){
		
		final Topic[] cartAbs = new Topic[1];
		ICaseWizard wizard = (ICaseWizard)getWizard();
		for (Topic topic : getModel().getAllAssessments()) {
			if (topic.getName().equals(wizard.getCaseInfoPage().getTopic())) {
				cartAbs[0]=topic;
				break;
				
			}
		}
		
		// An empty array, rather than one holding null, keeps getColumnText from ever receiving a
		// null row.
		return cartAbs[0] != null ? cartAbs : new Topic[0];

	}
	
	private void handleTableSelection(StructuredSelection selection) {
		// The mode is checked before it is overwritten below, so the correction request is
		// captured when arriving from SEARCH_CORRECTION mode; later selections find SEARCH_EDIT
		// and keep the saved request.
		if (JRAVENTopicRequest.Mode.SEARCH_CORRECTION.equals(getModel().getMode())) {
			topicRequestFromCaseInfoPage =
				CARTTopicUtil.createJRAVENTopicRequest(null, (Topic) getModel().getTopicPojo());
			topicRequestFromCaseInfoPage.setMode(JRAVENTopicRequest.Mode.SEARCH_CORRECTION);
		}
		final Topic topicPojo = (Topic) selection.getFirstElement();
		
		ICaseWizard wizard = (ICaseWizard)getWizard();

		wizard.setJRAVENTopicRequest(CARTTopicUtil.createJRAVENTopicRequest(this.getModel(), topicPojo));		
		this.getModel().setMode(JRAVENTopicRequest.Mode.SEARCH_EDIT);
	}
	
	@Override
	public void updatePageOnBackBtnClick() {
		ICaseWizard wizard = (ICaseWizard)getWizard();
		
		// When the wizard shows case search, going back starts over in ADD mode with no current
		// topic; otherwise a saved correction request is rebuilt and its mode restored, and with
		// neither condition the model stays as it is.
		if (wizard.isShowCaseSearch()) {

			this.getModel().setMode(JRAVENTopicRequest.Mode.ADD);
			this.getModel().setTopicPojo(null);
			return;
		}
		if (topicRequestFromCaseInfoPage != null && 
			JRAVENTopicRequest.Mode.SEARCH_CORRECTION.equals(topicRequestFromCaseInfoPage.getMode())
			) {
			wizard.setJRAVENTopicRequest(CARTTopicUtil.createJRAVENTopicRequest(topicRequestFromCaseInfoPage,
				(Topic) topicRequestFromCaseInfoPage.getTopicPojo()));
			this.getModel().setMode(JRAVENTopicRequest.Mode.SEARCH_CORRECTION);
			return;
		}
	}

	public IWizardPage getNextPage() {
		ICaseWizard wizard = (ICaseWizard)getWizard();
		ICaseInfoPage page = wizard.getCaseInfoPage();
		final Topic[] abs = new Topic[1];
		// The case info page receives the model's current topic, possibly null, as a one-element
		// abs array; returning null offers no further page.
		abs[0]=(Topic) this.getModel().getTopicPojo();
		page.setAbs(abs);
			
		return null;
	}

	@Override
	public boolean canFlipToNextPage() {

		ICaseWizard wizard = (ICaseWizard)getWizard();
		// Asking whether Next is allowed also sets SEARCH_EDIT mode: always when isNewAb holds,
		// and otherwise only when the superclass allows flipping.
		if (wizard != null && wizard.isNewAb()) {
			this.getModel().setMode(JRAVENTopicRequest.Mode.SEARCH_EDIT);
			return true;

		} else {
			final boolean canFlipToNextPage = super.canFlipToNextPage();
			if (canFlipToNextPage) {
				this.getModel().setMode(JRAVENTopicRequest.Mode.SEARCH_EDIT);
			}
			return canFlipToNextPage;
		}

	}
	
	@Override
	public boolean isPageComplete() {

		if (this.viewer != null && !this.viewer.getSelection().isEmpty()) {
			return true;
		} else {
			return false;
		}

	}
	
	class SearchTableViewContentProvider implements IStructuredContentProvider {

		public Object[] getElements(final Object inputElement) {

			// Input must be an Object array, as getFilteredInput supplies; each element becomes
			// one row.
			return (Object[]) inputElement;
		}

		public void dispose() {

		}

		public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {

		}

	}

	class SearchTableLabelProvider extends LabelProvider implements ITableLabelProvider {

		public Image getColumnImage(final Object element, final int columnIndex) {
			return null;
		}

		public String getColumnText(final Object element, final int columnIndex) {

			String result = "";

			final Topic cartTopic = (Topic) element;

			// Column indexes follow the header order in ceateTable; an index outside 0 to 5 gives
			// an empty string.
			switch (columnIndex) {

			case 0: {
				final Date abstractionDate = cartTopic.getAbstractionDate();
				// A null date leaves the cell empty; a formatting failure is passed to
				// ExceptionHandler, and the cell also stays empty.
				try {

					if (abstractionDate != null) {
						result = new SimpleDateFormat("MM-dd-yyyy").format(abstractionDate);
					}
				} catch (final Exception e) {
					ExceptionHandler.handleException(e, false);
				}
				break;

			}
			case 1:
				result = cartTopic.getName();
				break;
				
			case 2:
				result = cartTopic.getStatus();
				break;

			case 3:
				result = cartTopic.getAbstractor();
				break;

			case 4: {
				final Date admitDate = cartTopic.getAdmitDate();
				try {

					if (admitDate != null) {
						result = new SimpleDateFormat("MM-dd-yyyy").format(admitDate);
					}
				} catch (final Exception e) {
					ExceptionHandler.handleException(e, false);
				}
				break;

			}
			case 5: {
				final Date dischargeDate = cartTopic.getDischargeDate();
				try {

					if (dischargeDate != null) {
						result = new SimpleDateFormat("MM-dd-yyyy").format(dischargeDate);
					}
				} catch (final Exception e) {
					ExceptionHandler.handleException(e, false);
				}
				break;

			}

			}

			return result;
		}

	}

	

}
