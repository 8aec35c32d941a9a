/*
 * Resolves a Variable node's value and wraps it as Data. evaluate reads from the registered
 * external data resolver when the variable has a module id, and from the context otherwise.
 * returnData later asks the same source for the data type. The two calls share the moduleId and
 * mode fields, so evaluate must run on the same instance before returnData.
 */
package org.brinorel.qms.expression.engine.adapter;

import java.util.Collection;
import java.util.List;

import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.Variable;
import org.brinorel.qms.expression.engine.data.AbstractDataAdapter;
import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.data.DataList;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.data.SingleData;
import org.brinorel.qms.expression.engine.exception.MethodException;
import org.brinorel.qms.expression.engine.utils.IExternalDataResolver;

/**
 * Adapter to handle Variable and resolve its value.
 *
 */
public class VariableAdapter extends AbstractDataAdapter {

    /**
     * Set by evaluate and read by returnData to choose the same source for the type as for the
     * value.
     */
    private String moduleId = null;
    /**
     * The variable's mode of operation, passed on when the value is resolved.
     */
    private Mode m = null;

    @SuppressWarnings("rawtypes")
    public boolean isAdapterForType(Object type) {
        if (type == VariableAdapter.class) {
            return true;
        }
        return false;
    }

    /*
     * Resolves the value of the Variable through the registered external data
     * resolver when it has a module id, otherwise from the Context.
     */
    @Override
    public Object evaluate(Context context)
    throws MethodException {
        Object retobj = null;
        Variable variable = (Variable) target;
        m = AdapterUtil.getModeOfOperation(variable); 
        moduleId = variable.getModuleId();
        
        //Handle Special cases refrencing the engine specific data
        if (moduleId != null && (moduleId.equals("Patient") || moduleId.equals("Resident"))) {
            // Module ids "Patient" and "Resident" are cleared, so these variables are read from
            // the context instead of the external resolver.
            moduleId = null;
        }
        // Logs the module id as written on the node, before any clearing.
        logMessage(context,"variable.getModuleId() : "+variable.getModuleId());
        if (moduleId != null) {
            IExternalDataResolver edr = context.getConfiguration().getRegisteredExternalDataResolver();
            logMessage(context,"IExternalDataResolver : "+edr.getClass());
            retobj = edr.resloveData(moduleId, variable.getValue(),m);
        } else {
            retobj = context.getVariableValueByVariableName(variable.getValue(), m);
        }
        logMessage(context,"\t\tVariable Name : "+variable.getValue()+" , Value : "+retobj);
        return retobj;
    }

    @Override
    public Data returnData(Context context, Object retObj) {
        DataTypes.Type type = null;
        if (moduleId != null) {
            IExternalDataResolver edr = context.getConfiguration().getRegisteredExternalDataResolver();
            type = edr.resloveType(moduleId, ((Variable)target).getValue());
        } else {
            type = context.getVariableDataType(((Variable)target).getValue());
        }
        // A non-collection value becomes one SingleData; a collection is read as a List.
        if (!(retObj instanceof Collection)) {
            SingleData d = new SingleData(retObj, type);
            return d;
        } 
        DataList list = new DataList();
        @SuppressWarnings({ "unchecked", "rawtypes" })
        List o = (List) retObj;
        int x = o.size();
        // Nested lists go only one level deep. Example: [[1,2],3] becomes DataList(DataList(1,2),
        // SingleData(3)). Every element gets the type resolved above.
        for (int i=0;i<x;i++) {
            if (o.get(i) instanceof List) {
                list.addData(covertToDataList((List) o.get(i), type));
            }
            else {
                list.addData(new SingleData(o.get(i), type));
            }
        }
        return list;
    }
    
    /**
     * Wraps each element as SingleData with the given type; inner lists are not unpacked further.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private Data covertToDataList(List data, DataTypes.Type type) {
        DataList list = new DataList();
        for (int i=0;i<data.size();i++) {
            list.addData(new SingleData(data.get(i), type));
        }
        return list;
    }
}
