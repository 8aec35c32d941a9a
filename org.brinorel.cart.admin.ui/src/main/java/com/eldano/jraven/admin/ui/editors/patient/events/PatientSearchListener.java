/*
 * Runs patient searches for the patient editor and fills its table with one page of results.
 * searchPerformed runs the query under a busy cursor. It adds a provider filter for users without
 * system admin permission, adapts the results and gives the full list to the search form. It then
 * cuts the list to the current page, and setTableViewerInput wraps that page in a new
 * AdminListModel as the viewer's input. refreshResults feeds another collection through the same
 * path.
 */
package com.eldano.jraven.admin.ui.editors.patient.events;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.permissions.PermissionsManager;
import com.eldano.jraven.search.criteria.adapter.patient.PatientSearchResultAdapter;
import com.eldano.jraven.search.engine.PatientQueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.admin.ui.Messages;
import org.brinorel.cart.admin.ui.editors.PatientEditor;
import org.brinorel.cart.dao.PatientDAO;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.dao.util.ResidentMap;
import org.brinorel.qms.admin.editors.AdminListModel;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.HibernateException;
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

public class PatientSearchListener implements SearchListener
{
	/**
	 * Applied only when the paging form has no model yet; an existing model keeps its own size.
	 */
	private final int RECORDS_PER_PAGE = 100;
	private Shell shell = null;
	private final PermissionsManager permMan = new PermissionsManager();
	private final UserManager userAdapter = AdminManager.getUserManager();
	/**
	 * Captured when the listener is created, so every search checks permission and provider for
	 * that user.
	 */
	private final User loggedInUser = userAdapter.getLoggedInUser();
	private AdminListModel adminModel = null;
	private PatientEditor patEdit = null;
	private final PatientDAO resDao = new PatientDAO();
	/**
	 * Shared by the search, refreshResults and setTableViewerInput. It holds the full list, then
	 * the current page, and is set to null after each search.
	 */
	private List<Patient> results = null;
	
	public PatientSearchListener(Shell shell, PatientEditor editor)
	{
		this.shell = shell;
		this.patEdit = editor;
	}
	
	public final AdminListModel getTableViewerModel()
	{
		return adminModel;
	}
	
