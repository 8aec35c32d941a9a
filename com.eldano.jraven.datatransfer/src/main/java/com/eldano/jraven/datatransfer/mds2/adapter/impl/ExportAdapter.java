/*
 * Fills SWT tables for export screens: one method lists assessments that are ready to export for a
 * facility, one lists earlier export batches, and one lists the assessments inside a given batch.
 * Each method builds a query, runs it through the inherited find helper or pelDao, and appends one
 * TableItem per result. Rows are added after any rows already in the table. Column positions are
 * fixed by index and must match the columns the caller created on the table.
 */
package com.eldano.jraven.datatransfer.mds2.adapter.impl;

import com.eldano.jraven.datatransfer.adapter.impl.AbstractExportAdapter;
import com.eldano.jraven.search.engine.PreviousExportListQueryBuilder;
import com.eldano.jraven.topic.state.AssessmentStatus;
import com.eldano.qutf.admin.text.patient.PatientFormat;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.dt.PrevExpList;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.cart.search.engine.AbstractionQueryBuilder;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.IQuery;
import org.brinorel.qms.search.util.SearchException;
import org.brinorel.qms.util.DateUtils;

public class ExportAdapter extends AbstractExportAdapter {

	/* (non-Javadoc)
	 * @see com.eldano.jraven.datatransfer.adapter.IExportAdapter#loadExportReadyAssessments(org.eclipse.swt.widgets.Table, java.lang.String, java.lang.String)
	 */
	@Override
	public void loadExportReadyAssessments(Table tbl, String facilityId, String facilityStCd) 
			throws SearchException, org.brinorel.qms.hibernate.SearchException {
		// Eclipse Assert throws an AssertionFailedException on a null table before any query is
		// built.
		Assert.isNotNull(tbl);
		
		PatientFormat pf = new PatientFormat();
		AbstractionQueryBuilder aqb = new AbstractionQueryBuilder();
		// Only assessments with EXPORT_READY status and MDS version "2.0" for the given facility
		// id and state code are fetched; an empty result leaves the table unchanged.
		IQuery q = aqb.findAssessmentsByFacilityInfoAndMdsVersionAndStatus(facilityId, facilityStCd, AssessmentStatus.EXPORT_READY, "2.0");
		SortedSet<TopicLT> topicLTs = find(q);
		String targetDateStr = "";
		TableItem item = null;
		for (TopicLT topicLtPojo : topicLTs) {
			// Target dates are shown as MM-dd-yyyy, e.g. 03-07-2011; a null result becomes an
			// empty cell, since SWT's setText does not accept null.
			targetDateStr = DateUtils.getDate(topicLtPojo.getTargetDate(), "MM-dd-yyyy");
			targetDateStr = (targetDateStr != null) ? targetDateStr : "";

			item = new TableItem(tbl, SWT.NONE);
			item.setText(0, pf.format(topicLtPojo.getPatient()));
			item.setText(1, topicLtPojo.getName());
			item.setText(2, topicLtPojo.getCorrectionNumber());
			item.setText(3, targetDateStr);
			// The RUG column is looked up by assessment id through getRUG rather than read from
			// the assessment object.
			item.setText(4, getRUG(topicLtPojo.getId()));
			item.setText(5, topicLtPojo.getStatus());
			// The assessment id is kept in column 6 next to the visible fields.
			item.setText(6, topicLtPojo.getId());
			
			targetDateStr = "";
			item = null;
		}
		
		targetDateStr = null;
	}

