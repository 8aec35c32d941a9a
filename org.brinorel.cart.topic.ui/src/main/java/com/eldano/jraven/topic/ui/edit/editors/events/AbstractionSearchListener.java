/*
 * Runs an abstraction search for the editor's search area and shows one page of the results in its
 * table. searchPerformed adds a role-based filter to the user's criteria, builds and runs the
 * query through TopicLTDAO, and keeps only rows whose version starts with "3" or is null unless
 * MDS20 support is on. It then sets the total on the form's paging model and cuts the list down to
 * the current page. That page list is held in results, and setTableViewerInput builds a fresh
 * AbstractionTableModel from it; refreshResults takes the same route with a list from the caller,
 * and setFocus runs after each table update.
 */
package com.eldano.jraven.topic.ui.edit.editors.events;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.permissions.PermissionsManager;
import com.eldano.jraven.search.criteria.adapter.abstraction.AbstractionSearchResultAdapter;
import com.eldano.jraven.topic.ui.edit.editors.AbstractionTableModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.custom.BusyIndicator;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.TopicLTDAO;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.search.engine.AbstractionQueryBuilder;
import org.brinorel.cart.topic.ui.Messages;
import org.brinorel.cart.topic.ui.edit.editors.AbstractionEditor;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.IQuery;
import org.brinorel.qms.paging.forms.PagingForm;
import org.brinorel.qms.paging.model.PagingModel;
import org.brinorel.qms.search.ui.forms.SearchArea;
import org.brinorel.qms.search.ui.util.SearchEvent;
import org.brinorel.qms.search.ui.util.SearchListener;
import org.brinorel.qms.search.ui.util.SearchResultsUtil;
import org.brinorel.qms.search.util.Operator;
import org.brinorel.qms.search.util.SearchCriteria;
import org.brinorel.qms.search.util.SearchException;
import org.brinorel.qms.security.manager.EnableMDS20Support;

public class AbstractionSearchListener implements SearchListener
{
	private AbstractionEditor ae = null;
	/**
	 * Page size given to a paging model only when the search form has none yet; an existing model
	 * keeps its own size.
	 */
	private final int RECORDS_PER_PAGE = 100;
	private AbstractionTableModel absTableModel = null;
	
	private final PermissionsManager permMan = new PermissionsManager();
	private final UserManager userAdapter = AdminManager.getUserManager();
	/**
	 * Field initializers run once at construction, so the role checks and filter values in every
	 * later search use the user who was logged in when this listener was created.
	 */
	private final User loggedInUser = userAdapter.getLoggedInUser();
	private final TopicLTDAO topicLtDao  = new TopicLTDAO();
	
	 /**
	  * Rows of the page last shown; it starts empty, is replaced on each search and by
	  * refreshResults, and is set to null when searchPerformed ends.
	  */
	 private List<TopicLT> results = Collections.emptyList();
	
	/**
	 * Sets the assessment editor.
	 *
	 * @param absEd the new assessment editor
	 */
	public AbstractionSearchListener(AbstractionEditor absEd)
	{
		ae = absEd;
	}