    public void searchPerformed(final SearchEvent event)
    {
        Assert.isNotNull(event);
        // BusyIndicator.showWhile runs the runnable on the calling thread and returns when it
        // ends, so the code after it sees the new results.
        BusyIndicator.showWhile(shell.getDisplay(), new Runnable() 
        {
            public void run() 
            {
                TableViewer viewer = patEdit.getTableViewer();
                
                // With no viewer or a disposed table, the search is skipped and results keeps its
                // previous value.
                if (viewer != null && !viewer.getTable().isDisposed())
                {
                    results = new ArrayList<Patient>();
                    
                    try
                    {
                        SearchCriteria[] criteria = event.getSearchCriteria();
                        
                        List<SearchCriteria> cList = new ArrayList<SearchCriteria>();
                        
                        cList.addAll(Arrays.asList(criteria));
                        
                    	// If the User does not have the SYSADMIN role, add the search to their criteria as well.
                        // Search will now only bring back records belonging to the user's provider.
                    	if (permMan.userHasSystemAdminPermission(loggedInUser) != Boolean.TRUE)
                        {
                    		SearchCriteria sc = new SearchCriteria(); 
                    		sc.setFieldName("provider");
                    		sc.setOp(Operator.EQ);
                    		
                    		Provider userProvider = loggedInUser.getProvider();
                    		
                    		if (userProvider != null)
                    		{
                        		sc.setValue(userProvider);
                        		cList.add(sc);
                    		}
                    		
                    		else
                    		{
                    			sc.setValue("XXX");
                    			cList.add(sc);
                    		}
                    		
                    		// Only this branch rebuilds criteria. cList always holds the caller's
                    		// criteria plus any added filter, and it is what the result adapter
                    		// receives.
                    		criteria = cList.toArray(new SearchCriteria[cList.size()]);
                        }
                        
                    	// Make the database call.
                        PatientQueryBuilder pqb = new PatientQueryBuilder();
                        pqb.setDescriptions(ResidentMap.getDescriptions());
                        IQuery query = pqb.buildQuery(criteria);
                        results = resDao.find(query);
                        
                        PatientSearchResultAdapter psra = new PatientSearchResultAdapter();
                        psra.apply(results, cList);
                        
                        // Set up paging on the search form and reduce the results to the current page.
                        SearchArea sa = patEdit.getSearchArea();
                        // The form gets the whole list before it is cut to one page below.
                        sa.getSearchForm().setSearchResults(results);
                        PagingForm pf = sa.getSearchForm().getPagingForm();
                        PagingModel pagingModel  = pf.getPagingModel();
                        
                        if (pagingModel == null)
                        {
                            pagingModel = new PagingModel();
                            pagingModel.setRecordsPerPage(RECORDS_PER_PAGE);
                            pf.setPagingModel(pagingModel);
                        }
                        
                        // For example, with 250 matches and 100 rows per page, total records is
                        // 250. hpm gets the paging model's start position and a length of 100,
                        // which subRange uses to cut results to that page.
                        pagingModel.setTotalRecords(results.size());
                        
                        org.brinorel.qms.hibernate.dao.PagingModel hpm = new org.brinorel.qms.hibernate.dao.PagingModel();
                        hpm.setStart(pagingModel.getStartPosition());
                        hpm.setMaxLength(pagingModel.getRecordsPerPage());
                        
                        if (query != null)
                            query.setPagingModel(hpm);
                        
                        results = (List<Patient>) SearchResultsUtil.subRange(hpm, results);
                    }
                    
                    catch (OutOfMemoryError e)
                    {
                        MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                                "Search Error", "Out of memory.  Please refine your search.");
                    }
                    
                    catch (HibernateException e)
                    {
                        ExceptionHandler.handleException(e, true);
                    }
                    
                    catch (SearchException se)
                    {
                        MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.getString("PatientSearchListener.searchCriteriaMissing.title"), se.getMessage()); //$NON-NLS-1$
                    }
                    
                    catch (Exception e)
                    {
                        ExceptionHandler.handleException(e, false);
                    }
                }
            }
        });
                
        // Runs after the busy indicator returns. The editor's current resident, if any, is
        // reselected before the table input is replaced.
        Patient resident = patEdit.getResident();
        
        if (resident != null)
            patEdit.reselectRow(resident);
        
        setTableViewerInput();
        
        // Cleared so the next search or refresh does not reuse this page; the viewer's input was
        // already built from it.
        results = null;
    }
    
	/**
	 * Takes in a collection of objects and sets it as the new Results collection and
	 * refreshes the table viewer so that the objects will be displayed.
	 * 
	 * @param subResults
	 */
    public void refreshResults(Collection<?> subResults)
    {
        // A non-List collection passes the assertion but leaves results unchanged. The table is
        // then rebuilt from the old value, which is null right after a search.
        Assert.isNotNull(subResults);
        
        if (subResults instanceof List<?>)
            this.results = (List<Patient>) subResults;
        
        setTableViewerInput();
        patEdit.setFocus();
    }

    public void setTableViewerInput()
    {
		// A new model is built on every call and kept for getTableViewerModel; a null results list
		// is passed on as is.
		adminModel = new AdminListModel(results);
		TableViewer viewer = patEdit.getTableViewer();
		viewer.setInput(adminModel);
	
		if (results != null && results.size() > 0)
		{
			viewer.getTable().select(0);
			// Passing the viewer's own selection back with reveal set to true scrolls to the first
			// row and notifies the viewer's selection listeners.
			viewer.setSelection(viewer.getSelection(), true);
		}
	}
}