	/* (non-Javadoc)
	 * @see com.eldano.jraven.datatransfer.adapter.IExportAdapter#loadPreviousExportList(org.eclipse.swt.widgets.Table)
	 */
	@Override
	public void loadPreviousExportList(Table tbl) throws SearchException, org.brinorel.qms.hibernate.SearchException {
		Assert.isNotNull(tbl);
		
        // This is used to not allow duplicate entries into the table
        Set<String> prevExpListCache = new TreeSet<String>();
        // Fetches every previous-export record tied to MDS version "2.0"; several records can
        // point to one export, which is why rows are deduplicated below.
        PreviousExportListQueryBuilder pelqb = new PreviousExportListQueryBuilder();
        IQuery q = pelqb.findByExportsMdsversion("2.0");
        StringBuilder sb = new StringBuilder();
        String key = null;
        TableItem item = null;
        List<PrevExpList> results = pelDao.find(q);
        for (PrevExpList pelPojo : results) {
            // The key joins batch id, location, date and description with no separator, e.g. batch
            // 12, location "out", description "Q1" gives "12out" plus the date's toString plus
            // "Q1". Only the first record with a given key becomes a row.
            key = sb.append(
                pelPojo.getExports().getBatchId()).append(
                	pelPojo.getExports().getExportLoc()).append(
                		pelPojo.getExports().getExportDate()).append(
                			pelPojo.getExports().getExportDes()).toString();
            
            if (!prevExpListCache.contains(key)) {
                item = new TableItem(tbl, SWT.NONE);
                item.setText(0, pelPojo.getExports().getExportDes());
                item.setText(1, pelPojo.getExports().getExportLoc());
                // The export date is shown in its toString form, unlike the formatted target dates
                // in the other two methods.
                item.setText(2, pelPojo.getExports().getExportDate().toString());
                item.setText(3, String.valueOf(pelPojo.getExports().getBatchId()));
                prevExpListCache.add(key);
            }
            
            // Clearing the builder is required: without it the next append would extend the
            // previous key, so no key would ever repeat and no duplicate would be caught.
            sb.delete(0, sb.length());
            key = null;
        }
	}

	/* (non-Javadoc)
	 * @see com.eldano.jraven.datatransfer.adapter.IExportAdapter#loadPreviousExportListByBatchId(org.eclipse.swt.widgets.Table, java.lang.String)
	 */
	@Override
	public void loadPreviousExportListByBatchId(Table tbl, String batchId) throws SearchException, org.brinorel.qms.hibernate.SearchException {
		Assert.isNotNull(tbl);
		Assert.isNotNull(batchId);
		
		PatientFormat pf = new PatientFormat();
        PreviousExportListQueryBuilder pelqb = new PreviousExportListQueryBuilder();
        // Loads the previous-export records of one batch; each carries an assessment id plus the
        // RFA and RUG values stored with the export.
        IQuery pelQuery = pelqb.findByBatchId(batchId);
        List<PrevExpList> pels = pelDao.find(pelQuery);
		TableItem item = null;
        String assessmentId = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        CriteriaQuery q = null;
        SortedSet<TopicLT> topicLts = null;
		for (PrevExpList pel : pels) {
            assessmentId = pel.getId().getAssId();

            // A new criteria query per record matches the assessment by id, so each batch entry
            // costs its own lookup.
            q = new CriteriaQuery();
            q.add(Restrictions.eq("id", assessmentId));
            topicLts = find(q);
        
            for (TopicLT topicLt : topicLts) {
            	if(topicLt != null) {
	                item = new TableItem(tbl, SWT.NONE);
	                item.setText(0, pf.format(topicLt.getPatient()));
	                // RFA and RUG come from the export record, while patient, correction number,
	                // target date and status come from the assessment itself.
	                item.setText(1, pel.getRfa());
	                item.setText(2, topicLt.getCorrectionNumber());
	                // Here the target date uses yyyy-MM-dd, e.g. 2011-03-07, and a null date
	                // becomes an empty cell.
	                item.setText(3, (topicLt.getTargetDate() != null) ? sdf.format(topicLt.getTargetDate()) : "");
	                item.setText(4, pel.getRugs());
	                item.setText(5, topicLt.getStatus());
	                item.setText(6, assessmentId);
            	}
            	else {
            		// if the batch table references an assessment that has been deleted
            		// from the db, remove the reference.
            		try {
            			// A null entry means the batch points at an assessment no longer in the
            			// database, so this batch record is removed through the inherited delete.
            			delete(new PrevExpList[] { pel });
            		}
            		catch(PersistenceException pe) {
            		}
            	}
            }
            
            item = null;
            q = null;
            assessmentId = null;
            topicLts = null;
        	
        }
	}

}
