/*
 * OSGi bundle activator whose start and stop callbacks do nothing, so the bundle needs no setup or
 * teardown.
 */
package com.eldano.jraven.commons.concurrency;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext bundleContext) throws Exception {}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {}

}
