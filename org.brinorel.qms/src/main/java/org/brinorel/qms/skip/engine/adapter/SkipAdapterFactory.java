/*
 * Lazily created single factory that maps skip model elements to adapters: a SkipResult, Disable
 * or Enable element each gets a new adapter whose target is that element, and any other object
 * gets null. SkipEngine registers it under the Skip type.
 */
package org.brinorel.qms.skip.engine.adapter;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.ecore.EObject;
import org.brinorel.qms.expression.engine.adapter.AdapterFactory;
import org.brinorel.qms.skip.Disable;
import org.brinorel.qms.skip.Enable;
import org.brinorel.qms.skip.SkipResult;

public class SkipAdapterFactory extends AdapterFactory {

    private static SkipAdapterFactory INSTANCE = null;

    protected SkipAdapterFactory() {
    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static SkipAdapterFactory getInstance() {
        if (INSTANCE == null)
            INSTANCE = new SkipAdapterFactory();
        return INSTANCE;
    }

    /**
     * A new adapter is built on every call, so adapters are never shared between elements.
     */
    protected Adapter adapt(EObject eObj) {
        if (eObj instanceof SkipResult) {
            return createSkipResultAdapter(eObj);
        } else if (eObj instanceof Disable) {
            return createDisableAdapter(eObj);
        } else if (eObj instanceof Enable) {
            return createEnableAdapter(eObj);
        }
        return null;
    }

    private Adapter createSkipResultAdapter(EObject obj) {
        Adapter adapter = new SkipResultAdapter();
        adapter.setTarget(obj);
        return adapter;
    }

    private Adapter createDisableAdapter(EObject obj) {
        Adapter adapter = new DisableAdapter();
        adapter.setTarget(obj);
        return adapter;
    }

    private Adapter createEnableAdapter(EObject obj) {
        Adapter adapter = new EnableAdapter();
        adapter.setTarget(obj);
        return adapter;
    }

}
