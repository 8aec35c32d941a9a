/*
 * Builds queries by MDS version or batch id. populateQuery rewrites mdsver to exp.mdsver after
 * adding the exp alias for exports, and rewrites batchId to id.batchId. Any other field name is
 * used unchanged, and postConfigure adds no default ordering.
 */
package com.eldano.jraven.search.engine;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.hibernate.criterion.Criterion;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.IQuery;
import org.brinorel.qms.search.util.AbstractQueryBuilder;
import org.brinorel.qms.search.util.Operator;
import org.brinorel.qms.search.util.SearchCriteria;
import org.brinorel.qms.search.util.SearchException;

public class PreviousExportListQueryBuilder extends AbstractQueryBuilder {


	private final String MDS_VERSION = "mdsver";
	private final String EXPORTS = "exports";
	private final String BATCHID = "batchId";
	/**
	 * Evaluates to id.batchId, the path used in place of a plain batchId.
	 */
	private final String BATCHID_ALIAS = new StringBuilder("id.")
		.append(BATCHID).toString();

	
	protected void populateQuery(CriteriaQuery query, SearchCriteria sc)
			throws SearchException {
		String ss = sc.getFieldName();
		StringBuilder sb = new StringBuilder();
		
		if (StringUtils.equals(MDS_VERSION, ss)) {
			super.addAliasUnique(query, EXPORTS, "exp");
			ss = sb.append("exp.").append(MDS_VERSION).toString();
		} else if (StringUtils.equals(ss, BATCHID)) {
			ss = BATCHID_ALIAS;
		}
		sb.delete(0, sb.length());
		query.add(new Criterion[] { super.getCriterion(sc, ss) });
	}


	
	protected void postConfigure(CriteriaQuery query) throws SearchException {
		
	}

	/**
	 * Eclipse Assert throws on a null version. Otherwise the string is matched by equality after
	 * the rewrite to exp.mdsver.
	 */
	public final IQuery findByExportsMdsversion(final String mdsVersion) throws SearchException {
		
		Assert.isNotNull(mdsVersion);
		
	    SearchCriteria exportsMdsversion = new SearchCriteria();
	    exportsMdsversion.setFieldName(MDS_VERSION);
	    exportsMdsversion.setValue(mdsVersion);
	    exportsMdsversion.setOp(Operator.EQ);

	    return buildQuery(new SearchCriteria[] { exportsMdsversion });
	}
	
	/**
	 * A null id fails the assertion first. Integer.valueOf then converts the id before any query
	 * is built, so non-numeric text such as 12a throws NumberFormatException.
	 */
	public final IQuery findByBatchId(final String batchId) throws SearchException {
		
		Assert.isNotNull(batchId);
		
	    SearchCriteria batchIdCriteria = new SearchCriteria();
	    batchIdCriteria.setFieldName(BATCHID);
	    batchIdCriteria.setValue(Integer.valueOf(batchId));
	    batchIdCriteria.setOp(Operator.EQ);

	    return buildQuery(new SearchCriteria[] { batchIdCriteria });
	}

}
