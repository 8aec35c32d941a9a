/*
 * Compares a patient or provider record with a topic's assessment history and, if the user agrees,
 * writes the changes back into that history. getChangedData loads a model by resource name, and
 * the assessment history DAO builds a sorted map of changed item ids to value arrays.
 * doUpdateAssessmentHistory hides bookkeeping items from the confirmation dialog, then on a yes
 * answer updates the history and saves the topic.
 */
package com.eldano.jraven.topic.admin.ui.internal;

import com.eldano.jraven.topic.ui.i18n.internal.Messages;
import com.eldano.qutf.admin.ui.dialog.AdminChangedDataMessageDialog;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Shell;
import org.brinorel.cart.PluginResourceManager;
import org.brinorel.cart.dao.AssessmentHistoryDAO;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.AssessmentHistory;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.resource.manager.QMSProjectResources;

public abstract class AbstractAdminManager {

	// Instance variable(s)
	protected final AssessmentHistoryDAO ahDao;
	/**
	 * Item ids kept out of the confirmation dialog; each is lower-cased before lookup, so only
	 * lower-case map keys get hidden.
	 */
	private final String[] doNotDisplayItemIds;

	/**
	 * Constructor
	 */
	protected AbstractAdminManager() {
		this.ahDao = new AssessmentHistoryDAO();

		this.doNotDisplayItemIds = new String[] {
				"BIRTH_SUBMIT_CODE",
				"PROVIDER_ID",
				"RSDNT_PROVIDER_ID",
				"CREATE_DATE",
				"CREATE_USER",
				"UPDATE_DATE",
				"UPDATE_USER"
		};
	}

	protected SortedMap<String, String[]> getChangedData(final Object pojo,
			final Set<AssessmentHistory> assessmentHistorySet, final String strModelResource)
			throws Exception {

		Assert.isNotNull(pojo);
		Assert.isNotNull(assessmentHistorySet);

		// ========================================================= //
		// Nothing to compare when there is no assessment history
		// ========================================================= //
		if (assessmentHistorySet.isEmpty()) {
			// Returns a new, mutable empty map without loading any model resources.
			return new TreeMap<String, String[]>();
		}

		final PluginResourceManager prm = new PluginResourceManager();
		// The resource name, such as "Resident" or "Facility" from the subclasses, picks the model
		// the DAO compares fields against.
		final QMSProjectResources pr = prm.loadModelResources(strModelResource);
		final Model model = pr.getModel();

		return this.ahDao.getChangedData(pojo, assessmentHistorySet, model);
	}

	/**
	 * Only to be called by subclasses
	 */
	protected int doUpdateAssessmentHistory(
			final Shell shell, 
			final Topic topicPojo, 
			final SortedMap<String, String[]> changedCollection, 
			final Object pojo) throws HibernateException {

		Assert.isNotNull(shell);
		Assert.isNotNull(topicPojo);
		Assert.isNotNull(changedCollection);
		Assert.isNotNull(pojo);

		// Only the dialog gets this filtered copy; the full changedCollection, hidden items
		// included, is what gets written on a yes answer.
		final SortedMap<String, String[]> removedDoNotDisplayItems = Collections.synchronizedSortedMap(new TreeMap<String, String[]>(changedCollection));
		// A Patient gives "resident", a Provider gives "facility", and anything else leaves the
		// word empty in the title and message.
		final String strAdminTypeVerbiage = (pojo instanceof Patient)? "resident" : (pojo instanceof Provider)? "facility" : "";

		synchronized(removedDoNotDisplayItems) {
			String[] values = null;
			String lowercaseKey = null;

			for (String itemId : this.doNotDisplayItemIds) {

				// For example PROVIDER_ID becomes provider_id, and only an entry with that exact
				// key is removed.
				lowercaseKey = StringUtils.lowerCase(itemId);
				values = removedDoNotDisplayItems.get(lowercaseKey);
				if (values != null) {
					removedDoNotDisplayItems.remove(lowercaseKey);
				}
			}
		}

		// Stays -1 when every change is a hidden item, so no dialog opens and nothing is written.
		int response = -1;
		if (! removedDoNotDisplayItems.isEmpty()) {
			final AdminChangedDataMessageDialog acdmd = new 
						  AdminChangedDataMessageDialog(
						   shell,
						   MessageFormat.format(Messages.AbstractAdminManager_updateAdminDetails_title,
								StringUtils.capitalize(StringUtils.lowerCase(strAdminTypeVerbiage))
						      ),
						   null,
						   MessageFormat.format(Messages.AbstractAdminManager_updateAdminDetails_message,
								StringUtils.lowerCase(strAdminTypeVerbiage)
						   ),
						   MessageDialog.QUESTION,
						   JFaceResources.getStrings(new String[] {"yes","no"}),
						   0,
						   removedDoNotDisplayItems
					);

				response = acdmd.open();

				// 0 is the index of the "yes" button, which is also the default button.
				if (response == 0) {

					boolean isUpdated = this.ahDao.updateAssessmentHistoryCollection(topicPojo.getAssessmentHistory(), changedCollection, pojo);
					// The topic is saved only when the DAO reports that the history collection
					// changed.
					if (isUpdated) {
						final TopicDAO tDao = new TopicDAO();
						tDao.save(topicPojo);
					}
				}
		}

		return response;
	}
}
