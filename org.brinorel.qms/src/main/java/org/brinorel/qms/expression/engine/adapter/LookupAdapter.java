package org.brinorel.qms.expression.engine.adapter;

import java.security.ProviderException;
import java.util.List;

import org.brinorel.qms.expression.Lookup;
import org.brinorel.qms.expression.core.engine.Configuration;
import org.brinorel.qms.expression.engine.data.AbstractDataAdapter;
import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.data.DataList;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.data.SingleData;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/**
 * class representing a Lookup Table
 */
public class LookupAdapter extends AbstractDataAdapter {
	/**
	 * Only LookupAdapter.class itself matches.
	 */
	public boolean isAdapterForType(Object type) {
		if (type == LookupAdapter.class) {
			return true;
		}
		return false;
	}

	/**
	 * lookup adapter returns a list of codes
	 * 
	 * @see org.brinorel.qms.expression.engine.adapter.Command#evaluate(org.brinorel.qms
	 *      .expression.engine.adapter.Context)
	 */
	@Override
	public Object evaluate(Context context) throws ExpressionEngineException {
		// Only ProviderException is wrapped; other runtime failures from the table source pass
		// through unchanged.
		try {
			Lookup lookup = (Lookup) target;
			String type = lookup.getType(); // get the type of the table
			String tName = lookup.getValue(); // get the value
			// Get the instance of the data provider for fetching tables.
			ITables aTablesDao = getTablesDaoInstance(context);
			logMessage(context, "\t\tLookup Table : " + tName);

			// Make a query call to the tables dao or repository of tables with
			// type and value details.
			// return the code details from the tables dao.
			return aTablesDao.getCodes((String) context.lookup(
					Context.Type.CURRENT_TOPIC, "TOPIC_NAME"),
					(String) context.lookup(Context.Type.CURRENT_TOPIC,
							"TOPIC_VERSION"), type, tName);
		} catch (ProviderException e) {
			throw new ExpressionEngineException("Error while retrieving data from table "
					+ ((Lookup) target).getValue(), e);
		}
	}

	/**
	 * Uses the table source registered in the context's configuration; a null one fails at the
	 * call above.
	 */
	private ITables getTablesDaoInstance(Context ctx) {
		Configuration config = ctx.getConfiguration();
		return config.getRegisteredTableDataSource();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Data returnData(Context context, Object retObj) {
		// Each returned code is wrapped as String-typed data; a null list fails here.
		List data = (List) retObj;
		DataList list = new DataList();
		for (int i = 0; i < data.size(); i++) {
			list.addData(new SingleData(data.get(i), DataTypes.Type.String));
		}
		return list;
	}
}
