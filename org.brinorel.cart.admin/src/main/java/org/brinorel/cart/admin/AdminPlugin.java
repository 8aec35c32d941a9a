/*
 * Bundle plugin that keeps a static reference to itself and a per-class cache of Disposable
 * helpers. getAdapter builds a helper on first request and returns the cached one afterwards; stop
 * disposes the cached helpers, empties the cache and clears the static reference.
 */
package org.brinorel.cart.admin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.emf.edit.provider.Disposable;
import org.brinorel.qms.exception.ExceptionHandler;
import org.osgi.framework.BundleContext;

public class AdminPlugin extends Plugin
{
	
	private static AdminPlugin plugin;
	private Map<Class<?>, Disposable> adapters;
	
	public AdminPlugin()
	{
		super();
		plugin = this;
		adapters = new HashMap<Class<?>, Disposable>();
	}

	public void start(BundleContext context) throws Exception 
	{
		super.start(context);
	}

	public void stop(BundleContext context) throws Exception 
	{
		super.stop(context);
		dispose();
		plugin = null;
	}

	public static AdminPlugin getDefault()
	{
		return plugin;
	}
	
	public Object getAdapter(Class<?> clazz)
	{
		Disposable object = adapters.get(clazz);
		if (object == null) 
		{
			try 
			{
				// The class needs a public no-argument constructor and must implement Disposable,
				// otherwise the error goes to the exception handler.
				object = (Disposable) clazz.newInstance();
			} 
			catch (Throwable t) 
			{
				ExceptionHandler.handleException(t, this.getClass().getName(), false);
			}
			adapters.put(clazz, object);
		}
		return object;
	}
	
	protected void dispose()
	{
		if (adapters != null)
		{
			for (Disposable d : adapters.values())
			{
				d.dispose();
			}
			adapters.clear();
		}
	}

	
}
