/*
 * Runs a skip Topic through the shared expression engine and turns what the run leaves in the
 * context's OUTPUT map into a SkipResult. Building an instance registers the skip adapter factory
 * for the Skip type, so the skip adapters can be created when execute runs.
 */
package org.brinorel.qms.skip.engine;

import java.util.HashMap;

import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.core.engine.ExpressionEngine;
import org.brinorel.qms.expression.core.engine.ExpressionService;
import org.brinorel.qms.expression.engine.adapter.AdapterFactory;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.skip.Topic;
import org.brinorel.qms.skip.engine.adapter.SkipAdapterFactory;

public class SkipEngine extends ExpressionEngine {

    public SkipEngine( Topic skipModel ) {
        super( skipModel );
        AdapterFactory.registerFactory( ExpressionService.Type.Skip,
                SkipAdapterFactory.getInstance() );
    }

    @Override
    public SkipResult execute( Context ctx, String questionCode )
            throws ExpressionEngineException {
        // The mode is set before delegating; the superclass's return value is dropped and the
        // answer is read back from the context instead.
        ctx.setMode( Mode.ANY );
        super.execute( ctx, questionCode );
        return retrieveResult( ctx );
    }

    private SkipResult retrieveResult( Context ctx ) {
        SkipResult result = null;
        // With neither key present, an empty map stands in so the SkipResult getters return empty
        // lists.
        if( ctx.lookup( Context.Type.OUTPUT, "ENABLED" ) == null &&
            ctx.lookup(  Context.Type.OUTPUT, "DISABLED" ) == null )
            result = new SkipResult( new HashMap() );
        else
            result = new SkipResult( ctx.lookup( Context.Type.OUTPUT ));
        return result;
    }
}
