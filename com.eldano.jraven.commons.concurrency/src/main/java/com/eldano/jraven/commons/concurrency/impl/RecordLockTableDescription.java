/*
 * Fixed set of lockable record kinds, each pairing a table name, used to match lock rows, with a
 * display literal. Both lookups scan ENUM_ARRAY in order, one by constant name and one by table
 * name, and return null on null input or no match.
 */
package com.eldano.jraven.commons.concurrency.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum RecordLockTableDescription {
        
	FACILITY ("provider","Facility"),
	PATIENT  ("patient", "Resident"),
	TOPIC    ("topic", "Assessment"),
	USER     ("users", "User"),
	/**
	 * TOPIC and ASSESSMENT share the literal "Assessment", so a literal does not identify one
	 * constant.
	 */
	ASSESSMENT ("assessment","Assessment");	
	
	private RecordLockTableDescription(String name, String literal) {
		this.tableName = name;
		this.literal = literal;
	}
	
	private final String tableName;
	private final String literal;
	
	public final String getTableName() {
		return tableName;
	}
	
	/**
	 * Declared in the same order as the constants, so ENUMS and the lookups follow declaration
	 * order.
	 */
	private static final RecordLockTableDescription[] ENUM_ARRAY = new RecordLockTableDescription [] {
		FACILITY, PATIENT, TOPIC, USER, ASSESSMENT
	};
	
	public final static List<RecordLockTableDescription> ENUMS = 
    	Collections.unmodifiableList(Arrays.asList(ENUM_ARRAY));

	/**
	 * Matches the constant name (toString), not the literal;
	 * unknown or null input gives null.
	 */
	public static RecordLockTableDescription get(String constantName) {		
		if(constantName == null)
			return null;
		RecordLockTableDescription result = null;
		for(int i = 0; i < ENUM_ARRAY.length; i++) {
			result = ENUM_ARRAY[i];
			if(result.toString().equals(constantName))
				return result;
		}			
		return null;		
	}
	
	/**
	 * Exact, case-sensitive match on the table name: "patient" gives PATIENT, "Patient" gives
	 * null.
	 */
	public static RecordLockTableDescription getByName(String name) {		
		if(name == null)
			return null;
		RecordLockTableDescription result = null;
		for(int i = 0; i < ENUM_ARRAY.length; i++) {
			result = ENUM_ARRAY[i];
			if(result.getTableName().equals(name))
				return result;
		}			
		return null;		
	}	
	
	public final String getLiteral() {
		return literal;
	}
}
