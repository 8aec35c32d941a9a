/*
 * Evaluates a skip rule element against a context: it first records the questions the element
 * enables and disables, along with any preset answers, and then runs the element's statement or,
 * failing that, its fragment link. Enable and Disable entries tagged with measure codes count only
 * when one of those codes is among the loaded measures held in the INPUT map. Results land in the
 * OUTPUT map, where SkipEngine later reads them.
 */
package org.brinorel.qms.skip.engine.adapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.emf.common.util.EList;
import org.brinorel.qms.expression.FragmentLink;
import org.brinorel.qms.expression.Statement;
import org.brinorel.qms.expression.engine.adapter.AbstractExpressionEngineAdapter;
import org.brinorel.qms.expression.engine.adapter.AdapterFactory;
import org.brinorel.qms.expression.engine.adapter.Command;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.skip.Disable;
import org.brinorel.qms.skip.Enable;
import org.brinorel.qms.skip.SkipResult;

public class SkipResultAdapter extends AbstractExpressionEngineAdapter
        implements Command {
    /**
     * Separates both measure codes and preset answers in the element's strings.
     */
    private static final String SEPERATOR = ",";
    private static final String LOADED_MEASURES ="LOADED_MEASURES";

    public Object evaluate(Context ctx) throws ExpressionEngineException {
        SkipResult result = (SkipResult) target;
        // Enabled entries are handled before disabled ones; each call also makes sure its key
        // holds a list in OUTPUT.
        setCtxMap(ctx, result, Context.Type.OUTPUT, "ENABLED");
        setCtxMap(ctx, result, Context.Type.OUTPUT, "DISABLED");
        // A statement takes precedence over a fragment link; when both are absent only the enable
        // and disable lists are recorded.
        Statement stmt = result.getStatement();
        if( stmt != null ) {
            Command command = AdapterFactory.createAdapter( stmt );
            command.evaluate(ctx);
        } else {
            FragmentLink link = result.getFragmentLink();
            if( link != null ) {
                Command command = AdapterFactory.createAdapter( link );
                command.evaluate(ctx);
            }
        }

        // The outcome travels through the context, not through the return value.
        return null;
    }

    private void setCtxMap(Context ctx,
                           SkipResult result,
                           Context.Type type,
                           String keyword) {
        Map ctxMap = ctx.lookup( type );
        List enableDisableList = (List) ctxMap.get( keyword );
        // Assigning an empty list when the key is missing means SkipEngine finds the key
        // afterwards, even if no question is added.
        if( enableDisableList == null ) {
            enableDisableList = new ArrayList(0);
            ctx.assign( type, keyword, enableDisableList );
        }
        if( keyword.equals( "ENABLED" )) {
            EList<Enable> resultEnableDisableList =
                    result.getEnable();
            for( Enable enable : resultEnableDisableList ) {
                boolean addEnable = true;

                // skip entries restricted to measures that are not loaded
                if ( enable.getMeasure() != null &&
                     enable.getMeasure().trim().length() > 0 ) {
                    if( !isMeasureSelected( ctx, enable.getMeasure().trim() ) )  {
                        addEnable = false;
                    }
                }

                // Entries whose question code is null are skipped, as are those filtered out by
                // the measure check above.
                Object obj = enable.getValue();
                if( obj != null && addEnable ) {
                    logMessage(ctx, "*****************Enabling question "+obj);
                    ctx.addQuestionInEnableList( obj );
                    // Preset answers go into OUTPUT under the question code itself; for example
                    // "Y,N" becomes the list [Y, N], which SkipResult.getDefaultAnswers returns
                    // for that question.
                    if( enable.getSelectAnswer() != null ) {
                        ctx.assign( Context.Type.OUTPUT,
                                    (String) obj, listAll( enable.getSelectAnswer(), SEPERATOR ));
                    }
                }
            }
        } else if( keyword.equals( "DISABLED" )) {
            EList<Disable> resultEnableDisableList =
                    result.getDisable();
            for( Disable disable : resultEnableDisableList ) {

                boolean addDisable = true;

                // Same measure filter as for enabled entries.
                if ( disable.getMeasure() != null &&
                        disable.getMeasure().trim().length() > 0 ) {
                   if( !isMeasureSelected( ctx, disable.getMeasure().trim() ) )  {
                       addDisable = false;
                   }
               }

                Object obj = disable.getValue();
                if( obj != null  && addDisable ) {
                    logMessage(ctx, "*****************Disabling question "+obj);
                    ctx.addQuestionInDisableList( obj );
                    if( disable.getSelectAnswer() != null ) {
                        ctx.assign( Context.Type.OUTPUT,
                                    (String) obj, listAll( disable.getSelectAnswer(), SEPERATOR) );
                    }

                }
            }
        }
    }

    /**
     * True if any listed code is loaded; for example "M1,M2" with loaded measures [M2] matches.
     * Codes are compared exactly, so "M1, M2" yields " M2" with a leading space.
     */
    private boolean isMeasureSelected( Context ctx, String measures )  {

       List<String> allMeasures = listAll( measures, SEPERATOR );
       List<String> selMeasures =  (List<String>) ctx.lookup( Context.Type.INPUT, LOADED_MEASURES );
       return containsAnyMeasures( selMeasures, allMeasures );
    }

    private boolean containsAnyMeasures( List<String> selMeasures, List<String> criteria ) {

        for ( int i = 0; i < criteria.size(); i++ ) {
            if( selMeasures.contains( criteria.get( i ) ) ) return true;
        }

        return false;
    }

    /**
     * StringTokenizer drops empty pieces, so "A,,B" gives [A, B] and an empty string gives an
     * empty list.
     */
    private List<String> listAll( String measures, String measure_seperator )  {
        List<String> temp = new ArrayList<String>();
        StringTokenizer tokens = new StringTokenizer( measures, measure_seperator );
        while( tokens.hasMoreTokens() ) {
            temp.add( tokens.nextToken() );
        }
        return temp;

    }

}
