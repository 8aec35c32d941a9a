/*
 * Checks that a number range made from the text "1-5" answers equals with whether a value is a
 * number within its bounds.
 */
package org.brinorel.qms.expression.engine.operator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The number ranges that the rules write as "min-max".
 */
class NumberRangeHandlerTest {

	@Test
	void rangeHoldsNumbersBetweenItsBounds() {
		RangeHandler range = RangeHandlerFactory.INSTANCE.createNumberRangeHandler("1-5");
		assertTrue(range.equals(Integer.valueOf(3)));
		// The bound 5 itself counts as inside, and a Double matches as an Integer does, but the
		// String "3" never does.
		assertTrue(range.equals(Double.valueOf(5)));
		assertFalse(range.equals(Integer.valueOf(6)));
		assertFalse(range.equals("3"));
	}
}
