package com.eldano.jraven.commons.impl;

import com.eldano.qutf.admin.text.provider.ProviderFormat;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.edit.provider.Disposable;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;
import org.brinorel.cart.dao.AssessmentHistoryDAO;
import org.brinorel.cart.dao.dt.AssessmentHistory;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;

/**
 * AbstractPatientProviderHistoryAdapter.java
 * <p>
 * This is an abstract class that will load POJO data from
 * patient, provider, or assessment history database artifacts.
 *
 * This is an abstract class.
 *
 */
public abstract class AbstractPatientProviderHistoryAdapter extends Disposable {

    private static final long serialVersionUID = -7461240439673432993L;

    protected static final AssessmentHistoryDAO ahDao = new AssessmentHistoryDAO();

    protected final ProviderFormat pf = new ProviderFormat();


    /**
     * A convenience method that will query the assessment history table
     * and return the value corresponding to the topic foreign key and
     * question code provided.
     *
     * @param dbFk The foreign key of the topic.
     * @param dbColumnName The question code of the item whose value is to be retrieved.
     * @return The value of the item, or an empty string if none was found.
     */
    public final String findAssessmentHistoryValueByForeignKeyAndItemId(final String dbFk, final String dbColumnName) throws SearchException {
        // Both arguments are bound into the SQL restriction, so null is rejected here rather than
        // reaching the query.
        Assert.isNotNull(dbFk);
        Assert.isNotNull(dbColumnName);
        String value = null;
        final CriteriaQuery cq = new CriteriaQuery();
        // The restriction is raw SQL on the backquoted column names, so renaming the mapped
        // columns will not be caught by Hibernate and must be mirrored here.
        cq.add(Restrictions.sqlRestriction(" {alias}.`topic_id` = ? AND {alias}.`qcode` = ?", new Object[]{dbFk, dbColumnName}, new Type[]{StandardBasicTypes.STRING, StandardBasicTypes.STRING}));
        // The DAO is static, so every adapter instance shares it.
        List<AssessmentHistory> ahs = ahDao.find(cq);
        for (AssessmentHistory ahItem : ahs) {
            // The query already filters on the question code, but this check compares it again
            // ignoring case, so only a row whose code matches in that sense is used. The first
            // such row wins and later duplicates are ignored.
            if (StringUtils.equalsIgnoreCase(dbColumnName, ahItem.getQuestionCode())) {
                value = ahItem.getName();
                break;
            }
        }
        // Callers always get a non-null string. No row and a row whose name is null both give "".
        return (value != null ? value : "");
    }


    /**
     * This method will create and return a collection of assessment history data
     * based on the user's search parameters.
     *
     * @param inputs A collection representing the user's search terms.
     * @return A collection containing matching assessment history details.
     */
    public abstract Set<AssessmentHistory> createAssessmentHistoryCollection(Map<String, String> inputs) throws Exception;


    /**
     * This method will create and return a collection of assessment history data
     * for the given patient.
     *
     * @param inputs The patient whose assessment histories are to be collected.
     * @return A collection containing matching assessment history details.
     */
    public abstract Set<AssessmentHistory> createAssessmentHistoryCollection(Patient inputs) throws Exception;


    /**
     * This method will create and return a collection of assessment history data
     * for the given topic.
     *
     * @param inputs The topic whose assessment histories are to be collected.
     * @return A collection containing matching assessment history details.
     */
    public abstract Set<AssessmentHistory> createAssessmentHistoryCollection(Topic inputs) throws Exception;


    /**
     * Base formatting routine for strings containing provider information.
     * @param dbPk The primary key of the provider.
     * @return A string containing the provider's information.
     */
    public abstract String formatProviderInfo(String dbPk) throws SearchException;
}
