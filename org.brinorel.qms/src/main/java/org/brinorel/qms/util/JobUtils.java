package org.brinorel.qms.util;

import org.eclipse.core.runtime.jobs.Job;

/**
 * Helpers for the platform's background jobs.
 */
public class JobUtils {

	private JobUtils() {
	}

	/**
	 * Waits until no job of the family is waiting or running.
	 * @param family the family the jobs belong to
	 */
	public static void waitForFamilyMembers(Object family) {
		try {
			Job.getJobManager().join(family, null);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so callers still see it. The method then returns
			// even though the jobs may not have finished.
			Thread.currentThread().interrupt();
			LogUtils.log("Interrupted while waiting for the jobs of " + family + ".", JobUtils.class.getName(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
