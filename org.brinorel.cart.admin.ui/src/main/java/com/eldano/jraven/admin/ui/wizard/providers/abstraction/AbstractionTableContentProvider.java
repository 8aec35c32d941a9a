/*
 * Supplies table rows for a patient. It builds an existing-abstraction query for the patient, runs
 * it through TopicLTDAO with a fixed property list and a list transformer, and returns the results
 * as an array. Non-patient input, or any failure while querying, yields an empty array, and the
 * failure is reported.
 */
package com.eldano.jraven.admin.ui.wizard.providers.abstraction;

import com.eldano.jraven.admin.transformers.TopicLtListResultTransformer;
import com.eldano.qutf.admin.model.patient.IPatient;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.brinorel.cart.dao.TopicLTDAO;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.cart.search.engine.AbstractionQueryBuilder;
import org.brinorel.qms.hibernate.dao.IQuery;

public class AbstractionTableContentProvider implements
		IStructuredContentProvider {

	@Override
	public void dispose() {
		
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if(inputElement instanceof IPatient) {
			IPatient patient = (IPatient)inputElement;
			
			try {
				IQuery query = new AbstractionQueryBuilder().existingAbs(patient, null);
				TopicLTDAO tltdao = new TopicLTDAO();
				// The property list includes every field the label provider in this package reads.
				return  tltdao.find(query, new String[] {"id", "admitDate", "dischargeDate", "name", "status", "abstractor", "abstractionDate", "exportDate"}, new TopicLtListResultTransformer()).toArray();
			} catch (Exception e) {
                ExceptionHandler.handleException(e, false);
			}
		}
		
		// Null input also lands here, because instanceof is false for null.
		return new Object[0];
	}

}
