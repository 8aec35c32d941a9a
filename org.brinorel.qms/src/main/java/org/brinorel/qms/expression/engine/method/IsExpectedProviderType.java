/*
 * Expression-engine method that reads the first entered value of an item from the context's input
 * map and reports whether it equals an expected string, returning Boolean.TRUE or Boolean.FALSE.
 * The item id and the expected value come from the two single-value arguments, in that order.
 */
package org.brinorel.qms.expression.engine.method;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

@Metainfo(name = "IsExpectedProviderType",
core = false,
result = Metainfo.Type.BOOLEAN,
methodType = Metainfo.MethodType.ALL,
description = "Compares the expected provider type value with what is in the system.",
arguments = {
						@Argument(type = Metainfo.Type.STRING,
								  mask = "",
								  description = "The provider type item id"),
								  @Argument(type = Metainfo.Type.STRING,
										  	mask = "",
										  	description = "The provider type expected value")
								  },
								  usage = "Example: IsExpectedProviderType(A0200, 2)")
public class IsExpectedProviderType extends Method {

	public IsExpectedProviderType() {
		super();
	}

	@Override
	protected Object internalExecute(final Context context) throws ExpressionEngineException {
		String providerTypeItemId = parseSingleValueArgument(0);
		String expectedProviderType = parseSingleValueArgument(1);
		// The input map holds each item id's entered values as a list, and only the list's first
		// element takes part in the comparison.
		Map<String, List<String>> inputMap = (Map<String, List<String>>) context.lookup(Context.Type.INPUT);
		String providerTypeValue = null;

		// A missing id, a null list or an empty list leaves providerTypeValue null, which never
		// equals a non-null expected value.
		if (inputMap.containsKey(providerTypeItemId)) {
			List<String> values = inputMap.get(providerTypeItemId);
			if (values != null && !values.isEmpty()) {
				// only the first value is compared
				for (String itemValue : values) {
					providerTypeValue = itemValue;
					break;
				}
			}
		}

		// The comparison is null-safe and case-sensitive: for input A0200 = ["2", "5"],
		// IsExpectedProviderType(A0200, 2) compares "2" with "2" and yields TRUE.
		if (StringUtils.equals(expectedProviderType, providerTypeValue)) {
			return Boolean.TRUE;
		}

		return Boolean.FALSE;
	}
}
