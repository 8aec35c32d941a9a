package com.eldano.jraven.datatransfer.adapter;

import com.eldano.jraven.datatransfer.mds2.adapter.impl.ExportAdapter;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.edit.provider.Disposable;
import org.brinorel.qms.exception.ExceptionHandler;

public class DataTransferAdaptersManager {
  //reuse the same instance thru out the whole application
    private static DataTransferAdaptersManager me = null;
    
    
    private Map<Class<?>, Disposable> adapters = null;

    /**
     * Private so callers go through getInstance and share one adapter cache.
     */
    private DataTransferAdaptersManager() {
        adapters = new HashMap<Class<?>, Disposable>();
    }
    
    /**
     * Dispose of all adapters in the manager.
     */
    public void dispose() {
        if (adapters != null) {
            for (Disposable item : adapters.values()) {
                if (item != null) {
                    item.dispose();
                }
            }
        
            adapters.clear();
        }
    }
    
    /**
     * Instantiate an adapter of this class type if the requested adapter doesn't
     * currently exist and store a reference of it in the manager so that it may be
     * shared.
     * 
     * @param clazz the type of adapter desired to be used
     * @return the adapter to the desired class type
     */
    public Object getAdapter(Class<?> clazz) {
        // Each adapter class is created at most once per manager and then reused until dispose
        // clears the cache.
        Disposable item = adapters.get(clazz);
        if (item == null) {
            // The class needs an accessible no-arg constructor and must implement Disposable; any
            // failure is handled here and null is returned, with nothing cached, so the next call
            // tries again.
            try {item = (Disposable)clazz.newInstance();
            adapters.put(clazz, item);}
            catch (Throwable t) {
          ExceptionHandler.handleException(t,this.getClass().getName(), false);
        }
        }
        return item;
    }

    /**
     * Get the static instance of the DataTransferAdaptersManager
     * 
     * @return the reused instance
     */
    public static DataTransferAdaptersManager getInstance() {
        // Lazy creation without synchronization, so it relies on being called from a single
        // thread.
        if (me == null) {
            me = new DataTransferAdaptersManager();
        }
        return me;
    }

    /**
     * Method to get the one instance of the mds 2 export adapter
     * we'll have throughout the application.
     * @return MDS2ExportAdapter
     */
    public ExportAdapter getMDS2ExportAdapter() {
      // Goes through getInstance rather than this, so it always uses the shared manager's cache.
      return (ExportAdapter) getInstance().getAdapter(
          ExportAdapter.class);
    }
}
