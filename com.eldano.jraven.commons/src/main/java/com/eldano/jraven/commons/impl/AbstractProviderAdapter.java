/*
 * Data access for provider (facility) records, built on one static ProviderDAO shared by every
 * instance and subclass. Lookups go by primary key, by exact name, ID and state code, or as lists
 * ordered by facility name or by state code and ID; some return Provider objects, one returns
 * projected columns and others return strings formatted through ProviderFormat. Edit support
 * compares a changed Provider against a validation map using the "Facility" data model. Five
 * volatile fields hold a current facility selection, exposed through getters; subclasses supply
 * the identifier validation rule.
 */
package com.eldano.jraven.commons.impl;

import com.eldano.qutf.admin.text.provider.ProviderFormat;

import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.edit.provider.Disposable;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.PluginResourceManager;
import org.brinorel.cart.dao.ProviderDAO;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.IQuery;
import org.brinorel.qms.hibernate.dao.Order;
import org.brinorel.qms.project.Project;
import org.brinorel.qms.project.TimePeriod;
import org.brinorel.qms.resource.manager.QMSProjectResources;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.util.ProjectUtils;

/**
 * AbstractProviderAdapter.java
 * <p>
 * This is an abstract class that will load POJO data from
 * a provider database artifact.
 *
 * This is an abstract class.
 *
 */
public abstract class AbstractProviderAdapter extends Disposable
{

    private static final long serialVersionUID = -745702045991298417L;

    protected final ProviderFormat pf = new ProviderFormat();


    /**
     * Static, so one DAO instance serves all adapters and must not hold per-adapter state.
     */
    protected static final ProviderDAO provDao = new ProviderDAO();


    protected static final String NO_PROVIDER = "NOPROV";


    protected static final String NO_PROVIDER_TYPE = "NOFACA0200";


    protected static final String NO_PROVIDER_TYPE_BLANK = "NOFACA0200_BLANK";
        

    protected static final String NO_PROVIDER_STATE_CD = "NOFACSTCD";


    protected static final String PROVIDER_STATE_CD_MISMATCH = "FACSTCD_MISMATCH";


    /**
     * Starts as an empty string, not null, so the getter returns "" until a value is assigned;
     * nothing in this class writes it. Being volatile, an assignment made on one thread is seen by
     * readers on another.
     */
    protected transient volatile String currentFacID = "";


    protected transient volatile String currentFacStCd = "";


    protected transient volatile String facilityInfo = "";


    protected transient volatile String providerDbPk = "";


    protected transient volatile String facilityType = "";


    public final List<Provider> find(final IQuery theQuery) throws SearchException {
        return provDao.find(theQuery);
    }


    public final Provider find(final String id) throws SearchException {
        // Eclipse Assert throws on a null id instead of passing it to the DAO.
        Assert.isNotNull(id);
        return provDao.find(id);
    }


    /**
     * Each argument must be non-null; leading and trailing whitespace is stripped before the
     * exact, case-sensitive match, so "  Acme " matches a stored "Acme". All three restrictions
     * must hold, and results are ordered by facility name.
     */
    public final List<Provider> findProviderByProviderInfo(final String facName, final String facId, final String facStCd) throws HibernateException {
        Assert.isNotNull(facName);
        Assert.isNotNull(facId);
        Assert.isNotNull(facStCd);
        final CriteriaQuery q = new CriteriaQuery();
        q.add(Restrictions.eq("facilityName", StringUtils.stripToEmpty(facName)));
        q.add(Restrictions.eq("facilityId", StringUtils.stripToEmpty(facId)));
        q.add(Restrictions.eq("facilityStateCode", StringUtils.stripToEmpty(facStCd)));
        q.add(Order.asc("facilityName"));
        return provDao.find(q);
    }


    public final List<Object[]> findAllProviderInfo() throws SearchException {
        final CriteriaQuery q = new CriteriaQuery();
        q.add(Order.asc("facilityName"));
        // A projection query: each row is an Object[] of {id, facilityName, facilityId,
        // facilityStateCode} in that order, not a full Provider.
        return provDao.find(q, new String[]{"id", "facilityName", "facilityId", "facilityStateCode"});
    }


