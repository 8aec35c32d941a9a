package org.brinorel.qms.util;

import java.io.File;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

import org.brinorel.qms.project.Bucket;
import org.brinorel.qms.project.DocumentRoot;
import org.brinorel.qms.project.Project;
import org.brinorel.qms.project.TimePeriod;
import org.brinorel.qms.project.Topic;
import org.brinorel.qms.project.util.ProjectResourceFactoryImpl;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Reads the application's project: the file {@link #PROJECT_FILE} in the project artifacts folder
 * ({@link SessionUtils#getProjectArtifactsURL()}). Topics made by the user belong to the workspace project of the
 * application, the same file in the folder of the application's name in the workspace.
 */
public class ProjectUtils {

	public static final String PROJECT_FILE = "qms.project"; //$NON-NLS-1$

	/**
	 * Loaded once and cached. The workspace project, by contrast, is read again on every call.
	 */
	private static Project project;

	private ProjectUtils() {
	}

	/**
	 * @return the application's project, or null when it cannot be read
	 */
	public static synchronized Project getProject() {
		// A null artifacts URL or a failed load leaves the cache null, so the next call tries
		// again.
		if (project == null && SessionUtils.getProjectArtifactsURL() != null) {
			// The URL is expected to end with a separator, since the file name is appended
			// directly.
			project = load(SessionUtils.getProjectArtifactsURL() + PROJECT_FILE);
		}
		return project;
	}

	public static Project getCurrentProject() {
		return getProject();
	}

	/**
	 * @return the project of the topics the user made for the application, or null when there is none
	 */
	public static Project getWorkspaceProject(String appName) {
		return load(getWorkspaceProjectPath(appName) + PROJECT_FILE);
	}

	/**
	 * @return the folder of the workspace project, ending with a separator
	 */
	public static String getWorkspaceProjectPath(String appName) {
		return getWorkspacePath() + appName + File.separator;
	}

	/**
	 * @return the workspace folder, ending with a separator
	 */
	public static String getWorkspacePath() {
		String path = System.getProperty("user.dir"); //$NON-NLS-1$
		if (Platform.isRunning() && Platform.getInstanceLocation() != null) {
			// new File(...).getPath() drops a trailing separator, which the return adds back.
			path = new File(Platform.getInstanceLocation().getURL().getPath()).getPath();
		}
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	private static Project load(String path) {
		// A missing file gives null without a log entry. Only a file that fails to load is logged.
		if (!new File(path).isFile()) {
			return null;
		}
		Resource resource = new ProjectResourceFactoryImpl().createResource(URI.createFileURI(path));
		try {
			resource.load(null);
			// An empty resource, or a first root of another type, throws into the catch below and
			// gives null.
			return ((DocumentRoot) resource.getContents().get(0)).getProject();
		} catch (Exception e) {
			LogUtils.log("Unable to read the project " + path, ProjectUtils.class.getName(), e); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * @return the topic of the name in the time period running from start to end
	 */
	public static Topic findTopicInProjectByDate(Project project, String topicName, Date startDate, Date endDate) {
		if (project != null) {
			for (TimePeriod tp : project.getTimePeriod()) {
				// Both ends are matched by calendar day, so times of day don't matter.
				if (sameDay(getStartDate(tp), startDate) && sameDay(getEndDate(tp), endDate)) {
					return getTopic(tp, topicName);
				}
			}
		}
		return null;
	}

	/**
	 * @return the topic of the name in the project's time period of the version
	 */
	public static Topic findTopicInProject(String topicName, String version) {
		return getTopic(findTimeFrame(getProject(), version), topicName);
	}

	public static Topic findTopicInWorkspaceProject(String appName, String topicName, String version) {
		return getTopic(findTimeFrame(getWorkspaceProject(appName), version), topicName);
	}

	/**
	 * @return the time period the day falls in
	 */
	public static TimePeriod findTimeFrameForDate(Date date) {
		// Periods are searched in the project's order; when they overlap, the first one holding
		// the day wins.
		for (TimePeriod tp : getTimePeriodsForCurrentProject(null)) {
			if (contains(tp, date)) {
				return tp;
			}
		}
		return null;
	}

	public static TimePeriod findTimeFrameForVersion(String version) {
		return findTimeFrame(getProject(), version);
	}

	public static List<TimePeriod> getTimePeriodsForCurrentProject(String appName) {
		Project p = getProject();
		return p == null ? Collections.<TimePeriod> emptyList() : p.getTimePeriod();
	}

	/**
	 * @return the time period that the day falls in and that has the topic
	 */
	public static TimePeriod getTimePeriodForSelectedTopic(String appName, String topicName, Date date) {
		return getTimePeriodForSelectedTopic(appName, topicName, date, getTimePeriodsForCurrentProject(appName));
	}

	public static TimePeriod getTimePeriodForSelectedTopic(String appName, String topicName, Date date, Collection<TimePeriod> timePeriods) {
		for (TimePeriod tp : timePeriods) {
			if (contains(tp, date) && getTopic(tp, topicName) != null) {
				return tp;
			}
		}
		return null;
	}

	/**
	 * @return the time period of the version, if it has the topic
	 */
	public static TimePeriod getTimePeriodForSelectedTopic(String appName, String topicName, String version) {
		TimePeriod tp = findTimeFrameForVersion(version);
		return getTopic(tp, topicName) != null ? tp : null;
	}

	public static TimePeriod getTimePeriodForSelectedTopicVersion(String appName, String topicName, String version) {
		return getTimePeriodForSelectedTopic(appName, topicName, version);
	}

	/**
	 * @return the version of the time period that the day falls in and that has the topic, or null
	 */
	public static String getVersion(String appName, String topicName, Date date) {
		return version(getTimePeriodForSelectedTopic(appName, topicName, date));
	}

	/**
	 * @return the version of the time period that the day falls in, or null
	 */
	public static String getVersion(String appName, Date date) {
		return version(findTimeFrameForDate(date));
	}

	/**
	 * @return the description of the bucket in the time period of the dates, or the bucket itself when it has none
	 */
	public static String getBucketDescriptionForCurrentProject(String appName, String bucket, Date startDate, Date endDate) {
		for (TimePeriod tp : getTimePeriodsForCurrentProject(appName)) {
			// Without both dates every period is searched, and the first bucket of that name in
			// any period supplies the description.
			if (startDate == null || endDate == null || (sameDay(getStartDate(tp), startDate) && sameDay(getEndDate(tp), endDate))) {
				for (Bucket b : tp.getBucket()) {
					if (b.getName().equals(bucket)) {
						return b.getDescription();
					}
				}
			}
		}
		// Falls back to the bucket name itself.
		return bucket;
	}

	public static Date getStartDate(TimePeriod tp) {
		// toGregorianCalendar keeps the stored time zone; getTime gives the instant.
		return ((XMLGregorianCalendar) tp.getStartDate()).toGregorianCalendar().getTime();
	}

	public static Date getEndDate(TimePeriod tp) {
		return ((XMLGregorianCalendar) tp.getEndDate()).toGregorianCalendar().getTime();
	}

	private static TimePeriod findTimeFrame(Project project, String version) {
		if (project != null && version != null) {
			for (TimePeriod tp : project.getTimePeriod()) {
				// Versions compare as numbers, so "1.0" matches "1.00", which BigDecimal.equals
				// would not. A version that is not a number throws NumberFormatException.
				if (tp.getVersion().compareTo(new BigDecimal(version.trim())) == 0) {
					return tp;
				}
			}
		}
		return null;
	}

	private static Topic getTopic(TimePeriod tp, String topicName) {
		if (tp != null) {
			for (Topic topic : tp.getTopic()) {
				// Names match without regard to case. A null name never matches.
				if (topic.getName().equalsIgnoreCase(topicName)) {
					return topic;
				}
			}
		}
		return null;
	}

	private static boolean contains(TimePeriod tp, Date date) {
		// Both ends are inclusive and compared by day, so any time on the end day falls inside the
		// period.
		return date != null && !day(date).before(day(getStartDate(tp))) && !day(date).after(day(getEndDate(tp)));
	}

	private static boolean sameDay(Date d1, Date d2) {
		return d1 != null && d2 != null && day(d1).equals(day(d2));
	}

	/**
	 * Midnight in the default time zone, so day comparisons depend on that zone.
	 */
	private static Date day(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	private static String version(TimePeriod tp) {
		// toPlainString avoids exponent notation; for example, a version held as 1E+1 gives "10".
		return tp == null ? null : tp.getVersion().toPlainString();
	}
}
