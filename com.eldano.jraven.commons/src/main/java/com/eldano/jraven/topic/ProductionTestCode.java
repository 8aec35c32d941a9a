package com.eldano.jraven.topic;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Represents the submission code - P for Production and T for Test.
 * 
 */
public enum ProductionTestCode {
	PRODUCTION_SUBMISSION("P"), TEST_SUBMISSION("T");
	
	/**
	 * Order matters: get falls back to the last element, TEST_SUBMISSION, for any unmatched
	 * literal, including null.
	 */
	private static final ProductionTestCode[] LITERALS_ARRAY = 
		new ProductionTestCode[] {
			PRODUCTION_SUBMISSION, TEST_SUBMISSION
	};
	public static final List<ProductionTestCode> LITERALS = 
		Collections.unmodifiableList(Arrays.asList(LITERALS_ARRAY));

	private String literal = null;
	
	private ProductionTestCode(String literal) {
		this.literal = literal;
	}

	// Returns the enumeration with the given literal;
	// if unknown, then the last enumeration.
	public static ProductionTestCode get(String literal) {
		Object result = null;
		for( int i = 0; i < LITERALS_ARRAY.length; i++) {
			result = LITERALS_ARRAY[i];
			// toString returns the literal, so matching is against "P" and "T", not the constant
			// names, and is case-sensitive.
			if( result.toString().equals(literal) ) {
				return (ProductionTestCode) result;
			}
		}
		return (ProductionTestCode)result;
	}

	@Override
	public String toString() {
		return this.literal;
	}
}
