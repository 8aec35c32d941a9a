package com.eldano.jraven.admin.impl;

import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;
import com.eldano.jraven.commons.mds3.adapter.impl.ProviderAdapter;
import com.eldano.qutf.admin.text.provider.ProviderFormat;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.ProviderDAO;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.Order;

/**
 * The <code>ProviderManager</code> class handles all processing required for
 * the provider view in the administrator perspective. This manager is responsible
 * for tracking changes to the <code>Provider</code> information.
 * 
 */
public class ProviderManager extends AbstractAdminManager {

  private static final long serialVersionUID = -2315471483224684465L;
  
  private final ProviderFormat pf;
  
  // Adapters
  private final ProviderAdapter providerAdapter;
  
  private final ProviderDAO provDao;
  
	public ProviderManager() {
	  pf = new ProviderFormat();
	  providerAdapter = MDS3AdaptersManager.getProviderAdapter();
	  provDao = new ProviderDAO();
	}
	
  /**
   * Factory method for creating a new <code>Provider</code>.
   * @return <code>Provider</code> 
   */
  public Provider createNewProvider() {
    return new Provider();
  }

  /**
   * Delete the given <code>Provider</code> object.
   * @param providers <code>Provider</code>[]
   * @throws PersistenceException if an error occurs during deletion
   */
  public void doDelete(Provider[] providers) throws PersistenceException {
    Assert.isNotNull(providers);
    // Null fails the assertion; an empty array is a no-op.
    if (providers.length == 0) { return; }
    
    provDao.delete(providers);
  }

  /**
   * Save the given Provider object.
   * @param provider <code>Provider</code>
   * @param oldKey String
   * return provider bean saved in the database
   */
  public Provider save(Provider provider, String oldKey) {
    // Stays null when the save throws, so callers must treat null as failure.
    Provider detachedProvider = null;
    try {
      provDao.save(provider);
      detachedProvider = provider;
      firePropertyChange("PROVIDER", oldKey, provider);
    } catch(HibernateException he) {
			ExceptionHandler.handleException(he, this.getClass().getName(), true);
    }
    return detachedProvider;
  }

  /**
   * Uses the Provider formatter to get the text that is used to show in 
   * the view all the associated providers.
   * @param provPojo Provider whose names are to be formatted for display
   * @return String[] 
   */
  public String[] getDisplayProviderName(Provider provPojo) {
    Assert.isNotNull(provPojo);
    return new String[] {pf.format(provPojo)};
  }

  /**
   * Formats the Provider name appropriately.
   * @return String[]
   */
  public String[] getAllDisplayProviderNames() {
    List<Provider> providers = null;
    try {
      providers = providerAdapter.getProvidersOrderedByName();
    } catch (HibernateException e) {
			// The failure is reported without rethrowing, and the method falls through to return
			// an empty array.
			ExceptionHandler.handleException(e, this.getClass().getName(), false);
    }
    if (providers == null || providers.isEmpty()) {
      return new String[0];
    }

    // Output order matches the adapter's name ordering, one entry per provider.
    String[] facilityDisplay = new String[providers.size()];
    int providersSz = providers.size();
    Provider prov = null;
    for (int i = 0; i < providersSz; i++) {
      prov = providers.get(i);
      facilityDisplay[i] = pf.format(prov);
    }
    return facilityDisplay;
  }

  /**
   * Returns a Provider bean using the database id.
   * @param dbid Provider id in database
   * @return Provider pojo if found else null
   */
  public Provider loadByProviderId(String dbid) {
    // With a null dbid the restriction compares against null and normally matches nothing, giving
    // a null result.
    CriteriaQuery q = new CriteriaQuery();
    q.add(Restrictions.eq("id", dbid));
    List<Provider> cp = Collections.emptyList();
    try {
      cp = provDao.find(q);
    } catch (HibernateException he) {
      ExceptionHandler.handleException(he, true);
    }
    if (cp != null && !cp.isEmpty()) {
      // Only the first match is returned if the ID is not unique.
      return cp.get(0);
    }
    return null;
  }

	/**
	 * Retrieves the provider objects ordered by facility name.
	 * @return List<Provider>
	 */
	public List<Provider> retrieveAll() {
		try {
			CriteriaQuery q = new CriteriaQuery();
			q.add(Order.asc("facilityName"));
			return provDao.find(q);
		}
		catch (HibernateException he) {
			ExceptionHandler.handleException(he, this.getClass().getName(), true);
			// Null, not an empty list, signals a failed lookup.
			return null;
		}
	}

}
