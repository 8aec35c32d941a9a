/*
 * Builds the topic request that the case wizard opens with, from the first element of a selection,
 * and sets whether the wizard shows its case search. A Patient gives a request in ADD mode. An
 * exported TopicLT is loaded and cloned into a correction assessment in SEARCH_CORRECTION mode,
 * and the loaded topic is kept as the parent. Any other TopicLT is loaded in SEARCH_EDIT mode.
 * Callers call run first and then read the two getters. The fields keep values from earlier runs
 * and stay null when the selection is empty or holds neither type.
 */
package com.eldano.jraven.topic.ui.wizard.mds3;

import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;
import com.eldano.jraven.commons.mds3.adapter.impl.AnswerAdapter;
import com.eldano.jraven.commons.mds3.adapter.impl.AssessmentAdapter;
import com.eldano.jraven.topic.JRAVENTopicRequest;
import com.eldano.jraven.topic.state.AssessmentStatus;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.cart.topic.ui.util.CARTTopicUtil;
import org.brinorel.cart.topic.ui.wizard.CaseWizard;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.util.LogUtils;

public class LoadModelRunnable implements Runnable {
	private IStructuredSelection selection = null;
	private CaseWizard caseWizard = null;
	private JRAVENTopicRequest jRavenTopicRequest = null;
	private Topic parentTopic = null;
	/**
	 * Both adapters are fetched once, when the runnable is constructed.
	 */
	private final AssessmentAdapter assessmentAdapter = MDS3AdaptersManager.getAssessmentAdapter();
	private final AnswerAdapter answerAdapter = MDS3AdaptersManager.getAnswerAdapter();
	
	public LoadModelRunnable(IStructuredSelection selection,
			CaseWizard caseWizard) {
		this.selection = selection;
		this.caseWizard = caseWizard;
	}

	public void run() {
		if( selection != null && ! selection.isEmpty() ) {
			Object obj = selection.getFirstElement();
			if( obj instanceof Patient ) {
				jRavenTopicRequest = new JRAVENTopicRequest();
				jRavenTopicRequest.setPatient((Patient)obj);
				jRavenTopicRequest.setMode(JRAVENTopicRequest.Mode.ADD);
				caseWizard.setShowCaseSearch(true);
			} else if( obj instanceof TopicLT ) {
				TopicLT lt = (TopicLT)obj;
				Topic topic = null;
				// The status code is mapped to an AssessmentStatus first, so the identity
				// comparison works on the enum constant.
				if (AssessmentStatus.EXPORTED == AssessmentStatus.get(lt.getStatus()) ) {
                    try
                    {
                        topic = assessmentAdapter.find( lt.getId() );
                        // The parent is recorded before the correction is built, so
                        // getParentAssessment returns the loaded topic even if a later step
                        // throws.
                        parentTopic = topic;
                        // The correction is built on a copy, so the loaded topic stays unchanged
                        // and can serve as the parent.
                        final Topic tmp = (Topic)topic.clone();
                        MDS3AdaptersManager.getAssessmentAdapter().createCorrectionAssessment( tmp, topic );
                        jRavenTopicRequest = CARTTopicUtil.createJRAVENTopicRequest(tmp);
                        // The patient is taken from the parent topic rather than from the copied
                        // request.
                        jRavenTopicRequest.setPatient( parentTopic.getPatient() );
                        topic = (Topic)jRavenTopicRequest.getTopicPojo();
                        jRavenTopicRequest.setMode(JRAVENTopicRequest.Mode.SEARCH_CORRECTION);
                        // The demographic is cleared so the correction request carries none.
                        jRavenTopicRequest.setDemographic( null );
                        caseWizard.setShowCaseSearch(false);
                    }
                    catch( Throwable t )
                    {
                        LogUtils
                                .log(
                                        MessageFormat
                                                .format(
                                                        "Unable to create the CORRECTION topic request object for assessment with a date of {0} for target date {1} for ISC {2}.", lt.getAbstractionDate(), lt.getTargetDate(), lt
                                                                .getTopicMeasure() ),
                                        getClass().getPackage().getName(), t );
                        ExceptionHandler.handleException( t, getClass().getName(), true );
                    }
				} else {
					try {
						topic =assessmentAdapter.find(lt.getId());
						jRavenTopicRequest = CARTTopicUtil.createJRAVENTopicRequest(topic);
						jRavenTopicRequest.setMode(JRAVENTopicRequest.Mode.SEARCH_EDIT);
						caseWizard.setShowCaseSearch(false);
					} catch (HibernateException he) {
						ExceptionHandler.handleException(he, true);
					}
				}
			}
		}
	}
	
	public JRAVENTopicRequest getJravenTopicRequest() {
		return jRavenTopicRequest;
	}
	
	/**
	 * Set only on the exported-correction path. Otherwise it is null or left over from an earlier
	 * run.
	 */
	public Topic getParentAssessment()
    {
        return parentTopic;
    }
}
