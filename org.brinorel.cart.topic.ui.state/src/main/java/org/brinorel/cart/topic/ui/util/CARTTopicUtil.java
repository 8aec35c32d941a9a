package org.brinorel.cart.topic.ui.util;

import com.eldano.jraven.topic.JRAVENTopicRequest;
import com.eldano.jraven.topic.state.AssessmentStatus;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.ecore.xml.type.internal.XMLCalendar;
import org.brinorel.cart.CARTPlugin;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.cart.topic.impl.CARTTopicMapper;
import org.brinorel.cart.topic.ui.state.CARTTopicViewHandler;
import org.brinorel.cart.topic.util.DemographicUtil;
import org.brinorel.qms.entity.demographic.Demographic;
import org.brinorel.qms.entity.demographic.DemographicFactory;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.project.TimePeriod;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.ui.model.handlers.TopicViewHandler;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.ProjectUtils;
import org.brinorel.qms.view.handlers.formvalidation.FormValidationAdapter;

public class CARTTopicUtil {

public static JRAVENTopicRequest createJRAVENTopicRequest(Topic topic) {
	return createJRAVENTopicRequest(null, topic);
}

public static JRAVENTopicRequest createJRAVENTopicRequest(JRAVENTopicRequest model, Topic topic) {

	if ( model == null ) {
		model = new JRAVENTopicRequest();
	}

	// --- setters
	model.setTopicMapper(CARTTopicMapper.getInstance());
	model.setProjectName(CARTPlugin.appName());
	model.setModuleId( topic.getName());
	model.setPerspectiveId( PerspectiveUtils.getCurrentPerspectiveId());
	model.setTopicPojo(topic);
	model.setPatient(topic.getPatient());

	model.setMeasures(model.getAssessmentMeasures(topic));

	// --- get the date range
	TimePeriod tp = null;

	// When a target date exists, it picks the time period ahead of the version. If that finds
	// nothing, the version and then "3.0" are tried in turn.
	if (topic.getTargetDate() != null) {
		// a target date takes precedence over the version
		tp = ProjectUtils.getTimePeriodForSelectedTopic(CARTPlugin.appName(), topic.getName(), topic.getTargetDate());
	} else {
		tp = ProjectUtils.getTimePeriodForSelectedTopic(CARTPlugin.appName(), topic.getName(), topic.getVersion());
	}

	if (tp == null) {
		// fall back to the topic version
		tp = ProjectUtils.getTimePeriodForSelectedTopic(CARTPlugin.appName(), topic.getName(), topic.getVersion());
	}

	if (tp == null) {
		// fall back to the 3.0 time period
		tp = ProjectUtils.getTimePeriodForSelectedTopic(CARTPlugin.appName(), topic.getName(), "3.0");
	}

	// tp must be non-null by this point, and its dates must be XMLCalendar, or these casts throw.
	model.setStartDate(((XMLCalendar) tp.getStartDate()).getDate());
	model.setEndDate(((XMLCalendar) tp.getEndDate()).getDate());
	// Reads persistable from the first topic in the time period. An empty topic list throws.
	model.setPersistable(tp.getTopic().get(0).isPersistable()); // TODO Assumes only 1 topic in profile

	Demographic modelDemo = DemographicFactory.eINSTANCE.createDemographic();
	DemographicUtil.mapDAOToDemographic(modelDemo, topic);
	model.setDemographic(modelDemo);

	return model;
}

////////////////////////////////
///// OTHER STATIC METHODS /////
////////////////////////////////

public static JRAVENTopicRequest createJRAVENTopicRequest( String topicName
														, TimePeriod tp
														, List<String> selectedMeasuresList
														) {
	return createJRAVENTopicRequest(null, topicName, tp, selectedMeasuresList);
}

public static JRAVENTopicRequest createJRAVENTopicRequest( JRAVENTopicRequest jravenTopicRequest
														 , String topicName
														 , TimePeriod tp
														 , List<String> selectedMeasuresList
														 ) {
	// A null request gets a new one, but that new one has no patient, so the session step below is skipped.
	if(jravenTopicRequest == null)
		jravenTopicRequest = new JRAVENTopicRequest();

	// store the facility state code in the session
	ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
	// When the request has a patient, its provider and facility state code must already be set, since
	// this runs before any setters.
	if (jravenTopicRequest.getPatient() != null) {
		session.setAttribute("visibleState", jravenTopicRequest.getPatient().getProvider().getFacilityStateCode());
	}

	jravenTopicRequest.setTopicMapper(CARTTopicMapper.getInstance());
	jravenTopicRequest.setProjectName(CARTPlugin.appName());
	jravenTopicRequest.setModuleId(topicName);
	jravenTopicRequest.setPerspectiveId(PerspectiveUtils.getCurrentPerspectiveId());
	jravenTopicRequest.setMeasures(selectedMeasuresList);

	// Unlike the Topic-based overload, tp is used as given, with no fallback, so null throws here.
	jravenTopicRequest.setStartDate(((XMLCalendar) tp.getStartDate()).getDate());
	jravenTopicRequest.setEndDate(((XMLCalendar) tp.getEndDate()).getDate());
	jravenTopicRequest.setPersistable(tp.getTopic().get(0).isPersistable()); // TODO Assumes only 1 topic in profile

	return jravenTopicRequest;
}

// This is the regular, general way to launch with the correct state.
public static TopicViewHandler launchAbstractionWithCorrectState( JRAVENTopicRequest model
															    , TopicManager manager
															    , boolean runAll
															    , boolean save
															    , boolean load
															    , boolean closeValidator
															    , String version
															    , boolean isSwingBed) {
	FormValidationAdapter fvaAbstraction = null;
	FormValidationAdapter fvaPatient = null;
	TopicViewHandler tvh = null;

	try {
		fvaAbstraction = CARTFormValidationUtil.initializeDemographicExpressionService(model.getDemographic(), version, isSwingBed);
		fvaPatient = CARTFormValidationUtil.initializePatientExpressionService(model.getPatient());
		tvh = new TopicViewHandler(manager);

		if (load) {
			tvh.load();
		}

		// This is where the correct state should be set, between the load and save
		AssessmentStatus oldStatus = null;
		Topic t = null;

		if (model.getTopicPojo() instanceof Topic) {
			t = (Topic) model.getTopicPojo();
			oldStatus = AssessmentStatus.get(t.getStatus());
		}

		CARTTopicViewHandler cartTVH = new CARTTopicViewHandler(tvh);

		if (cartTVH.isExpSvcStarted()) {

			AssessmentStatus s = null;

			// Status is set only when the expression service has started. Otherwise the model
			// keeps whatever status was loaded.
			cartTVH.skipAll(false);

			if (runAll) {
				// Full validation runs only for a Topic POJO. The status is then executed with its
				// first flag false, while the non-runAll path passes true.
				if (t != null) {
					cartTVH.validateAll();
				}
				s = cartTVH.executeStatus(false, false);
			} else {
				s = cartTVH.executeStatus(true, false);
			}

			// read and clear the session's reset status flag
			ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
			String  resetStatus = (String) session.getAttribute("resetStatus");
			// A missing or blank flag counts as "false", so a reset happens only when the session
			// explicitly holds "true" (any case).
			if("".equals(StringUtils.stripToEmpty(resetStatus))) {
				resetStatus = Boolean.FALSE.toString();
			}
			// Clears the flag before it is acted on, so each stored reset request is applied by at
			// most one launch.
			session.setAttribute("resetStatus", StringUtils.lowerCase(Boolean.FALSE.toString()));

			if(StringUtils.equalsIgnoreCase(Boolean.TRUE.toString(), resetStatus)) {
				// With a reset requested, only an EXPORTED assessment takes the newly computed
				// status. Every other status is left as loaded.
				if (AssessmentStatus.EXPORTED == oldStatus) {
					manager.getModel().setStatus(s.toString());
				}
			}
			// no reset requested
			else {
				// Without a reset, EXPORT_READY, EXPORTED and COMPLETE2 keep their earlier status
				// rather than the computed one. oldStatus is only non-null when the topic POJO is
				// a Topic.
				if (AssessmentStatus.EXPORT_READY == oldStatus
						|| AssessmentStatus.EXPORTED == oldStatus
						|| AssessmentStatus.COMPLETE2 == oldStatus) {
					// keep the previous status, and the measures shown for it (the computed status
					// reset them)
					if (oldStatus != null) {
						manager.getModel().setStatus(oldStatus.toString());
					}
					if (AssessmentStatus.COMPLETE2 != oldStatus) {
						tvh.executeAll(TopicViewHandler.MEASURE);
					}
				} else {
					manager.getModel().setStatus(s.toString());
				}
			}
		}

		// The save comes after the status decision so that the chosen status is what gets
		// persisted.
		if (save) {
			tvh.saveCurrentTopicToDatabase();
		}
	} catch (Exception e) {
		ExceptionHandler.handleException(e, CARTTopicUtil.class.getName(), true);
	} finally {
		// Both validators are closed even when an exception was handled. closeValidator ignores
		// one that was never created.
		if (closeValidator) {
			CARTFormValidationUtil.closeValidator(fvaAbstraction);
			CARTFormValidationUtil.closeValidator(fvaPatient);
		}
	} // end finally block

	// May be null if creating the validators failed before the handler was built.
	return tvh;
}

// Not a swing bed assessment
public static TopicViewHandler launchAbstractionWithCorrectState( JRAVENTopicRequest model
																, TopicManager manager
																, boolean runAll
																, boolean save
																, boolean load
																, boolean closeValidator
																, String version) {

	return launchAbstractionWithCorrectState(model, manager, runAll, save, load, closeValidator, version, false);
}

// The default of 3.0
public static TopicViewHandler launchAbstractionWithCorrectState( JRAVENTopicRequest model
																, TopicManager manager
																, boolean runAll
																, boolean save
																, boolean load
																, boolean closeValidator
									 						    ) {
	return launchAbstractionWithCorrectState(model, manager, runAll, save, load, closeValidator, "3.0");
}

} // end class CARTTopicUtil