	/**
	 * BusyIndicator.showWhile runs the Runnable on the calling thread and returns when it ends, so
	 * the query and the table update finish before results is cleared.
	 */
	public void searchPerformed(SearchEvent event)
	{
		//Run the search while the busy cursor is shown
		BusyIndicator.showWhile(ae.getSite().getShell().getDisplay(), new Runnable(){

			public void run() {
				TableViewer viewer = ae.getSearchTableForm().getTableViewer();
				// Skips the whole search when the table is missing or disposed, so no query runs
				// for a closed editor.
				if (viewer != null && !viewer.getTable().isDisposed())
				{
					try
					{					
						SearchCriteria[] criterias = event.getSearchCriteria();
						List<SearchCriteria> cList = new ArrayList<SearchCriteria>();
						// Copied into a growable list because Arrays.asList returns a fixed-size
						// list and the role filter below appends to it.
						cList.addAll(Arrays.asList(criterias));
						
						// Filters are added only when the admin check does not return
						// Boolean.TRUE: managers and view-only users are limited to their own
						// provider, and any other user to rows where they are the abstractor. The
						// same extended list also goes to the result adapter below.
						SearchCriteria sc = null;
						
						//filter search criteria based on user's role
						if (permMan.userHasSystemAdminPermission(loggedInUser) != Boolean.TRUE)
						{
							if (permMan.userHasPermission(loggedInUser,PermissionsManager.Permission.MANAGER_PERMISSION) == Boolean.TRUE)
							{
								sc = new SearchCriteria();
								sc.setFieldName("provider");
								sc.setOp(Operator.EQ);
								sc.setValue(loggedInUser.getProvider());
								cList.add(sc);
							}
							else if (permMan.userHasPermission(loggedInUser,PermissionsManager.Permission.VIEW_ONLY_PERMISSION) == Boolean.TRUE)
							{
								sc = new SearchCriteria();
								sc.setFieldName("provider");
								sc.setOp(Operator.EQ);
								sc.setValue(loggedInUser.getProvider());
								cList.add(sc);
							}
							else
							{									
								sc = new SearchCriteria();
								sc.setFieldName("abstractor");
								sc.setOp(Operator.EQ);
								sc.setValue(loggedInUser.getId());
								cList.add(sc);
							}
						}
						
						
						// Builds the query from the user's criteria plus any role filter.
						IQuery query = new AbstractionQueryBuilder().buildQuery(cList.toArray(new SearchCriteria[cList.size()]));
						
						// append criteria for search based on MDS_VERSION if MDS20Support not enabled
						if(!EnableMDS20Support.getMDS20Support()){
							// Adds one OR condition so only rows whose version starts with "3" or
							// is null are kept.
							String field="version";
							((CriteriaQuery)query).add(new Criterion[]{Restrictions.disjunction().add(Restrictions.like(field,"3%")).add(Restrictions.isNull(field))});
						}
						//apply criterias on UI
						results = topicLtDao.find(query);
						AbstractionSearchResultAdapter asfa = new AbstractionSearchResultAdapter();	
						
						// Runs on the full, unpaged list with the same criteria used for the
						// query.
						asfa.apply(results, cList);
						
						SearchArea searchArea = ae.getSearchArea();
						// The search form receives the full list before it is cut to one page
						// below.
						searchArea.getSearchForm().setSearchResults(results);	
						
						//retrieve PagingForm so that we can set the start record and set total records of the PagingModel
						PagingForm pf = searchArea.getSearchForm().getPagingForm();
						PagingModel pagingModel = pf.getPagingModel();
						// A form shown for the first time has no paging model; one is created with
						// RECORDS_PER_PAGE rows so the page bounds below are defined.
						if (pagingModel == null )
						{
							pagingModel = new PagingModel();
							pagingModel.setRecordsPerPage(RECORDS_PER_PAGE);
							pf.setPagingModel(pagingModel);
						}
						
						// The total is the full count: 250 matches set 250 here, even though only
						// one page is shown.
						pagingModel.setTotalRecords(results.size());
						
						// Query paging model built from the UI model's start position and page
						// size; it is attached to the query and also drives the sub-range cut.
						org.brinorel.qms.hibernate.dao.PagingModel hpm = new org.brinorel.qms.hibernate.dao.PagingModel();
						hpm.setStart(pagingModel.getStartPosition());
						hpm.setMaxLength(pagingModel.getRecordsPerPage());
						query.setPagingModel(hpm);
						
						//sub range the results to the relevant start and to page size
						results = (List<TopicLT>)SearchResultsUtil.subRange(hpm, results);
						
						//update the table
						setTableViewerInput();
						// Must follow setTableViewerInput so focus and the default selection apply
						// to the new rows.
						setFocus();
					}
					catch (OutOfMemoryError e)
					{
						// An out-of-memory error from a large result set is shown as a dialog
						// asking the user to narrow the search.
						MessageDialog.openError(
								ae.getSite().getShell(),
								"Search Error",
								"Out of memory.  Please refine your search.");					
					}
					catch (HibernateException e)
					{
						ExceptionHandler.handleException(e, this.getClass().getName(), true);
					}
					catch (SearchException se)
					{
						MessageDialog.openError(
								ae.getSite().getShell(),
								Messages.getString("AbstractionSearchListener.searchCriteriaMissing.title"),
								se.getMessage());
						// A SearchException shows its own message under the missing-criteria
						// title.
						return;
					}
					catch (Throwable e)
					{
						// Any other error goes to the handler with false as its flag, unlike the
						// true passed for HibernateException.
						ExceptionHandler.handleException(e, this.getClass().getName(), false);
					}
				}	
			}});
		// Cleared once the busy run has ended; the table model keeps its own reference to the page
		// list.
		results = null;
	}

	public void refreshResults(Collection<?> subResults)
	{
		Assert.isNotNull(subResults);
		
		// The collection must be a List of TopicLT; it replaces results and a new table model is
		// built from it.
		results = (List<TopicLT>)subResults;
		
		setTableViewerInput();
		setFocus();		
	}
	
	public AbstractionTableModel getAbsTableModel() {
		return absTableModel;
	}
	
	private void setFocus()
	{
		TableViewer viewer = ae.getSearchTableForm().getTableViewer();
		ISelection iAmSelected = viewer.getSelection();
		// With a selection, only focus moves; without one, row 0 is selected, and setSelection
		// with reveal true scrolls it into view and notifies the viewer's selection listeners.
		if (iAmSelected != null && !iAmSelected.isEmpty())
		{
			// reset the focus back to the previously selected row
			viewer.getTable().setFocus();
		}
		else
		{
			viewer.getTable().setFocus();			
			viewer.getTable().select(0);
			viewer.setSelection(viewer.getSelection(), true);
		}
	}
	
	private void setTableViewerInput()
	{
		final TableViewer viewer = ae.getSearchTableForm().getTableViewer();
		// A new model is built on every call, so the viewer gets the current contents of results.
		absTableModel = new AbstractionTableModel(results, viewer);
		viewer.setInput(absTableModel);
	}

}
