package org.brinorel.qms.expression.engine.adapter;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.ecore.EObject;
import org.brinorel.qms.expression.core.engine.ExpressionService;

/**
 * Registry of adapter factories keyed by expression type; factories are tried in the enum order of
 * ExpressionService.Type.
 */
public abstract class AdapterFactory {

	private static Map<ExpressionService.Type, AdapterFactory> factories = new HashMap<ExpressionService.Type, AdapterFactory>();

	/**
	 * @param FactoryIdentifier
	 * @param adaptFactory
	 * @return void
	 */
	public static synchronized void registerFactory(ExpressionService.Type FactoryIdentifier, AdapterFactory adaptFactory)	  {
			
			// First registration wins: a later factory for the same type is silently ignored, not
			// replaced.
			if (!exists(FactoryIdentifier)) {
				factories.put(FactoryIdentifier, adaptFactory);
			}		
	}
	
	/**
	 * Returns null when this factory does not handle the object, so the next factory is tried.
	 */
	protected abstract Adapter adapt(EObject eObj);

	/**
	 * @param FactoryIdentifier
	 * @return true if registered
	 */	
	private static synchronized boolean exists(ExpressionService.Type FactoryIdentifier)	{
		
		if (factories.get(FactoryIdentifier) != null) {
			return true;
		}
		else { return false; }
	}
	/**
	 * @param eObj
	 * @return Returns the Command object if EObject is 
	 * an instance of that particular factory
	 */
	public static synchronized Command createAdapter(EObject eObj)	{
		
		// Iterating the enum rather than the map makes the lookup order fixed and independent of
		// HashMap ordering.
		for (ExpressionService.Type t : ExpressionService.Type.values()) {
		  AdapterFactory factory = factories.get(t); 	
		
			// Check if this is a registered AdapterFactory,
			// then let it try to adapt the object
			if (factory != null) {
				Command com = (Command) factory.adapt(eObj);
				if (com != null) {
					return com;
				}
			}
		}
		// Null when no registered factory adapts the object; callers that dereference the result
		// will fail with a NullPointerException.
		return null;
	}

}
