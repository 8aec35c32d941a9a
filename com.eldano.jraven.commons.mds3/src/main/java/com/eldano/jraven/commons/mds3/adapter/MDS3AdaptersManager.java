package com.eldano.jraven.commons.mds3.adapter;

import com.eldano.jraven.commons.mds3.adapter.impl.AnswerAdapter;
import com.eldano.jraven.commons.mds3.adapter.impl.AssessmentAdapter;
import com.eldano.jraven.commons.mds3.adapter.impl.PatientAdapter;
import com.eldano.jraven.commons.mds3.adapter.impl.PatientProviderHistoryAdapter;
import com.eldano.jraven.commons.mds3.adapter.impl.ProviderAdapter;
import com.eldano.jraven.commons.mds3.adapter.impl.ReasonForAssessmentAdapter;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.edit.provider.Disposable;
import org.brinorel.qms.exception.ExceptionHandler;

/**
 * A singleton object that manages the creation of adapters and the cleanup of
 * the adapters when this singleton is disposed.
 * 
 */
public class MDS3AdaptersManager {

	/**
	 * Lazily created on first getInstance call; there is no synchronization, so first access is
	 * expected from a single thread.
	 */
	private static MDS3AdaptersManager instance = null;
	/**
	 * One cached adapter per adapter class; every adapter must implement Disposable to be stored
	 * here.
	 */
	private Map<Class<?>, Disposable> adapters = null;

	private MDS3AdaptersManager() {
		adapters = new HashMap<>();
	}

	/**
	 * Dispose the adapters that are managed by this manager.
	 */
	public void dispose() {

		// After dispose the map is empty but still usable, so a later getAdapter creates fresh
		// adapters.
		if (adapters != null) {

			for (Disposable item : adapters.values()) {

				// Null entries are skipped, although getAdapter never stores one.
				if (item != null) {
					item.dispose();
				}
			}
			adapters.clear();
		}
	}

	/**
	 * Lookup (or create) an adapter from the cache.
	 * 
	 * @param clazz
	 *            - the adapter class
	 * @return - the adapter or null if cannot be created
	 * @see java.lang.Class#newInstance()
	 */
	public Object getAdapter(Class<?> clazz) {

		// The class is the cache key, so each adapter type exists only once per manager.
		Disposable item = adapters.get(clazz);

		if (item == null) {
			try {
				// Needs a public no-argument constructor; the cast fails for classes that are not
				// Disposable.
				item = (Disposable) clazz.newInstance();
				adapters.put(clazz, item);
			} catch (Throwable t) {
				// On failure nothing is cached and null is returned, so the next call tries to
				// create the adapter again.
				ExceptionHandler.handleException(t, getClass().getName(), false);
			}
		}

		return item;
	}

	/**
	 * Get the singleton instance of this class.
	 * 
	 * @return - the singleton instance
	 */
	public static MDS3AdaptersManager getInstance() {

		if (instance == null) {
			instance = new MDS3AdaptersManager();
		}
		return instance;
	}

	/**
	 * Gets the answer adapter from the cache.
	 * 
	 * @return - the answer adapter
	 */
	public static AnswerAdapter getAnswerAdapter() {
		// The cast is safe only because the cached instance was created from this same class; a
		// creation failure yields null.
		return (AnswerAdapter) getInstance().getAdapter(AnswerAdapter.class);
	}

	/**
	 * Gets the assessment adapter from the cache.
	 * 
	 * @return - the assessment adapter
	 */
	public static AssessmentAdapter getAssessmentAdapter() {
		return (AssessmentAdapter) getInstance().getAdapter(AssessmentAdapter.class);
	}

	public static PatientAdapter getPatientAdapter() {
		return (PatientAdapter) getInstance().getAdapter(PatientAdapter.class);
	}

	public static PatientProviderHistoryAdapter getPatientProviderHistoryAdapter() {
		return (PatientProviderHistoryAdapter) getInstance().getAdapter(PatientProviderHistoryAdapter.class);
	}

	public static ProviderAdapter getProviderAdapter() {
		return (ProviderAdapter) getInstance().getAdapter(ProviderAdapter.class);
	}

	public static ReasonForAssessmentAdapter getReasonForAssessmentAdapter() {
		return (ReasonForAssessmentAdapter) getInstance().getAdapter(ReasonForAssessmentAdapter.class);
	}
}
