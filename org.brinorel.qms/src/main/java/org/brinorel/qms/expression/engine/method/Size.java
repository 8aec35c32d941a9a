package org.brinorel.qms.expression.engine.method;

import java.util.List;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;

/**
 * Returns the size of the list. 
 */
@Metainfo(name = "size", core = false, result = Metainfo.Type.NUMBER, 
          methodType = Metainfo.MethodType.ALL, 
          description = "Returns the size of the list.",
          arguments = {@Argument(type = Metainfo.Type.STRING, mask = "", 
                                 description = "Enter a question code contained in a grid.")
                      },
        usage = "size(NAMEABX)")
public class Size extends Method {
    
    /**
     * Implements the method logic.
     * 
     * @param ctx The context
     * @return The size of the list in the context.
     */
    @Override
    public Integer internalExecute(final Context ctx) {
        // Only the first argument is read. If there are no arguments, or the first one is null,
        // the size is 0.
        List args = getArguments();
       
        // A non-list first argument causes a ClassCastException when it is cast below.
        if (args != null && !args.isEmpty()) {
            
            // Only the first argument is used
             
            List answers = (List) getArguments().get(0);
        
            if (answers == null) {
                return 0;
            } else {
                return answers.size();
            }
        }
        
        return 0;
    }
    
    /**
     * Does nothing. 
     */
    @Override
    public void handleParams(){
    }
}