    public final String formatProviderInfo(final String dbPk) throws SearchException {
        Assert.isNotNull(dbPk);
        // Looks the provider up by primary key and formats whatever the lookup returns.
        return pf.format(this.find(dbPk));
    }


    public final SortedMap<String, String[]> getChangedData(final Provider providerPojo, final Map<String,
                                                            PropertyEditor> validationMap) throws Exception
    {
        Assert.isNotNull(validationMap);
        Assert.isNotNull(providerPojo);
        // Loads the "Facility" model resources on every call, so the DAO can compare the pojo
        // against the editors using the current model.
        final PluginResourceManager prm = new PluginResourceManager();
        final QMSProjectResources pr = prm.loadModelResources("Facility");
        final Model model = pr.getModel();
        return provDao.getChangedData(providerPojo, validationMap, model);
    }


    public final String[] getFormattedProviderInfo() throws SearchException {
        final List<Provider> providers = this.getProvidersOrderedByName();
        // A null or empty result gives a zero-length array rather than null, so callers can loop
        // over it directly.
        if ((providers != null) && !providers.isEmpty()) {
            final String[] facilityDisplay = new String[providers.size()];
            final int providersSz = providers.size();
            Provider prov = null;
            for (int i = 0; i < providersSz; i++) {
                prov = providers.get(i);
                // Entry i is the formatted text of the i-th provider in facility-name order. For
                // three providers named B, A and C, the array holds A, B, C.
                facilityDisplay[i] = pf.format(prov);
            }
            return facilityDisplay;
        }
        return new String[0];
    }


    public final List<Provider> getProvidersOrderedByName() throws SearchException {
        final CriteriaQuery q = new CriteriaQuery();
        q.add(Order.asc("facilityName"));
        return provDao.find(q);
    }


    /**
     * Subclasses decide whether the given facility name and ID (optionally ignoring the state
     * code, skipping the IDs in excludedIds, within the time period tp) are acceptable; they may
     * throw on query or date-parsing failures.
     */
    protected abstract boolean isValidFacilityIdentifiers(final Map<String, String> text, String facName, final String facId,
                                                          final boolean excludeFacStCd, final List<String> excludedIds,
                                                          final TimePeriod tp) throws HibernateException, ParseException;


    public final String getCurrentFacilityId() {
        return currentFacID;
    }


    public final String getCurrentStateCode() {
        return currentFacStCd;
    }


    public final String getFacilityType() {
        return facilityType;
    }


    public final String getProviderId() {
        return providerDbPk;
    }


    public final String getProviderInfo() {
        return facilityInfo;
    }


    public final Model getProviderModel() {
        final Project p = ProjectUtils.getProject();
        org.brinorel.qms.project.Model projMod = null;
        // Takes the first project model whose name is exactly "Facility" (case-sensitive); if none
        // matches, null is passed to loadModel.
        for (final org.brinorel.qms.project.Model findTheProjMod : p.getModel()) {
            if (StringUtils.equals(findTheProjMod.getName(), "Facility")) {
                projMod = findTheProjMod;
                break;
            }
        }
        return new PluginResourceManager().loadModel(projMod);
    }


    public final List<Provider> getProviders() {
        final CriteriaQuery q = new CriteriaQuery();
        // Sorted by state code first, then by facility ID within each state.
        q.add(Order.asc("facilityStateCode"));
        q.add(Order.asc("facilityId"));
        List<Provider> provs = Collections.<Provider>emptyList();
        try {
            provs = provDao.find(q);
        } catch (final SearchException e) {
            // A failed search is reported through ExceptionHandler instead of being thrown, and
            // the method then returns the immutable empty list it started with.
            ExceptionHandler.handleException(e, this.getClass().getName(), false);
        }
        return provs;
    }
}
