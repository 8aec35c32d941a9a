/*
 * Keeps one process-wide manager that lazily creates and caches one instance per adapter class,
 * keyed by class. The typed static getters fetch their adapters through it. dispose releases every
 * cached adapter and empties the cache, so later lookups build fresh instances.
 */
package com.eldano.jraven.commons.mds2.adapter;

import com.eldano.jraven.commons.mds2.adapter.impl.AnswerAdapter;
import com.eldano.jraven.commons.mds2.adapter.impl.AssessmentAdapter;
import com.eldano.jraven.commons.mds2.adapter.impl.PatientAdapter;
import com.eldano.jraven.commons.mds2.adapter.impl.ProviderAdapter;
import com.eldano.jraven.commons.mds2.adapter.impl.ReasonForAssessmentAdapter;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.edit.provider.Disposable;
import org.brinorel.qms.exception.ExceptionHandler;

public class MDS2AdaptersManager {
	private static MDS2AdaptersManager instance = null;
	private Map<Class<?>, Disposable> adapters = null;
	
	private MDS2AdaptersManager(){
		adapters = new HashMap<Class<?>, Disposable>();
	}
	
	/**
	 * The manager stays usable after this call, because only the cache is cleared.
	 */
	public void dispose(){
		if(this.adapters == null){
			return;
		}
		
		for(Disposable item: adapters.values()){
			if(item == null){
				continue;
			}
			item.dispose();
		}
		adapters.clear();
	}
	
	/**
	 * On a cache miss, the class's no-arg constructor is called and the result is cast to
	 * Disposable. Any failure, such as no accessible constructor or a class that is not
	 * Disposable, goes to the handler and returns null. Nothing is cached then, so the next call
	 * tries again.
	 */
	public Object getAdapter(Class<?> clazz){
		Disposable item = adapters.get(clazz);
		if(item == null){
			try{
				item = Disposable.class.cast(clazz.newInstance());
				
				adapters.put(clazz, item);
			}catch(Throwable t){
				ExceptionHandler.handleException(t, getClass().getName(), false);
			}			
		}
		return item;
	}
	
	public static MDS2AdaptersManager getInstance(){
		if(instance == null){
			instance = new MDS2AdaptersManager();
		}
		return instance;
	}
	
	/**
	 * Yields null if the adapter could not be created.
	 */
	public static AnswerAdapter getAnswerAdapter(){
		return (AnswerAdapter) getInstance().getAdapter(AnswerAdapter.class);
	}

	public static AssessmentAdapter getAssessmentAdapter(){
		return (AssessmentAdapter) getInstance().getAdapter(AssessmentAdapter.class);
	}
	
	public static PatientAdapter getPatientAdapter(){
		return (PatientAdapter) getInstance().getAdapter(PatientAdapter.class);
	}
	
	public static ProviderAdapter getProviderAdapter(){
		return (ProviderAdapter) getInstance().getAdapter(ProviderAdapter.class);
	}
	
	public static ReasonForAssessmentAdapter getReasonForAssessmentAdapter(){
		return (ReasonForAssessmentAdapter) getInstance().getAdapter(ReasonForAssessmentAdapter.class);
	}
}
