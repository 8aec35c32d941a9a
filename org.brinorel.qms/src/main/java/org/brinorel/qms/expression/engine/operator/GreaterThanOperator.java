package org.brinorel.qms.expression.engine.operator;

import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.rcp.util.ProductUtil;

/**
 * Uses the ComparisonOperator to do the comparison to the component
 * 
 */
public class GreaterThanOperator extends ComparisonOperator
{

	public Object internalExecute(Data lhd, Data rhd) throws ExpressionEngineException
	{

        //For the LASER product, a '=' value compared with anything other than '-'
        //is never greater
        
        //retrieve the Active Product Name from ProductUtil.
        String activeProduct = ProductUtil.getActiveProduct();

        // Product-specific rule: under LASER, "=" is never greater than anything except "-".
        if (activeProduct.trim().equalsIgnoreCase("LASER")) {
            // Both values are dereferenced; a null active product or null value throws
            // NullPointerException.
            if ((lhd.getValue().toString().equals("=") && !rhd.getValue().toString().equals("-")) || 
                    (rhd.getValue().toString().equals("=") && !lhd.getValue().toString().equals("-"))){
                return new Boolean(false);
            }
        }
		// default to the comparison check    
        int retValue = ((Integer)super.internalExecute(lhd, rhd)).intValue();
        // Only a strictly positive comparison counts as greater.
        return  (retValue > 0) ? new Boolean(true) : new Boolean(false);

	}

}
