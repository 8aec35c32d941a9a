package org.brinorel.cart.admin.ui.wizard;

import com.eldano.qutf.admin.model.patient.IPatient;

import java.util.List;

import org.brinorel.cart.dao.dt.TopicLT;

/**
 * Carries the patient, its topic list, and whether the user confirmed.
 */
public class DeletePatientModel {
    /**
     * list of objects associated with patient being edited
     */
    private List<TopicLT> topicLT;

    /** Object modelled by this wizard. */
    private IPatient patient;

    /**
     * status of wizard completion
     */
    private boolean confirmed = false;

    /**
     * query the status of wizard completion
     * 
     * @return boolean indication
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * set status of wizard completion
     * 
     * @param confirmed
     *            boolean status
     */
    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public IPatient getPatient() {
        return patient;
    }

    public void setPatient(IPatient resident) {
        this.patient = resident;
    }

    public List<TopicLT> getTopicLT() {
        return topicLT;
    }

    public void setTopicLT(List<TopicLT> topicLT) {
        this.topicLT = topicLT;
    }
}
