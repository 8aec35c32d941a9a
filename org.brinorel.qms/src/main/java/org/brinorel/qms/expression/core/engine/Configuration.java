/*
 * Holds the services the expression engines can be given: a tables data source, a method factory,
 * resident and demographic resources, an external data resolver, and one expression tracer per
 * service type. Each register call replaces the previous value. Each getter returns null until its
 * register call has run.
 */
package org.brinorel.qms.expression.core.engine;

import java.util.HashMap;
import java.util.Map;

import org.brinorel.qms.expression.engine.adapter.IDemographic;
import org.brinorel.qms.expression.engine.adapter.IResident;
import org.brinorel.qms.expression.engine.adapter.ITables;
import org.brinorel.qms.expression.engine.logging.IExpressionTracer;
import org.brinorel.qms.expression.engine.method.IMethodFactory;
import org.brinorel.qms.expression.engine.utils.IExternalDataResolver;

public class Configuration {
	
	private ITables tDAO = null;
	private IMethodFactory mFactory = null;
	private IResident res = null;
	private IDemographic demo = null;
	/**
	 * Keyed by service type, so a second tracer registered for the same type replaces the first.
	 * Looking up a type with no tracer yields null.
	 */
	private Map<ExpressionService.Type, IExpressionTracer> tracers = new HashMap<ExpressionService.Type, IExpressionTracer>();
	private IExternalDataResolver dataResolver = null;
	
	public void registerTablesDataSource(ITables tDao) {
		this.tDAO = tDao;
	}

	public void registerMethodFactory(IMethodFactory mFactory) {
		this.mFactory = mFactory;
	}
	
	public ITables getRegisteredTableDataSource() {
		return tDAO;
	}
	
	public IMethodFactory getRegisteredMethodFactory() {
		return mFactory;
	}

	public void registerResidentResource(IResident res) {
		this.res = res;
	}
	
	public void registerDemographicResource(IDemographic demo) {
		this.demo = demo;
	}

	public void registerExpressionTracer(ExpressionService.Type type, IExpressionTracer tracer) {
		tracers.put(type, tracer);
	}
	
	public IResident getRegisteredResidentResource() {
		return res;
	}
	
	public IDemographic getRegisteredDemographicResource() {
		return demo;
	}

	public IExpressionTracer getRegisteredExpressionTracer(ExpressionService.Type type) {
		return tracers.get(type);
	}
	
	public IExternalDataResolver getRegisteredExternalDataResolver() {
		return dataResolver;
	}
	
	public void registerExternalDataResolver(IExternalDataResolver dataResolver) {
		this.dataResolver = dataResolver;
	}

}
