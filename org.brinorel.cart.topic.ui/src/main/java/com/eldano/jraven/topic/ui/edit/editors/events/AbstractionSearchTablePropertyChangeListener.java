/*
 * Keeps the rows of the editor's search table in step with changes reported by the assessment,
 * patient and provider managers. propertyChange takes the TopicLT rows behind the table viewer and
 * finds the rows an event touches. It copies the new values into those row objects in place, then
 * asks the viewer to refresh just those rows and the form to refresh its button states. The branch
 * is chosen by comparing the event source by reference with the assessment manager singleton and
 * with the two manager instances held in fields.
 */
package com.eldano.jraven.topic.ui.edit.editors.events;

import com.eldano.jraven.admin.impl.PatientManager;
import com.eldano.jraven.admin.impl.ProviderManager;
import com.eldano.jraven.topic.impl.AssessmentManager;
import com.eldano.jraven.topic.ui.edit.editors.AbstractionTableModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.cart.topic.ui.edit.editors.AbstractionEditor;

/**
 * Assessment search table property change listener
 * 
 * 
 */
public class AbstractionSearchTablePropertyChangeListener implements PropertyChangeListener {

	/**
	 * Parent Assessment Editor
	 */
	private AbstractionEditor assessmentEditor = null;
	/**
	 * Held so that event sources can be matched by reference in propertyChange; an event fired by
	 * any other manager instance matches no branch.
	 */
	private final ProviderManager provAdapter = AdminManager.getProviderManager();
	private final PatientManager patAdapter = AdminManager.getPatientManager();
	/**
	 * Constructor
	 * 
	 * @param absEd
	 *            parent assessment editor
	 */
	public AbstractionSearchTablePropertyChangeListener(AbstractionEditor absEd) {
		assessmentEditor = absEd;
	}
	/**
	 * Copies all we use to display
	 */
	private void copyTopic(Topic src, TopicLT des) {
		// A null source leaves the destination row unchanged.
		if (src == null) return;
		des.setId(src.getId());
		des.setName(src.getName());
		des.setAbstractor(src.getAbstractor());
		des.setPatient(src.getPatient());
		des.setStatus(src.getStatus());
		des.setVersion(src.getVersion());
		des.setAbstractionDate(src.getAbstractionDate());
		des.setAdmitDate(src.getAdmitDate());
		des.setDischargeDate(src.getDischargeDate());
		des.setCorrectionNumber(src.getCorrectionNumber());
		des.setExportDate(src.getExportDate());
		des.setOrigId(src.getOrigId());
	}
	private void copyProvider(Provider src, Provider des) {
		// Copies only facility details and the termination date; the provider id used for matching
		// in propertyChange is not among the copied fields.
		if (src == null) return;
		des.setFacilityAddress1(src.getFacilityAddress1());
		des.setFacilityAddress2(src.getFacilityAddress2());
		des.setFacilityCity(src.getFacilityCity());
		des.setFacilityZipCode(src.getFacilityZipCode());
		des.setFacilityStateCode(src.getFacilityStateCode());
		des.setFacilityStateProviderNumber(src.getFacilityStateProviderNumber());
		des.setFacilityName(src.getFacilityName());
		des.setFacilityNationalProviderId(src.getFacilityNationalProviderId());
		des.setFacilityCmsCertificationNumber(src.getFacilityCmsCertificationNumber());
		des.setTerminationDate(src.getTerminationDate());
	}

	/**
	 * notification of event, attempt to update the relevant table columns on the list
	 */
	public void propertyChange(PropertyChangeEvent event) {
		final AbstractionTableModel input = (AbstractionTableModel
				) assessmentEditor.getSearchTableForm().getTableViewer().getInput();
		// With no model behind the viewer there are no rows to match, so nothing is scheduled.
		if (input == null) return;
		final List<TopicLT> elementsToUpdate = new ArrayList<TopicLT>();
		if (event.getSource() == AssessmentManager.getInstance()) {
			// For topic events the new value is the changed topic, and the old value, which may be
			// null, is a second topic whose id can also match a row.
			final Topic topic = (Topic) event.getNewValue();
			Topic parentTopicPojo = (Topic)event.getOldValue();
			TopicLT[] topicLTs = input.getCartAbstractions();
			TopicLT topicLT = null;
			// Stops at the first matching row, so at most one row changes per topic event. A row
			// matches on the new topic's id, or on the old topic's id when one is given and the
			// correction number is not "00". Example: a row with id "A", old topic "A", new topic
			// "B" with correction "01" matches and takes all of B's values, including id "B".
			for (int i = 0; i < topicLTs.length; i++) {
				topicLT = topicLTs[i];
				if (StringUtils.equals(topicLT.getId(), topic.getId())){
					copyTopic(topic, topicLT);
					elementsToUpdate.add(topicLT);
					break;
				}
				else {
					if (   !StringUtils.equals("00", topic.getCorrectionNumber())
						&& parentTopicPojo != null
						&& StringUtils.equals(topicLT.getId(), parentTopicPojo.getId())) {
						copyTopic(topic, topicLT);
						elementsToUpdate.add(topicLT);
						break;						
					}
				}
			}
			topicLT = null;
		} else if (event.getSource() == patAdapter) {
			final Patient res = (Patient)event.getNewValue();
			// The old value, when given, is the patient id to look for; otherwise the new
			// patient's own id is used, so rows still holding a former id can be matched.
			String key = (String) event.getOldValue();
			if (key == null) key = res.getId();
			// Unlike the topic branch this scans every row, since several rows can share a
			// patient; each match is given the same Patient object.
			for (TopicLT topicLT: input.getCartAbstractions()) {
				String patientId = topicLT.getPatient().getId();
				if (   patientId != null 
					&& StringUtils.equals(patientId, key)) {
					topicLT.setPatient(res);
					elementsToUpdate.add(topicLT);
				}
			}
		} else if (event.getSource() == provAdapter) {
			final Provider p = (Provider)event.getNewValue();
			String key = (String) event.getOldValue();
			if (key == null) key = p.getId();
			for (TopicLT topicLT: input.getCartAbstractions()) {
				// Matches rows by their patient's provider id and copies the new fields into that
				// existing provider object rather than replacing it.
				if (StringUtils.equals(topicLT.getPatient().getProvider().getId(), key)) {
					copyProvider(p, (Provider)topicLT.getPatient().getProvider());
					elementsToUpdate.add(topicLT);
				}
			}
		}
		
		// Posted with asyncExec so the refresh runs on the display thread whatever thread fired
		// the event; it runs even when no row matched, and then only the button state changes.
		assessmentEditor.getSite().getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				assessmentEditor.getSearchTableForm().getTableViewer().update(elementsToUpdate.toArray(), null);
				assessmentEditor.getSearchTableForm().updateButtonState();
			}
		});

	}

}
