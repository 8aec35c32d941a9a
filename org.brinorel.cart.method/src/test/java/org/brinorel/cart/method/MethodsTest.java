/*
 * Checks that the method factory finds this part's methods by name. An identifier check rejects a
 * value with a trailing hash and accepts it without one, and it leaves its result in the context
 * it ran on. A further name resolves to its own class.
 */
package org.brinorel.cart.method;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.method.CachedResult;
import org.brinorel.qms.expression.engine.method.IMethod;
import org.brinorel.qms.expression.engine.method.MethodFactory;
import org.junit.jupiter.api.Test;

/**
 * The methods of this part, found by their names as the rules name them.
 */
class MethodsTest {

	@Test
	void methodsAreFoundByNameAndRun() throws Exception {
		MethodFactory factory = new MethodFactory();
		IMethod method = factory.createMethod("IsValidOTPTIDENT");
		method.addArgument(Arrays.asList("A12345_5#"));
		Context ctx = new Context();
		assertEquals(Boolean.FALSE, method.execute(ctx));
		// The run leaves a list of cached results under the method's name, and its first entry
		// holds the same false.
		CachedResult cached = (CachedResult) ((java.util.List<?>) ctx.lookup(Context.Type.METHODRESULT, "IsValidOTPTIDENT")).get(0);
		assertEquals(Boolean.FALSE, cached.getResult());
		method = factory.createMethod("IsValidOTPTIDENT");
		method.addArgument(Arrays.asList("A12345_5"));
		// A new context is used here, so no cached result from the first run is present.
		assertEquals(Boolean.TRUE, method.execute(new Context()));
		assertSame(SupplementIgnoreRowsForFurtherProcessing.class, factory.createMethod("SupplementIgnoreRowsForFurtherProcessing").getClass());
	}
}
