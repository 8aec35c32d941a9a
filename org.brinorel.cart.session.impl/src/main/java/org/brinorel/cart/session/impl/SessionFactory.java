/*
 * Implements the session factory contract by handing out new SessionImpl objects and reporting one
 * fixed perspective identifier.
 */
package org.brinorel.cart.session.impl;

import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.ISessionFactory;

public class SessionFactory
    implements ISessionFactory {

    public ISession createSession() {
        // Each call returns a new session; none is cached or shared between callers.
        return new SessionImpl();
    }

    @Override
    public String getPerspective() {
        return "org.brinorel.cart.perspective";
    }
}
