package org.brinorel.qms.expression.engine.method;

import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.annotation.Metainfo.Type;
import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.data.DataList;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.data.SingleData;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.operator.ContainsOperator;
import org.brinorel.qms.expression.engine.operator.EqualOperator;
import org.brinorel.qms.expression.engine.operator.GreaterThanOperator;
import org.brinorel.qms.expression.engine.operator.LessThanOperator;
import org.brinorel.qms.expression.engine.operator.NotEqualOperator;
import org.brinorel.qms.expression.engine.operator.Operator;
import org.brinorel.qms.expression.engine.operator.OperatorFactory;

/**
 * <p>
 * Execute the requested operator. This retrieves the data and passes onto the Expression Engine 
 * and gets the results of the execution when this method is invoked inside the terms.
 */
@Metainfo(name = "ExecuteOperator", core = true, result = Type.BOOLEAN, methodType = Metainfo.MethodType.ALL,
        description = "Executes the requested Operator. Uses the operator names that appear in the Opearator selection list. " +
        		"Requires Left and right side data to be passed in order to perform the operation. Use the same data that you would " +
        		"use in invoking operators under the terms inside the builder dialog.",
        arguments = {
                @Argument(mask = "", description = "The left hand side data.", type = Type.STRING),
                @Argument(mask = "", description = "The Operator name. Please look at the names inside Operator list.", type = Type.STRING),
                @Argument(mask = "", description = "The right hand side data.", type = Type.STRING)},
        usage = "Returns the list of results from execution on each row. Works mainly in conjunction with the " +
        		"SupplementIgnoreRowsForFurtherProcessing method for inactivating grid rows by the entered condition. " +
        		"Invoke under the GRID Mode."
)
public class ExecuteOperator extends GridMethod {

	// Applies one operator row by row to the left-hand list. Any exception is passed on as an
	// ExpressionEngineException with its message.
	public List<Boolean> internalExecute(Context ctx) throws ExpressionEngineException {

		List<Boolean> results = new ArrayList<Boolean>();
		int _LHDIndex=0;
		int _OperIndex=1;
		int _RHDIndex=2;
		
		// The left-hand argument must already be a List; each element is one row.
		List LHDData = (List) getArguments().get(_LHDIndex);
		String operator= parseSingleValueArgument(_OperIndex);
		String RHDData = parseSingleValueArgument(_RHDIndex);
		try {
			Operator op = OperatorFactory.createOperator(operator);
			Data rhd = null;
			// The contains operators take a comma-split list on the right. The four comparison
			// operators take a single string. Every other operator gets a null right-hand side.
			if (op instanceof ContainsOperator)
				rhd=createRHDData(RHDData);
			else if(op instanceof GreaterThanOperator ||
			        op instanceof LessThanOperator ||
			        op instanceof EqualOperator ||
			        op instanceof NotEqualOperator )
				rhd=new SingleData(RHDData,DataTypes.Type.String);
			
			for(Object o : LHDData)
			{
				SingleData lhd=null;
				// Contains receives the whole element, so a grid row that is itself a List stays
				// intact. Other operators see only the first value of a list row.
				if(op instanceof ContainsOperator)
					lhd=new SingleData(o,DataTypes.Type.String);
				else
				{	
					if(o instanceof List)
						lhd=new SingleData(((List)o).get(0),DataTypes.Type.String);
					else
						lhd=new SingleData(o,DataTypes.Type.String);	
				}
				Boolean b = (Boolean) op.operate(lhd, rhd);
				results.add(b);
			}
			
		} catch (Exception e) {
			throw new ExpressionEngineException(e.getMessage());
		} 
		return results;
	}

	private DataList createRHDData(String csvData)
	{
		DataList temp = new DataList();
		// Pieces are not trimmed, so "a, b" yields " b" with its leading space.
		String[] data=csvData.split(",");
		for(Object o : data)
		{	SingleData d = new SingleData(o,DataTypes.Type.String);
			temp.addData(d);
		}	
		return temp;
	}
	
	protected void setGridDataPositions(int[] pos)
	{
		gridDataPos = new int[1];
	}
	
}
